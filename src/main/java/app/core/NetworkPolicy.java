/*
 * Static helpers used across the app. They cover argument and state checks that either report
 * through AppLog or throw, coroutine resumption around DispatchedContinuation, Compose color
 * packing with float to half-float conversion, paragraph binary searches and TextView metric
 * helpers, and reflection helpers that resolve generic type arguments. The autosync rules form one
 * chain: isAutosyncEnabled gates every folder pair scan, a ready pair must pass
 * isPowerConditionSatisfied and isNetworkConditionSatisfied, and the Wi-Fi part of the network
 * check defers to checkSsid. isSyncNeeded adds shouldRetryAfterError and per-account needs on top
 * of that chain. App locales are written and read as a small XML file under LOCALES_LOCK, and the
 * two instance methods treat the object as a DriveConnection when looking up remote entry
 * metadata.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.icu.text.DecimalFormatSymbols;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;
import android.view.ActionMode;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.compose.animation.core.TwoWayConverter;
import androidx.compose.animation.core.VectorConvertersKt;
import androidx.compose.foundation.lazy.layout.LazyLayoutKt;
import androidx.compose.foundation.lazy.layout.LazyLayoutPrefetchState;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.State;
import androidx.compose.runtime.collection.MutableVector;
import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.geometry.Rect;
import androidx.compose.ui.geometry.Size;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.colorspace.ColorModel;
import androidx.compose.ui.graphics.colorspace.ColorSpace;
import androidx.compose.ui.graphics.colorspace.ColorSpaces;
import androidx.compose.ui.layout.LayoutCoordinates;
import androidx.compose.ui.layout.LayoutCoordinatesKt;
import androidx.compose.ui.platform.SemanticsUtils_androidKt;
import androidx.compose.ui.semantics.ScrollAxisRange;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfiguration;
import androidx.compose.ui.semantics.SemanticsConfigurationKt;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.semantics.SemanticsPropertyKey;
import androidx.compose.ui.text.ParagraphInfo;
import androidx.compose.ui.unit.Dp;
import androidx.compose.ui.unit.DpOffset;
import androidx.compose.ui.unit.IntOffset;
import androidx.compose.ui.unit.IntRect;
import androidx.compose.ui.unit.IntRectKt;
import androidx.compose.ui.unit.IntSize;
import androidx.constraintlayout.core.LinearSystem;
import androidx.constraintlayout.core.widgets.ConstraintAnchor;
import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.ConstraintWidgetContainer;
import androidx.core.text.PrecomputedTextCompat;
import androidx.core.widget.TextViewCompat;

import app.core.AppState;
import com.cylenex.autosync.app.AppHelper;
import com.cylenex.autosync.app.BaseActivity;
import com.cylenex.autosync.app.MainActivity;
import com.cylenex.autosync.sync.FolderPair;
import com.cylenex.autosync.sync.SyncFolderPairRegistry;
import com.cylenex.autosync.sync.SyncMode;
import com.cylenex.autosync.sync.remote.RemoteException;
import com.cylenex.drive.DriveConnection;
import com.cylenex.drivesync.R;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Iterators;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.GenericDeclaration;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlin.Result;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FloatCompanionObject;
import kotlin.jvm.internal.IntCompanionObject;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CancellableContinuationImpl;
import kotlinx.coroutines.CompletedExceptionally;
import kotlinx.coroutines.CoroutineContextKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.DispatchException;
import kotlinx.coroutines.EventLoop;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.ThreadLocalEventLoop;
import kotlinx.coroutines.UndispatchedCoroutine;
import kotlinx.coroutines.internal.DispatchedContinuation;
import kotlinx.coroutines.internal.DispatchedContinuationKt;
import kotlinx.coroutines.internal.Symbol;
import kotlinx.coroutines.internal.ThreadContextKt;

import org.apache.http.ProtocolVersion;
import org.apache.http.util.Args;
import org.apache.http.util.CharArrayBuffer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class NetworkPolicy {

    /**
     * Guards the app locales record file, so persistAppLocales and readAppLocales run one at a
     * time against it.
     */
    public static final Object LOCALES_LOCK = new Object();
    public static final Symbol UNDEFINED_MARKER = new Symbol("UNDEFINED");
    public static final Symbol REUSABLE_CLAIMED_MARKER = DispatchedContinuationKt.REUSABLE_CLAIMED;

    public static final SwitchingProvider BUFFER_POOL = new SwitchingProvider(19);
    public static final boolean[] FLAGS = new boolean[3];
    public static final CompositeLambda DISPATCHER = new CompositeLambda(23, new SwitchingFunction(17), new SwitchingCallback(11));
    /**
     * Compose animation converters between each value type (Float, Int, Dp, DpOffset, Size,
     * Offset, IntOffset, IntSize, Rect) and its animation vector. Each is looked up once when the
     * class loads and then shared.
     */
    public static final TwoWayConverter PAIR_8_25 = VectorConvertersKt.getVectorConverter(FloatCompanionObject.INSTANCE);
    public static final TwoWayConverter PAIR_9_10 = VectorConvertersKt.getVectorConverter(IntCompanionObject.INSTANCE);
    public static final TwoWayConverter PAIR_11_12 = VectorConvertersKt.getVectorConverter(Dp.Companion);
    public static final TwoWayConverter PAIR_13_14 = VectorConvertersKt.getVectorConverter(DpOffset.Companion);
    public static final TwoWayConverter PAIR_15_16 = VectorConvertersKt.getVectorConverter(Size.Companion);
    public static final TwoWayConverter PAIR_17_18 = VectorConvertersKt.getVectorConverter(Offset.Companion);
    public static final TwoWayConverter PAIR_19_20 = VectorConvertersKt.getVectorConverter(IntOffset.Companion);
    public static final TwoWayConverter PAIR_21_22 = VectorConvertersKt.getVectorConverter(IntSize.Companion);
    public static final TwoWayConverter PAIR_23_24 = VectorConvertersKt.getVectorConverter(Rect.Companion);

    /**
     * A true z returns at once; a false one reports str through AppLog.illegalState. The sibling
     * check helpers differ only in how the message is formatted and in whether AppLog.illegalState
     * or AppLog.illegalArgument receives it.
     */
    public static void checkState(boolean z, String str) {
        if (z) {
            return;
        }
        AppLog.illegalState(str);
    }

    /**
     * Resumes a continuation, routing a DispatchedContinuation through its dispatcher. Any other
     * continuation is resumed directly on the calling thread.
     */
    public static final void resumeCancellable(Object result, Continuation continuation) {
        if (continuation instanceof DispatchedContinuation) {
            DispatchedContinuation dispatched = (DispatchedContinuation) continuation;
            CoroutineDispatcher dispatcher = dispatched.dispatcher;
            Continuation delegate = dispatched.continuation;
            // A Result.Failure carries the exception and becomes a CompletedExceptionally state,
            // so the resumed side sees a failure. A success value is stored as the state
            // unchanged.
            Throwable error = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
            Object state;
            if (error == null) {
                state = result;
            } else {
                state = new CompletedExceptionally(error, false);
            }
            // When the dispatcher wants to run elsewhere, the state and resume mode must be set
            // before dispatching, because the dispatched task reads them when it runs. Mode 1 is
            // the same mode claimReusableCancellable gives a fresh non-reusable continuation.
            if (isDispatchNeededSafe(dispatcher, delegate.getContext())) {
                dispatched._state = state;
                dispatched.resumeMode = 1;
                dispatchSafe(dispatcher, delegate.getContext(), dispatched);
                return;
            }
            // No dispatch is needed, so the resume happens on this thread through the thread-local
            // event loop, which keeps nested unconfined resumes from growing the stack.
            EventLoop loop = ThreadLocalEventLoop.INSTANCE.getEventLoop$kotlinx_coroutines_core();
            // A loop that is already running unconfined work takes this continuation as a queued
            // event instead of resuming it inside the current frame.
            if (loop.isUnconfinedLoopActive()) {
                dispatched._state = state;
                dispatched.resumeMode = 1;
                loop.dispatchUnconfined(dispatched);
            } else {
                // Otherwise this call runs the loop itself. The use count is raised for the inline
                // resume and lowered once on each exit path below.
                loop.incrementUseCount(true);
                try {
                    // A Job in the delegate's context that is no longer active wins over the given
                    // result, and the delegate is resumed with the job's cancellation exception
                    // instead.
                    Job job = (Job) delegate.getContext().get(kotlinx.coroutines.Job.Key);
                    if (job != null && !job.isActive()) {
                        dispatched.resumeWith(ResultKt.createFailure(job.getCancellationException()));
                    } else {
                        Object countOrElement = dispatched.countOrElement;
                        CoroutineContext context = delegate.getContext();
                        // The coroutine's thread context elements are installed for the resume and
                        // restored in finally. When the context has elements, an
                        // UndispatchedCoroutine may take over the restore, and clearThreadContext
                        // returning false then skips it here.
                        Object oldValue = ThreadContextKt.updateThreadContext(context, countOrElement);
                        UndispatchedCoroutine undispatched;
                        if (oldValue != ThreadContextKt.NO_THREAD_ELEMENTS) {
                            undispatched = CoroutineContextKt.updateUndispatchedCompletion(delegate, context, oldValue);
                        } else {
                            undispatched = null;
                        }
                        try {
                            delegate.resumeWith(result);
                        } finally {
                            if (undispatched == null || undispatched.clearThreadContext()) {
                                ThreadContextKt.restoreThreadContext(context, oldValue);
                            }
                        }
                    }
                    // Drains any unconfined events queued while the delegate ran, so they complete
                    // before this call returns.
                    while (loop.processUnconfinedEvent()) {}
                } catch (Throwable e) {
                    // A failure from the resume or the drain goes to the continuation's fatal
                    // handler. Only if that handler itself throws is the count lowered here and
                    // the error rethrown.
                    try {
                        dispatched.handleFatalException$kotlinx_coroutines_core(e);
                    } catch (Throwable fatal) {
                        loop.decrementUseCount(true);
                        throw fatal;
                    }
                }
                loop.decrementUseCount(true);
            }
            return;
        }
        // A plain continuation has no dispatcher to consult and is resumed directly with the raw
        // result, failure or not.
        continuation.resumeWith(result);
    }

    /**
     * Strings.lenientFormat replaces each %s in order with an argument. With template "size %s"
     * and j 7, the reported message is "size 7". The formatting happens only on failure, so a
     * passing check does no string work.
     */
    public static void checkStateLong(boolean z, String str, long j) {
        if (z) {
            return;
        }
        AppLog.illegalState(Strings.lenientFormat(str, j));
    }

    /**
     * Any exception from the dispatcher is wrapped in a DispatchException that carries the
     * dispatcher and context, then thrown unchecked through sneakyThrow.
     */
    public static final void dispatchSafe(CoroutineDispatcher dispatcher, CoroutineContext context, Runnable runnable) {
        try {
            dispatcher.dispatch(context, runnable);
        } catch (Throwable e) {
            throw sneakyThrow(new DispatchException(e, dispatcher, context));
        }
    }

    /**
     * Object variant of checkStateLong, formatted with lenientFormat only when the check fails.
     */
    public static void checkStateObject(boolean z, String str, Object obj) {
        if (z) {
            return;
        }
        AppLog.illegalState(Strings.lenientFormat(str, obj));
    }

    /**
     * Same wrapping as dispatchSafe, applied to the dispatch-needed query, so a failing dispatcher
     * surfaces as a DispatchException from either call.
     */
    public static final boolean isDispatchNeededSafe(CoroutineDispatcher dispatcher, CoroutineContext context) {
        try {
            return dispatcher.isDispatchNeeded(context);
        } catch (Throwable e) {
            throw sneakyThrow(new DispatchException(e, dispatcher, context));
        }
    }

    /**
     * Limits value toward limit. A positive limit caps from above, a negative one raises from
     * below, and zero returns zero. For example clampMax(5, 3) is 3, clampMax(-5, -3) is -3, and
     * clampMax(-1, -3) stays -1.
     */
    public static final float clampMax(float value, float limit) {
        if (limit == 0.0f) {
            return 0.0f;
        }
        return limit > 0.0f ? value > limit ? limit : value : value < limit ? limit : value;
    }

    /**
     * Places the first baseline px pixels below the top of the view. API 28 and later do this
     * natively through setFirstBaselineToTopHeight.
     */
    public static void setTopPaddingFromFontMetrics(TextView textView, int px) {
        if (px >= 0) {
            if (Build.VERSION.SDK_INT >= 28) {
                textView.setFirstBaselineToTopHeight(px);
                return;
            }
            // Below API 28 the top padding is derived from the font metrics. It uses top when font
            // padding is included and ascent otherwise; both are negative offsets from the
            // baseline.
            Paint.FontMetricsInt fontMetricsInt = textView.getPaint().getFontMetricsInt();
            int top;
            if (textView.getIncludeFontPadding()) {
                top = fontMetricsInt.top;
            } else {
                top = fontMetricsInt.ascent;
            }
            // With px 40 and top -30 the top padding becomes 10. When px does not exceed the glyph
            // rise, no padding can achieve it, so the padding is left as it is.
            if (px > Math.abs(top)) {
                textView.setPadding(textView.getPaddingLeft(), px + top, textView.getPaddingRight(), textView.getPaddingBottom());
            }
            return;
        }
        // A negative px goes to AppLog.illegalArgument, and no padding is set here.
        AppLog.illegalArgument();
    }

    /**
     * Sets the bottom padding so the last baseline sits i pixels above the bottom edge, using
     * bottom or descent depending on font padding. Unlike the top variant, there is no API 28
     * branch.
     */
    public static void setBottomPaddingFromFontMetrics(TextView textView, int i) {
        if (i < 0) {
            AppLog.illegalArgument();
            return;
        }
        Paint.FontMetricsInt fontMetricsInt = textView.getPaint().getFontMetricsInt();
        int descent = textView.getIncludeFontPadding() ? fontMetricsInt.bottom : fontMetricsInt.descent;
        // Descent is positive, so the padding is i minus descent. With i 20 and descent 5 the
        // bottom padding becomes 15, and an i of 5 or less leaves the padding unchanged.
        if (i <= Math.abs(descent)) {
            return;
        }
        textView.setPadding(textView.getPaddingLeft(), textView.getPaddingTop(), textView.getPaddingRight(), i - descent);
    }

    /**
     * Copies in 4096-byte chunks until read returns -1. The output is neither closed nor flushed
     * here. The input is closed only when closeInput is set, including when the copy fails.
     */
    public static void copyStream(InputStream inputStream, OutputStream outputStream, boolean closeInput) {
        try {
            try {
                // These getClass calls act as null checks on both streams before any byte is read.
                inputStream.getClass();
                outputStream.getClass();
                byte[] buffer = new byte[4096];
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read == -1) {
                        return;
                    }
                    outputStream.write(buffer, 0, read);
                }
            } finally {
                if (closeInput) {
                    inputStream.close();
                }
            }
        } catch (Throwable e) {
            // Checked IOExceptions leave unchecked through sneakyThrow, so callers need no throws
            // clause.
            throw sneakyThrow(e);
        }
    }

    /**
     * Sets the line height by adding the gap to the font's own line height as extra spacing with
     * multiplier 1. With font height 19, px 24 adds 5 pixels, px 19 changes nothing, and a smaller
     * px gives negative extra spacing.
     */
    public static void setLineHeight(TextView textView, int px) {
        if (px >= 0) {
            int fontHeight = textView.getPaint().getFontMetricsInt(null);
            if (px != fontHeight) {
                textView.setLineSpacing(px - fontHeight, 1.0F);
            }
            return;
        }
        AppLog.illegalArgument();
    }

    /**
     * Converts the packed color to sRGB and keeps its high 32 bits, where an sRGB color holds its
     * ARGB int. This is the same layout that colorFromArgb builds.
     */
    public static final int colorToArgbInt(long color) {
        float[] values = ColorSpaces.INSTANCE.getSrgb().getPrimaries();
        return (int) (ColorValues.convert(color, ColorSpaces.INSTANCE.getSrgb()) >>> 32);
    }

    /**
     * Rewrites a remote path for display. A space path containing a colon keeps only the part
     * after the colon, prefixed with the space's display name in brackets.
     */
    public static String formatDisplayPath(String path) {
        path.getClass();
        SpaceResolver resolver = Space.RESOLVER;
        Space space = resolver.forPath(path);
        boolean accountSpace = resolver.isAccountSpace(path);
        String empty = "";
        int colon;
        String rest;
        // Only the five recognised space kinds are trimmed. A leading slash on the path is carried
        // over, so the remainder keeps the same absolute form.
        if ((accountSpace || resolver.isSharedSpace(path) || resolver.isComputerSpace(path) || resolver.isTeamSpace(path)
                || resolver.isOtherSpace(path)) && (colon = path.indexOf(":")) >= 0) {
            String prefix = path.startsWith("/") ? "/" : "";
            colon++;
            rest = prefix.concat(path.substring(colon));
        } else {
            rest = path;
        }
        // An unchanged path is not a trimmed space path. The bare root shows as the localized my
        // files label in brackets, and anything else is returned as given.
        if (TextUtils.equals(path, rest)) {
            if ("/".equals(rest)) {
                Context context = AppContext.context;
                if (context != null) {
                    return "[" + context.getString(R.string.space_my_files) + "]";
                }
                AppLog.illegalState("AppContext.get() should never return null");
                return null;
            }
            return rest;
        }
        // When the remainder is just "/", only the bracketed name is shown. A remainder of "/a/b"
        // gives "[name]/a/b", where name is the display name of the space resolved for the path.
        return "[" + space.displayName + "]" + (!"/".equals(rest) ? rest : empty);
    }

    /**
     * Primitive component types need Array.set, which unboxes each element into the primitive
     * array, while reference types use the typed toArray. For int.class and a list of two Integers
     * the result is an int[2]; an element of another box type makes Array.set throw.
     */
    public static Object toArray(Collection collection, Class componentType) {
        if (componentType.isPrimitive()) {
            Object array = Array.newInstance(componentType, collection.size());
            int index = 0;
            for (Object element : collection) {
                Array.set(array, index, element);
                index++;
            }
            return array;
        }
        return collection.toArray((Object[]) Array.newInstance(componentType, collection.size()));
    }

    /**
     * True only when every bit of flags is set in value. Value 6 with flags 4 is true, flags 5 is
     * false, and flags 0 always passes.
     */
    public static final boolean hasFlags(int value, int flags) {
        return (value & flags) == flags;
    }

    /**
     * Joins the elements' toString values with ", " inside brackets: [1, 2] for two elements and
     * [] for none.
     */
    public static String iterableToString(Iterable iterable) {
        Iterator iterator = iterable.iterator();
        StringBuilder builder = new StringBuilder("[");
        boolean first = true;
        while (iterator.hasNext()) {
            if (!first) {
                builder.append(", ");
            }
            builder.append(iterator.next());
            first = false;
        }
        return builder.append(']').toString();
    }

    /**
     * Binary search for the paragraph whose character range, start inclusive and end exclusive,
     * contains index i. The list must be sorted and contiguous for the search to find it.
     */
    public static final int findParagraphIndex(int i, List list) {
        // The last paragraph's end bounds the valid indexes, and a larger i is reported through
        // AppLog.illegalArgument before the search.
        int lastEnd = ((ParagraphInfo) CollectionsKt.last(list)).getEndIndex();
        if (i > ((ParagraphInfo) CollectionsKt.last(list)).getEndIndex()) {
            AppLog.illegalArgument("Index " + i + " should be less or equal than last line's end " + lastEnd);
        }
        int high = list.size() - 1;
        int low = 0;
        int mid;
        while (true) {
            // A miss leaves mid as minus the insertion point minus one, the same encoding
            // Collections.binarySearch uses.
            if (low > high) {
                mid = -(low + 1);
                break;
            }
            mid = (low + high) >>> 1;
            ParagraphInfo paragraph = (ParagraphInfo) list.get(mid);
            // Gives 1 if the paragraph starts after i, -1 if it ends at or before i, and 0 if it
            // contains i. With paragraphs [0,5) and [5,9) and i 5, probing index 0 finds end 5 not
            // past 5, so low moves to 1, which matches.
            int comparison = paragraph.getStartIndex() > i ? 1 : paragraph.getEndIndex() <= i ? -1 : 0;
            if (comparison < 0) {
                low = mid + 1;
                continue;
            }
            if (comparison <= 0) {
                break;
            }
            high = mid - 1;
        }
        if (mid >= 0 && mid < list.size()) {
            return mid;
        }
        // A result outside the list builds a debug message listing every paragraph as [start, end)
        // and reports it through AppLog.illegalArgument.
        StringBuilder message = new StringBuilder("Found paragraph index ").append(mid).append(" should be in range [0, ");
        message.append(list.size());
        message.append(").\nDebug info: index=");
        message.append(i);
        message.append(", paragraphs=[");
        Function1 toString = paragraph -> "[" + ((ParagraphInfo) paragraph).getStartIndex() + ", " + ((ParagraphInfo) paragraph).getEndIndex() + ")";
        message.append(CollectionsKt.joinToString(list, ", ", "", "", -1, "...", toString));
        message.append(']');
        AppLog.illegalArgument(message.toString());
        return mid;
    }

    /**
     * Inverse of wrapCallback, done through TextViewCompat.
     */
    public static ActionMode.Callback unwrapCallback(ActionMode.Callback callback) {
        return TextViewCompat.unwrapCustomSelectionActionModeCallback(callback);
    }

    /**
     * Same search as findParagraphIndex but over line indexes. A paragraph matches when its start
     * line is at or before lineIndex and its end line is after it. A miss returns minus the
     * insertion point minus one without any report, so a lineIndex past the last paragraph gives
     * -(size + 1).
     */
    public static final int findParagraphForLine(ArrayList arrayList, int lineIndex) {
        int high = arrayList.size() - 1;
        int low = 0;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            ParagraphInfo paragraph = (ParagraphInfo) arrayList.get(mid);
            int comparison = paragraph.getStartLineIndex() > lineIndex ? 1 : paragraph.getEndLineIndex() <= lineIndex ? -1 : 0;
            if (comparison < 0) {
                low = mid + 1;
            } else {
                if (comparison <= 0) {
                    return mid;
                }
                high = mid - 1;
            }
        }
        return -(low + 1);
    }

    /**
     * Finds the paragraph spanning vertical position y, with top inclusive and bottom exclusive. A
     * y of 0 or less maps to the first entry and a y at or past the last bottom maps to the last,
     * so only gaps between entries can give a negative result. On an empty list with positive y,
     * last throws NoSuchElementException.
     */
    public static final int findLineForY(ArrayList arrayList, float y) {
        if (y <= 0.0f) {
            return 0;
        }
        if (y >= ((ParagraphInfo) CollectionsKt.last(arrayList)).getBottom()) {
            return arrayList.size() - 1;
        }
        int high = arrayList.size() - 1;
        int low = 0;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            ParagraphInfo paragraph = (ParagraphInfo) arrayList.get(mid);
            int comparison = paragraph.getTop() > y ? 1 : paragraph.getBottom() <= y ? -1 : 0;
            if (comparison < 0) {
                low = mid + 1;
            } else {
                if (comparison <= 0) {
                    return mid;
                }
                high = mid - 1;
            }
        }
        return -(low + 1);
    }

    /**
     * Walks the semantics tree under node depth first with an explicit stack. It reports each
     * visible, enabled node with non-empty bounds that has a scroll-by-offset action and a
     * vertical range whose maximum is positive.
     */
    public static final void forEachScrollableNode(SemanticsNode node, int depth, Function1 callback) {
        MutableVector stack = new MutableVector(new SemanticsNode[16], 0);
        List children = node.getChildren();
        while (true) {
            // Pushes the pending children. The stack is popped from its end, so the last child is
            // visited first.
            stack.addAll(stack.getSize(), children);
            while (true) {
                int size = stack.getSize();
                if (size == 0) {
                    return;
                }
                size--;
                SemanticsNode child = (SemanticsNode) stack.removeAt(size);
                boolean hidden = SemanticsUtils_androidKt.isHidden(child);
                SemanticsConfiguration config = child.getConfig();
                // Hidden and disabled nodes are dropped together with their whole subtree.
                if (!hidden) {
                    SemanticsPropertyKey key = SemanticsProperties.INSTANCE.getDisabled();
                    if (config.contains(key)) {
                        continue;
                    }
                    LayoutCoordinates coordinator = child.getLayoutInfo().getCoordinates();
                    // Every visible, enabled node is expected to be laid out, and a missing
                    // coordinator stops the walk with an exception.
                    if (coordinator == null) {
                        throw new IllegalStateException("Expected semantics node to have a coordinator.");
                    }
                    IntRect bounds = IntRectKt.roundToIntRect(LayoutCoordinatesKt.boundsInWindow(coordinator));
                    // Bounds that are empty after rounding to whole pixels also drop the subtree.
                    if (bounds.getLeft() < bounds.getRight() && bounds.getTop() < bounds.getBottom()) {
                        Function2 scrollAction = (Function2) SemanticsConfigurationKt.getOrNull(config, SemanticsActions.INSTANCE.getScrollByOffset());
                        ScrollAxisRange range = (ScrollAxisRange) SemanticsConfigurationKt.getOrNull(config, SemanticsProperties.INSTANCE.getVerticalScrollAxisRange());
                        // A scrollable node is reported at depth + 1, and its own subtree is
                        // walked by recursion at that depth, so nested scrollables get increasing
                        // depths.
                        if (scrollAction != null && range != null && ((Number) range.getMaxValue().invoke()).floatValue() > 0.0f) {
                            int childDepth = 1 + depth;
                            callback.invoke(new ScrollableNode(child, childDepth, bounds, coordinator));
                            forEachScrollableNode(child, childDepth, callback);
                            continue;
                        }
                        // A non-scrollable node is passed through: the outer loop pushes its
                        // children onto the same stack, at the current depth.
                        children = child.getChildren();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Calls callback for each non-empty paragraph overlapping the range. It starts at the
     * paragraph containing the smaller end and stops at the first paragraph that starts at or
     * after the larger end, so a reversed range behaves like its forward form.
     */
    public static final void forEachLineInRange(ArrayList arrayList, long range, Function1 callback) {
        // A TextRange packs its start in the high 32 bits and its end in the low 32 bits.
        int index = findParagraphIndex(Math.min((int) (range >> 32), (int) range), arrayList);
        int size = arrayList.size();
        while (index < size) {
            ParagraphInfo paragraph = (ParagraphInfo) arrayList.get(index);
            if (paragraph.getStartIndex() >= Math.max((int) (range >> 32), (int) range)) {
                return;
            }
            // Paragraphs whose start equals their end hold no text and are skipped.
            if (paragraph.getStartIndex() != paragraph.getEndIndex()) {
                callback.invoke(paragraph);
            }
            index++;
        }
    }

    /**
     * Lets TextViewCompat wrap a custom selection action mode callback for the text view;
     * unwrapCallback gives back the inner callback.
     */
    public static ActionMode.Callback wrapCallback(ActionMode.Callback callback, TextView textView) {
        return TextViewCompat.wrapCustomSelectionActionModeCallback(textView, callback);
    }

    /**
     * Finds how type parameterizes superClass and returns the argument at index. For class Foo
     * extends Base<String>, getTypeArgument(Foo.class, Base.class, 0) walks from Foo to its
     * generic superclass Base<String> and returns String. A type variable argument is resolved
     * against type when possible, and a superClass with no parameterized form on the path gives
     * null.
     */
    public static Type getTypeArgument(Type type, Class superClass, int index) {
        ParameterizedType parameterized = findParameterizedSupertype(type, superClass);
        if (parameterized == null) {
            return null;
        }
        Type argument = parameterized.getActualTypeArguments()[index];
        if (argument instanceof TypeVariable) {
            Type resolved = resolveTypeVariable(Arrays.asList(new Type[]{type}), (TypeVariable) argument);
            if (resolved != null) {
                return resolved;
            }
        }
        return argument;
    }

    /**
     * A type that is not a GenericArrayType must be a Class, and getComponentType returns null for
     * a Class that is not an array.
     */
    public static Type getArrayComponentType(Type type) {
        if (type instanceof GenericArrayType) {
            return ((GenericArrayType) type).getGenericComponentType();
        }
        return ((Class) type).getComponentType();
    }

    public static final ResolvedType findResolvedType(TypeRef ref) {
        ref.getClass();
        if (ref instanceof WrappedTypeRef) {
            return findResolvedType(((WrappedTypeRef) ref).inner);
        }
        return null;
    }

    public static Drawable getDrawable(Context context, int resId) {
        return AppCompatResources.getDrawable(context, resId);
    }

    /**
     * Reads the platform emoji consistency set through reflection. The set is returned only if
     * every element is an int array. A null result, an element of another type, or any failure to
     * find or invoke the method yields the empty set.
     */
    public static Set getEmojiConsistencySet() {
        try {
            Object result = Class.forName("android.text.EmojiConsistency").getMethod("getEmojiConsistencySet", null)
                    .invoke(null, null);
            if (result == null) {
                return Collections.EMPTY_SET;
            }
            Set set = (Set) result;
            Iterator iterator = set.iterator();
            do {
                if (!iterator.hasNext()) {
                    return set;
                }
            } while (iterator.next() instanceof int[]);
            set = Collections.EMPTY_SET;
            return set;
        } catch (Throwable e) {
            return Collections.EMPTY_SET;
        }
    }

    /**
     * Returns the single element; an empty collection fails in iterator.next with
     * NoSuchElementException. With more elements the message shows at most five, followed by ",
     * ...": six elements a to f give "expected one element but was: <a, b, c, d, e, ...>".
     */
    public static Object getOnlyElement(Collection collection) {
        Iterator iterator = collection.iterator();
        Object first = iterator.next();
        if (!iterator.hasNext()) {
            return first;
        }
        StringBuilder builder = new StringBuilder("expected one element but was: <");
        builder.append(first);
        for (int i = 0; i < 4 && iterator.hasNext(); i++) {
            builder.append(", ");
            builder.append(iterator.next());
        }
        if (iterator.hasNext()) {
            builder.append(", ...");
        }
        StringBuilder closed = builder.append('>');
        throw new IllegalArgumentException(closed.toString());
    }

    /**
     * Returns a cancellable continuation for a suspension. When the continuation is a
     * DispatchedContinuation, the instance parked in its reusable slot is reused if possible. Any
     * other continuation always gets a fresh instance.
     */
    public static final CancellableContinuationImpl claimReusableCancellable(Continuation continuation) {
        // Only a DispatchedContinuation has a reusable slot, so any other continuation gets a new
        // instance in mode 1.
        if (!(continuation instanceof DispatchedContinuation)) {
            return new CancellableContinuationImpl(continuation, 1);
        }
        DispatchedContinuation dispatched = (DispatchedContinuation) continuation;
        CancellableContinuationImpl reused = null;
        // Asks the dispatched continuation for its parked reusable instance; null means none is
        // available.
        CancellableContinuationImpl claimed = dispatched.claimReusableCancellableContinuation$kotlinx_coroutines_core();
        if (claimed != null) {
            // An instance completed with an idempotent resume token cannot be handed out again. It
            // is detached and a new instance is created instead. Otherwise the decision and state
            // fields are reset so the reused instance starts out like a freshly created one.
            if (claimed.resetStateReusable()) {
                reused = claimed;
            }
            if (reused != null) {
                return reused;
            }
        }
        // Fallback when nothing could be reused: a fresh instance in mode 2, wrapping the
        // dispatched continuation itself.
        return new CancellableContinuationImpl(continuation, 2);
    }

    /**
     * Erases type to a Class. Type variables are first resolved against context, generic arrays
     * become the array class of their erased component, and parameterized types become their raw
     * class. A variable that cannot be resolved arrives as null and maps to Object, while any
     * other type, such as a wildcard, fails the precondition.
     */
    public static Class getRawClass(List context, Type type) {
        if (type instanceof TypeVariable) {
            type = resolveTypeVariable(context, (TypeVariable) type);
        }
        if (type instanceof GenericArrayType) {
            // Array.newInstance with length 0 is the way the code obtains the array Class for a
            // component, so List<String>[] becomes List[].class.
            return Array.newInstance(getRawClass(context, getArrayComponentType(type)), 0).getClass();
        }
        if (type instanceof Class) {
            return (Class) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class) ((ParameterizedType) type).getRawType();
        }
        Preconditions.checkArgument(type == null, "wildcard type is not supported: %s", type);
        return Object.class;
    }

    /**
     * A sync is needed when a previous pass qualifies for retry. Otherwise it is needed only when
     * autosync has an enabled, valid folder pair and at least one account reports needsSync.
     */
    public static boolean isSyncNeeded() {
        if (!shouldRetryAfterError()) {
            if (hasActiveFolderPair()) {
                List accounts = Collections.unmodifiableList(AccountRegistry.accountList.getAccounts());
                accounts.getClass();
                Iterator iterator = accounts.iterator();
                do {
                    if (!iterator.hasNext()) {
                        return false;
                    }
                } while (!((RemoteAccount) iterator.next()).needsSync());
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Packs a color into the Compose long layout. sRGB keeps ARGB in the high 32 bits; any other
     * space stores half-float channels, a 10-bit alpha and the space id.
     */
    public static final long color(float red, float green, float blue, float alpha, ColorSpace colorSpace) {
        boolean srgb = colorSpace.isSrgb();
        float one = 1.0F;
        float clamped = 0.0F;
        if (srgb) {
            if (alpha < 0.0F) {
                alpha = 0.0F;
            }
            // In sRGB each component is clamped to [0, 1], scaled to 0..255 and rounded by adding
            // 0.5. Red 1, green 0.5, blue 0 and alpha 1 give 0xFF, 0x80, 0x00 and 0xFF, so the int
            // 0xFFFF8000 is shifted into the upper half.
            int argb = (int) ((alpha > 1.0F ? 1.0F : alpha) * 255.0F + 0.5F) << 24;
            if (red < 0.0F) {
                red = 0.0F;
            }
            argb = argb | (int) ((red > 1.0F ? 1.0F : red) * 255.0F + 0.5F) << 16;
            if (green < 0.0F) {
                green = 0.0F;
            }
            argb = argb | (int) ((green > 1.0F ? 1.0F : green) * 255.0F + 0.5F) << 8;
            if (!(blue < 0.0F)) {
                clamped = blue;
            }
            long value = (long) (argb | (int) ((!(clamped > 1.0F) ? clamped : one) * 255.0F + 0.5F)) << 32;
            Color.Companion base = Color.Companion;
            return value;
        }
        int model = colorSpace.getComponentCount();
        ColorModel.Companion defaultModel = ColorModel.Companion;
        // Only three-component spaces fit the red, green and blue slots.
        if (model != 3) {
            AppLog.illegalArgument("Color only works with ColorSpaces with 3 components");
        }
        // The id goes into the low 6 bits, so only spaces that carry an id can be encoded, and -1
        // is reported through AppLog.illegalArgument.
        int id = colorSpace.getId$ui_graphics_release();
        if (id == -1) {
            AppLog.illegalArgument("Unknown color space, please use a color space in ColorSpaces");
        }
        // red channel as half float, clamped to the color space range
        float redValue = colorSpace.getMinValue(0);
        float redMax = colorSpace.getMaxValue(0);
        if (!(red < redValue)) {
            redValue = red;
        }
        // Float to half-float conversion. The float's 8-bit exponent drops the bias difference of
        // 112 (127 minus 15), and its 23-bit mantissa is cut to 10 bits. For 1.0, bits 0x3F800000
        // have exponent 127, which becomes 15 with mantissa 0, giving 0x3C00.
        int redBits = Float.floatToRawIntBits(!(redValue > redMax) ? redValue : redMax);
        int redSign = redBits >>> 31;
        int redExponent = redBits >>> 23 & 0xff;
        int redMantissa = redBits & 0x7fffff;
        int redOutMantissa;
        int redHalf;
        // Exponent 255 means infinity or NaN. The exponent saturates at 31, and a NaN keeps a
        // nonzero mantissa of 512.
        if (redExponent == 255) {
            redOutMantissa = redMantissa != 0 ? 512 : 0;
            redExponent = 31;
            redHalf = redOutMantissa | (redSign << 15 | redExponent << 10);
        } else {
            redExponent -= 112;
            // Exponents past the half range take this fixed encoding with a zero mantissa.
            if (redExponent >= 31) {
                redOutMantissa = 0;
                redExponent = 49;
                redHalf = redOutMantissa | (redSign << 15 | redExponent << 10);
            } else if (redExponent <= 0) {
                if (redExponent >= -10) {
                    int shifted = (redMantissa | 0x800000) >> 1 - redExponent;
                    redOutMantissa = ((shifted & 0x1000) != 0 ? shifted + 8192 : shifted) >> 13;
                    redExponent = 0;
                } else {
                    redOutMantissa = 0;
                    redExponent = 0;
                }
                redHalf = redOutMantissa | (redSign << 15 | redExponent << 10);
            } else {
                redOutMantissa = redMantissa >> 13;
                // Normal values round up when the first dropped bit is set. Adding 1 to the
                // combined exponent and mantissa lets a mantissa overflow carry into the exponent.
                if ((redBits & 0x1000) != 0) {
                    redHalf = (redExponent << 10 | redOutMantissa) + 1 | redSign << 15;
                } else {
                    redHalf = redOutMantissa | (redSign << 15 | redExponent << 10);
                }
            }
        }
        short redShort = (short) redHalf;
        // green channel as half float, clamped to the color space range
        float greenValue = colorSpace.getMinValue(1);
        float greenMax = colorSpace.getMaxValue(1);
        if (!(green < greenValue)) {
            greenValue = green;
        }
        // Same conversion as red, using the green component and the second component range of the
        // space.
        int greenBits = Float.floatToRawIntBits(!(greenValue > greenMax) ? greenValue : greenMax);
        int greenSign = greenBits >>> 31;
        int greenExponent = greenBits >>> 23 & 0xff;
        int greenMantissa = greenBits & 0x7fffff;
        int greenOutMantissa;
        int greenHalf;
        if (greenExponent == 255) {
            greenOutMantissa = greenMantissa != 0 ? 512 : 0;
            greenExponent = 31;
            greenHalf = greenOutMantissa | (greenSign << 15 | greenExponent << 10);
        } else {
            greenExponent -= 112;
            if (greenExponent >= 31) {
                greenOutMantissa = 0;
                greenExponent = 49;
                greenHalf = greenOutMantissa | (greenSign << 15 | greenExponent << 10);
            } else if (greenExponent <= 0) {
                if (greenExponent >= -10) {
                    int shifted = (greenMantissa | 0x800000) >> 1 - greenExponent;
                    greenOutMantissa = ((shifted & 0x1000) != 0 ? shifted + 8192 : shifted) >> 13;
                    greenExponent = 0;
                } else {
                    greenOutMantissa = 0;
                    greenExponent = 0;
                }
                greenHalf = greenOutMantissa | (greenSign << 15 | greenExponent << 10);
            } else {
                greenOutMantissa = greenMantissa >> 13;
                if ((greenBits & 0x1000) != 0) {
                    greenHalf = (greenExponent << 10 | greenOutMantissa) + 1 | greenSign << 15;
                } else {
                    greenHalf = greenOutMantissa | (greenSign << 15 | greenExponent << 10);
                }
            }
        }
        short greenShort = (short) greenHalf;
        // blue channel as half float, clamped to the color space range
        float blueValue = colorSpace.getMinValue(2);
        float blueMax = colorSpace.getMaxValue(2);
        if (!(blue < blueValue)) {
            blueValue = blue;
        }
        // Same conversion again, for blue and the third component range.
        int blueBits = Float.floatToRawIntBits(!(blueValue > blueMax) ? blueValue : blueMax);
        int blueSign = blueBits >>> 31;
        int blueExponent = blueBits >>> 23 & 0xff;
        int blueMantissa = 0x7fffff & blueBits;
        int blueOutMantissa;
        int blueHalf;
        if (blueExponent == 255) {
            blueOutMantissa = blueMantissa != 0 ? 512 : 0;
            blueExponent = 31;
            blueHalf = blueOutMantissa | (blueSign << 15 | blueExponent << 10);
        } else {
            blueExponent -= 112;
            if (blueExponent >= 31) {
                blueOutMantissa = 0;
                blueExponent = 49;
                blueHalf = blueOutMantissa | (blueSign << 15 | blueExponent << 10);
            } else if (blueExponent <= 0) {
                if (blueExponent >= -10) {
                    int shifted = (blueMantissa | 0x800000) >> 1 - blueExponent;
                    blueOutMantissa = ((shifted & 0x1000) != 0 ? shifted + 8192 : shifted) >> 13;
                    blueExponent = 0;
                } else {
                    blueOutMantissa = 0;
                    blueExponent = 0;
                }
                blueHalf = blueOutMantissa | (blueSign << 15 | blueExponent << 10);
            } else {
                blueOutMantissa = blueMantissa >> 13;
                if ((blueBits & 0x1000) != 0) {
                    blueHalf = (blueExponent << 10 | blueOutMantissa) + 1 | blueSign << 15;
                } else {
                    blueHalf = blueOutMantissa | (blueSign << 15 | blueExponent << 10);
                }
            }
        }
        short blueShort = (short) blueHalf;
        // Alpha is clamped to [0, 1] and stored in 10 bits scaled by 1023, so alpha 0.5 becomes
        // 512.
        if (!(alpha < 0.0F)) {
            clamped = alpha;
        }
        // Red's half fills bits 48 to 63, green 32 to 47, blue 16 to 31, alpha 6 to 15 and the
        // space id 0 to 5. Each half is masked to 16 bits so a negative short does not spread its
        // sign over the other fields.
        long value = id & 0x3fL | ((redShort & 0xffffL) << 48 | (greenShort & 0xffffL) << 32 | (0xffffL & blueShort) << 16
                | ((int) ((!(clamped > 1.0F) ? clamped : one) * 1023.0F + 0.5F) & 0x3ffL) << 6);
        Color.Companion base = Color.Companion;
        return value;
    }

    /**
     * Climbs from type toward Object looking for the parameterized form of target. A raw class
     * moves to its generic superclass. A parameterized type either is target or, for an interface
     * target, jumps to the first generic interface assignable to target before falling back to the
     * superclass. Types other than Class and ParameterizedType give null, as does reaching Object
     * or null.
     */
    public static ParameterizedType findParameterizedSupertype(Type type, Class target) {
        if (type instanceof Class || type instanceof ParameterizedType) {
            outer:
            while (type != null && type != Object.class) {
                Class rawClass;
                if (type instanceof Class) {
                    rawClass = (Class) type;
                } else {
                    ParameterizedType parameterized = (ParameterizedType) type;
                    rawClass = (Class) parameterized.getRawType();
                    if (rawClass == target) {
                        return parameterized;
                    }
                    if (target.isInterface()) {
                        for (Type iface : rawClass.getGenericInterfaces()) {
                            if (target.isAssignableFrom(iface instanceof Class ? (Class) iface
                                    : (Class) ((ParameterizedType) iface).getRawType())) {
                                type = iface;
                                continue outer;
                            }
                        }
                    }
                }
                type = rawClass.getGenericSuperclass();
            }
        }
        return null;
    }

    /**
     * Puts an ARGB int in the upper 32 bits with zero low bits, the sRGB form that colorToArgbInt
     * reads back. The long cast sign-extends, but the shift discards the extension.
     */
    public static final long colorFromArgb(int argb) {
        Color.Companion base = Color.Companion;
        return (long) argb << 32;
    }

    /**
     * Builds precomputed text params that match the text view. API 28 and later copy the view's
     * own metrics params.
     */
    public static PrecomputedTextCompat.Params createTextLayoutParams(TextView textView) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 28) {
            return new PrecomputedTextCompat.Params(textView.getTextMetricsParams());
        }
        // Older APIs rebuild the params from a copy of the view's paint, its break strategy and
        // hyphenation frequency, and a text direction heuristic derived below.
        TextPaint textPaint = new TextPaint(textView.getPaint());
        TextDirectionHeuristic textDirectionHeuristic = TextDirectionHeuristics.FIRSTSTRONG_LTR;
        int breakStrategy = textView.getBreakStrategy();
        int hyphenationFrequency = textView.getHyphenationFrequency();
        // Password fields are laid out left to right whatever the other settings are.
        if (textView.getTransformationMethod() instanceof PasswordTransformationMethod) {
            textDirectionHeuristic = TextDirectionHeuristics.LTR;
        } else {
            boolean rtlLayout = true;
            if (sdk >= 28 && (textView.getInputType() & 15) == 3) {
                byte directionality = Character.getDirectionality(
                        DecimalFormatSymbols.getInstance(textView.getTextLocale()).getDigitStrings()[0].codePointAt(0));
                textDirectionHeuristic = directionality != 1 && directionality != 2 ? TextDirectionHeuristics.LTR
                        : TextDirectionHeuristics.RTL;
            } else {
                if (textView.getLayoutDirection() != 1) {
                    rtlLayout = false;
                }
                // Maps the View text direction constants for any-RTL, LTR, RTL, locale,
                // first-strong-LTR (6, which keeps the initial heuristic) and first-strong-RTL.
                // Other values use first-strong, falling back to RTL only when the layout
                // direction is RTL.
                switch (textView.getTextDirection()) {
                    case 2:
                        textDirectionHeuristic = TextDirectionHeuristics.ANYRTL_LTR;
                        break;
                    case 3:
                        textDirectionHeuristic = TextDirectionHeuristics.LTR;
                        break;
                    case 4:
                        textDirectionHeuristic = TextDirectionHeuristics.RTL;
                        break;
                    case 5:
                        textDirectionHeuristic = TextDirectionHeuristics.LOCALE;
                        break;
                    case 6:
                        break;
                    case 7:
                        textDirectionHeuristic = TextDirectionHeuristics.FIRSTSTRONG_RTL;
                        break;
                    default:
                        if (rtlLayout) {
                            textDirectionHeuristic = TextDirectionHeuristics.FIRSTSTRONG_RTL;
                        }
                        break;
                }
            }
        }
        return new PrecomputedTextCompat.Params.Builder(textPaint).setTextDirection(textDirectionHeuristic)
                .setBreakStrategy(breakStrategy).setHyphenationFrequency(hyphenationFrequency).build();
    }

    /**
     * Masks each component to 8 bits and packs them as ARGB. Red 255, green 128, blue 0 and alpha
     * 255 give 0xFFFF8000 before the shift into the upper half.
     */
    public static final long colorFromArgbComponents(int red, int green, int blue, int alpha) {
        return colorFromArgb((red & 0xff) << 16 | (alpha & 0xff) << 24 | (green & 0xff) << 8 | blue & 0xff);
    }

    /**
     * Explains why reflection could not instantiate type, joining the reasons with " and". An
     * abstract, non-static, non-public nested class yields "... because it is abstract and because
     * it is not static and possibly because it is not public". A public class is also probed for a
     * public no-argument constructor.
     */
    public static IllegalArgumentException newInstanceError(ReflectiveOperationException cause, Class type) {
        StringBuilder builder = new StringBuilder("unable to create new instance of class ");
        builder.append(type.getName());
        ArrayList reasons = new ArrayList<>();
        if (type.isArray()) {
            reasons.add("because it is an array");
        } else if (type.isPrimitive()) {
            reasons.add("because it is primitive");
        } else if (type == Void.class) {
            reasons.add("because it is void");
        } else {
            if (Modifier.isInterface(type.getModifiers())) {
                reasons.add("because it is an interface");
            } else if (Modifier.isAbstract(type.getModifiers())) {
                reasons.add("because it is abstract");
            }
            if (type.getEnclosingClass() != null && !Modifier.isStatic(type.getModifiers())) {
                reasons.add("because it is not static");
            }
            if (!Modifier.isPublic(type.getModifiers())) {
                reasons.add("possibly because it is not public");
            } else {
                try {
                    type.getConstructor(null);
                } catch (NoSuchMethodException e) {
                    reasons.add("because it has no accessible default constructor");
                }
            }
        }
        int size = reasons.size();
        boolean appended = false;
        int index = 0;
        while (index < size) {
            Object item = reasons.get(index);
            index++;
            String reason = (String) item;
            if (appended) {
                builder.append(" and");
            } else {
                appended = true;
            }
            builder.append(" ");
            builder.append(reason);
        }
        return new IllegalArgumentException(builder.toString(), cause);
    }

    /**
     * Places the low 32 bits of value, read as ARGB, in the upper half; whatever was in the upper
     * 32 bits is shifted out.
     */
    public static final long colorFromPacked(long value) {
        Color.Companion base = Color.Companion;
        return value << 32;
    }

    public static boolean isArrayType(Type type) {
        return type instanceof GenericArrayType || type instanceof Class && ((Class) type).isArray();
    }

    /**
     * Opaque variant of colorFromArgbComponents, with alpha fixed at 255.
     */
    public static long colorFromRgb(int red, int green, int blue) {
        return colorFromArgbComponents(red, green, blue, 255);
    }

    /**
     * True when either class is a supertype of the other, which includes the two being equal.
     */
    public static boolean isAssignableEither(Class first, Class second) {
        return first.isAssignableFrom(second) || second.isAssignableFrom(first);
    }

    /**
     * Composable that forwards its arguments to LazyLayout inside a restart group, so Compose can
     * re-run just this call when its inputs change.
     */
    public static final void renderContent(Function0 content, androidx.compose.ui.Modifier modifier, LazyLayoutPrefetchState controller,
            Function2 listContent, Composer composerRef, int changed) {
        Composer composer = (Composer) composerRef;
        composer.startRestartGroup(1055276397);
        // Builds the changed mask: each parameter sets a changed or unchanged bit in its own slot,
        // combined with the flags the caller passed in changed.
        int dirty = (composer.changedInstance(content) ? 4 : 2) | changed | (composer.changed(modifier) ? 32 : 16)
                | (composer.changed(controller) ? 256 : 128) | (composer.changed(listContent) ? 2048 : 1024);
        // The composer decides whether to run the body from whether any parameter changed and from
        // the force bit in bit 0. The parameter bits, without the force bit, are passed on to
        // LazyLayout.
        if (composer.shouldExecute((dirty & 0x493) != 1170, dirty & 1)) {
            State contentState = SnapshotStateKt.rememberUpdatedState(content, composer, dirty & 14);
            // The layout body is the library's own: LazyLayout holds the saveable state and the
            // subcomposition that this group hands the item provider and measure policy to.
            LazyLayoutKt.LazyLayout(content, modifier, controller, listContent, composer, dirty & 0x1ffe, 0);
        } else {
            composer.skipToGroupEnd();
        }
        ScopeUpdateScope scope = composer.endRestartGroup();
        if (scope != null) {
            // The restart lambda re-invokes this function with the same arguments, and with
            // changed plus the force bit updated for the new scope.
            scope.updateScope((restartComposer, force) -> {
                renderContent(content, modifier, controller, listContent, (Composer) restartComposer,
                        RecomposeScopeImplKt.updateChangedFlags(changed | 1));
                return Unit.INSTANCE;
            });
        }
    }

    /**
     * A pair is ready when it is enabled and valid and its power and network conditions hold. A
     * missing active network counts as not satisfied here.
     */
    public static boolean isFolderPairReady(FolderPair folderPair) {
        folderPair.getClass();
        return folderPair.isEnabled() && folderPair.isValid() && isPowerConditionSatisfied(folderPair)
                && isNetworkConditionSatisfied(false, folderPair);
    }

    /**
     * Same packing as color, but with no clamping of the color channels and no check of the
     * component count or the space id; values are used as given.
     */
    public static final long colorUnchecked(float red, float green, float blue, float alpha, ColorSpace colorSpace) {
        if (colorSpace.isSrgb()) {
            Color.Companion base = Color.Companion;
            return (long) ((int) (alpha * 255.0F + 0.5F) << 24 | (int) (red * 255.0F + 0.5F) << 16
                    | (int) (green * 255.0F + 0.5F) << 8 | (int) (255.0F * blue + 0.5F)) << 32;
        }
        // red channel as half float
        int redBits = Float.floatToRawIntBits(red);
        // Same float to half-float steps as in color, applied to the unclamped red value.
        int redSign = redBits >>> 31;
        int redExponent = redBits >>> 23 & 0xff;
        int redMantissa = redBits & 0x7fffff;
        int redOutMantissa;
        int redHalf;
        if (redExponent == 255) {
            redOutMantissa = redMantissa != 0 ? 512 : 0;
            redExponent = 31;
            redHalf = redOutMantissa | (redSign << 15 | redExponent << 10);
        } else {
            redExponent -= 112;
            if (redExponent >= 31) {
                redExponent = 49;
                redOutMantissa = 0;
                redHalf = redOutMantissa | (redSign << 15 | redExponent << 10);
            } else if (redExponent <= 0) {
                if (redExponent >= -10) {
                    int shifted = (redMantissa | 0x800000) >> 1 - redExponent;
                    redOutMantissa = ((shifted & 0x1000) != 0 ? shifted + 8192 : shifted) >> 13;
                    redExponent = 0;
                } else {
                    redOutMantissa = 0;
                    redExponent = 0;
                }
                redHalf = redOutMantissa | (redSign << 15 | redExponent << 10);
            } else {
                redOutMantissa = redMantissa >> 13;
                if ((redBits & 0x1000) != 0) {
                    redHalf = (redExponent << 10 | redOutMantissa) + 1 | redSign << 15;
                } else {
                    redHalf = redOutMantissa | (redSign << 15 | redExponent << 10);
                }
            }
        }
        short redShort = (short) redHalf;
        // green channel as half float
        int greenBits = Float.floatToRawIntBits(green);
        int greenSign = greenBits >>> 31;
        int greenExponent = greenBits >>> 23 & 0xff;
        int greenMantissa = greenBits & 0x7fffff;
        int greenOutMantissa;
        int greenHalf;
        if (greenExponent == 255) {
            greenOutMantissa = greenMantissa != 0 ? 512 : 0;
            greenExponent = 31;
            greenHalf = greenOutMantissa | (greenSign << 15 | greenExponent << 10);
        } else {
            greenExponent -= 112;
            if (greenExponent >= 31) {
                greenExponent = 49;
                greenOutMantissa = 0;
                greenHalf = greenOutMantissa | (greenSign << 15 | greenExponent << 10);
            } else if (greenExponent <= 0) {
                if (greenExponent >= -10) {
                    int shifted = (greenMantissa | 0x800000) >> 1 - greenExponent;
                    greenOutMantissa = ((shifted & 0x1000) != 0 ? shifted + 8192 : shifted) >> 13;
                    greenExponent = 0;
                } else {
                    greenOutMantissa = 0;
                    greenExponent = 0;
                }
                greenHalf = greenOutMantissa | (greenSign << 15 | greenExponent << 10);
            } else {
                greenOutMantissa = greenMantissa >> 13;
                if ((greenBits & 0x1000) != 0) {
                    greenHalf = (greenExponent << 10 | greenOutMantissa) + 1 | greenSign << 15;
                } else {
                    greenHalf = greenOutMantissa | (greenSign << 15 | greenExponent << 10);
                }
            }
        }
        short greenShort = (short) greenHalf;
        // blue channel as half float
        int blueBits = Float.floatToRawIntBits(blue);
        int blueSign = blueBits >>> 31;
        int blueExponent = blueBits >>> 23 & 0xff;
        int blueMantissa = 0x7fffff & blueBits;
        // Same conversion as red and green. Here the overflow encoding and a zero mantissa are
        // preset, and only the branches that differ overwrite them.
        int blueOutExponent = 49;
        int blueOutMantissa = 0;
        int blueHalf;
        if (blueExponent == 255) {
            blueOutMantissa = blueMantissa == 0 ? 0 : 512;
            blueOutExponent = 31;
            blueHalf = blueSign << 15 | blueOutExponent << 10 | blueOutMantissa;
        } else {
            blueExponent -= 112;
            if (blueExponent < 31) {
                if (blueExponent <= 0) {
                    if (blueExponent >= -10) {
                        int shifted = (blueMantissa | 0x800000) >> 1 - blueExponent;
                        blueOutExponent = 0;
                        blueOutMantissa = ((shifted & 0x1000) != 0 ? shifted + 8192 : shifted) >> 13;
                    } else {
                        blueOutExponent = 0;
                    }
                    blueHalf = blueSign << 15 | blueOutExponent << 10 | blueOutMantissa;
                } else {
                    blueOutMantissa = blueMantissa >> 13;
                    if ((blueBits & 0x1000) != 0) {
                        blueHalf = (blueExponent << 10 | blueOutMantissa) + 1 | blueSign << 15;
                    } else {
                        blueOutExponent = blueExponent;
                        blueHalf = blueSign << 15 | blueOutExponent << 10 | blueOutMantissa;
                    }
                }
            } else {
                blueHalf = blueSign << 15 | blueOutExponent << 10 | blueOutMantissa;
            }
        }
        // Alpha is clamped to [0, 1] before the 10-bit scaling; this is the only clamp in the
        // non-sRGB branch of this variant.
        long value = ((short) blueHalf & 0xffffL) << 16 | ((redShort & 0xffffL) << 48 | (greenShort & 0xffffL) << 32)
                | ((int) (Math.max(0.0F, Math.min(alpha, 1.0F)) * 1023.0F + 0.5F) & 0x3ffL) << 6 | colorSpace.getId$ui_graphics_release() & 0x3fL;
        Color.Companion base = Color.Companion;
        return value;
    }

    /**
     * Scans the registry in order and stops at the first pair that passes the same checks as
     * isFolderPairReady. With the global autosync preference off, no pair is consulted.
     */
    public static boolean hasReadyFolderPair() {
        if (isAutosyncEnabled()) {
            ArrayList folderPairs = SyncFolderPairRegistry.getFolderPairs();
            int size = folderPairs.size();
            int index = 0;
            while (index < size) {
                Object item = folderPairs.get(index);
                index++;
                FolderPair folderPair = (FolderPair) item;
                if (folderPair.isEnabled() && folderPair.isValid() && isPowerConditionSatisfied(folderPair)
                        && isNetworkConditionSatisfied(false, folderPair)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A Collection argument uses the bulk addAll, and any other iterable is copied element by
     * element through Iterators.addAll. Both return whether the target changed.
     */
    public static boolean addAll(Collection collection, Iterable iterable) {
        if (iterable instanceof Collection) {
            return collection.addAll((Collection) iterable);
        }
        iterable.getClass();
        return Iterators.addAll(collection, ((Iterable) iterable).iterator());
    }

    /**
     * Reads the global autosync switch from the default shared preferences, false when unset. A
     * missing application context is reported and also gives false.
     */
    public static boolean isAutosyncEnabled() {
        Context context = AppContext.context;
        if (context != null) {
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            defaultSharedPreferences.getClass();
            return defaultSharedPreferences.getBoolean("PREF_AUTOSYNC_ENABLED", false);
        }
        AppLog.illegalState("AppContext.get() should never return null");
        return false;
    }

    /**
     * Writes the version as protocol/major.minor, for example HTTP/1.1. The 4 extra chars reserved
     * cover the separators and single-digit numbers, and the buffer grows on append if more is
     * needed.
     */
    public static void formatProtocolVersion(CharArrayBuffer buffer, ProtocolVersion version) {
        Args.notNull(version, "Protocol version");
        buffer.ensureCapacity(version.getProtocol().length() + 4);
        buffer.append(version.getProtocol());
        buffer.append('/');
        buffer.append(Integer.toString(version.getMajor()));
        buffer.append('.');
        buffer.append(Integer.toString(version.getMinor()));
    }

    /**
     * Like hasReadyFolderPair but ignores power and network, so any enabled, valid pair counts.
     */
    public static boolean hasActiveFolderPair() {
        if (isAutosyncEnabled()) {
            ArrayList folderPairs = SyncFolderPairRegistry.getFolderPairs();
            int size = folderPairs.size();
            int index = 0;
            while (index < size) {
                Object item = folderPairs.get(index);
                index++;
                FolderPair folderPair = (FolderPair) item;
                if (folderPair.isEnabled() && folderPair.isValid()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds the message for a position index outside [0, size]. A negative index reports its sign
     * and otherwise the size bound is named. A negative size is itself reported through
     * AppLog.illegalArgument and gives null.
     */
    public static String badPositionIndex(int index, int size, String desc) {
        if (index < 0) {
            return Strings.lenientFormat("%s (%s) must not be negative", desc, index);
        }
        if (size >= 0) {
            return Strings.lenientFormat("%s (%s) must not be greater than size (%s)", desc, index, size);
        }
        AppLog.illegalArgument("negative size: " + size);
        return null;
    }

    // false for the 2G mobile subtypes
    public static boolean isFastSubtype(int subtype) {
        return subtype != 1 && subtype != 2 && subtype != 4 && subtype != 7 && subtype != 11 && subtype != 16;
    }

    /**
     * Logs one analytics event per remote account with its type, reporting SFTP accounts as FTP.
     */
    public static void recordAccountTypes(BaseActivity activity) {
        Context context = AppContext.context;
        if (context != null) {
            PreferenceManager.getDefaultSharedPreferences(context).getClass();
            System.currentTimeMillis();
            List accounts = Collections.unmodifiableList(AccountRegistry.accountList.getAccounts());
            accounts.getClass();
            Iterator iterator = accounts.iterator();
            while (true) {
                boolean hasNext = iterator.hasNext();
                // The fallback type is reset on each pass, so only an SFTP account is replaced by
                // FTP and every other type is logged as read.
                String type = "FTP";
                if (!hasNext) {
                    break;
                }
                String accountType = ((RemoteAccount) iterator.next()).getType();
                if (!Objects.equal(accountType, "SFTP")) {
                    type = accountType;
                }
                Analytics.logAccountType(type);
            }
            List accountsAgain = Collections.unmodifiableList(AccountRegistry.accountList.getAccounts());
            accountsAgain.getClass();
            for (RemoteAccount account : (List<RemoteAccount>) accountsAgain) {
                String type = account.getType();
                if (Objects.equal(type, "SFTP")) {
                    type = "FTP";
                }
                type.getClass();
            }
            return;
        }
        AppLog.illegalState("AppContext.get() should never return null");
    }

    /**
     * True when autosync is on and some enabled, valid pair has instant upload set.
     */
    public static boolean hasWatchingFolderPair() {
        if (isAutosyncEnabled()) {
            ArrayList folderPairs = SyncFolderPairRegistry.getFolderPairs();
            int size = folderPairs.size();
            int index = 0;
            while (index < size) {
                Object item = folderPairs.get(index);
                index++;
                FolderPair folderPair = (FolderPair) item;
                if (folderPair.isEnabled() && folderPair.isValid() && folderPair.isInstantUpload()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Two-int variant; both values are formatted into template only when the check fails.
     */
    public static void checkArgumentInts(String template, int first, int second, boolean expression) {
        if (expression) {
            return;
        }
        AppLog.illegalArgument(Strings.lenientFormat(template, first, second));
    }

    /**
     * Decides whether the active network allows autosync for folderPair. No active network gives
     * nullNetworkIsOkay, ethernet passes, Wi-Fi is limited by the metered preference and
     * checkSsid, and a slow mobile network is limited by the 2G preference. Every remaining
     * network needs the pair's network type 1 and its roaming rule.
     */
    public static boolean isNetworkConditionSatisfied(boolean nullNetworkIsOkay, FolderPair folderPair) {
        Context context = AppContext.context;
        if (context != null) {
            try {
                boolean satisfied = true;
                Object systemService = context.getSystemService("connectivity");
                systemService.getClass();
                ConnectivityManager manager = (ConnectivityManager) systemService;
                NetworkInfo activeNetworkInfo;
                // A NullPointerException from the lookup is logged and treated the same as having
                // no network.
                try {
                    activeNetworkInfo = manager.getActiveNetworkInfo();
                } catch (NullPointerException e) {
                    Logger.error("Unexpected exception", e);
                    activeNetworkInfo = null;
                }
                if (activeNetworkInfo == null) {
                    Logger.debug("isNetworkConditionSatisfied: getActiveNetworkInfo() => null, (nullNetworkIsOkay = {})", nullNetworkIsOkay);
                    return nullNetworkIsOkay;
                }
                // ethernet
                if (activeNetworkInfo.getType() == 9) {
                    return true;
                }
                // wifi
                if (activeNetworkInfo.getType() == 1) {
                    // From API 26, a metered Wi-Fi connection passes only if the metered Wi-Fi
                    // preference, default true, allows it. Unmetered Wi-Fi, or an older platform,
                    // goes straight to the SSID check.
                    if (Build.VERSION.SDK_INT >= 26 && manager.isActiveNetworkMetered()) {
                        folderPair.getClass();
                        Context appContext = AppContext.context;
                        if (appContext == null) {
                            throw new IllegalStateException("AppContext.get() should never return null");
                        }
                        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
                        defaultSharedPreferences.getClass();
                        if (!defaultSharedPreferences.getBoolean("PREF_AUTOSYNC_METERED_WIFI", true)) {
                            return false;
                        }
                    }
                    return checkSsid(folderPair);
                }
                // mobile
                if (activeNetworkInfo.getType() == 0 && !isFastSubtype(activeNetworkInfo.getSubtype())) {
                    // Reached only for a slow mobile subtype, which passes this gate only while
                    // the slow 2G preference, default true, is on. Fast mobile and other types
                    // skip to the per-pair type check.
                    folderPair.getClass();
                    Context appContext = AppContext.context;
                    if (appContext == null) {
                        throw new IllegalStateException("AppContext.get() should never return null");
                    }
                    SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
                    defaultSharedPreferences.getClass();
                    if (!defaultSharedPreferences.getBoolean("PREF_AUTOSYNC_SLOW_2G", true)) {
                        Logger.debug("Active network too slow: type={}({}), subType={}({}), isRoaming={}, state={}",
                                activeNetworkInfo.getTypeName(), activeNetworkInfo.getType(),
                                activeNetworkInfo.getSubtypeName(), activeNetworkInfo.getSubtype(),
                                activeNetworkInfo.isRoaming(), activeNetworkInfo.getState());
                        return false;
                    }
                }
                // From here on only a pair with network type 1 can pass. If roaming is allowed it
                // passes; otherwise it passes only when not roaming. Any other type returns false,
                // so for such pairs only the earlier branches can return true.
                if (folderPair.getAutosyncNetworkType() == 1) {
                    if (!folderPair.isAutosync3gRoamingAllowed()) {
                        if (!activeNetworkInfo.isRoaming()) {
                            return satisfied;
                        }
                        satisfied = false;
                    }
                    return satisfied;
                }
                return false;
            } catch (SecurityException e) {
                Logger.warn("isNetworkConditionSatisfied() cannot access network state, returns true", e);
                return true;
            }
        }
        AppLog.illegalState("AppContext.get() should never return null");
        return false;
    }

    public static void checkArgumentInt(String template, int value, boolean expression) {
        if (expression) {
            return;
        }
        AppLog.illegalArgument(Strings.lenientFormat(template, value));
    }

    /**
     * Passes when charging, when not charging with level 0, or when the pair is not charging-only
     * and the level reaches its minimum battery. With level 40 and not charging, a minimum of 30
     * passes and 50 fails. A charging-only pair fails whenever it is not charging, unless level is
     * 0.
     */
    public static boolean isPowerConditionSatisfied(FolderPair folderPair) {
        return !PowerState.charging && PowerState.level == 0 || PowerState.charging
                || !folderPair.isAutosyncChargingOnly() && PowerState.level >= folderPair.getAutosyncMinBat();
    }

    /**
     * Autosync is on for the pair, and the pair is ready: enabled, valid, with its power and
     * network conditions met (no active network counts as not met).
     */
    public static boolean isAutosyncAllowed(FolderPair pair) {
        return pair.isAutosyncEnabled() && isFolderPairReady(pair);
    }

    /** The sync service's name for hasReadyFolderPair: an automatic pass may run now. */
    public static boolean conditionsMet() {
        return hasReadyFolderPair();
    }

    /** The scheduler's name for hasReadyFolderPair: autosync is allowed for some folder pair. */
    public static boolean hasEligibleSyncTask() {
        return hasReadyFolderPair();
    }

    /** The scheduler's name for hasWatchingFolderPair: some pair uploads new files at once. */
    public static boolean hasSyncTaskWithMetering() {
        return hasWatchingFolderPair();
    }

    /** The scheduler's name for shouldRetryAfterError. */
    public static boolean hasRetryableError() {
        return shouldRetryAfterError();
    }

    /** The status page's name for shouldRetryAfterError: the next pass is a retry. */
    public static boolean isRetryScheduled() {
        return shouldRetryAfterError();
    }

    /** The status page's name for isAutosyncEnabled. */
    public static boolean isAutosyncEnabledGlobally() {
        return isAutosyncEnabled();
    }

    /** The status page's name for checkSsid: the current Wi-Fi passes the allow and deny lists. */
    public static boolean isOnAllowedWifi(FolderPair folderPair) {
        return checkSsid(folderPair);
    }

    /** Autosync is on but no pass is due, so the status page has no reason to give for the missing next sync. */
    public static boolean isPaused() {
        return isAutosyncEnabled() && !isSyncNeeded();
    }

    /**
     * Message-less argument check, reported through AppLog.illegalArgument.
     */
    public static void checkCondition(boolean expression) {
        if (expression) {
            return;
        }
        AppLog.illegalArgument();
    }

    /**
     * Retries only when the status is neither 0 nor 2 and the failure count is positive and no
     * greater than the max retries preference, default 1. A normal sync retries unless the
     * try-again preference is "never"; a manual sync retries only when it is "always". With one
     * failure, the defaults and a normal sync this returns true, while a second failure exceeds
     * the default limit.
     */
    public static boolean shouldRetryAfterError() {
        AppSettings settings = AppSettings.Companion.getInstance();
        SyncState state = SyncStateCompanion.getInstance();
        int status = state.status;
        if (status != 0 && status != 2) {
            int retryCount = state.failureCount;
            if (retryCount > 0) {
                SharedPreferences prefs = settings.prefs;
                if (retryCount <= (int) prefs.getLong("PREF_ERROR_MAX_RETRIES", 1L) && (state.lastMode == SyncMode.NORMAL_SYNC
                        && !"never".equals(prefs.getString("PREF_ERROR_TRY_AGAIN", "always")) || state.lastMode
                        == SyncMode.MANUAL_SYNC && "always".equals(prefs.getString("PREF_ERROR_TRY_AGAIN", "always")))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Unlike the AppLog-based checks, this throws IllegalArgumentException directly, using
     * String.valueOf so a null message reads "null".
     */
    public static void checkArgument(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }

    /**
     * Views value as an Iterable. Iterables are returned unchanged, object arrays become an
     * Arrays.asList view over the same array, and primitive arrays go through
     * PrimitiveArrayIterable. Anything else fails the precondition with its class in the message,
     * and null throws NullPointerException from getClass.
     */
    public static Iterable asIterable(Object value) {
        if (value instanceof Iterable) {
            return (Iterable) value;
        }
        Object[] args = new Object[1];
        Class type = value.getClass();
        args[0] = type;
        Preconditions.checkArgument(type.isArray(), "not an array or Iterable: %s", args);
        if (!type.getComponentType().isPrimitive()) {
            return Arrays.asList((Object[]) value);
        }
        return new PrimitiveArrayIterable(value);
    }

    public static void checkArgumentLong(boolean expression, String template, long value) {
        if (expression) {
            return;
        }
        AppLog.illegalArgument(Strings.lenientFormat(template, value));
    }

    public static void checkArgumentObject(boolean expression, String template, Object value) {
        if (expression) {
            return;
        }
        AppLog.illegalArgument(Strings.lenientFormat(template, value));
    }

    /**
     * From API 27, reports whether any SSID-based rule is configured. With autosync on, a
     * non-empty global allow or deny list is enough. Otherwise the answer is yes if any account
     * has a Wi-Fi allowlist or, with autosync on, any enabled, valid pair has its own allowlist.
     * Before API 27 the answer is false.
     */
    public static boolean needsSsidAccess() {
        if (Build.VERSION.SDK_INT >= 27) {
            AppSettings settings = AppSettings.Companion.getInstance();
            if (!isAutosyncEnabled() || settings.getWifiAllowlist().length == 0 && settings.getWifiDenylist().length == 0) {
                List accounts = Collections.unmodifiableList(AccountRegistry.accountList.getAccounts());
                accounts.getClass();
                for (RemoteAccount account : (List<RemoteAccount>) accounts) {
                    if (account.getWifiAllowlist().length == 0) {
                        continue;
                    }
                    return true;
                }
                if (isAutosyncEnabled()) {
                            ArrayList folderPairs = SyncFolderPairRegistry.getFolderPairs();
                    int size = folderPairs.size();
                    int index = 0;
                    FolderPair folderPair;
                    do {
                        if (index >= size) {
                            return false;
                        }
                        Object item = folderPairs.get(index);
                        index++;
                        folderPair = (FolderPair) item;
                    } while (!folderPair.isEnabled() || !folderPair.isValid() || folderPair.getAutosyncWifiAllowlist().length == 0);
                    return true;
                }
                return false;
            }
            return true;
        }
        return false;
    }

    public static void checkArgumentObjects(boolean expression, String template, Object first, Object second) {
        if (expression) {
            return;
        }
        AppLog.illegalArgument(Strings.lenientFormat(template, first, second));
    }

    /**
     * java.lang.Object is created directly. Other classes go through Class.newInstance, and access
     * or instantiation failures become the IllegalArgumentException built by newInstanceError.
     */
    public static Object newInstance(Class type) {
        if (type.getName().equals("java.lang.Object")) {
            return new Object();
        }
        try {
            return type.newInstance();
        } catch (IllegalAccessException e) {
            throw newInstanceError(e, type);
        } catch (InstantiationException e) {
            throw newInstanceError(e, type);
        }
    }

    /**
     * The element index must lie in [0, size). Index 3 with size 3 throws
     * IndexOutOfBoundsException "index (3) must be less than size (3)"; a negative size is
     * reported through AppLog.illegalArgument instead.
     */
    public static void checkElementIndex(int index, int size) {
        if (index >= 0 && index < size) {
            return;
        }
        String message;
        if (index >= 0) {
            if (size < 0) {
                AppLog.illegalArgument("negative size: " + size);
                return;
            }
            message = Strings.lenientFormat("%s (%s) must be less than size (%s)", "index", index, size);
        } else {
            message = Strings.lenientFormat("%s (%s) must not be negative", "index", index);
        }
        throw new IndexOutOfBoundsException(message);
    }

    /**
     * Resolves a MATCH_PARENT widget directly against the container by pinning its anchors in the
     * solver, one axis at a time. An axis where the container wraps content, or where the widget
     * is not MATCH_PARENT, is left to the regular solve.
     */
    public static void applyMatchParentConstraints(ConstraintWidgetContainer container, LinearSystem solver, ConstraintWidget widget) {
        // Both resolutions are reset first, so an axis not handled below stays at -1.
        widget.mHorizontalResolution = -1;
        ConstraintAnchor baseline = widget.mBaseline;
        ConstraintWidget.DimensionBehaviour[] behaviours = widget.mListDimensionBehaviors;
        ConstraintAnchor bottom = widget.mBottom;
        ConstraintAnchor top = widget.mTop;
        ConstraintAnchor right = widget.mRight;
        ConstraintAnchor left = widget.mLeft;
        widget.mVerticalResolution = -1;
        ConstraintWidget.DimensionBehaviour[] containerBehaviours = container.mListDimensionBehaviors;
        ConstraintWidget.DimensionBehaviour horizontal = containerBehaviours[0];
        ConstraintWidget.DimensionBehaviour wrapContent = ConstraintWidget.DimensionBehaviour.WRAP_CONTENT;
        if (horizontal != wrapContent && behaviours[0] == ConstraintWidget.DimensionBehaviour.MATCH_PARENT) {
            // Horizontally, x is the left margin and the right edge is the container width minus
            // the right margin. A container of 400 with margins 16 and 16 gives x 16, right 384
            // and width 368, raised to the minimum width if that is larger.
            int start = left.mMargin;
            int end = container.getWidth() - right.mMargin;
            solver.createObjectVariable(left);
            solver.createObjectVariable(right);
            solver.addEquality(left.getSolverVariable(), start);
            solver.addEquality(right.getSolverVariable(), end);
            widget.mHorizontalResolution = 2;
            widget.setX(start);
            int width = end - start;
            widget.setWidth(width);
            int minWidth = widget.getMinWidth();
            if (width < minWidth) {
                widget.setWidth(minWidth);
            }
        }
        if (containerBehaviours[1] != wrapContent && behaviours[1] == ConstraintWidget.DimensionBehaviour.MATCH_PARENT) {
            int start = top.mMargin;
            int end = container.getHeight() - bottom.mMargin;
            solver.createObjectVariable(top);
            solver.createObjectVariable(bottom);
            solver.addEquality(top.getSolverVariable(), start);
            solver.addEquality(bottom.getSolverVariable(), end);
            // The baseline is pinned as well when the widget has a baseline or is GONE (visibility
            // 8), at the top margin plus the baseline distance.
            if (widget.getBaselineDistance() > 0 || widget.getVisibility() == 8) {
                solver.addEquality(solver.createObjectVariable(baseline), widget.getBaselineDistance() + start);
            }
            widget.mVerticalResolution = 2;
            widget.setY(start);
            int height = end - start;
            widget.setHeight(height);
            int minHeight = widget.getMinHeight();
            if (height < minHeight) {
                widget.setHeight(minHeight);
            }
        }
    }

    /**
     * An empty locales string deletes the record file instead of writing one. Otherwise the file
     * is overwritten with a single locales element that carries the string as its
     * application_locales attribute.
     */
    public static void persistAppLocales(Context context, String locales) {
        synchronized (LOCALES_LOCK) {
            if (!locales.equals("")) {
                FileOutputStream stream;
                // Mode 0 is Context.MODE_PRIVATE, which replaces any existing file.
                try {
                    stream = context.openFileOutput("androidx.appcompat.app.AppCompatDelegate.application_locales_record_file",
                            0);
                } catch (FileNotFoundException e) {
                    Log.w("AppLocalesStorageHelper",
                            "Storing App Locales : FileNotFoundException: Cannot open file androidx.appcompat.app.AppCompatDelegate.application_locales_record_file for writing ");
                    return;
                }
                XmlSerializer serializer = Xml.newSerializer();
                try {
                    serializer.setOutput(stream, null);
                    serializer.startDocument("UTF-8", Boolean.TRUE);
                    serializer.startTag(null, "locales");
                    serializer.attribute(null, "application_locales", locales);
                    serializer.endTag(null, "locales");
                    serializer.endDocument();
                } catch (Exception e) {
                    Log.w("AppLocalesStorageHelper",
                            "Storing App Locales : Failed to persist app-locales in storage ", e);
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {}
                    }
                }
                return;
            }
            context.deleteFile("androidx.appcompat.app.AppCompatDelegate.application_locales_record_file");
        }
    }

    public static void checkNotNull(Object reference, String message) {
        if (reference != null) {
            return;
        }
        throw new NullPointerException(message);
    }

    /**
     * Returns the stored locales string, or an empty string when the file is missing. The parser
     * stops at the end of the document or at the end tag closing the starting depth. It skips end
     * tags, text and other elements until it meets a locales start tag.
     */
    public static String readAppLocales(Context context) {
        String locales;
        synchronized (LOCALES_LOCK) {
            locales = "";
            FileInputStream stream;
            try {
                stream = context.openFileInput("androidx.appcompat.app.AppCompatDelegate.application_locales_record_file");
            } catch (FileNotFoundException e) {
                return "";
            }
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(stream, "UTF-8");
                int depth = parser.getDepth();
                while (true) {
                    int next = parser.next();
                    if (next != 1 && (next != 3 || parser.getDepth() > depth)) {
                        if (next == 3 || next == 4 || !parser.getName().equals("locales")) {
                            continue;
                        }
                        locales = parser.getAttributeValue(null, "application_locales");
                    }
                    break;
                }
            } catch (XmlPullParserException | IOException e) {
                Log.w("AppLocalesStorageHelper",
                        "Reading app Locales : Unable to parse through file :androidx.appcompat.app.AppCompatDelegate.application_locales_record_file");
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {}
                }
            }
            // An empty result removes the file, so the next read takes the missing-file path.
            if (locales.isEmpty()) {
                context.deleteFile("androidx.appcompat.app.AppCompatDelegate.application_locales_record_file");
            }
        }
        return locales;
    }

    /**
     * Position indexes may equal size, unlike element indexes, so index 3 passes with size 3.
     */
    public static void checkPositionIndex(int index, int size) {
        if (index >= 0 && index <= size) {
            return;
        }
        throw new IndexOutOfBoundsException(badPositionIndex(index, size, "index"));
    }

    /**
     * Checks that 0 <= start <= end <= size and names the first bound that fails. Start 2, end 1
     * and size 5 give "end index (1) must not be less than start index (2)".
     */
    public static void checkPositionIndexes(int start, int end, int size) {
        if (start < 0 || end < start || end > size) {
            throw new IndexOutOfBoundsException(start >= 0 && start <= size
                    ? end >= 0 && end <= size
                    ? Strings.lenientFormat("end index (%s) must not be less than start index (%s)", Integer.valueOf(end),
                    Integer.valueOf(start)) : badPositionIndex(end, size, "end index") : badPositionIndex(start, size, "start index"));
        }
    }

    /**
     * Resolves a theme attribute, following references to the final value. An attribute the theme
     * does not define gives null.
     */
    public static TypedValue resolveAttribute(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true)) {
            return value;
        }
        return null;
    }

    /**
     * Wi-Fi SSID gate. It uses the pair's own allowlist, falling back to the global one when the
     * pair or its list is null, together with the global denylist. When both lists are empty, the
     * SSID is never read and the check passes.
     */
    public static boolean checkSsid(FolderPair folderPair) {
        AppSettings settings = AppSettings.Companion.getInstance();
        String[] allowlist;
        if (folderPair == null || (allowlist = folderPair.getAutosyncWifiAllowlist()) == null) {
            allowlist = settings.getWifiAllowlist();
        }
        String[] denylist = settings.getWifiDenylist();
        boolean permissionGranted = true;
        if (allowlist.length != 0 || denylist.length != 0) {
            Context context = AppContext.context;
            if (context == null) {
                AppLog.illegalState("AppContext.get() should never return null");
                return false;
            }
            String ssid = CollectionUtils.getCurrentSsid();
            // An unreadable SSID fails the check. Unless the app version was just upgraded, it
            // logs whether location permission and the location service are available, and posts a
            // user notification when either is missing.
            if (TextUtils.equals(ssid, "<unknown ssid>")) {
                if (!AppHelper.isVersionUpgraded()) {
                    if (!LocationPermissions.hasLocationPermission() || !LocationPermissions.hasBackgroundLocationPermission()) {
                        permissionGranted = false;
                    }
                    Object[] args = new Object[2];
                    boolean locationEnabled = LocationPermissions.isLocationServiceEnabled();
                    args[0] = permissionGranted;
                    args[1] = locationEnabled;
                    Logger.warn("SyncConditions.checkSSID: cannot read SSID, permissionGranted={}, locationServiceEnabled={}",
                            args);
                    if (!permissionGranted || !locationEnabled) {
                        UserNotifier.post(MainActivity.class, context.getString(R.string.notification_cannot_read_ssid),
                                context.getString(R.string.message_reading_ssid_needs_location_service), 214);
                    }
                }
                return false;
            }
            String current;
            if (ssid != null) {
                // The SSID is trimmed before matching. A null SSID stays null and matches no
                // non-null entry.
                current = kotlin.text.StringsKt.trim((CharSequence) ssid).toString();
            } else {
                current = null;
            }
            // A non-empty allowlist decides alone, and the denylist is not consulted. An entry
            // matches the SSID as it is or wrapped in double quotes, so the entry Home matches
            // both Home and "Home".
            if (allowlist.length != 0) {
                int allowCount = allowlist.length;
                for (int i = 0; i < allowCount; i++) {
                    String entry = allowlist[i];
                    if (Objects.equal(entry, current) || ("\"" + entry + "\"").equals(current)) {
                        return true;
                    }
                }
                Logger.info("SyncConditions.checkSSID: ssid = '{}', allowlist = {}", current, allowlist);
                return false;
            }
            Logger.info("SyncConditions.checkSSID: ssid = '{}', denylist = {}", current, denylist);
            // With only a denylist, a match in either form fails the check and any other SSID
            // passes.
            for (String entry : denylist) {
                if (Objects.equal(entry, current) || ("\"" + entry + "\"").equals(current)) {
                    Logger.info("SyncConditions.checkSSID: SSID matched denylist entry = {}", entry);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Any type other than TYPE_INT_BOOLEAN, or an unresolved attribute, gives the default.
     */
    public static boolean resolveBoolean(Context context, int attr, boolean defaultValue) {
        TypedValue value = resolveAttribute(context, attr);
        if (value != null && value.type == TypedValue.TYPE_INT_BOOLEAN) {
            return value.data != 0;
        }
        return defaultValue;
    }

    public static void checkStateInt(String template, int value, boolean expression) {
        if (expression) {
            return;
        }
        AppLog.illegalState(Strings.lenientFormat(template, value));
    }

    /**
     * Resolves a class type variable by searching context from the last entry back for a type that
     * parameterizes the variable's declaring class, then taking the argument at the variable's
     * position. An argument that is itself a variable is resolved again against the same context,
     * and kept as it is if that fails. Variables declared by methods or constructors, or with no
     * matching context entry, give null.
     */
    public static Type resolveTypeVariable(List context, TypeVariable variable) {
        GenericDeclaration genericDeclaration = variable.getGenericDeclaration();
        if (genericDeclaration instanceof Class) {
            Class declaringClass = (Class) genericDeclaration;
            int index = context.size();
            ParameterizedType parameterized;
            for (parameterized = null; parameterized == null && --index >= 0;
                    parameterized = findParameterizedSupertype((Type) context.get(index), declaringClass)) {}
            if (parameterized != null) {
                TypeVariable[] typeParameters = declaringClass.getTypeParameters();
                int position;
                for (position = 0; position < typeParameters.length && !typeParameters[position].equals(variable); position++) {}
                Type argument = parameterized.getActualTypeArguments()[position];
                if (argument instanceof TypeVariable) {
                    Type resolved = resolveTypeVariable(context, (TypeVariable) argument);
                    if (resolved != null) {
                        return resolved;
                    }
                }
                return argument;
            }
        }
        return null;
    }

    /**
     * Bare state check that throws IllegalStateException without a message, unlike the message
     * variant, which reports through AppLog.
     */
    public static void checkState(boolean expression) {
        if (expression) {
            return;
        }
        throw new IllegalStateException();
    }

    /**
     * Turns the cancellable continuation's final state into a Result: an exceptional state becomes
     * a failure, and anything else becomes its successful value.
     */
    public static final void resumeWithState(CancellableContinuationImpl cancellable, Continuation continuation, boolean undispatched) {
        Object state = cancellable.getState$kotlinx_coroutines_core();
        Throwable error = cancellable.getExceptionalResult$kotlinx_coroutines_core(state);
        Object result = error != null ? ResultKt.createFailure(error) : cancellable.getSuccessfulResult$kotlinx_coroutines_core(state);
        // With undispatched set, the continuation must be a DispatchedContinuation. Its delegate is
        // resumed on this thread inside the delegate's thread context.
        if (undispatched) {
            continuation.getClass();
            DispatchedContinuation dispatched = (DispatchedContinuation) continuation;
            Continuation delegate = dispatched.continuation;
            Object countOrElement = dispatched.countOrElement;
            CoroutineContext context = delegate.getContext();
            Object oldValue = ThreadContextKt.updateThreadContext(context, countOrElement);
            UndispatchedCoroutine undispatchedCompletion;
            if (oldValue != ThreadContextKt.NO_THREAD_ELEMENTS) {
                undispatchedCompletion = CoroutineContextKt.updateUndispatchedCompletion(delegate, context, oldValue);
            } else {
                undispatchedCompletion = null;
            }
            // The thread context is restored before rethrowing when the resume throws. On success
            // it is restored unless the undispatched completion took over the context, signalled
            // by clearThreadContext returning false.
            try {
                delegate.resumeWith(result);
            } catch (Throwable e) {
                if (undispatchedCompletion == null || undispatchedCompletion.clearThreadContext()) {
                    ThreadContextKt.restoreThreadContext(context, oldValue);
                }
                throw e;
            }
            if (undispatchedCompletion != null && !undispatchedCompletion.clearThreadContext()) {
                return;
            }
            ThreadContextKt.restoreThreadContext(context, oldValue);
            return;
        }
        continuation.resumeWith(result);
    }

    /**
     * Only valid on a DriveConnection. An entry that is absent yields null; a listed entry always
     * exists.
     */
    public RemoteEntry getExistingEntryMetadata(String path) throws RemoteException {
        path.getClass();
        RemoteEntry metadata = ((DriveConnection) (Object) this).findEntry(path, false);
        if (metadata != null) {
            return metadata;
        }
        return null;
    }

    /**
     * With the remote entry cache on, misses of the navigation cache are filled from the cache
     * database, except account and shared space paths, which are always fetched. With it off every
     * miss is fetched. Entries that are not found give null.
     */
    public RemoteEntry getEntryMetadataFromCache(String path) throws RemoteException {
        DriveConnection connection = (DriveConnection) (Object) this;
        Logger.debug("------ getEntryMetadataFromCache: {}", path);
        RemoteEntry metadata = connection.getEntryCache().get(path);
        if (metadata == null) {
            if (SyncStateCompanion.getInstance().remoteEntryCacheEnabled) {
                SpaceResolver resolver = Space.RESOLVER;
                if (!resolver.isAccountSpace(path) && !resolver.isSharedSpace(path)) {
                    RemoteEntryStore lookup = connection.remoteEntryCache;
                    lookup.getClass();
                    metadata = lookup.findEntry(path);
                } else {
                    metadata = connection.findEntry(path, false);
                }
            } else {
                metadata = connection.findEntry(path, false);
            }
        }
        if (metadata != null) {
            return metadata;
        }
        return null;
    }

    public abstract String getRemotePath(FileEntry file);

    public abstract void removeRemoteFile(String path) throws RemoteException;

    public abstract RemoteEntry mergeEntryMetadata(RemoteEntry existing, FileEntry file, RemoteEntry parent, SyncContext syncContext);

    public abstract DirListing getRemoteRoot();

    public abstract ArrayList getAllEntries();

    public abstract ArrayList listChildren(String path, boolean recursive);

    public abstract void ensureRemoteDirectory(String path) throws RemoteException;

    public abstract long getQuotaUsed();

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes this cast unchecked, so the throwable leaves as it is. The
        // RuntimeException return type lets callers write throw sneakyThrow(e) to end control
        // flow.
        throw (T) thrown;
    }
}
