package app.core;

import android.view.KeyEvent;
import android.widget.TextView;

/** The keyboard's "done" in a dialog's text field runs the dialog's check. */
public final class EditorActionHandler implements TextView.OnEditorActionListener {
    private final Runnable action;

    public EditorActionHandler(Runnable action, int unused) {
        this.action = action;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        action.run();
        // Returning true consumes the action, so the keyboard's own handling doesn't run.
        return true;
    }
}
