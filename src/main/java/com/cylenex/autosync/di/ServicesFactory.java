package com.cylenex.autosync.di;

import app.core.Services;
import app.core.ServicesCompanion;

import kotlin.jvm.functions.Function0;

/** Makes the application's Services from its companion. */
public final class ServicesFactory implements Function0<Services> {
    private final ServicesCompanion companion;

    public ServicesFactory(ServicesCompanion companion) {
        this.companion = companion;
    }

    @Override
    public Services invoke() {
        return companion.getInstance();
    }
}
