package app.core;

import java.util.Map;

public interface DimensionedContainer {
    void dispose();

    /**
     * Defaults to no decoration.
     */
    default Function1Lambda getDecoration() {
        return null;
    }

    int getHeight();

    Map getProperties();

    int getWidth();
}
