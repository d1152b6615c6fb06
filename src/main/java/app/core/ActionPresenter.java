package app.core;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;

/** An action-bar menu presenter: its root menu, its callback and the id of the submenu last opened. */
public class ActionPresenter {
    /**
     * All three fields stay null or 0 until set by the presenter's owner.
     */
    public MenuBuilder menu;
    public MenuPresenter.Callback callback;
    public int openSubMenuId;
}
