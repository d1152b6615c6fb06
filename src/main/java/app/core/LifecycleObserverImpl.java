package app.core;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.compose.LifecycleStartStopEffectScope;
import androidx.lifecycle.compose.LifecycleStopOrDisposeEffectResult;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

/**
 * A start/stop lifecycle effect (kind 0, the one its callers make): on start the effect runs in
 * its scope and its result is kept in result; on stop that result's stop action runs.
 */
public final class LifecycleObserverImpl implements LifecycleEventObserver {
    public final LifecycleStartStopEffectScope scope;
    public final Ref.ObjectRef<Object> result;
    public final Function1<Object, Object> effect;
    public final int kind;

    public LifecycleObserverImpl(LifecycleStartStopEffectScope scope, Ref.ObjectRef<Object> result, Function1<Object, Object> effect, int kind) {
        this.scope = scope;
        this.result = result;
        this.effect = effect;
        this.kind = kind;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // Each start replaces the kept result, so a stop ends the latest start's effect. With no
        // start seen, the result is null and a stop does nothing. The cast expects the effect to
        // return a LifecycleStopOrDisposeEffectResult.
        if (event == Lifecycle.Event.ON_START) {
            result.element = effect.invoke(scope);
        } else if (event == Lifecycle.Event.ON_STOP && result.element != null) {
            ((LifecycleStopOrDisposeEffectResult) result.element).runStopOrDisposeEffect();
        }
    }
}
