/*
 * Renders each folder name in Android's one-line list row and, when its normalised form is in the
 * paired set, wraps the name in the label_paired_folder string.
 */
package app.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cylenex.drivesync.R;

import java.util.List;
import java.util.Set;

/** A remote folder's subfolders, those already paired marked. */
public final class DirListAdapter extends ArrayAdapter<Object> {
    /**
     * The set is kept by reference, so later changes to it show on the next redraw.
     */
    private final Set<String> paired;

    public DirListAdapter(Context context, List<Object> names, Set<String> paired) {
        super(context, android.R.layout.simple_list_item_1, names);
        this.paired = paired;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass inflates or reuses the row and sets the item text; only that text is
        // replaced below.
        TextView view = (TextView) super.getView(position, convertView, parent);
        // String.valueOf turns a null item into the text null instead of failing.
        String name = String.valueOf(getItem(position));
        // the set holds the names as PathJoiner.normalize gives them
        view.setText(paired.contains(PathJoiner.normalize(name)) ? getContext().getString(R.string.label_paired_folder, name) : name);
        return view;
    }
}
