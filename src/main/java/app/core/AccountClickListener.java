package app.core;

import android.view.View;

/** Hands a tap on a card's view to the card's binding. */
public final class AccountClickListener implements View.OnClickListener {
    public final ViewClickHandler handler;

    public AccountClickListener(ViewClickHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(View view) {
        // Passes the tapped view on unchanged and adds no behaviour of its own.
        handler.onViewClick(view);
    }
}
