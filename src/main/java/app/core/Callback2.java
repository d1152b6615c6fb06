package app.core;

import kotlin.jvm.functions.Function2;

/**
 * A two-argument function: its users call invoke(first, second), and Kotlin's builders that take a
 * suspending block with a receiver take it as one.
 */
public interface Callback2 extends Function2<Object, Object, Object> {
}
