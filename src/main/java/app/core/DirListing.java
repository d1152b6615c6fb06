package app.core;

import java.util.List;

/** A folder's listing as the remote chooser fetched it: its entries, or the error that came instead. */
public final class DirListing {
    public final String path;
    public final List<Object> entries;
    public final String error;

    /**
     * The fields are final, so a new fetch needs a new listing.
     */
    public DirListing(String path, List<Object> entries, String error) {
        this.path = path;
        this.entries = entries;
        this.error = error;
    }
}
