/*
 * Wraps the AppSettings companion as a Kotlin zero-argument function, so each invoke returns
 * whatever the companion's getInstance gives.
 */
package com.cylenex.autosync.di;

import app.core.AppSettings;


import kotlin.jvm.functions.Function0;

/** Makes the application's AppSettings from its companion. */
public final class AppSettingsFactory implements Function0<AppSettings> {
    private final AppSettings.Companion companion;

    public AppSettingsFactory(AppSettings.Companion companion) {
        this.companion = companion;
    }

    @Override
    public AppSettings invoke() {
        return companion.getInstance();
    }
}
