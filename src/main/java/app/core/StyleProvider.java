/*
 * Declares lookups of StyleEntry values, plus an enabled flag.
 */
package app.core;

public interface StyleProvider {
    StyleEntry getDefaultStyle();
    StyleEntry forValues(int[] values);
    StyleEntry forFraction(float fraction);
    StyleEntry[] getAllStyles();
    boolean isEnabled();
}
