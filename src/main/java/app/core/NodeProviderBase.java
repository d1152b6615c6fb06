/*
 * Adapts the framework accessibility node provider to a compat-style store. Each callback is
 * forwarded to the RemoteEntryStore, and any compat node it returns is unwrapped into a framework
 * AccessibilityNodeInfo.
 */
package app.core;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/**
 * Framework accessibility node provider that hands each call to a RemoteEntryStore acting as its
 * compat provider; used before API 26.
 */
public class NodeProviderBase extends AccessibilityNodeProvider {
    final RemoteEntryStore compat;

    public NodeProviderBase(RemoteEntryStore compat) {
        this.compat = compat;
    }

    @Override
    public AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
        AccessibilityNodeInfoCompat info = compat.createAccessibilityNodeInfo(virtualViewId);
        // A null from the store, meaning no node for that id, is returned as null because unwrap
        // cannot be called on it.
        return info == null ? null : info.unwrap();
    }

    @Override
    public boolean performAction(int virtualViewId, int action, Bundle arguments) {
        // The boolean is returned unchanged, so the store alone decides whether the action counts
        // as handled.
        return compat.performAction(virtualViewId, action, arguments);
    }

    @Override
    public AccessibilityNodeInfo findFocus(int focus) {
        AccessibilityNodeInfoCompat info = compat.findFocus(focus);
        return info == null ? null : info.unwrap();
    }
}
