/*
 * Handles the main screen's add-folder-pair tap by finding the MainActivity behind the view and
 * asking its folder pairs fragment to add a pair.
 */
package app.core;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import com.cylenex.autosync.app.MainActivity;

/** The "add folder pair" button of the main screen. */
public final class ClickAction implements View.OnClickListener {
    public ClickAction(int unused) {
    }

    @Override
    public void onClick(View view) {
        Context context = view.getContext();
        // A view's context may wrap the activity, so unwrap base contexts until MainActivity turns
        // up; if the chain ends on another context, the cast below throws ClassCastException.
        while (!(context instanceof MainActivity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        ((MainActivity) context).getFolderPairsFragment().addFolderPair();
    }
}
