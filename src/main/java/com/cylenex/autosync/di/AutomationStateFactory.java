/*
 * Adapts the AutomationState companion to Function0, so code that expects a supplier function gets
 * the instance from getInstance on every invoke.
 */
package com.cylenex.autosync.di;

import app.core.AutomationState;


import kotlin.jvm.functions.Function0;

/** Makes the application's AutomationState from its companion. */
public final class AutomationStateFactory implements Function0<AutomationState> {
    private final AutomationState.Companion companion;

    public AutomationStateFactory(AutomationState.Companion companion) {
        this.companion = companion;
    }

    @Override
    public AutomationState invoke() {
        return companion.getInstance();
    }
}
