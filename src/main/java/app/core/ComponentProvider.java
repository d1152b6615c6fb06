/*
 * Supplies an object lazily through the Firebase Provider interface, choosing from the stored
 * target by kind what get returns. Kind 0 treats the target as a class name and builds a
 * ComponentRegistrar from it by reflection. Kind 1 hands back the target itself as a registrar.
 * Any other kind, negative ones included, wraps the target FirebaseApp in a new IidStore on every
 * call.
 */
package app.core;

import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.components.InvalidRegistrarException;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.inject.Provider;
import com.google.firebase.installations.local.IidStore;

import java.lang.reflect.InvocationTargetException;

public final class ComponentProvider implements Provider {
    public final int kind;
    public final Object target;

    public ComponentProvider(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 0:
                return instantiate((String) this.target);
            case 1:
                return (ComponentRegistrar) this.target;
            default:
                return new IidStore((FirebaseApp) this.target);
        }
    }

    /** ComponentDiscovery's registrar creation by class name (private in the library). */
    private static ComponentRegistrar instantiate(String name) {
        try {
            // A missing class is only logged and yields null from get. A class that exists but is
            // not a registrar, or cannot be built through a no-argument constructor, raises
            // InvalidRegistrarException instead.
            Class<?> registrarClass = Class.forName(name);
            if (!ComponentRegistrar.class.isAssignableFrom(registrarClass)) {
                throw new InvalidRegistrarException(String.format("Class %s is not an instance of %s", name, ComponentRegistrar.class.getName()));
            }
            return (ComponentRegistrar) registrarClass.getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            Log.w("ComponentDiscovery", String.format("Class %s was not found.", name));
            return null;
        } catch (IllegalAccessException | InstantiationException e) {
            throw new InvalidRegistrarException(String.format("Could not instantiate %s.", name), e);
        } catch (NoSuchMethodException | InvocationTargetException e) {
            throw new InvalidRegistrarException(String.format("Could not instantiate %s", name), e);
        }
    }
}
