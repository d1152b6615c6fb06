/*
 * Turns a call to LazyLayoutItemProvider.Item into a two-argument Compose function that receives
 * the Composer and an Integer of changed flags. The constructor used decides mode. The (argument,
 * payload, target) form sets mode 0, which may skip composing. The (target, argument, payload,
 * variant) form sets mode 1, which always calls Item.
 */
package app.core;

import androidx.compose.foundation.lazy.layout.LazyLayoutItemProvider;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class DispatchLambda implements Function2 {
    public final int mode;
    public final LazyLayoutItemProvider target;
    public final int argument;
    public final Object payload;

    public DispatchLambda(LazyLayoutItemProvider target, int argument, Object payload, int variant) {
        this.mode = 1;
        this.target = target;
        this.argument = argument;
        this.payload = payload;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.mode;
        Composer composer = (Composer) obj;
        Integer num = (Integer) obj2;
        switch (i) {
            case 0:
                int intValue = num.intValue();
                // run is false only when the low two bits equal 2. For example, flags 6 (binary
                // 110) give false, so the composer may skip and jump to the group end.
                boolean run = (intValue & 3) != 2;
                if (composer.shouldExecute(run, intValue & 1)) {
                    this.target.Item(this.argument, this.payload, composer, 0);
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            default:
                // Calling num.getClass() makes a null Integer throw NullPointerException before
                // the item is composed.
                num.getClass();
                // Passes flags that the Compose runtime derives from 1, not the caller's Integer.
                int changed = RecomposeScopeImplKt.updateChangedFlags(1);
                this.target.Item(this.argument, this.payload, composer, changed);
                return Unit.INSTANCE;
        }
    }

    public DispatchLambda(int argument, Object payload, LazyLayoutItemProvider target) {
        this.mode = 0;
        this.target = target;
        this.argument = argument;
        this.payload = payload;
    }
}
