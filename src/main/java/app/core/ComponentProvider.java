package app.core;

import com.google.firebase.FirebaseApp;
import com.google.firebase.components.ComponentDiscovery;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.inject.Provider;
import com.google.firebase.installations.FirebaseInstallations;

/**
 * The target's type must match kind: 0 a String, 1 a ComponentRegistrar, otherwise a FirebaseApp.
 */
public final class ComponentProvider implements Provider {
    public final int kind;
    public final Object target;

    public ComponentProvider(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Calls the factory again on every get(); this class caches nothing.
     */
    @Override
    public final Object get() {
        switch (this.kind) {
            case 0:
                return ComponentDiscovery.a((String) this.target);
            case 1:
                return ComponentRuntime.Builder.a((ComponentRegistrar) this.target);
            default:
                return FirebaseInstallations.d((FirebaseApp) this.target);
        }
    }
}
