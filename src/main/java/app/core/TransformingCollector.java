package app.core;

import androidx.compose.runtime.saveable.Saver;
import androidx.compose.runtime.saveable.SaverScope;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Saver built from two functions: combiner produces the saved value from a scope, selector
 * restores from it.
 */
public final class TransformingCollector implements Saver {
    public final Function2 combiner;
    public final Function1 selector;

    public TransformingCollector(Function2 function2Lambda, Function1 function1Lambda) {
        this.combiner = function2Lambda;
        this.selector = function1Lambda;
    }

    @Override
    public final Object save(SaverScope saveScope, Object obj) {
        return this.combiner.invoke(saveScope, obj);
    }

    @Override
    public final Object restore(Object obj) {
        return this.selector.invoke(obj);
    }
}
