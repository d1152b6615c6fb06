package app.core;

import androidx.fragment.app.Fragment;

/** The fingerprint prompt dialog, with the model that holds its state and help text. */
public abstract class FingerprintDialog extends Fragment {
    /**
     * State and help-text changes go through this model.
     */
    public DialogModel dialogModel;

    public interface DialogModel {
        void setDialogState(int state);

        void setHelpMessage(CharSequence message);
    }
}
