package app.core;

import android.view.View;

/** The views of the native-ad card: the placeholder shown until an ad loads. */
public final class AdCardBinding {
    /**
     * The view that stands in for the ad while none has loaded.
     */
    public final View placeholder;

    public AdCardBinding(View placeholder) {
        this.placeholder = placeholder;
    }
}
