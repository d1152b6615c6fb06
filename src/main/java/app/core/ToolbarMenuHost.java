package app.core;

import android.view.Menu;
import android.view.Window;

/** A toolbar action bar whose menu the window callback fills. */
public abstract class ToolbarMenuHost {
    /**
     * Stays null until it is assigned; the menu is filled through it.
     */
    public Window.Callback windowCallback;

    public abstract Menu getMenu();
}
