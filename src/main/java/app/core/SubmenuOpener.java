package app.core;

import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;

/**
 * Runs after a hover delay: closes the menu shown after the hovered one, if any, then opens the
 * hovered item's submenu when the item is enabled and has one.
 */
public class SubmenuOpener implements Runnable {
    private final ShownMenu next;
    private final MenuItem item;
    private final MenuBuilder menu;

    /** popup is the store whose CascadingPopup scheduled this; it is not needed once running. */
    public SubmenuOpener(RemoteEntryStore popup, ShownMenu next, MenuItem item, MenuBuilder menu) {
        this.next = next;
        this.item = item;
        this.menu = menu;
    }

    @Override
    public void run() {
        // Closes the deeper menu first so the old submenu does not stay open beside the new one.
        if (next != null) {
            // false closes only that menu, leaving the hovered menu and its parents open.
            next.menu.close(false);
        }
        if (item.isEnabled() && item.hasSubMenu()) {
            // 4 keeps the menu open while the submenu opens.
            menu.performItemAction(item, 4);
        }
    }
}
