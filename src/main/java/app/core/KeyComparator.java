/*
 * Compares two objects through functions held in selector, with kind picking how. Kind 0 compares
 * by a list of key selectors in order. Every other kind calls a two-argument function and uses its
 * numeric result, cut to int, as the comparison.
 */
package app.core;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class KeyComparator implements Comparator {
    public final int kind;
    public final Object selector;

    @Override
    public final int compare(Object a, Object b) {
        switch (this.kind) {
            case 0:
                Function1[] selectors = (Function1[]) this.selector;
                int result = 0;
                for (Function1 keySelector : selectors) {
                    // The first selector whose keys differ decides, and compareValues orders null
                    // before any non-null key. For example, with selectors for age then name, (30,
                    // Bo) against (30, Al) ties on age and then returns a positive value from the
                    // names. An empty selector array makes every pair equal.
                    int comparison = ComparisonsKt.compareValues((Comparable) keySelector.invoke(a), (Comparable) keySelector.invoke(b));
                    if (comparison != 0) {
                        result = comparison;
                        break;
                    }
                }
                return result;
            case 1:
                // intValue drops any fractional part or high bits of the returned Number.
                return ((Number) ((Function2) this.selector).invoke(a, b)).intValue();
            case 2:
                return ((Number) ((Function2) this.selector).invoke(a, b)).intValue();
            case 3:
                return ((Number) ((Function2) this.selector).invoke(a, b)).intValue();
            case 4:
                return ((Number) ((Function2) this.selector).invoke(a, b)).intValue();
            case 5:
                return ((Number) ((Function2) this.selector).invoke(a, b)).intValue();
            case 6:
                return ((Number) ((Function2) this.selector).invoke(a, b)).intValue();
            case 7:
                return ((Number) ((Function2) this.selector).invoke(a, b)).intValue();
            case 8:
                return ((Number) ((Function2) this.selector).invoke(a, b)).intValue();
            default:
                return ((Number) ((Function2) this.selector).invoke(a, b)).intValue();
        }
    }

    /**
     * selector must be a Function1[] for kind 0, or the lambda type for that kind.
     */
    public KeyComparator(Object selector, int kind) {
        this.kind = kind;
        this.selector = selector;
    }
}
