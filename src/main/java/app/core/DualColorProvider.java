/*
 * Exposes two Color and Brush pairs: one from getColor and getBrush, the other from getOnColor and
 * getOnBrush.
 */
package app.core;

import androidx.compose.ui.graphics.Brush;
import androidx.compose.ui.graphics.Color;

public interface DualColorProvider
{
    public abstract Color getColor();

    public abstract Brush getBrush();

    public abstract Color getOnColor();

    public abstract Brush getOnBrush();
}
