package app.core;

/** Posted when an account was added, changed or removed. */
public final class AccountsChangedEvent {
}
