package app.core;

/** A step run on the event store's database, giving a result. */
public interface StoreFunction {
    /**
     * Input and result are untyped; each step casts them as it needs.
     */
    Object apply(Object input);
}
