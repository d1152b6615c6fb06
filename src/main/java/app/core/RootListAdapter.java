/*
 * Turns the drive's root entries into one-line list rows. Each row is the base adapter's text
 * view, relabelled from the entry's name.
 */
package app.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cylenex.drivesync.R;

import java.util.List;

/** The drive's top-level folders: My Drive, then the virtual folders by name. */
public final class RootListAdapter extends ArrayAdapter<Object> {
    public RootListAdapter(Context context, List<Object> roots) {
        super(context, android.R.layout.simple_list_item_1, roots);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter inflates or reuses a simple_list_item_1 row, which is a TextView, so
        // the cast holds.
        TextView view = (TextView) super.getView(position, convertView, parent);
        String name = ((RemoteEntry) getItem(position)).name;
        // An empty name stands for My Drive and shows the string resource; any other name drops
        // its last character, so a 5-character name shows its first 4.
        view.setText(name.isEmpty() ? getContext().getString(R.string.label_my_drive) : name.substring(0, name.length() - 1));
        return view;
    }
}
