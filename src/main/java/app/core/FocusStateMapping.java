/*
 * Builds, once at class load, a table from FocusStateImpl ordinal to a small case number: Captured
 * 1, Active 2, ActiveParent 3, Inactive 4. Any ordinal not listed keeps 0.
 */
package app.core;

import androidx.compose.ui.focus.FocusStateImpl;

public abstract class FocusStateMapping {
    public static final int[] $SwitchMap$androidx$compose$ui$focus$FocusStateImpl;

    static {
        int[] mapping = new int[FocusStateImpl.values().length];
        // Each assignment has its own catch, so a constant missing at run time leaves its slot at
        // 0 and the rest are still filled.
        try {
            mapping[FocusStateImpl.Captured.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            mapping[FocusStateImpl.Active.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            mapping[FocusStateImpl.ActiveParent.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            mapping[FocusStateImpl.Inactive.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$androidx$compose$ui$focus$FocusStateImpl = mapping;
    }
}
