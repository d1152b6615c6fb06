package app.core;

/** One of a library's shared lambda classes; caseId picks the lambda it stands for. */
public final class SwitchingCallback {
    /**
     * Final, so an instance always stands for the same lambda.
     */
    public final int caseId;

    public SwitchingCallback(int caseId) {
        this.caseId = caseId;
    }
}
