/*
 * A Toothpick member injector that sets SyncService's four fields from the scope. Note that
 * systemInfo is looked up by the AutomationState type.
 */
package com.cylenex.autosync.app;

import android.content.SharedPreferences;

import app.core.AutomationState;
import app.core.AppSettings;
import app.core.SyncState;
import toothpick.MemberInjector;
import toothpick.Scope;

public final class SyncService__MemberInjector implements MemberInjector<SyncService> {

    @Override public void inject(SyncService target, Scope scope) {
        target.prefs = scope.getInstance(SharedPreferences.class);
        target.settings = scope.getInstance(AppSettings.class);
        target.syncState = scope.getInstance(SyncState.class);
        target.systemInfo = scope.getInstance(AutomationState.class);
    }

}
