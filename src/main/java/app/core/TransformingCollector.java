package app.core;

/**
 * StateSaver built from two functions: combiner produces the saved value from a scope, selector
 * restores from it.
 */
public final class TransformingCollector implements StateSaver {
    public final Function2Lambda combiner;
    public final Function1Lambda selector;

    public TransformingCollector(Function2Lambda function2Lambda, Function1Lambda function1Lambda) {
        this.combiner = function2Lambda;
        this.selector = function1Lambda;
    }

    @Override
    public final Object invokeWith(SaveScope saveScope, Object obj) {
        return this.combiner.invoke(saveScope, obj);
    }

    @Override
    public final Object select(Object obj) {
        return this.selector.invoke(obj);
    }
}
