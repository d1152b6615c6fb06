package app.core;

/** A type reference that stands for the one it wraps. */
public final class WrappedTypeRef extends TypeRef {
    public final TypeRef inner;

    public WrappedTypeRef(TypeRef inner) {
        // The reference is kept as given; null is not refused.
        this.inner = inner;
    }
}
