/*
 * A Toothpick member injector that sets MainActivity's prefs and syncState from the scope's
 * SharedPreferences and SyncState bindings.
 */
package com.cylenex.autosync.app;

import android.content.SharedPreferences;

import app.core.SyncState;
import toothpick.MemberInjector;
import toothpick.Scope;

public final class MainActivity__MemberInjector implements MemberInjector<MainActivity> {

    @Override public void inject(MainActivity target, Scope scope) {
        target.prefs = scope.getInstance(SharedPreferences.class);
        target.syncState = scope.getInstance(SyncState.class);
    }

}
