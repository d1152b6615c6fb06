package app.core;

/** Receives a user lookup into its profile. */
public final class ResultHandler {
    /**
     * Holds the lookup's result; it is null until one is stored.
     */
    public Object profile;
}
