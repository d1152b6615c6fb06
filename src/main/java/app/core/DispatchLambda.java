package app.core;

/**
 * Invokes a render in one of two modes: mode 0 may skip to the group end, and mode 1 always
 * renders with updated changed flags.
 */
public final class DispatchLambda implements TwoArgFunction {
    public final int mode;
    public final ItemContent target;
    public final int argument;
    public final Object payload;

    /**
     * variant is accepted but not stored, and this constructor always selects mode 1.
     */
    public DispatchLambda(ItemContent target, int argument, Object payload, int variant) {
        this.mode = 1;
        this.target = target;
        this.argument = argument;
        this.payload = payload;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.mode;
        ComposerApi composer = (ComposerApi) obj;
        Integer num = (Integer) obj2;
        switch (i) {
            case 0:
                int intValue = num.intValue();
                // This runs unless the low two bits equal 2. For example, 2 skips, while 0, 1 and
                // 3 run.
                boolean run = (intValue & 3) != 2;
                if (((DefaultComposer) composer).shouldExecute(intValue & 1, run)) {
                    this.target.render(this.argument, this.payload, (DefaultComposer) composer, 0);
                } else {
                    ((DefaultComposer) composer).skipToGroupEnd();
                }
                return UnitValue.INSTANCE;
            default:
                // getClass makes a null second argument throw NullPointerException.
                num.getClass();
                int changed = ChangedFlags.update(1);
                this.target.render(this.argument, this.payload, composer, changed);
                return UnitValue.INSTANCE;
        }
    }

    public DispatchLambda(int argument, Object payload, ItemContent target) {
        this.mode = 0;
        this.target = target;
        this.argument = argument;
        this.payload = payload;
    }
}
