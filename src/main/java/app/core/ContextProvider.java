/*
 * Hands out the context stored in AppContext.context on every get call.
 */
package app.core;

import android.content.Context;

import javax.inject.Provider;

/** Provides the application context. */
public final class ContextProvider implements Provider<Context> {
    @Override
    public Context get() {
        return AppContext.context;
    }
}
