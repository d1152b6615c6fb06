package app.core;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/** Tells Android's media store about a downloaded file, so that galleries and players see it. */
public final class MediaScanner {
    public MediaScanner(Context context, File file) {
        // Null MIME types leave the type to the file's extension; the null callback means no
        // completion notice.
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
    }
}
