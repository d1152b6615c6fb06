/*
 * Firebase ComponentFactory that always hands back the one payload object given at construction.
 * create ignores the container, and mode 0 and every other mode value return that same payload.
 */
package app.core;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

public final class ComponentFactoryAdapter implements ComponentFactory {
    public final Object payload;
    public final int switchingField;

    public ComponentFactoryAdapter(Object payload, int mode) {
        this.switchingField = mode;
        this.payload = payload;
    }

    @Override 
    public final Object create(ComponentContainer container) {
        switch (this.switchingField) {
            case 0:
                return this.payload;
            default:
                return this.payload;
        }
    }
}
