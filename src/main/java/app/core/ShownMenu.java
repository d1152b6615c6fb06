package app.core;

import androidx.appcompat.view.menu.MenuBuilder;

/** One menu that a CascadingPopup is showing. */
public class ShownMenu {
    public final MenuBuilder menu;

    public ShownMenu(MenuBuilder menu) {
        // SubmenuOpener closes the menu through this reference.
        this.menu = menu;
    }
}
