package app.core;

import android.net.Uri;
import android.os.Bundle;

import androidx.core.view.ContentInfoCompat;

/** Builds the content a view receives. */
public interface ContentBuilder {
    /**
     * The setters describe the content that build() then returns.
     */
    void setLinkUri(Uri linkUri);

    void setExtras(Bundle extras);

    ContentInfoCompat build();
}
