package app.core;

/** Puts the account's credential on a request. */
public interface CredentialRequestInitializer extends RequestInitializer {
}
