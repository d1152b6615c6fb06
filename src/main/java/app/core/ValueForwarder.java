package app.core;

import java.util.function.Consumer;

/** Hands each value to its receiver. */
public final class ValueForwarder {
    /**
     * A raw Consumer, so values of any type pass through unchecked.
     */
    public final Consumer receiver;

    public ValueForwarder(Consumer receiver) {
        this.receiver = receiver;
    }
}
