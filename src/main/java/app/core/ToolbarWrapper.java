package app.core;

import android.view.Window;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.ToolbarWidgetWrapper;

/**
 * appcompat's ToolbarWidgetWrapper with the state its navigation click reads (toolbar, window
 * callback, menu-prepared flag, title) kept in public fields, the library's own being package-private.
 */
public class ToolbarWrapper extends ToolbarWidgetWrapper {
    public final Toolbar toolbar;
    public Window.Callback windowCallback;
    public boolean menuPrepared;
    public CharSequence title;
    private boolean titleSet;

    public ToolbarWrapper(Toolbar toolbar, boolean style) {
        super(toolbar, style);
        this.toolbar = toolbar;
        // As the library does: the toolbar's own title unless the style already set one.
        if (!this.titleSet) {
            this.title = toolbar.getTitle();
            this.titleSet = this.title != null;
        }
    }

    @Override
    public void setWindowCallback(Window.Callback callback) {
        super.setWindowCallback(callback);
        // Set after the super call, so this public field matches what the library holds.
        this.windowCallback = callback;
    }

    @Override
    public void setMenuPrepared() {
        super.setMenuPrepared();
        this.menuPrepared = true;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        this.title = title;
        this.titleSet = true;
    }

    @Override
    public void setWindowTitle(CharSequence title) {
        super.setWindowTitle(title);
        // A window title only fills in while no explicit title is set, so setTitle always wins
        // over it.
        if (!this.titleSet) {
            this.title = title;
        }
    }
}
