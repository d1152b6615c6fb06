/*
 * Computes one of three values, chosen by kind, each time it is invoked as a Kotlin Function0.
 * Kind 0 gives a color blended between a transition's start and end colors. Kind 1 gives a
 * GroupedMap that buckets entries by key, and any other kind gives an empty ValueSlot array sized
 * from a SlotSource array. source must have the type its kind expects, or the cast in invoke
 * throws ClassCastException.
 */
package app.core;

import androidx.collection.MutableObjectList;
import androidx.collection.MutableScatterMap;
import androidx.compose.animation.core.Easing;
import androidx.compose.animation.core.EasingKt;
import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.graphics.colorspace.ColorSpace;
import androidx.compose.ui.graphics.colorspace.ColorSpaces;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;

public final class DeferredValue implements Function0 {
    /**
     * Selects the branch in invoke: 0 and 1 have their own cases, and every other value takes the
     * default.
     */
    public final int kind;
    /**
     * Cast in invoke to ColorTransitionState, EntryGroupSource or SlotSource[] according to kind.
     */
    public final Object source;

    public DeferredValue(Object source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                Object source = this.source;
                ColorTransitionState state = (ColorTransitionState) source;
                long start = ((ColorTransitionState) source).colors.start;
                long end = state.colors.end;
                Easing easing = EasingKt.getFastOutSlowInEasing();
                // A fast-out-slow-in curve maps 0 to 0, so the eased fraction is 0 and the blend
                // equals the start color.
                float eased = easing.transform(0.0f);
                // Both colors are converted into Oklab so that their channels are blended in that
                // space rather than in their own spaces.
                ColorSpace space = ColorSpaces.INSTANCE.getOklab();
                long startColor = ColorValue.convert(start, space);
                long endColor = ColorValue.convert(end, space);
                float startAlpha = ColorValue.alpha(startColor);
                float startRed = ColorValue.red(startColor);
                float startGreen = ColorValue.green(startColor);
                float startBlue = ColorValue.blue(startColor);
                float endAlpha = ColorValue.alpha(endColor);
                float endRed = ColorValue.red(endColor);
                float endGreen = ColorValue.green(endColor);
                float endBlue = ColorValue.blue(endColor);
                float fraction = 0.0f;
                // Clamps the eased value to [0, 1]; for example, an overshoot of 1.2 becomes 1 and
                // -0.1 becomes 0.
                if (!(eased < 0.0f)) {
                    fraction = eased;
                }
                if (fraction > 1.0f) {
                    fraction = 1.0f;
                }
                float remainder = 1 - fraction;
                // Each channel is end * fraction + start * (1 - fraction); with fraction 0.25,
                // start 0.2 and end 0.6 the channel is 0.3. The mix is then converted back into
                // the end color's space.
                long mixed = ColorValue.convert(ColorKt.Color((endRed * fraction) + (startRed * remainder), (endGreen * fraction) + (startGreen * remainder), (endBlue * fraction) + (startBlue * remainder), (endAlpha * fraction) + (remainder * startAlpha), space), ColorValue.colorSpace(end));
                return ColorValue.box(mixed);
            case 1: {
                // Groups entries by key: the first entry for a key is stored on its own, and later
                // ones turn that value into a MutableObjectList.
                ArrayList entries = ((EntryGroupSource) this.source).entries;
                int size = entries.size();
                MutableScatterMap map = new MutableScatterMap(size);
                int count = entries.size();
                for (int i = 0; i < count; i++) {
                    GroupEntry entry = (GroupEntry) entries.get(i);
                    Object value = entry;
                    Object key;
                    // With a non-null extra the key becomes a CompositeKey, so entries that share
                    // a key but differ in extra land in separate groups.
                    if (entry.extra != null) {
                        key = new CompositeKey(entry.key, entry.extra);
                    } else {
                        key = entry.key;
                    }
                    int index = map.findInsertIndex(key);
                    // a negative index encodes the insertion slot of a missing key
                    boolean absent = index < 0;
                    Object existing;
                    if (absent) {
                        existing = null;
                    } else {
                        existing = map.values[index];
                    }
                    // For three entries A, B, C with the same key, the value goes from A to [A, B]
                    // to [A, B, C], keeping insertion order.
                    if (existing != null) {
                        if (existing instanceof MutableObjectList) {
                            MutableObjectList group = (MutableObjectList) existing;
                            group.add(value);
                            value = group;
                        } else {
                            Object[] empty = EmptyArrays.OBJECTS;
                            MutableObjectList group = new MutableObjectList(2);
                            group.add(existing);
                            group.add(value);
                            value = group;
                        }
                    }
                    if (absent) {
                        // ~index recovers the slot from the encoded negative value; for example,
                        // -4 gives slot 3.
                        int slot = ~index;
                        map.keys[slot] = key;
                        map.values[slot] = value;
                    } else {
                        map.values[index] = value;
                    }
                }
                return new GroupedMap(map);
            }
            default:
                // Only the length of the SlotSource array is used, and every element of the
                // returned array is null.
                return new ValueSlot[((SlotSource[]) this.source).length];
        }
    }
}
