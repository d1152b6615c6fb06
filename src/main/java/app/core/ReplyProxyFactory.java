package app.core;

import androidx.webkit.internal.JavaScriptReplyProxyImpl;

import java.util.concurrent.Callable;

import org.chromium.support_lib_boundary.IsomorphicObjectBoundaryInterface;
import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;

/**
 * Creates the JavaScriptReplyProxy peer for a reply boundary object, which caches what call()
 * returns. The kind argument is always 1, a reply proxy, the only thing this builds.
 */
public class ReplyProxyFactory implements Callable<Object> {
    private final IsomorphicObjectBoundaryInterface boundary;

    /**
     * The kind is ignored; only the boundary is kept.
     */
    public ReplyProxyFactory(IsomorphicObjectBoundaryInterface boundary, int kind) {
        this.boundary = boundary;
    }

    @Override
    public Object call() {
        // The boundary must be a JsReplyProxyBoundaryInterface, or the cast throws
        // ClassCastException.
        return new JavaScriptReplyProxyImpl((JsReplyProxyBoundaryInterface) boundary);
    }
}
