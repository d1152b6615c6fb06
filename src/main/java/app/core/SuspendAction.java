/*
 * Abstract action that takes a coroutine scope and continuation and returns an Object.
 */
package app.core;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.CoroutineScope;

public abstract class SuspendAction {
    public abstract Object invoke(CoroutineScope scope, Continuation continuation);
}
