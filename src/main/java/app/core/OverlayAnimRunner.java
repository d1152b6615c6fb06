package app.core;

import androidx.appcompat.widget.ActionBarOverlayLayout;

/**
 * Mode 0 slides the overlay's bar back into view; any other mode slides it up by its full height.
 */
public final class OverlayAnimRunner implements Runnable {
    public final int mode;
    public final ActionBarOverlayLayout overlayLayout;

    public OverlayAnimRunner(ActionBarOverlayLayout layout, int mode) {
        this.mode = mode;
        this.overlayLayout = layout;
    }

    @Override 
    public final void run() {
        switch (this.mode) {
            case 0:
                ActionBarOverlayLayout layout = this.overlayLayout;
                // Cancels the running animation before starting a new one.
                layout.b();
                layout.I = layout.g.animate().translationY(0.0f).setListener(layout.J);
                return;
            default:
                ActionBarOverlayLayout hiddenLayout = this.overlayLayout;
                hiddenLayout.b();
                hiddenLayout.I = hiddenLayout.g.animate().translationY(-hiddenLayout.g.getHeight()).setListener(hiddenLayout.J);
                return;
        }
    }
}
