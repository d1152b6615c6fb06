/*
 * Declares a disposable object with width, height, a property map and an optional decoration that
 * is null by default.
 */
package app.core;

import java.util.Map;

import kotlin.jvm.functions.Function1;

public interface DimensionedContainer {
    void dispose();

    default Function1 getDecoration() {
        return null;
    }

    int getHeight();

    Map getProperties();

    int getWidth();
}
