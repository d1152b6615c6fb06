package app.core;

public final class Constants {
    /**
     * Shared default content, read once when this class initializes.
     */
    public static final androidx.compose.runtime.internal.b defaultContent = androidx.compose.runtime.internal.b.g;
    public static final Constants INSTANCE = new Constants();
}
