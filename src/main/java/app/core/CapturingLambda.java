/*
 * Builds the draw modifier of a composed indication. In one replace group it gets the indication's
 * instance for the interaction source and keeps one IndicationDraw per instance across
 * recompositions.
 */
package app.core;

import androidx.compose.foundation.Indication;
import androidx.compose.foundation.IndicationInstance;
import androidx.compose.foundation.interaction.InteractionSource;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.draw.DrawModifier;
import androidx.compose.ui.graphics.drawscope.ContentDrawScope;

import kotlin.jvm.functions.Function3;

/**
 * Composed-modifier body capturing its arguments; kind 3 is a non-node indication: it remembers
 * the indication's instance for the interaction source and draws it over the content.
 */
public final class CapturingLambda implements Function3<Modifier, Composer, Integer, Modifier> {
    public final int kind;
    public final Object first;
    public final Object second;

    public CapturingLambda(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    @SuppressWarnings("deprecation")
    public Modifier invoke(Modifier modifier, Composer composer, Integer changed) {
        composer.startReplaceGroup(-353972293);
        IndicationInstance instance = ((Indication) first).rememberUpdatedInstance((InteractionSource) second, composer, 0);
        // changed() is called before rememberedValue() on every pass, so both read their slots in
        // the same order in each composition.
        boolean instanceChanged = composer.changed(instance);
        Object drawn = composer.rememberedValue();
        // Empty means the first composition; a changed instance replaces the kept draw modifier,
        // so drawing always uses the current instance.
        if (instanceChanged || drawn == Composer.Companion.getEmpty()) {
            drawn = new IndicationDraw(instance);
            composer.updateRememberedValue(drawn);
        }
        composer.endReplaceGroup();
        return (Modifier) drawn;
    }

    /** Draws the content, then the indication over it. */
    static final class IndicationDraw implements DrawModifier {
        private final IndicationInstance instance;

        IndicationDraw(IndicationInstance instance) {
            this.instance = instance;
        }

        @Override
        public void draw(ContentDrawScope scope) {
            // Under Compose's drawIndication contract, the instance draws the content itself and
            // then its indication.
            instance.drawIndication(scope);
        }
    }
}
