/*
 * Holds a shared composable lambda, keyed 0 and not tracked, whose body is EmptyContent.INSTANCE,
 * plus a singleton INSTANCE.
 */
package app.core;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public final class Constants {
    public static final ComposableLambda defaultContent = ComposableLambdaKt.composableLambdaInstance(0, false, EmptyContent.INSTANCE);
    public static final Constants INSTANCE = new Constants();
}
