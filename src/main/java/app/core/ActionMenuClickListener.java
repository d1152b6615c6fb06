package app.core;

import android.content.Context;
import android.view.View;
import android.view.Window;
import androidx.appcompat.view.menu.ActionMenuItem;

/**
 * Routes a click on the toolbar's action item to the window callback as menu item 0.
 */
public final class ActionMenuClickListener implements View.OnClickListener {
    public final ToolbarWrapper menuHolder;
    public final ActionMenuItem menuItem;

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
        // The title is read once at construction; later title changes do not reach this item.
        // The library's item: Ctrl (4096) as both shortcut modifiers, enabled, no icon tint.
        ActionMenuItem menuItem = new ActionMenuItem(context, 0, android.R.id.home, 0, 0, title);
        this.menuItem = menuItem;
    }
}
