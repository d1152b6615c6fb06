/*
 * Supplies the application Context stored in AppContext.context through the javax.inject Provider
 * interface. If that field is unset, it logs an error and returns null.
 */
package app.core;

import android.content.Context;

import javax.inject.Provider;

public final class AppContextProvider implements Provider {
    @Override
    public final Object get() {
        Context context = AppContext.context;
        if (context != null) {
            return context;
        }
        AppLog.error("AppContext.get() should never return null");
        return null;
    }
}
