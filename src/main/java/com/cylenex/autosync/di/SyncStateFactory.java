/*
 * Adapts SyncStateCompanion to Function0, so each invoke hands back the SyncState that the
 * companion's getInstance returns.
 */
package com.cylenex.autosync.di;

import app.core.SyncState;
import app.core.SyncStateCompanion;

import kotlin.jvm.functions.Function0;

/** Makes the application's SyncState from its companion. */
public final class SyncStateFactory implements Function0<SyncState> {
    private final SyncStateCompanion companion;

    public SyncStateFactory(SyncStateCompanion companion) {
        this.companion = companion;
    }

    @Override
    public SyncState invoke() {
        return companion.getInstance();
    }
}
