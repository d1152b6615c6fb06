package com.cylenex.autosync.di;

import app.core.AutomationState;


import kotlin.jvm.functions.Function0;

/** Makes the application's AutomationState from its companion. */
public final class SyncAppModule$2 implements Function0<AutomationState> {
    private final AutomationState.Companion companion;

    public SyncAppModule$2(AutomationState.Companion companion) {
        this.companion = companion;
    }

    @Override
    public AutomationState invoke() {
        return companion.getInstance();
    }
}
