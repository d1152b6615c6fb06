/*
 * Toothpick member injector that sets a DriveConnection's context field from the scope's Context
 * binding.
 */
package com.cylenex.drive;

import android.content.Context;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class DriveConnection__MemberInjector implements MemberInjector<DriveConnection> {

    @Override public void inject(DriveConnection target, Scope scope) {
        target.context = scope.getInstance(Context.class);
    }

}
