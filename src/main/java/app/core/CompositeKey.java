/*
 * Joins two objects into one value whose equality and hash follow both parts, with either part
 * allowed to be null.
 */
package app.core;

import java.util.Objects;

/** Two keys used as one map key; equal when both parts are. */
public final class CompositeKey {
    public final Object left;
    public final Object right;

    public CompositeKey(Object left, Object right) {
        this.left = left;
        this.right = right;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof CompositeKey))
            return false;
        CompositeKey that = (CompositeKey) other;
        return Objects.equals(left, that.left) && Objects.equals(right, that.right);
    }

    @Override
    public int hashCode() {
        // Part hashes 1 and 2 give 31*1+2 = 33, while swapped they give 31*2+1 = 63, so order
        // matters.
        return 31 * Objects.hashCode(left) + Objects.hashCode(right);
    }
}
