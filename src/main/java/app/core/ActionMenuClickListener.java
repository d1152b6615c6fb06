package app.core;

import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * Routes a click on the toolbar's action item to the window callback as menu item 0.
 */
public final class ActionMenuClickListener implements View.OnClickListener {
    public final ToolbarWrapper menuHolder;
    public final SimpleMenuItem menuItem;

    @Override
    public final void onClick(View view) {
        Window.Callback callback = this.menuHolder.windowCallback;
        if (callback != null) {
            // The click is dropped until the holder's menu has been prepared, and also when no
            // callback is set.
            if (this.menuHolder.menuPrepared) {
                callback.onMenuItemSelected(0, this.menuItem);
            }
        }
    }

    public ActionMenuClickListener(ToolbarWrapper holder) {
        this.menuHolder = holder;
        Context context = holder.toolbar.getContext();
        CharSequence title = this.menuHolder.title;
        SimpleMenuItem menuItem = new SimpleMenuItem();
        // 4096 is the platform's Ctrl modifier flag, used for both shortcut kinds.
        menuItem.numericModifiers = 4096;
        menuItem.alphabeticModifiers = 4096;
        menuItem.iconTintList = null;
        menuItem.iconTintMode = null;
        menuItem.hasIconTint = false;
        menuItem.hasIconTintMode = false;
        menuItem.flags = 16;
        menuItem.context = context;
        // The title is read once at construction; later title changes do not reach this item.
        menuItem.title = title;
        this.menuItem = menuItem;
    }
}
