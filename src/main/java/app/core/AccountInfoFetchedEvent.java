package app.core;

/** Posted when an account's info was fetched again. */
public final class AccountInfoFetchedEvent {
}
