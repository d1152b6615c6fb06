/*
 * On every text change it hides the given view with GONE, so the view also stops taking layout
 * space. Nothing in this class shows the view again.
 */
package app.core;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/** Hides an error message once the user types. */
public final class ErrorClearingWatcher implements TextWatcher {
    private final View errorMessage;

    /**
     * The int argument is ignored.
     */
    public ErrorClearingWatcher(View errorMessage, int unused) {
        this.errorMessage = errorMessage;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        errorMessage.setVisibility(View.GONE);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
