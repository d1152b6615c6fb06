/*
 * Wraps ContentInfoCompat.Builder. The clip and its source are fixed at construction, while the
 * link URI and extras are optional setters that only forward to the wrapped builder. build()
 * returns the content assembled from all of them.
 */
package app.core;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.view.ContentInfoCompat;

/** Builds content with its clip and source given up front. */
public final class PlatformContentBuilder implements ContentBuilder {
    private final ContentInfoCompat.Builder builder;

    public PlatformContentBuilder(ClipData clip, int source) {
        builder = new ContentInfoCompat.Builder(clip, source);
    }

    @Override
    public void setLinkUri(Uri linkUri) {
        builder.setLinkUri(linkUri);
    }

    @Override
    public void setExtras(Bundle extras) {
        builder.setExtras(extras);
    }

    @Override
    public ContentInfoCompat build() {
        return builder.build();
    }
}
