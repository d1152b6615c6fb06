/*
 * A lazily made instance, created under a lock, owns a main-looper Handler, so work posted through
 * it runs on the main thread whichever thread posts it.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

/** Posts callbacks to the main thread. */
public final class CallbackDispatcher {
    private static CallbackDispatcher instance;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized CallbackDispatcher getDefault() {
        if (instance == null) instance = new CallbackDispatcher();
        return instance;
    }
}
