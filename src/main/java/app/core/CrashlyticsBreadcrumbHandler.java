package app.core;

import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler;
import com.google.firebase.crashlytics.internal.common.CrashlyticsCore;

/**
 * Breadcrumb handler bound to a CrashlyticsCore instance; it adds no behaviour of its own beyond
 * holding that reference.
 */
public final class CrashlyticsBreadcrumbHandler implements BreadcrumbHandler {
    public final CrashlyticsCore crashlytics;

    public CrashlyticsBreadcrumbHandler(CrashlyticsCore crashlyticsCore) {
        this.crashlytics = crashlyticsCore;
    }

    @Override
    public final void handleBreadcrumb(String breadcrumb) {
        this.crashlytics.log(breadcrumb);
    }
}
