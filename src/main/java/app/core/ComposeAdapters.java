package app.core;

public abstract class ComposeAdapters {
    public static final LocalHolder defaultHolder = new LocalHolder(new SharedLambda(19));

    public static final UiModifier createAdapter(InteractionState platform, IndicationSpec rope) {
        // A null indication yields the empty modifier, adding nothing.
        if (rope == null)
            return EmptyModifier.INSTANCE;

        // Node based specs use a dedicated element; anything else is wrapped in a composed element
        // capturing both arguments.
        if (rope instanceof IndicationNodeSpec) {
            return new IndicationElement(platform, (IndicationNodeSpec) rope);
        } else {
            InspectorLambda inspectorInfo = androidx.compose.ui.platform.s.a;
            return new ComposedElement(new CapturingLambda(3, rope, platform));
        }
    }
}
