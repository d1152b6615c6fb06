/*
 * Builds a lookup table once, when the class loads, from each ColorSchemeKeyTokens constant's
 * ordinal to a fixed small number, so code can switch on those numbers instead of on the enum. The
 * table is sized from the enum as loaded at run time. Each entry is filled in its own try block,
 * so one absent constant does not stop the rest. Once the static block has run, the array is
 * published through the single public field.
 */
package app.core;

import androidx.compose.material3.tokens.ColorSchemeKeyTokens;

public abstract class ColorSchemeSwitchMap {
    /**
     * Indexed by ordinal. A value of 1 to 48 names a token, and 0 means the token got no number,
     * which a switch with cases 1 to 48 sends to its default branch.
     */
    public static final int[] $SwitchMap$androidx$compose$material3$tokens$ColorSchemeKeyTokens;

    // Maps each color scheme token to its switch case; tokens missing at runtime are skipped.
    static {
        // Sizing by values().length keeps every ordinal of the loaded enum in range, and Java
        // zero-fills the new array, so any slot not set below stays 0.
        int[] mapping = new int[ColorSchemeKeyTokens.values().length];
        try {
            // Each step reads the constant, takes its ordinal and stores the number. If the
            // constant is not present, NoSuchFieldError is thrown before the store and the slot
            // keeps 0. For example, if Background has ordinal 3, slot 3 becomes 1.
            mapping[ColorSchemeKeyTokens.Background.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorSchemeKeyTokens.Error.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorSchemeKeyTokens.ErrorContainer.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorSchemeKeyTokens.InverseOnSurface.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorSchemeKeyTokens.InversePrimary.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorSchemeKeyTokens.InverseSurface.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorSchemeKeyTokens.OnBackground.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorSchemeKeyTokens.OnError.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorSchemeKeyTokens.OnErrorContainer.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorSchemeKeyTokens.OnPrimary.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorSchemeKeyTokens.OnPrimaryContainer.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorSchemeKeyTokens.OnSecondary.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorSchemeKeyTokens.OnSecondaryContainer.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorSchemeKeyTokens.OnSurface.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorSchemeKeyTokens.OnSurfaceVariant.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            // The numbers follow the order of these blocks, not the enum's ordinals, so
            // SurfaceTint gets 16 here, between OnSurfaceVariant and OnTertiary.
            mapping[ColorSchemeKeyTokens.SurfaceTint.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorSchemeKeyTokens.OnTertiary.ordinal()] = 17;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorSchemeKeyTokens.OnTertiaryContainer.ordinal()] = 18;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorSchemeKeyTokens.Outline.ordinal()] = 19;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorSchemeKeyTokens.OutlineVariant.ordinal()] = 20;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorSchemeKeyTokens.Primary.ordinal()] = 21;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorSchemeKeyTokens.PrimaryContainer.ordinal()] = 22;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorSchemeKeyTokens.Scrim.ordinal()] = 23;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorSchemeKeyTokens.Secondary.ordinal()] = 24;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorSchemeKeyTokens.SecondaryContainer.ordinal()] = 25;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorSchemeKeyTokens.Surface.ordinal()] = 26;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorSchemeKeyTokens.SurfaceVariant.ordinal()] = 27;
        } catch (NoSuchFieldError e) {}
        try {
            // Values must stay unique across blocks, because two tokens sharing a number would
            // land in the same switch case.
            mapping[ColorSchemeKeyTokens.SurfaceBright.ordinal()] = 28;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorSchemeKeyTokens.SurfaceContainer.ordinal()] = 29;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorSchemeKeyTokens.SurfaceContainerHigh.ordinal()] = 30;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorSchemeKeyTokens.SurfaceContainerHighest.ordinal()] = 31;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorSchemeKeyTokens.SurfaceContainerLow.ordinal()] = 32;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorSchemeKeyTokens.SurfaceContainerLowest.ordinal()] = 33;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorSchemeKeyTokens.SurfaceDim.ordinal()] = 34;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorSchemeKeyTokens.Tertiary.ordinal()] = 35;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorSchemeKeyTokens.TertiaryContainer.ordinal()] = 36;
        } catch (NoSuchFieldError e) {}
        try {
            // The fixed-color tokens take 37 to 48. A further token needs a new block with the
            // next free number, 49, and a matching case in any switch that reads this table.
            mapping[ColorSchemeKeyTokens.PrimaryFixed.ordinal()] = 37;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorSchemeKeyTokens.PrimaryFixedDim.ordinal()] = 38;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorSchemeKeyTokens.OnPrimaryFixed.ordinal()] = 39;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorSchemeKeyTokens.OnPrimaryFixedVariant.ordinal()] = 40;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorSchemeKeyTokens.SecondaryFixed.ordinal()] = 41;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorSchemeKeyTokens.SecondaryFixedDim.ordinal()] = 42;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorSchemeKeyTokens.OnSecondaryFixed.ordinal()] = 43;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorSchemeKeyTokens.OnSecondaryFixedVariant.ordinal()] = 44;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorSchemeKeyTokens.TertiaryFixed.ordinal()] = 45;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorSchemeKeyTokens.TertiaryFixedDim.ordinal()] = 46;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ColorSchemeKeyTokens.OnTertiaryFixed.ordinal()] = 47;
        } catch (NoSuchFieldError e) {}
        try {
            // Each entry is independent of the others, so the blocks can be reordered as long as
            // every number stays with its token.
            mapping[ColorSchemeKeyTokens.OnTertiaryFixedVariant.ordinal()] = 48;
        } catch (NoSuchFieldError e) {}
        // The field is assigned only after all blocks have run, and class initialization finishes
        // before other code can read it, so no reader sees a half-filled table.
        $SwitchMap$androidx$compose$material3$tokens$ColorSchemeKeyTokens = mapping;
    }
}
