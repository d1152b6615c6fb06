/*
 * Builds a Modifier that draws an Indication for an interaction source. A null indication gives
 * the empty modifier, and a node-factory indication becomes an IndicationElement. Any other
 * indication falls back to a composed modifier built from CapturingLambda.
 */
package app.core;

import androidx.compose.foundation.Indication;
import androidx.compose.foundation.IndicationKt;
import androidx.compose.foundation.IndicationNodeFactory;
import androidx.compose.foundation.interaction.InteractionSource;
import androidx.compose.runtime.ProvidableCompositionLocal;
import androidx.compose.ui.ComposedModifierKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.platform.InspectableValueKt;

import kotlin.jvm.functions.Function1;

public abstract class ComposeAdapters {
    /**
     * The composition local that supplies the default indication.
     */
    public static final ProvidableCompositionLocal defaultHolder = IndicationKt.getLocalIndication();

    public static final Modifier createAdapter(InteractionSource platform, Indication rope) {
        if (rope == null)
            return EmptyModifier.INSTANCE;

        // Only node-factory indications can go into the node-based element; all other kinds go
        // through composed.
        if (rope instanceof IndicationNodeFactory) {
            return new IndicationElement(platform, (IndicationNodeFactory) rope);
        } else {
            Function1 inspectorInfo = InspectableValueKt.getNoInspectorInfo();
            return ComposedModifierKt.composed(Modifier.Companion, inspectorInfo, new CapturingLambda(3, rope, platform));
        }
    }
}
