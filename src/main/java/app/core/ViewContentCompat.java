package app.core;

import android.view.View;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;

/** Hands content to a view. */
public final class ViewContentCompat {
    private ViewContentCompat() {
    }

    /** What the view did not take, or null when it took everything. */
    public static ContentInfoCompat performReceiveContent(ReceivingView view, ContentInfoCompat content) {
        return ViewCompat.performReceiveContent((View) view, content);
    }
}
