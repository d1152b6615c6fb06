package app.core;

/** What a cloud provider row shows of its provider: the colour its icon is tinted with. */
public final class ProviderSummary {
    /**
     * An Android ARGB colour int, used to tint the icon.
     */
    public int color;
}
