package app.core;

/** Posted when an account's info could not be fetched; the message says why. */
public final class AccountErrorEvent {
    public final String message;

    /**
     * Carries only text, so subscribers never see the exception behind it.
     */
    public AccountErrorEvent(String message) {
        this.message = message;
    }
}
