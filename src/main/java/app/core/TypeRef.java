package app.core;

/** A type as a type walk meets it; WrappedTypeRef wraps another one. */
public abstract class TypeRef {
}
