package app.core;

import androidx.fragment.app.Fragment;

/** The settings of one account, shown from the account list. */
public class AccountSettingsFragment extends Fragment {
}
