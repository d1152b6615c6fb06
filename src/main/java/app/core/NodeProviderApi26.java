package app.core;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/** NodeProviderBase for API 26 and later, which also passes on requests for extra node data. */
public class NodeProviderApi26 extends NodeProviderBase {
    public NodeProviderApi26(RemoteEntryStore compat) {
        super(compat);
    }

    @Override
    public void addExtraDataToAccessibilityNodeInfo(int virtualViewId, AccessibilityNodeInfo info, String extraDataKey, Bundle arguments) {
        // wrap sets the compat view over the same framework info, so data the compat provider adds
        // lands in info.
        compat.addExtraDataToAccessibilityNodeInfo(virtualViewId, AccessibilityNodeInfoCompat.wrap(info), extraDataKey, arguments);
    }
}
