/*
 * Opens the folder that a tap on the chooser's list picks: the adapter item at the tapped position
 * is turned into text and handed to the activity's openDir.
 */
package app.core;

import android.view.View;
import android.widget.AdapterView;

import com.cylenex.autosync.dirchooser.DirChooserActivity;

/** A tap on a folder of the chooser's list opens it. */
public final class ItemClickListener implements AdapterView.OnItemClickListener {
    private final DirChooserActivity activity;

    /**
     * The int argument is ignored.
     */
    public ItemClickListener(DirChooserActivity activity, int unused) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.openDir(String.valueOf(parent.getItemAtPosition(position)));
    }
}
