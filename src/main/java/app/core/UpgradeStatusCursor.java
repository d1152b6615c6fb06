/*
 * Exposes the user's upgrade status as a read-only cursor with one column, upgrade_status. Only
 * tier code "1000" gives it a single row; any other code leaves it empty. Every numeric getter
 * returns zero, and isNull is always false.
 */
package app.core;

import android.database.AbstractCursor;

public final class UpgradeStatusCursor extends AbstractCursor {
    public final String tierCode;

    public UpgradeStatusCursor(String str) {
        this.tierCode = str;
    }

    @Override
    public final double getDouble(int i) {
        return 0.0d;
    }

    @Override
    public final float getFloat(int i) {
        return 0.0f;
    }

    @Override
    public final int getInt(int i) {
        return 0;
    }

    @Override
    public final long getLong(int i) {
        return 0;
    }

    @Override
    public final short getShort(int i) {
        return 0;
    }

    @Override
    public final String getString(int i) {
        // Checks run from the highest tier down: ultimate beats pro, pro beats noads, and anything
        // else reports free.
        if ("1000".equals(this.tierCode) && i == 0) {
            if (AccessGate.isUltimate()) {
                return "ultimate";
            }
            if (AccessGate.isPro()) {
                return "pro";
            }
            if (BillingManager.hasNoAds()) {
                return "noads";
            }
            return "free";
        }
        return null;
    }

    @Override
    public final boolean isNull(int i) {
        return false;
    }

    @Override
    public final String[] getColumnNames() {
        return new String[]{"upgrade_status"};
    }

    @Override
    public final int getCount() {
        return "1000".equals(this.tierCode) ? 1 : 0;
    }
}
