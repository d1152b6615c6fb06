package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAd;

/** Stand-in for Google's native ad template view (a source module, not a served library). */
public class TemplateView extends FrameLayout {
    /**
     * No layout is inflated here, unlike the real template view, which inflates one from its
     * template attribute.
     */
    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Nothing to draw: the stand-in SDK never loads an ad. */
    public void setNativeAd(NativeAd nativeAd) {
    }
}
