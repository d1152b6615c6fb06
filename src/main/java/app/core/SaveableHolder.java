package app.core;

import java.util.Map;

/**
 * Saveable state kept per key: the registries of the keys shown now, and the saved state of the
 * keys that are not.
 */
public abstract class SaveableHolder {
    public Map<Object, Object> entries;
    /**
     * Saved state waits here by key until that key is shown again.
     */
    public Map<Object, Object> pendingKeys;
}
