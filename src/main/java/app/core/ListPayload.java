package app.core;

import java.util.List;

/** A result that carries a list. */
public final class ListPayload {
    /**
     * The given list is stored as is, so later changes to it show through.
     */
    public final List<?> items;

    public ListPayload(List<?> items) {
        this.items = items;
    }
}
