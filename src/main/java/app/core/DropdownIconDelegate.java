package app.core;

import android.widget.AutoCompleteTextView;

/** The end icon of a drop-down text field, checked while the popup shows. */
public abstract class DropdownIconDelegate {
    public AutoCompleteTextView autoCompleteView;
    /**
     * Whether the popup is open now; the icon's checked state follows it.
     */
    public boolean dropdownShowing;

    public abstract void setEndIconChecked(boolean checked);
}
