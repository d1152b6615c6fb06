package app.core;

import java.lang.ref.WeakReference;

/**
 * Weak reference to a ReferencedItem whose tag stays strongly held after clearing.
 */
public final class TaggedWeakReference extends WeakReference<ReferencedItem> {
    public final Object tag;

    public TaggedWeakReference(ReferencedItem referent, Object tag) {
        super(referent);
        this.tag = tag;
    }
}
