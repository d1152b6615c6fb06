package app.core;

/** Values that several screens share. */
public final class PreferenceUtils {
    /** How many folder pairs a restricted install may still add. */
    public static long counter;

    private PreferenceUtils() {
    }
}
