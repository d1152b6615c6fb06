/*
 * Shows remote accounts in a spinner by display name. ArrayAdapter builds both the closed view and
 * each drop-down row from the given layout and fills text1 itself. named() then overwrites that
 * label with the account's display name, so both views show the same text.
 */
package app.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/** The accounts in the remote chooser's spinner, by name. */
public final class AccountAdapter extends ArrayAdapter<RemoteAccount> {
    public AccountAdapter(int layout, Context context, List<RemoteAccount> accounts) {
        super(context, layout, android.R.id.text1, accounts);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return named(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return named(super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * The layout must hold a TextView with id android.R.id.text1. Without one, findViewById
     * returns null and setText throws.
     */
    private View named(View view, int position) {
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getDisplayName());
        return view;
    }
}
