package app.core;

/** The billing service's answer to a request. */
public final class BillingResponse {
    /**
     * Play's response code; BillingCallback treats only 0 as success.
     */
    public int responseCode;
}
