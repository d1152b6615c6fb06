package app.core;

import android.content.Context;

import androidx.core.provider.FontsContractCompat;
import androidx.emoji2.text.EmojiCompat;

/** Loads the emoji font and hands the metadata to the callback; a null callback means dropped. */
public abstract class FontLoaderTask {
    public final Object lock = new Object();
    public Context context;
    /**
     * Null once the load is dropped, so it must be checked before metadata is handed over.
     */
    public EmojiCompat.MetadataRepoLoaderCallback callback;

    public abstract FontsContractCompat.FontInfo fetchFont() throws Exception;

    public abstract void cleanUp();
}
