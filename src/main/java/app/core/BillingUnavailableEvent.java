package app.core;

/** Posted when Play's billing service can't be reached or used; buying may work later. */
public final class BillingUnavailableEvent {
}
