package app.core;

import androidx.preference.Preference;

/** Handles a click on a preference. */
public interface ClickHandler extends Preference.OnPreferenceClickListener {
}
