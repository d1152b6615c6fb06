package com.cylenex.autosync.ads;

import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.nativead.NativeAd;

/** The card that shows a native ad in its template once one was loaded. */
public final class AdCardView {
    public static final int ZERO = 0;

    public TemplateView templateView;
    public NativeAd nativeAd;
    public long loadedAt;
}
