/*
 * Holds the context and the app object that init stores, so other code can reach them statically.
 */
package app.core;

import android.content.Context;

import com.cylenex.autosync.app.SyncApp;

/**
 * Process-wide handles to the application, set once when the app starts.
 */
public final class AppContext {
    public static Context context;
    public static SyncApp app;

    private AppContext() {
    }

    public static void init(Context ctx) {
        Context appContext = ctx.getApplicationContext();
        // The application context outlives an activity passed in; ctx serves only when none is
        // returned.
        context = appContext != null ? appContext : ctx;
        if (context instanceof SyncApp) {
            app = (SyncApp) context;
        }
    }

    public static Context get() {
        return context;
    }
}
