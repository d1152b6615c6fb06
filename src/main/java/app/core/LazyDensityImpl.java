package app.core;

/** The concrete density ListDependencies is built with. */
public final class LazyDensityImpl implements LazyDensity {
}
