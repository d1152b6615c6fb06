package app.core;

import android.text.Editable;
import android.text.TextWatcher;

import com.cylenex.autosync.util.MacAddressEditText;

/**
 * Keeps a MAC address field formatted while the user types: hex digits only, upper case, at most
 * twelve, with a ":" after each pair. Kind 2 is that formatting, the only kind there is.
 */
public final class MacTextWatcher implements TextWatcher {
    private final MacAddressEditText view;
    private int lengthBefore;

    public MacTextWatcher(MacAddressEditText view, int kind) {
        this.view = view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Kept so afterTextChanged can tell a deletion (text now shorter) from an insertion.
        lengthBefore = s.length();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        // the text this watcher set itself
        if (text.equals(view.pendingText)) {
            return;
        }
        // Drops every non-hex character, then upper-cases: "ab-1z2" becomes "AB12".
        String digits = text.replaceAll("[^0-9A-Fa-f]", "").toUpperCase();
        if (digits.length() > 12) {
            digits = digits.substring(0, 12);
        }
        String formatted = MacAddressEditText.formatMacAddress(digits);
        // while deleting, a trailing ":" would come straight back, so it is left off
        if (text.length() < lengthBefore && formatted.endsWith(":")) {
            // slice(1, 0, ...) drops only the last character: "AB:CD:" becomes "AB:CD".
            formatted = PathJoiner.slice(1, 0, formatted);
        }
        // Set before setText, so the afterTextChanged that setText fires sees its own text and
        // returns instead of formatting again.
        view.pendingText = formatted;
        view.setText(formatted);
        // The cursor always goes to the end, wherever the edit was made.
        view.setSelection(formatted.length());
    }
}
