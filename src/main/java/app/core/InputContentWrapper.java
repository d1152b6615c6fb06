/*
 * Wraps an InputContentInfoCompat and forwards each call to it unchanged. Through it, callers get
 * the content URI, its MIME description, an optional link URI and the platform object, and can
 * request read permission.
 */
package app.core;

import android.content.ClipDescription;
import android.net.Uri;

import androidx.core.view.inputmethod.InputContentInfoCompat;

/** Content an input method offers. */
public final class InputContentWrapper {
    public final InputContentInfoCompat info;

    public InputContentWrapper(InputContentInfoCompat info) {
        this.info = info;
    }

    public void requestPermission() {
        info.requestPermission();
    }

    public Object unwrap() {
        return info.unwrap();
    }

    public ClipDescription getDescription() {
        return info.getDescription();
    }

    public Uri getContentUri() {
        return info.getContentUri();
    }

    public Uri getLinkUri() {
        return info.getLinkUri();
    }
}
