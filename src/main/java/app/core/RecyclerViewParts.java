package app.core;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;

/**
 * A RecyclerView's Recycler and State. The view keeps them in package-private fields (mRecycler,
 * mState) with no public getter, and its layout manager's public accessibility calls take both:
 * they are read by reflection.
 */
public final class RecyclerViewParts {
    /**
     * Looked up when the class loads. If a field is missing, accessibleField throws and this class
     * fails to initialize.
     */
    private static final Field RECYCLER = ReflectionHelper.accessibleField(RecyclerView.class, "mRecycler");
    private static final Field STATE = ReflectionHelper.accessibleField(RecyclerView.class, "mState");

    private RecyclerViewParts() {
    }

    public static RecyclerView.Recycler recycler(RecyclerView view) {
        return (RecyclerView.Recycler) read(RECYCLER, view);
    }

    public static RecyclerView.State state(RecyclerView view) {
        return (RecyclerView.State) read(STATE, view);
    }

    /**
     * An access failure becomes an unchecked IllegalStateException, so callers need not catch it.
     */
    private static Object read(Field field, RecyclerView view) {
        try {
            return field.get(view);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
