package app.core;

import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler;
import com.google.firebase.crashlytics.internal.common.CrashlyticsCore;

/**
 * Breadcrumb handler bound to a CrashlyticsCore instance: each breadcrumb goes to its log, as
 * CrashlyticsCore registers it (this::log).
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
