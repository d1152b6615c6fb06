package app.core;

/** The object a FloatValueProperty animates (the property casts it to the type it reads). */
public interface PropertyTarget {
}
