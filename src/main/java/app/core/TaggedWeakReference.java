/*
 * Weak reference that also holds a tag strongly, keeping the tag reachable for as long as the
 * reference object is.
 */
package app.core;

import java.lang.ref.WeakReference;

public final class TaggedWeakReference extends WeakReference<Object> {
    public final Object tag;

    public TaggedWeakReference(Object referent, Object tag) {
        super(referent);
        this.tag = tag;
    }
}
