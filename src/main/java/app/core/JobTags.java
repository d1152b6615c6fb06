package app.core;

/** The alarm request code of each scheduled job's tag. */
public final class JobTags {
    private JobTags() {
    }

    /** -1 for a tag that is not a job's. */
    public static int requestCodeFor(String tag) {
        // A switch on a null String throws NullPointerException. Any unknown tag gets -1.
        switch (tag) {
            case "AutosyncJob":
                return 1;
            case "RetrySyncJob":
                return 2;
            case "InstantUploadJob":
                return 3;
            default:
                return -1;
        }
    }
}
