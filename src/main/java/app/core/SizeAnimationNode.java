package app.core;

import kotlin.jvm.functions.Function1;

/** A node that places its content at an offset mapped from the content's size. */
public abstract class SizeAnimationNode {
    /** Maps the packed size to the packed offset where the content goes. */
    public Function1<Object, Object> sizeMapper;
    public LayoutScope layoutScope;

    /** The scope whose coordinates placements are measured against. */
    public interface LayoutScope {
        Positioner coordinatesOf(PlacementContext context);
    }

    /**
     * Positions are packed longs with x and y in one value, as in Compose's IntOffset.
     */
    public interface Positioner {
        /** The packed position of the given coordinates' point, relative to this one. */
        long positionOf(Object coordinates, long offset);
    }
}
