package app.core;

import kotlin.Unit;

/** Kotlin's Unit for the leftovers that return UnitResult.INSTANCE (Kotlin code cannot name Unit.INSTANCE). */
public final class UnitResult {
    public static final Unit INSTANCE = Unit.INSTANCE;

    private UnitResult() {
    }
}
