/*
 * Runnable that animates the action bar container of an overlay layout vertically. Mode 0 slides
 * the container back to translationY 0, and any other mode slides it up by its full height. Both
 * paths first re-apply the layout's current hide offset and then start the animation.
 */
package app.core;

import androidx.appcompat.R;
import androidx.appcompat.widget.ActionBarOverlayLayout;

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
                layout.setActionBarHideOffset(layout.getActionBarHideOffset());
                layout.findViewById(R.id.action_bar_container).animate().translationY(0.0f);
                return;
            default:
                ActionBarOverlayLayout hiddenLayout = this.overlayLayout;
                hiddenLayout.setActionBarHideOffset(hiddenLayout.getActionBarHideOffset());
                // A container 56 pixels tall ends at translationY -56, just above its normal
                // place.
                hiddenLayout.findViewById(R.id.action_bar_container).animate().translationY(-hiddenLayout.findViewById(R.id.action_bar_container).getHeight());
                return;
        }
    }
}
