/*
 * Static call that discards a RenderNode's display list; android.graphics.RenderNode exists only
 * from API 29 on.
 */
package app.core;

import android.graphics.RenderNode;

public abstract class RenderNodeCompat {
    public static void discardDisplayList(RenderNode renderNode) {
        renderNode.discardDisplayList();
    }
}
