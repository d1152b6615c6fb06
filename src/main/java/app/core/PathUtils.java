package app.core;

/** Comparisons of local paths. */
public final class PathUtils {
    private PathUtils() {
    }

    /** The same folder, whether or not either path ends with "/". */
    public static boolean isSameFolder(String first, String second) {
        return trimSlash(first).equals(trimSlash(second));
    }

    /**
     * Drops one trailing slash but keeps "/" itself: "/a/" gives "/a", and "/a//" gives "/a/".
     */
    private static String trimSlash(String path) {
        return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }
}
