package com.cylenex.autosync;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;

import app.core.AccountList;
import app.core.AccountRegistry;
import app.core.AppBillingManager;
import app.core.AutomationState;
import app.core.AppSettings;
import app.core.PermissionQueue;
import app.core.SyncStateCompanion;

/**
 * Robolectric starts a new application for each test but keeps the classes' static state; this
 * drops the app's singletons so that each test sees what a new process would.
 */
public final class FreshProcess {
    private FreshProcess() {
    }

    /**
     * Each step drops one piece of static state, so the order doesn't matter. A renamed or missing
     * field fails the test at once with an AssertionError.
     */
    public static void reset() {
        try {
            // The owner is null because these are static fields named "instance".
            clear(SyncStateCompanion.class, null);
            clear(AppBillingManager.class, null);
            // Here the field sits on the Companion object, so that object is the owner.
            clear(AppSettings.Companion.class, AppSettings.Companion);
            clear(AutomationState.Companion.class, AutomationState.Companion);
            // the accounts are read again from the settings
            field(AccountList.class, "accounts").set(AccountRegistry.accountList, null);
            // the bus's main-thread poster would still wait for the last test's looper
            field(EventBus.class, "defaultInstance").set(null, null);
            // Permission grants are forgotten, as they would be in a new process.
            field(PermissionQueue.class, "granted").set(null, false);
            // Firebase sessions fails on a background thread here (its service has no binder), and
            // the crash reporter's handler would then end the test's JVM
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> error.printStackTrace());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * setAccessible lets private fields be read and set.
     */
    private static Field field(Class<?> holder, String name) throws ReflectiveOperationException {
        Field field = holder.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void clear(Class<?> holder, Object owner) throws ReflectiveOperationException {
        Field field = holder.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(owner, null);
    }
}
