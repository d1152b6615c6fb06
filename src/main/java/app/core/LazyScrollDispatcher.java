package app.core;

/** Collaborator type of the lazy list bundle ListDependencies; its users call no member. */
public interface LazyScrollDispatcher {
}
