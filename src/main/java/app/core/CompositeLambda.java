package app.core;

/** A library lambda made of two others; caseId picks the one it stands for. */
public final class CompositeLambda {
    public final int caseId;
    public final SwitchingFunction first;
    public final SwitchingCallback second;

    /**
     * All three fields are final, so a lambda's case never changes after construction.
     */
    public CompositeLambda(int caseId, SwitchingFunction first, SwitchingCallback second) {
        this.caseId = caseId;
        this.first = first;
        this.second = second;
    }
}
