package app.core;

/** A request that a fragment launched for a result: the fragment's internal id and its request code. */
public class PendingFragmentResult {
    /**
     * The fragment is held by this id, not by reference.
     */
    public final String fragmentWho;
    public final int requestCode;

    public PendingFragmentResult(String fragmentWho, int requestCode) {
        this.fragmentWho = fragmentWho;
        this.requestCode = requestCode;
    }
}
