package app.core;

import android.content.Context;

import androidx.core.content.ContextCompat;

/** Permission checks. */
public final class ContextPermissions {
    private ContextPermissions() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
