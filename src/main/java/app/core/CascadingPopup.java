package app.core;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/** A cascading menu popup: the menus it shows, outermost first, and the handler that delays hover actions. */
public class CascadingPopup {
    /**
     * Uses the main looper, so delayed hover actions run on the main thread.
     */
    public final Handler hoverHandler = new Handler(Looper.getMainLooper());
    /**
     * Outermost first, so the last entry is the innermost open menu.
     */
    public final ArrayList<ShownMenu> showingMenus = new ArrayList<>();
}
