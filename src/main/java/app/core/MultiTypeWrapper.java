/*
 * Lets one object stand behind a dozen interfaces. Each constructor fixes a kind code and usually
 * stores one delegate, and each interface method casts delegate to the type its role needs. A
 * method works only on an instance built for the matching role; a mismatched delegate fails its
 * cast with ClassCastException. Roles include connection finding over route plans, WebView
 * provider-factory forwarding, RecyclerView child and parent bounds, navigation rail padding,
 * completing a continuation from a Task, separator splitting, type-variable resolution, reflective
 * field writes, and velocity and animation lookups.
 */
package app.core;

import android.os.Build;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.internal.play_billing.zzbw;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigationrail.NavigationRailView;
import com.google.auth.oauth2.AccessToken;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import kotlin.Result;

import org.chromium.support_lib_boundary.ProfileStoreBoundaryInterface;
import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;

// One class serving several roles; kind selects the role and delegate holds its state.
public class MultiTypeWrapper implements WebViewFactoryDelegate, MenuCallback, ConnectionFinder, ViewCommand, LengthSource, ChildBoundsCallback, InsetsApplier, OnCompleteListener, AnimationSpecs, KeyboardControllerHandle, VelocityTrackerHandle, TokenSource {
    /**
     * Only get(int) reads kind, where 24 selects the spring array. Every other method depends only
     * on the runtime type of delegate.
     */
    public final int kind;
    /**
     * delegate is not final because setProductList replaces it after construction.
     */
    public Object delegate;

    /**
     * Builds kind 16 holding a LongArrayList that starts with a copy of values. When values is
     * null, it holds an empty list created with 16.
     */
    public MultiTypeWrapper(long[] values) {
        this.kind = 16;
        LongArrayList list;
        if (values != null) {
            long[] copy = Arrays.copyOf(values, values.length);
            list = new LongArrayList(copy.length);
            // Inserting at the list's current size appends the copied values after any existing
            // ones.
            int index = list.size;
            if (index < 0) {
                ThrowHelper.indexOutOfBounds("");
                throw null;
            }
            if (copy.length != 0) {
                int required = copy.length + index;
                long[] content = list.values;
                // Grows the storage to the larger of the needed size and 1.5 times the current
                // length. For example, capacity 4 with 10 needed gives max(10, 6) = 10.
                if (content.length < required) {
                    list.values = Arrays.copyOf(content, Math.max(required, content.length * 3 / 2));
                }
                long[] target = list.values;
                int size = list.size;
                // Existing elements are moved to make room only when the insert point is not the
                // end of the list.
                if (index != size) {
                    ArrayHelper.copyInto(target, target, copy.length + index, index, size);
                }
                // The copy is written after the move, so shifted elements are not overwritten.
                ArrayHelper.copyInto(copy, target, index, 0, copy.length);
                list.size += copy.length;
            }
        } else {
            list = new LongArrayList(16);
        }
        this.delegate = list;
    }

    /**
     * Codes 13, 23 and 26 get a linked set, an empty ImmutableMap and a 2D velocity tracker. Any
     * other code, including unlisted ones, gets an API 28 support object or a legacy one,
     * depending on the SDK level.
     */
    public MultiTypeWrapper(int callback) {
        this.kind = callback;
        switch (callback) {
            case 13:
                        this.delegate = new LinkedHashSet();
                        return;
            case 23:
                        this.delegate = ImmutableMap.of();
                        return;
            case 26:
                        this.delegate = new VelocityTracker2D();
                        return;
            default:
                var api = Build.VERSION.SDK_INT;
                            this.delegate = api >= 28 ? new Api28Support() : new LegacySupport(27);
        }
    }

    /**
     * Builds kind 17 around a keyboard controller for the view. SDK 30 and later get the Api30
     * variant; earlier versions get the base one.
     */
    public MultiTypeWrapper(View view) {
        this.kind = 17;
        if (Build.VERSION.SDK_INT >= 30) {
            SoftwareKeyboardApi30 controller = new SoftwareKeyboardApi30(view, 16);
            controller.view = view;
            this.delegate = controller;
        } else {
            this.delegate = new SoftwareKeyboardBase(view, 16);
        }
    }

    /**
     * Builds a kind 18 splitter. An empty separator fails the argument check. A one-character
     * separator such as "," uses a single-char matcher, and a longer one such as "::" uses a
     * string strategy.
     */
    public static MultiTypeWrapper onSeparator(String str) {
        Checks.checkArgument(str.length() != 0, "The separator may not be the empty string.");
        if (str.length() == 1) {
            char charAt = str.charAt(0);
            SingleCharMatcher matcher = new SingleCharMatcher(charAt);
            return new MultiTypeWrapper(new CharSplitStrategy(matcher, 2), 18);
        }
        return new MultiTypeWrapper(new StringSplitStrategy(str, 9), 18);
    }

    /**
     * Loops over route plans until one succeeds, the planner runs out, or the call is canceled. A
     * plan that is not ready tries TCP, then TLS if TCP gave neither a follow-up plan nor an
     * error. A follow-up plan is pushed to the front of deferredPlans, so it is tried next.
     */
    @Override
    public PooledConnection find() {
        try {
            IOException firstException = null;
            while (!((RoutePlanner) this.delegate).call.canceled) {
                try {
                    ConnectionPlan plan = ((RoutePlanner) this.delegate).plan();
                    if (!plan.isReady()) {
                        ConnectResult result = plan.connectTcp();
                        if (result.nextPlan == null && result.throwable == null) {
                            result = plan.connectTlsEtc();
                        }
                        ConnectionPlan nextPlan = result.nextPlan;
                        Throwable failure = result.throwable;
                        if (failure != null) {
                            // An IOException goes to the inner catch and counts as a route
                            // failure. Any other Throwable escapes to the outer catch.
                            throw failure;
                        }
                        if (nextPlan != null) {
                            ((RoutePlanner) this.delegate).deferredPlans.addFirst(nextPlan);
                            continue;
                        }
                    }
                    return plan.handleSuccess();
                } catch (IOException e) {
                    // The first IOException is kept and later ones are attached to it as
                    // suppressed. It is thrown once hasNext(null) reports no more routes.
                    if (firstException == null) {
                        firstException = e;
                    } else {
                        ExceptionHelper.addSuppressed(firstException, e);
                    }
                    if (!((RoutePlanner) this.delegate).hasNext(null)) {
                        throw firstException;
                    }
                }
            }
            // Reached only when cancellation ends the loop. The failure is reported with the
            // message "Canceled".
            IoErrors.throwIo("Canceled");
            return null;
        } catch (Throwable thrown) {
            // Rethrows any Throwable, checked or not, without wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Computes the item before the passed pager's current one, so 3 gives 2. It hands that item to
     * the referenced pager only when that pager's D flag is true, and returns true either way.
     */
    @Override
    public boolean perform(View view) {
        ViewPager2 pager = (ViewPager2) view;
        ObjectRef ref = (ObjectRef) this.delegate;
        int item = pager.getCurrentItem() - 1;
        ViewPager2 target = (ViewPager2) ref.value;
        if (target.D) {
            target.d(item);
        }
        return true;
    }

    @Override
    public long getLength() {
        return ((LengthInfo) this.delegate).length;
    }

    /**
     * Forwards to the wrapped provider factory and casts the returned object to the
     * support-library interface through BoundaryReflection. getProfileStore and getStatics follow
     * the same pattern.
     */
    @Override
    public WebViewProviderBoundaryInterface createWebView(WebView view) {
        return (WebViewProviderBoundaryInterface) BoundaryReflection.castToSuppLibClass(WebViewProviderBoundaryInterface.class,
                ((WebViewProviderFactoryBoundaryInterface) this.delegate).createWebView(view));
    }

    /**
     * Adds insets to the top, bottom and start padding. Each side is controlled by a nullable
     * Boolean on the rail, and a null value falls back to getFitsSystemWindows().
     */
    @Override
    public WindowInsetsWrapper onApplyWindowInsets(View view, WindowInsetsWrapper insets, RelativePaddingValues padding) {
        WindowInsetsImpl impl = insets.impl;
        InsetsValue systemInsets = impl.getInsets(519);
        InsetsValue cutoutInsets = impl.getInsets(128);
        NavigationRailView railView = (NavigationRailView) this.delegate;
        Boolean fitTop = railView.v;
        if (fitTop != null ? fitTop.booleanValue() : railView.getFitsSystemWindows()) {
            padding.top += systemInsets.top;
        }
        Boolean fitBottom = railView.w;
        if (fitBottom != null ? fitBottom.booleanValue() : railView.getFitsSystemWindows()) {
            padding.bottom += systemInsets.bottom;
        }
        Boolean fitStart = railView.x;
        if (fitStart != null ? fitStart.booleanValue() : railView.getFitsSystemWindows()) {
            // Layout direction 1 is View.LAYOUT_DIRECTION_RTL, so in RTL the start edge uses
            // right-side insets. For example, a system inset of 24 and a cutout inset of 40 add
            // 40.
            boolean isRtl = view.getLayoutDirection() == 1;
            int start = padding.start;
            if (isRtl) {
                padding.start = Math.max(systemInsets.right, cutoutInsets.right) + start;
            } else {
                padding.start = Math.max(systemInsets.left, cutoutInsets.left) + start;
            }
        }
        // The end padding passes through unchanged, and the insets are returned as received.
        view.setPaddingRelative(padding.start, padding.top, padding.end, padding.bottom);
        return insets;
    }

    @Override
    public RoutePlanner getRoutePlanner() {
        return (RoutePlanner) this.delegate;
    }

    /**
     * Subtracts the child's top margin from the value computed for the view. getChildEnd mirrors
     * this by adding the bottom margin.
     */
    @Override
    public int getChildStart(View view) {
        ViewGroup.MarginLayoutParams layoutParams = (RecyclerLayoutParams) view.getLayoutParams();
        return androidx.recyclerview.widget.a.P(view) - layoutParams.topMargin;
    }

    /**
     * Pairs with getParentEnd, which subtracts the bottom padding from the manager's A field.
     */
    @Override
    public int getParentStart() {
        return ((androidx.recyclerview.widget.a) this.delegate).getPaddingTop();
    }

    /**
     * Builds kind 24 with one FloatSpring per vector component. Every spring shares f and f2 and
     * takes its own component, so a size-2 vector yields two springs.
     */
    public MultiTypeWrapper(float f, float f2, AnimationVector pathIterator) {
        this.kind = 24;
        var size = pathIterator.getSize();
        var array = new FloatSpring[size];
        for (var step = 0; step < size; ++step) {
            array[step] = new FloatSpring(f, f2, pathIterator.get(step));
        }
        this.delegate = array;
    }

    /**
     * Kind 24 uses index to pick a spring. Any other kind ignores index and returns delegate as a
     * single FloatAnimation.
     */
    @Override
    public FloatAnimation get(int index) {
        switch (this.kind) {
            case 24:
                return ((FloatSpring[]) this.delegate)[index];
            default:
                return (FloatAnimation) this.delegate;
        }
    }

    @Override
    public ProfileStoreBoundaryInterface getProfileStore() {
        return (ProfileStoreBoundaryInterface) BoundaryReflection.castToSuppLibClass(ProfileStoreBoundaryInterface.class,
                ((WebViewProviderFactoryBoundaryInterface) this.delegate).getProfileStore());
    }

    @Override
    public StaticsBoundaryInterface getStatics() {
        return (StaticsBoundaryInterface) BoundaryReflection.castToSuppLibClass(StaticsBoundaryInterface.class,
                ((WebViewProviderFactoryBoundaryInterface) this.delegate).getStatics());
    }

    /**
     * Returns the factory's feature names directly, with no boundary cast.
     */
    @Override
    public String[] getSupportedFeatures() {
        return ((WebViewProviderFactoryBoundaryInterface) this.delegate).getSupportedFeatures();
    }

    @Override
    public void onMenuModeChange(MenuModel menu) {}

    /**
     * Returns fixed elements unchanged. Other elements are wrapped with the negated offset, so an
     * offset of 12 wraps with -12.
     */
    public PathElement withOffset(PathElement element) {
        if (element instanceof FixedPathElement) {
            return element;
        }
        return new OffsetPathElement(-((OffsetSource) this.delegate).getOffset(), element);
    }

    /**
     * Reports a failure through requireFailed unless both axes of the packed maximum are positive.
     * It then passes each axis's maximum to that axis tracker's calculateVelocity and packs the
     * two results.
     */
    public long constrainVelocity(long velocity) {
        VelocityTracker2D tracker = (VelocityTracker2D) this.delegate;
        if (!(Velocities.getX(velocity) > 0.0F) || !(Velocities.getY(velocity) > 0.0F)) {
            RequireHelper.requireFailed("maximumVelocity should be a positive value. You specified=" + Velocities.format(velocity));
        }
        return VelocityMath.pack(((VelocityTracker1D) tracker.xTracker).calculateVelocity(Velocities.getX(velocity)), ((VelocityTracker1D) tracker.yTracker).calculateVelocity(Velocities.getY(velocity)));
    }

    @Override
    public int getParentEnd() {
        androidx.recyclerview.widget.a layoutManager = (androidx.recyclerview.widget.a) this.delegate;
        return layoutManager.A - layoutManager.getPaddingBottom();
    }

    /**
     * The exception is checked first, so a failed task resumes the continuation with a Result
     * failure and is never treated as canceled. Otherwise a canceled task cancels the
     * continuation, and a successful one resumes it with getResult().
     */
    @Override
    public void onComplete(Task task) {
        SuspendContinuation continuation = (SuspendContinuation) this.delegate;
        Exception exception = task.getException();
        if (exception == null) {
            if (task.isCanceled()) {
                continuation.cancel(null);
                return;
            }
            continuation.resumeWith(Result.constructor_impl(task.getResult()));
            return;
        }
        continuation.resumeWith(Result.constructor_impl(new Result.Failure(exception)));
    }

    @Override
    public View getChildAt(int i) {
        return ((androidx.recyclerview.widget.a) this.delegate).F(i);
    }

    /**
     * Accepts a list only when it is non-empty and, ignoring play_pass_subs entries, has at most
     * one product type. Two entries of one type plus a play_pass_subs entry pass. Entries of two
     * different types are reported through AppLog and leave delegate as it was.
     */
    public void setProductList(ArrayList list) {
        if (!list.isEmpty()) {
            HashSet set = new HashSet<>();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                ProductEntry product = (ProductEntry) list.get(i);
                if (!"play_pass_subs".equals(product.productType)) {
                    set.add(product.productType);
                }
            }
            if (set.size() <= 1) {
                this.delegate = zzbw.zzj(list);
                return;
            }
            AppLog.invalidArgument("All products should be of the same product type.");
            return;
        }
        AppLog.invalidArgument("Product list cannot be empty.");
    }

    @Override
    public int getChildEnd(View view) {
        ViewGroup.MarginLayoutParams layoutParams = (RecyclerLayoutParams) view.getLayoutParams();
        return androidx.recyclerview.widget.a.J(view) + layoutParams.bottomMargin;
    }

    /**
     * A null sequence throws NullPointerException at getClass(). Otherwise it drains the
     * strategy's iterator into a list and returns that list as unmodifiable.
     */
    public List splitToList(CharSequence sequence) {
        sequence.getClass();
        Iterator iterator = ((SplitStrategy) this.delegate).iterator(this, sequence);
        ArrayList list = new ArrayList<>();
        com.google.common.base.a parts = (com.google.common.base.a) iterator;
        while (parts.hasNext()) {
            list.add((String) parts.next());
        }
        return Collections.unmodifiableList(list);
    }

    /**
     * A variable with a mapping in the wrapped map is resolved through a helper built from
     * arrayOwner. Without a mapping, a variable with no bounds is returned as is. Otherwise its
     * bounds are resolved, and the original variable is returned only when nativeOnly is set and
     * the resolved bounds equal the originals.
     */
    public Type resolveTypeVariable(TypeVariable variable, TypeMappings arrayOwner) {
        var type = (Type) ((ImmutableMap) this.delegate).get(new VariableKey(variable));
        if (type != null) {
            return new com.google.common.reflect.a(arrayOwner).b(type);
        }
        var bounds = variable.getBounds();
        if (bounds.length == 0) {
            return variable;
        }
        var types = new com.google.common.reflect.a(arrayOwner).c(bounds);
        return (!TypeVariableEquality.nativeOnly || !Arrays.equals(bounds, types)) ? com.google.common.reflect.c.e(variable.getGenericDeclaration(), variable.getName(), types) : variable;
    }

    /**
     * Writes through the wrapped Field. An IllegalAccessException is passed to AppLog.unexpected
     * and is not rethrown.
     */
    public void setFieldValue(Serializable serializable, Object obj) {
        try {
            ((Field) this.delegate).set(serializable, obj);
        } catch (IllegalAccessException e) {
            AppLog.unexpected(e);
        }
    }

    /**
     * Uses the listener held in the ObjectRef. With no listener, the selection is reported as not
     * handled.
     */
    @Override
    public boolean onMenuItemSelected(MenuModel item, MenuItem menuItem) {
        MenuItemClickListener listener = (MenuItemClickListener) ((ObjectRef) this.delegate).value;
        if (listener != null) {
            return listener.onMenuItemClick(menuItem);
        }
        return false;
    }

    /**
     * Sets only kind. delegate stays null until something such as setProductList assigns it.
     */
    public MultiTypeWrapper(int callback, boolean flag) {
        this.kind = callback;
    }

    /**
     * setAccessible is called once here, so later setFieldValue calls are not blocked by Java
     * access checks.
     */
    public MultiTypeWrapper(Field field) {
        this.kind = 15;
        this.delegate = field;
        field.setAccessible(true);
    }

    public MultiTypeWrapper(Object recordMetadata, int typeId) {
        this.kind = typeId;
        this.delegate = recordMetadata;
    }

    /**
     * Turns a lifetime in seconds into an absolute expiry, so 3600 gives the current time plus
     * 3,600,000 ms. A null lifetime gives a token with no expiry Date.
     */
    public MultiTypeWrapper(String token, String tokenType, String scope, Long expiresInSeconds) {
        this.kind = 19;
        Long l = null;
        if (expiresInSeconds != null) {
            l = Long.valueOf((expiresInSeconds * 1000L) + System.currentTimeMillis());
        }
        Date date = l != null ? new Date(l.longValue()) : null;
        this.delegate = new AccessToken(token, date);
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T lets a checked Throwable leave without a throws clause. The
        // RuntimeException return type is never produced; it only lets callers write "throw
        // sneakyThrow(x)".
        throw (T) thrown;
    }
}
