/*
 * Builds, once at class load, a table from each ordinal of the SQLite open-helper callback enum to
 * a fixed case number, 1 for ON_CONFIGURE up to 5 for ON_OPEN, so code can switch on that enum by
 * its names. A constant missing from the loaded enum is skipped, and its slot stays 0.
 */
package app.core;

public abstract class CallbackNameSwitchMap {
    public static final int[] $SwitchMap$androidx$sqlite$db$framework$FrameworkSQLiteOpenHelper$OpenHelper$CallbackName;

    static {
        // The enum sits in a private class of androidx.sqlite, so it is reached by its name.
        Class<? extends Enum> callbackName = callbackNameClass();
        // Sized by the enum's own constant count, so every ordinal indexes it; if ON_CREATE had
        // ordinal 1, map[1] would become 2.
        int[] map = new int[callbackName.getEnumConstants().length];
        try {
            map[Enum.valueOf(callbackName, "ON_CONFIGURE").ordinal()] = 1;
        } catch (IllegalArgumentException e) {
        }
        try {
            map[Enum.valueOf(callbackName, "ON_CREATE").ordinal()] = 2;
        } catch (IllegalArgumentException e) {
        }
        try {
            map[Enum.valueOf(callbackName, "ON_UPGRADE").ordinal()] = 3;
        } catch (IllegalArgumentException e) {
        }
        try {
            map[Enum.valueOf(callbackName, "ON_DOWNGRADE").ordinal()] = 4;
        } catch (IllegalArgumentException e) {
        }
        try {
            map[Enum.valueOf(callbackName, "ON_OPEN").ordinal()] = 5;
        } catch (IllegalArgumentException e) {
        }
        $SwitchMap$androidx$sqlite$db$framework$FrameworkSQLiteOpenHelper$OpenHelper$CallbackName = map;
    }

    private static Class<? extends Enum> callbackNameClass() {
        try {
            return Class.forName("androidx.sqlite.db.framework.FrameworkSQLiteOpenHelper$OpenHelper$CallbackName").asSubclass(Enum.class);
        } catch (ClassNotFoundException e) {
            // An absent class becomes an Error here, so the static setup fails and the table is
            // never built.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
