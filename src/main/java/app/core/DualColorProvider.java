package app.core;

/**
 * Supplies a color or brush for a surface and for content drawn on it.
 */
public interface DualColorProvider
{
    public abstract ColorSpec getColor();

    public abstract BrushSpec getBrush();

    public abstract ColorSpec getOnColor();

    public abstract BrushSpec getOnBrush();
}
