package app.core;

/** A type reference that needs no further unwrapping. */
public final class ResolvedType extends TypeRef {
}
