package app.core;

import kotlin.Unit;

/** Kotlin's Unit for the leftovers that return UnitValue.INSTANCE, as UnitResult (Kotlin code cannot name Unit.INSTANCE). */
public final class UnitValue {
    public static final Unit INSTANCE = Unit.INSTANCE;

    private UnitValue() {
    }
}
