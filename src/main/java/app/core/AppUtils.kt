/*
 * Gathers unrelated helpers in one companion: a one-statement SQLite write that subclasses fill
 * in, color math built on the D65 white point and the sRGB curve, single-element coroutine-context
 * operations, Compose three-pane layout, ConstraintLayout group discovery, JSON alternative-name
 * lookup, and device checks around network, doze, process restart and battery optimization. Apart
 * from nameCaches and its cache key, which only lookupCachedIndex reads and fills, the helpers
 * keep no state between calls. calculatePaneValues drives getPaneValue and expandPane through
 * three shared Ref cells. findDependents hands its growing group list to each anchor's
 * findDependents.
 */
@file:OptIn(ExperimentalMaterial3AdaptiveApi::class)

package app.core

import android.app.Activity
import android.app.ActivityManager
import android.app.usage.UsageStatsManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.text.Html
import android.text.Spanned
import android.util.DisplayMetrics
import android.view.InputEvent
import androidx.appcompat.app.AlertDialog
import androidx.compose.material3.adaptive.ExperimentalMaterial3AdaptiveApi
import androidx.compose.material3.adaptive.layout.PaneAdaptedValue
import androidx.compose.material3.adaptive.layout.ThreePaneScaffoldDestinationItem
import androidx.compose.material3.adaptive.layout.ThreePaneScaffoldRole
import androidx.compose.material3.adaptive.layout.ThreePaneScaffoldValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerType
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.Paragraph
import androidx.compose.ui.text.ParagraphIntrinsics
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.constraintlayout.core.widgets.ConstraintWidget
import androidx.constraintlayout.core.widgets.Guideline
import androidx.constraintlayout.core.widgets.HelperWidget
import androidx.constraintlayout.core.widgets.analyzer.WidgetGroup
import androidx.cardview.widget.CardView
import androidx.core.graphics.ColorUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistry
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.google.common.collect.Ordering
import com.google.common.collect.SortedMultiset
import com.google.firebase.events.Event
import com.google.firebase.events.EventHandler
import com.jakewharton.processphoenix.PhoenixActivity
import com.squareup.phrase.Phrase
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNames
import okhttp3.MediaType
import okhttp3.Response
import okhttp3.ResponseBody
import okio.BufferedSource
import com.cylenex.autosync.app.SyncApp
import com.cylenex.drivesync.R
import java.util.Arrays
import java.util.SortedSet
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.jvm.internal.Ref

/**
 * Base for a single-statement SQLite write: a subclass supplies the statement text through
 * getTableName and binds a value in write, and writeWith prepares, binds, steps once and closes.
 */
abstract class AppUtils {
    /**
     * The result is passed to SQLiteConnection.prepare as the statement text, so it has to be a
     * complete SQL statement rather than a bare table name.
     */
    abstract fun getTableName(): String

    /**
     * Binds the given value onto the prepared statement; writeWith calls it once, only with a
     * non-null value, and always before step.
     */
    abstract fun write(writer: SQLiteStatement, value: Any)

    /**
     * A null value returns at once without preparing anything; otherwise the statement is
     * prepared, bound, stepped a single time and closed on every path.
     */
    fun writeWith(gb: SQLiteConnection, o: Any?) {
        o ?: return
        val writer = gb.prepare(getTableName())
        try {
            write(writer, o)
            writer.step()
        } catch (t: Throwable) {
            try {
                throw t
            } finally {
                writer.close()
            }
        }
        writer.close()
    }

    companion object {
        /**
         * Each row is dotted with an XYZ triple to give one CAM16 RGB channel.
         */
        @JvmField
        val XYZ_TO_CAM16RGB: Array<FloatArray> = arrayOf(
            floatArrayOf(0.401288f, 0.650173f, -0.051461f),
            floatArrayOf(-0.250268f, 1.204414f, 0.045854f),
            floatArrayOf(-0.002079f, 0.048952f, 0.953127f),
        )

        /**
         * Maps CAM16 RGB back to XYZ, again one row per output component.
         */
        @JvmField
        val CAM16RGB_TO_XYZ: Array<FloatArray> = arrayOf(
            floatArrayOf(1.8620678f, -1.0112547f, 0.14918678f),
            floatArrayOf(0.38752654f, 0.62144744f, -0.00897398f),
            floatArrayOf(-0.0158415f, -0.03412294f, 1.0499644f),
        )

        /**
         * D65 white on a 0..100 scale; argbFromLstar multiplies its normalized X, Y and Z by these
         * three values.
         */
        @JvmField
        val WHITE_POINT_D65: FloatArray = floatArrayOf(95.047f, 100.0f, 108.883f)

        /**
         * Rows dotted with linear sRGB give X, Y and Z; the middle row holds the standard
         * luminance weights, so it yields Y from channels such as those returned by linearized.
         */
        @JvmField
        val SRGB_TO_XYZ: Array<FloatArray> = arrayOf(
            floatArrayOf(0.41233894f, 0.35762063f, 0.18051042f),
            floatArrayOf(0.2126f, 0.7152f, 0.0722f),
            floatArrayOf(0.01932141f, 0.11916382f, 0.9503448f),
        )

        /**
         * A plain object used only as the inner map key under which lookupCachedIndex stores each
         * descriptor's alternative-name map; it has no equals override, so identity decides.
         */
        @JvmField
        val cache: Any = Any()

        @JvmField
        val EMPTY_STACK_TRACE: Array<StackTraceElement> = arrayOf()

        /**
         * StateMarker has no equals override, so these markers are told apart by identity; the
         * symbol only shows up in toString.
         */
        @JvmField
        val REGISTERED_STATE: StateMarker = StateMarker("STATE_REG")

        @JvmField
        val COMPLETED_STATE: StateMarker = StateMarker("STATE_COMPLETED")

        @JvmField
        val CANCELLED_STATE: StateMarker = StateMarker("STATE_CANCELLED")

        @JvmField
        val NO_RESULT_STATE: StateMarker = StateMarker("NO_RESULT")

        @JvmField
        val PARAM_CLAUSE_STATE: StateMarker = StateMarker("PARAM_CLAUSE_0")

        /**
         * Joins the items with commas on one line and indents that line and the closing brace by
         * four spaces each, so listOf(1, 2) gives "    1,2     }".
         */
        @JvmStatic
        fun toSetLiteral(collection: Collection<*>): String =
            collection.joinToString(",").prependIndent() + " }".prependIndent()

        /**
         * Same shape as toSetLiteral but closes with "},": listOf(1, 2) gives "    1,2    },".
         */
        @JvmStatic
        fun toListLiteral(collection: Collection<*>): String =
            collection.joinToString(",").prependIndent() + "},".prependIndent()

        /**
         * Undoes the sRGB transfer curve for one 0..255 channel and scales to 0..100: the linear
         * segment applies up to 0.04045, the 2.4 power above it. For 255 the power term is 1,
         * giving 100; for 10 the ratio 0.0392 is under the threshold, giving 0.0392 / 12.92 × 100
         * ≈ 0.30.
         */
        @JvmStatic
        fun linearized(rgbComponent: Int): Float {
            val normalized = rgbComponent / 255.0f
            return (if (normalized <= 0.04045f) {
                normalized / 12.92f
            } else {
                Math.pow(((normalized + 0.055f) / 1.055f).toDouble(), 2.4000000953674316).toFloat()
            }) * 100.0f
        }

        /**
         * Works like CoroutineContext.minusKey for a lone element: removing its own key leaves the
         * empty context, and any other key leaves the element unchanged.
         */
        @JvmStatic
        fun minusElementKey(element: CoroutineContext.Element, key: CoroutineContext.Key<*>): CoroutineContext =
            if (element.key == key) EmptyCoroutineContext else element

        @JvmStatic
        fun checkCachedState(dp: Json, ch: SerialDescriptor) {
            if (ch.kind == StructureKind.CLASS) {
                dp.configuration
            }
        }

        /**
         * Runs lambda through onPlaced, so it is called with the LayoutCoordinates each time the
         * modified layout is placed.
         */
        @JvmStatic
        fun withInspectableElement(modifier: Modifier, lambda: (Any?) -> Unit): Modifier {
            return modifier.onPlaced(lambda)
        }

        /**
         * When context is the empty context, the element is returned as is without merging.
         * Otherwise element.plus(context) is used, so for a key present in both, the entry from
         * context replaces the element, since plus lets its right operand win.
         */
        @JvmStatic
        fun plusContext(context: CoroutineContext, element: CoroutineContext.Element): CoroutineContext {
            if (context === EmptyCoroutineContext) {
                return element
            }
            return element.plus(context)
        }

        @JvmStatic
        fun setMaxElevation(host: CardView, elevation: Float) {
            // CardView updates its background only when the elevation changed, and recomputes the
            // shadow padding from the compat padding and corner overlap flags.
            host.maxCardElevation = elevation
        }

        /**
         * Anonymous classes have an empty simpleName, so their full binary name is used instead.
         * The identity hash is zero-padded to at least seven hex digits: a hash of 0x1a2b on class
         * Foo gives "Foo@0001a2b".
         */
        @JvmStatic
        fun toDebugString(o: Any): String =
            (if (o.javaClass.isAnonymousClass) o.javaClass.name else o.javaClass.simpleName) + "@" +
                String.format("%07x", *arrayOf<Any?>(System.identityHashCode(o)))

        /**
         * Returns a copy whose body keeps the original content type and length but cannot be read.
         * The !! throws NullPointerException for a response that has no body.
         */
        @JvmStatic
        fun stripBody(response: Response): Response {
            val builder = response.newBuilder()
            val body = response.body!!
            builder.body(unreadableBody(body.contentType(), body.contentLength()))
            return builder.build()
        }

        /**
         * On devices with the leanback feature, the TV launch intent is tried first; a null
         * result, or any other device, falls back to the regular launch intent. If neither exists,
         * error throws IllegalStateException and nothing is started.
         */
        @JvmStatic
        fun triggerRebirth(context: Context) {
            val packageName = context.packageName
            val packageManager: PackageManager = context.packageManager
            var launchIntent: Intent? = if (packageManager.hasSystemFeature("android.software.leanback")) {
                packageManager.getLeanbackLaunchIntentForPackage(packageName)
            } else {
                null
            }
            if (launchIntent == null) {
                launchIntent = packageManager.getLaunchIntentForPackage(packageName)
            }
            if (launchIntent != null) {
                val intents = arrayOf(launchIntent)
                // The launch intent sits in a one-element array so it can be passed as the list
                // extra below; its flags are added to that same intent object.
                intents[0].addFlags(268468224)
                val restartIntent = Intent(context, PhoenixActivity::class.java)
                restartIntent.addFlags(268435456)
                // The restart intent carries the intents to relaunch and the pid of the process
                // that made this call.
                restartIntent.putParcelableArrayListExtra("phoenix_restart_intents", ArrayList(Arrays.asList(*intents)))
                restartIntent.putExtra("phoenix_main_process_pid", android.os.Process.myPid())
                context.startActivity(restartIntent)
                return
            }
            error(
                "Unable to determine default activity for " + packageName +
                    ". Does an activity specify the DEFAULT category in its intent filter?"
            )
        }

        @JvmStatic
        fun deliver(receiver: EventHandler<Any>, payload: Event<Any>) {
            receiver.handle(payload)
        }

        /**
         * Builds an HTML message from a shared start, a branch-specific middle and a shared end.
         * OnePlus, Realme, Xiaomi and Redmi, matched on the manufacturer without regard to case,
         * always get their vendor message and the dialog. Any other device returns without a
         * dialog when the app is already exempt or when the system request screen opens; the
         * dialog appears there only when that screen cannot be launched.
         */
        @JvmStatic
        fun showBatteryOptimizationDialog(activity: Activity) {
            val start = activity.getString(R.string.message_battery_optimization_start)
            val manufacturer = Build.MANUFACTURER
            var buttonLabel = R.string.label_open_app_info
            val body: String
            if ("OnePlus".equals(manufacturer, ignoreCase = true)) {
                body = start + "<p>" + activity.getString(R.string.message_battery_optimization_oneplus)
            } else if ("Realme".equals(manufacturer, ignoreCase = true)) {
                body = start + "<p>" + activity.getString(R.string.message_battery_optimization_realme)
            } else if (!"Xiaomi".equals(manufacturer, ignoreCase = true) &&
                !"Redmi".equals(manufacturer, ignoreCase = true)
            ) {
                // The exemption check uses the AppContext context rather than the activity, and
                // throws IllegalStateException if none is set.
                val context = AppContext.context ?: error("AppContext.get() should never return null")
                val powerManager = context.getSystemService("power") as PowerManager
                if (powerManager.isIgnoringBatteryOptimizations(context.packageName)) {
                    return
                }
                try {
                    val packageName = activity.packageName
                    val intent = Intent()
                    intent.action = "android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS"
                    intent.data = Uri.parse("package:" + packageName)
                    activity.startActivity(intent)
                    return
                } catch (e: ActivityNotFoundException) {
                    AppLog.error("Cannot launch Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", e)
                    if (Build.VERSION.SDK_INT < 31) {
                        body = start + "<p>" + activity.getString(R.string.message_battery_optimization_system_settings)
                        buttonLabel = R.string.label_open_battery_optimization_settings
                    } else {
                        body = start + "<p>" + activity.getString(R.string.message_battery_optimization_app_info)
                    }
                }
            } else {
                body = start + "<p>" + activity.getString(R.string.message_battery_optimization_xiaomi)
            }
            val html = body + "<p>" + activity.getString(R.string.message_battery_optimization_end)
            // Phrase fills the app_name key with the long app name before the text is parsed as
            // HTML.
            val template = Phrase.from(html)
            template.put("app_name", activity.getString(R.string.app_long_name))
            val text = template.format().toString()
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(R.string.label_battery_optimization)
            // Legacy mode turns the <p> tags between start, middle and end into paragraph breaks.
            val message: Spanned = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
            builder.setMessage(message)
            val moreInfoListener = DialogActionListener(activity, 2)
            builder.setNeutralButton(R.string.label_more_info, moreInfoListener)
            // The positive listener's code follows the label: 3 with the app-info label, 4 with
            // the battery-settings label; the neutral button always uses 2.
            builder.setPositiveButton(buttonLabel, DialogActionListener(activity,
                if (buttonLabel == R.string.label_open_app_info) 3 else 4))
            builder.show()
        }

        /**
         * On each axis a dimension counts as measurable when it is FIXED, WRAP_CONTENT, or
         * MATCH_PARENT under a parent that is not WRAP_CONTENT; any other behaviour, or
         * MATCH_PARENT inside a wrapping parent, does not. The result is true when either axis
         * qualifies, so a FIXED width with a MATCH_CONSTRAINT height returns true.
         */
        @JvmStatic
        fun canMeasureDirectly(
            parentHorizontal: ConstraintWidget.DimensionBehaviour,
            parentVertical: ConstraintWidget.DimensionBehaviour,
            horizontal: ConstraintWidget.DimensionBehaviour,
            vertical: ConstraintWidget.DimensionBehaviour,
        ): Boolean {
            val fixed = ConstraintWidget.DimensionBehaviour.FIXED
            val horizontalMeasurable: Boolean
            if (horizontal != fixed) {
                val wrap = ConstraintWidget.DimensionBehaviour.WRAP_CONTENT
                horizontalMeasurable = !(horizontal != wrap &&
                    (horizontal != ConstraintWidget.DimensionBehaviour.MATCH_PARENT || parentHorizontal == wrap))
            } else {
                horizontalMeasurable = true
            }
            val verticalMeasurable: Boolean
            if (vertical != fixed) {
                val wrap = ConstraintWidget.DimensionBehaviour.WRAP_CONTENT
                verticalMeasurable = !(vertical != wrap &&
                    (vertical != ConstraintWidget.DimensionBehaviour.MATCH_PARENT || parentVertical == wrap))
            } else {
                verticalMeasurable = true
            }
            return horizontalMeasurable || verticalMeasurable
        }

        // Stores the value clamped to [0, 1], or NaN when clamping moved it by more than a rounding error;
        // returns 1 when a number was stored.
        @JvmStatic
        fun clampToUnitRange(value: Float, out: FloatArray, index: Int): Int {
            var clamped = 0.0f
            // Written as !(value < 0) so a NaN input passes into clamped; the distance test is
            // then false for NaN, so NaN is stored and 0 returned. For example, 1.0000005 stores
            // 1.0 and returns 1, while 1.1 or -0.5 store NaN and return 0.
            if (!(value < 0.0f)) {
                clamped = value
            }
            if (clamped > 1.0f) {
                clamped = 1.0f
            }
            if (Math.abs(clamped - value) > 1.05e-06f) {
                clamped = Float.NaN
            }
            out[index] = clamped
            return if (!clamped.isNaN()) 1 else 0
        }

        /**
         * Inverts the L* curve at L* = 50: ((50 + 16) / 116)³ × 100 = 0.5690³ × 100 ≈ 18.42, the
         * same Y on a 0..100 scale that argbFromLstar reaches for L* 50.
         */
        @JvmStatic
        fun yForMidLstar(): Float = Math.pow((50.0f + 16.0) / 116.0, 3.0).toFloat() * 100.0f

        @JvmStatic
        fun newJob(): CompletableJob {
            // Job() starts active with no parent.
            val job = Job(null)
            return job
        }

        @JvmStatic
        fun createDensity(context: Context): Density {
            // The density and font scale of the context's resources, with the non-linear font
            // scaling of Android 14 where the font scale calls for it.
            return Density(context)
        }

        /**
         * From API 26 on, the bitmap is created with alpha in sRGB; below that, the overload
         * without a color space is used and alpha is switched on afterwards, so on both paths the
         * bitmap reports alpha.
         */
        @JvmStatic
        fun createBitmap(width: Int, height: Int, config: Bitmap.Config): ImageBitmap {
            val colorSpace = android.graphics.ColorSpace.get(android.graphics.ColorSpace.Named.SRGB)
            val bitmapConfig = config
            val bitmap: Bitmap
            if (Build.VERSION.SDK_INT >= 26) {
                bitmap = Bitmap.createBitmap(null as DisplayMetrics?, width, height, bitmapConfig, true, colorSpace)
            } else {
                bitmap = Bitmap.createBitmap(null as DisplayMetrics?, width, height, bitmapConfig)
                bitmap.setHasAlpha(true)
            }
            return bitmap.asImageBitmap()
        }

        // Bit 0x20 of the defaults mask selects the default span styles.
        @JvmStatic
        fun createParagraph(
            text: String,
            style: TextStyle,
            constraints: Constraints,
            density: Density,
            fontResolver: FontFamily.Resolver,
            spanStyles: List<AnnotatedString.Range<SpanStyle>>,
            maxLines: Int,
            defaultsMask: Int,
        ): Paragraph {
            val styles = if ((defaultsMask and 0x20) != 0) emptyList() else spanStyles
            val placeholders = emptyList<AnnotatedString.Range<Placeholder>>()
            // Placeholders are always empty, and text beyond maxLines or the constraints' width is
            // clipped rather than ellipsized.
            return Paragraph(
                ParagraphIntrinsics(text, style, styles, placeholders, density, fontResolver),
                constraints,
                maxLines,
                TextOverflow.Clip,
            )
        }

        /**
         * Applies the shoelace formula to the first three (x, y) pairs and negates a negative
         * result, so winding order does not matter; fewer than six floats gives 0, and any extra
         * floats are ignored. For (0,0), (4,0), (0,3) only x1·y2 = 12 is non-zero, so the area is
         * 6.
         */
        @JvmStatic
        fun triangleArea(points: FloatArray): Float {
            if (points.size < 6) {
                return 0.0f
            }
            val x0 = points[0]
            val y0 = points[1]
            val x1 = points[2]
            val y1 = points[3]
            val x2 = points[4]
            val y2 = points[5]
            val area = (x1 * y2 + (y0 * x2 + x0 * y1) - y1 * x2 - y0 * x1 - x0 * y2) * 0.5f
            if (area < 0.0f) {
                return -area
            }
            return area
        }

        @Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")
        @JvmStatic
        fun attachHandleIfNeeded(viewModel: ViewModel, registry: SavedStateRegistry, lifecycle: Lifecycle) {
            val controller = viewModel.getCloseable<androidx.lifecycle.SavedStateHandleController>("androidx.lifecycle.savedstate.vm.tag")
            if (controller != null && !controller.isAttached) {
                controller.attachToLifecycle(registry, lifecycle)
                val state = lifecycle.currentState
                // In INITIALIZED, or at STARTED and beyond, the recreation hook is registered at
                // once; in any other state, CREATED or DESTROYED, registration waits for the next
                // ON_START through a one-shot observer that removes itself first.
                if (state != Lifecycle.State.INITIALIZED && !state.isAtLeast(Lifecycle.State.STARTED)) {
                    lifecycle.addObserver(object : LifecycleEventObserver {
                        override fun onStateChanged(source: androidx.lifecycle.LifecycleOwner, event: Lifecycle.Event) {
                            if (event == Lifecycle.Event.ON_START) {
                                lifecycle.removeObserver(this)
                                registry.runOnNextRecreation(OnRecreation::class.java)
                            }
                        }
                    })
                    return
                }
                registry.runOnNextRecreation(OnRecreation::class.java)
            }
        }

        // Expands panes from the most recent destination backwards, then fills the remaining room
        // in primary, secondary, tertiary order.
        @JvmStatic
        fun calculatePaneValues(
            maxPanes: Int,
            collector: MutableCollection<ThreePaneScaffoldRole>,
            history: List<*>,
            layoutPanes: Int,
        ): ThreePaneScaffoldValue {
            val hidden = PaneAdaptedValue.Hidden
            val primary = Ref.ObjectRef<PaneAdaptedValue?>()
            val secondary = Ref.ObjectRef<PaneAdaptedValue?>()
            val tertiary = Ref.ObjectRef<PaneAdaptedValue?>()
            var tertiaryFits = true
            // With a one-pane limit in a layout that has more panes, all three roles are reported
            // to the collector before any decision is made.
            if (maxPanes == 1 && layoutPanes > 1) {
                collector.add(ThreePaneScaffoldRole.Primary)
                collector.add(ThreePaneScaffoldRole.Secondary)
                collector.add(ThreePaneScaffoldRole.Tertiary)
            }
            // The newest history entry's pane is always reported; with an empty history this is
            // skipped, the loop below does nothing, and only the fill stage runs.
            val current = history.lastOrNull() as ThreePaneScaffoldDestinationItem<*>?
            if (current != null) {
                collector.add(current.pane)
            }
            var expanded = 0
            var filled = false
            // A role already expanded by a newer entry is skipped and uses no room; running out of
            // room before the oldest entry sets filled and skips the fill stage. With maxPanes 1
            // and history [Primary, Secondary], Secondary is expanded, the next step finds no
            // room, and the result is Hidden, Expanded, Hidden.
            for (position in history.size - 1 downTo 0) {
                val role = (history[position] as ThreePaneScaffoldDestinationItem<*>).pane
                val hasRoom = expanded < maxPanes
                if (!hasRoom) {
                    filled = true
                    break
                }
                if (getPaneValue(primary, secondary, tertiary, role) == null) {
                    collector.add(role)
                    if (hasRoom) {
                        expandPane(primary, secondary, tertiary, role)
                        expanded++
                    }
                }
            }
            // Reached when the history ran out first; the roles are then tried in primary,
            // secondary, tertiary order, each only while expanded is below maxPanes. With maxPanes
            // 2 and history [Secondary], Secondary takes one slot and Primary the second, leaving
            // Tertiary hidden.
            if (!filled) {
                val primaryRole = ThreePaneScaffoldRole.Primary
                val primaryFits = expanded < maxPanes
                if (primaryFits) {
                    if (getPaneValue(primary, secondary, tertiary, primaryRole) == null) {
                        collector.add(primaryRole)
                        if (primaryFits) {
                            expandPane(primary, secondary, tertiary, primaryRole)
                            expanded++
                        }
                    }
                    val secondaryRole = ThreePaneScaffoldRole.Secondary
                    val secondaryFits = expanded < maxPanes
                    if (secondaryFits) {
                        if (getPaneValue(primary, secondary, tertiary, secondaryRole) == null) {
                            collector.add(secondaryRole)
                            if (secondaryFits) {
                                expandPane(primary, secondary, tertiary, secondaryRole)
                                expanded++
                            }
                        }
                        // Tertiary is tried last, so expanding it needs no update to expanded.
                        val tertiaryRole = ThreePaneScaffoldRole.Tertiary
                        if (expanded >= maxPanes) {
                            tertiaryFits = false
                        }
                        if (tertiaryFits && getPaneValue(primary, secondary, tertiary, tertiaryRole) == null) {
                            collector.add(tertiaryRole)
                            if (tertiaryFits) {
                                expandPane(primary, secondary, tertiary, tertiaryRole)
                            }
                        }
                    }
                }
            }
            // Any role never expanded still holds null in its Ref and becomes Hidden here; the
            // only other value a role can end up with is Expanded.
            return ThreePaneScaffoldValue(
                primary.element ?: hidden,
                secondary.element ?: hidden,
                tertiary.element ?: hidden,
            )
        }

        /**
         * Reads the Ref cell for role; null means calculatePaneValues has not yet expanded that
         * role in the current run.
         */
        @JvmStatic
        fun getPaneValue(
            primary: Ref.ObjectRef<PaneAdaptedValue?>,
            secondary: Ref.ObjectRef<PaneAdaptedValue?>,
            tertiary: Ref.ObjectRef<PaneAdaptedValue?>,
            role: ThreePaneScaffoldRole,
        ): PaneAdaptedValue? = when (role) {
            ThreePaneScaffoldRole.Primary -> primary.element
            ThreePaneScaffoldRole.Secondary -> secondary.element
            ThreePaneScaffoldRole.Tertiary -> tertiary.element
        }

        /**
         * Writes Expanded into the cell for role; calculatePaneValues calls it only after
         * getPaneValue returned null, so each cell is written at most once per run.
         */
        @JvmStatic
        fun expandPane(
            primary: Ref.ObjectRef<PaneAdaptedValue?>,
            secondary: Ref.ObjectRef<PaneAdaptedValue?>,
            tertiary: Ref.ObjectRef<PaneAdaptedValue?>,
            role: ThreePaneScaffoldRole,
        ) {
            val expanded = PaneAdaptedValue.Expanded
            when (role) {
                ThreePaneScaffoldRole.Primary -> primary.element = expanded
                ThreePaneScaffoldRole.Secondary -> secondary.element = expanded
                ThreePaneScaffoldRole.Tertiary -> tertiary.element = expanded
            }
        }

        /**
         * Accepts an exact match, or s1 being s2 wrapped in one outer pair of parentheses with
         * optional spaces inside, and a null s2 never matches otherwise. The count may fall back
         * to zero only at the last character: "( foo )" matches "foo" and "((a))" matches "(a)",
         * while "(a)(b)" fails at its first close and "((a)" fails because a parenthesis stays
         * open.
         */
        @JvmStatic
        fun matchesMethodSignature(s1: String, s2: String?): Boolean {
            if (s1 == s2) return true
            if (s1.isEmpty()) return false
            var openCount = 0
            for (depth in s1.indices) {
                val char = s1[depth]
                if (depth == 0 && char != '(') return false
                if (char == '(') {
                    openCount++
                } else if (char == ')') {
                    openCount--
                    if (openCount == 0 && depth != s1.length - 1) return false
                }
            }
            if (openCount == 0) return s1.substring(1, s1.length - 1).trim() == s2
            return false
        }

        /**
         * Calls lambda through onGloballyPositioned, so it runs after layout whenever the
         * content's global position may have changed, not only when it is placed as with
         * withInspectableElement.
         */
        @JvmStatic
        fun withLambdaElement(modifier: Modifier, lambda: (Any?) -> Unit): Modifier =
            modifier.onGloballyPositioned(lambda)

        // Approximates the cube root from a bit-level initial guess refined by two Newton steps.
        @JvmStatic
        fun fastCbrt(value: Float): Float {
            val guess = Float.fromBits(((value.toRawBits().toLong() and 0x1ffffffffL) / 3).toInt() + 709952852)
            // Each line is one Newton step for g³ = value, moving g by a third of (g − value /
            // g²). For 0, each step only scales the guess by 2/3, so the result is small but not
            // exactly 0.
            val refined = guess - (guess - value / (guess * guess)) * 0.33333334f
            return refined - (refined - value / (refined * refined)) * 0.33333334f
        }

        /**
         * Puts widget into the group for orientation, where 0 means horizontal and any other value
         * vertical, and recurses through its anchors so that connected widgets end up in one
         * group. If the widget already belongs to another listed group, the passed-in group is
         * moved into it and dropped from groups; if it already belongs to the passed-in group,
         * that group is returned without further work.
         */
        @JvmStatic
        fun findDependents(
            widget: ConstraintWidget,
            orientation: Int,
            groups: ArrayList<WidgetGroup>,
            group: WidgetGroup?,
        ): WidgetGroup? {
            var current = group
            val groupId = if (orientation == 0) widget.horizontalGroup else widget.verticalGroup
            if (groupId != -1 && (current == null || groupId != current.id)) {
                for (index in 0 until groups.size) {
                    val candidate = groups[index]
                    if (candidate.id == groupId) {
                        if (current != null) {
                            current.moveTo(orientation, candidate)
                            groups.remove(current)
                        }
                        current = candidate
                        break
                    }
                }
            } else if (groupId != -1) {
                return current
            }
            // With no group yet, a helper reuses the group of its first child that has one for
            // this orientation; otherwise a new group is made, and the chosen group is added to
            // groups.
            if (current == null) {
                if (widget is HelperWidget) {
                    var helperIndex = 0
                    var foundId = -1
                    while (true) {
                        if (helperIndex >= widget.mWidgetsCount) {
                            foundId = -1
                            break
                        }
                        val child = widget.mWidgets[helperIndex]
                        if (orientation == 0) {
                            foundId = child.horizontalGroup
                            if (foundId != -1) {
                                break
                            }
                        }
                        if (orientation == 1) {
                            foundId = child.verticalGroup
                            if (foundId != -1) {
                                break
                            }
                        }
                        helperIndex++
                    }
                    if (foundId != -1) {
                        for (groupIndex in 0 until groups.size) {
                            val candidate = groups[groupIndex]
                            if (candidate.id == foundId) {
                                current = candidate
                                break
                            }
                        }
                    }
                }
                if (current == null) {
                    // Ids come from a counter shared by all WidgetGroup instances, so each new
                    // group gets a fresh id.
                    current = WidgetGroup(orientation)
                }
                groups.add(current)
            }
            // When add returns false the widget is not processed again, which ends recursion along
            // that path.
            if (!current.add(widget)) {
                return current
            }
            // A guideline's own anchor is followed in the other orientation: a guideline with
            // orientation 0 passes 1, and any other passes 0.
            if (widget is Guideline) {
                widget.anchor.findDependents(if (widget.orientation == 0) 1 else 0, groups, current)
            }
            // The id is stored on the widget before its anchors are visited, so reaching this
            // widget again through an anchor finds a matching id and returns early.
            val id = current.id
            // Horizontal grouping follows the left and right anchors, vertical grouping follows
            // top, baseline and bottom, and the center anchor is followed in both.
            if (orientation == 0) {
                widget.horizontalGroup = id
                widget.mLeft.findDependents(orientation, groups, current)
                widget.mRight.findDependents(orientation, groups, current)
            } else {
                widget.verticalGroup = id
                widget.mTop.findDependents(orientation, groups, current)
                widget.mBaseline.findDependents(orientation, groups, current)
                widget.mBottom.findDependents(orientation, groups, current)
            }
            widget.mCenter.findDependents(orientation, groups, current)
            return current
        }

        /**
         * Fold over a single-element context: operation runs exactly once, on initial and the
         * element, and its result is returned.
         */
        @JvmStatic
        fun foldElement(
            element: CoroutineContext.Element,
            initial: Any?,
            operation: (Any?, CoroutineContext.Element) -> Any?,
        ): Any? = operation.invoke(initial, element)

        /**
         * An empty collection gives just " }"; otherwise each item gets its own indented line
         * between indented blank lines, so [a, b] yields the lines "    ", "    a,", "    b" and "
         * },".
         */
        @JvmStatic
        fun toMultilineLiteral(collection: Collection<*>): String {
            if (isEmpty(collection)) return " }"
            return collection.joinToString(",\n", "\n", "\n").prependIndent() + "},"
        }

        private fun isEmpty(collection: Collection<*>): Boolean = collection.isEmpty()

        /**
         * Single-element form of CoroutineContext.get: the element itself when its key matches,
         * otherwise null.
         */
        @JvmStatic
        fun getElement(element: CoroutineContext.Element, key: CoroutineContext.Key<*>): CoroutineContext.Element? {
            if (element.key == key) {
                return element
            }
            return null
        }

        // -3 marks a name the spec does not know; alternative names are then looked up in a
        // per-spec map that is built once and cached.
        @JvmStatic
        fun lookupCachedIndex(ch: SerialDescriptor, dp: Json, s1: String): Int {
            val options = dp.configuration
            checkCachedState(dp, ch)
            val index = ch.getElementIndex(s1)
            // A known name, or any lookup while alternative names are off in the Json
            // configuration, returns the descriptor's own answer without touching the cache.
            if (index != -3 || !options.useAlternativeNames) {
                return index
            }
            // The map is built lazily on the first miss for a given Json instance and descriptor,
            // and is stored under the Json instance, then the descriptor, then the shared cache
            // object.
            val task = { alternativeNames(ch) }
            val entries = nameCaches.getOrPut(dp) { ConcurrentHashMap<Any?, Any?>() }
            val key = cache
            var names: Any? = (entries[ch] as Map<*, *>?)?.get(key)
            if (names == null) {
                names = task.invoke()
                var perSpec = entries[ch]
                if (perSpec == null) {
                    perSpec = ConcurrentHashMap<Any?, Any?>(2)
                    entries[ch] = perSpec
                }
                (perSpec as MutableMap<Any?, Any?>)[key] = names
            }
            // For an element at index 2 annotated with @JsonNames("old_id"), looking up "old_id"
            // returns 2; a name found in no annotation falls back to -3.
            return (names as Map<*, *>)[s1] as Int? ?: -3
        }

        /**
         * A SortedSet with no comparator of its own counts as natural ordering, a SortedMultiset
         * uses its own comparator, and any other iterable returns false. The two comparators are
         * compared with equals, so natural ordering passed in matches a naturally ordered TreeSet.
         */
        @JvmStatic
        fun hasSameComparator(comparator: Comparator<*>, iterable: Iterable<*>): Boolean {
            val actual: Comparator<*>?
            if (iterable is SortedSet<*>) {
                actual = iterable.comparator() ?: Ordering.natural<Comparable<Any>>()
            } else {
                if (iterable !is SortedMultiset<*>) {
                    return false
                }
                actual = iterable.comparator()
            }
            return comparator == actual
        }

        /**
         * L* below 1 or above 99 returns a fixed color at once. In between, L* is inverted to Y
         * through the CIELAB curve, X and Z get the same normalized value, and each is scaled by
         * the D65 white, giving a neutral color. For L* = 50, fy = 0.5690 and its cube 0.1842 give
         * X, Y, Z of about 17.51, 18.42 and 20.05.
         */
        @JvmStatic
        fun argbFromLstar(lstar: Float): Int {
            if (lstar < 1.0f) {
                return -16777216
            }
            if (lstar > 99.0f) {
                return -1
            }
            val fy = (lstar + 16.0f) / 116.0f
            // Y switches between cube and linear segment at L* > 8, while X and Z compare the cube
            // with 0.008856; both switches fall at the same point, since at L* = 8 fy = 0.2069 and
            // fy³ ≈ 0.008856.
            val yNormalized = if (lstar > 8.0f) fy * fy * fy else lstar / 903.2963f
            val cube = fy * fy * fy
            val cubeAboveEpsilon = cube > 0.008856452f
            val xNormalized = if (cubeAboveEpsilon) cube else (fy * 116.0f - 16.0f) / 903.2963f
            val zNormalized = if (!cubeAboveEpsilon) (fy * 116.0f - 16.0f) / 903.2963f else cube
            val whitePoint = WHITE_POINT_D65
            return ColorUtils.XYZToColor(
                (xNormalized * whitePoint[0]).toDouble(),
                (yNormalized * whitePoint[1]).toDouble(),
                (zNormalized * whitePoint[2]).toDouble(),
            )
        }

        /**
         * True only when a connected network exists, the app is not in standby, and the device is
         * either not dozing or the app is exempt from battery optimizations. Any read of
         * AppContext.context that finds null throws IllegalStateException instead of returning
         * false.
         */
        @JvmStatic
        fun canSyncNow(): Boolean {
            val context = AppContext.context
            if (context != null) {
                val connectivityManager = context.getSystemService("connectivity") as ConnectivityManager
                val activeNetworkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
                if (activeNetworkInfo == null || !activeNetworkInfo.isConnected) {
                    return false
                }
                val usageContext = AppContext.context
                if (usageContext != null) {
                    val usageStatsManager = usageContext.getSystemService("usagestats") as UsageStatsManager
                    if (usageStatsManager.isAppInactive(usageContext.packageName)) {
                        Logger.info("App is in standby mode (doze inactive)")
                        return false
                    }
                    val powerContext = AppContext.context
                    if (powerContext != null) {
                        val powerManager = powerContext.getSystemService("power") as PowerManager
                        if (powerManager.isDeviceIdleMode) {
                            val exemptionContext = AppContext.context
                                ?: error("AppContext.get() should never return null")
                            val exemptionPowerManager = exemptionContext.getSystemService("power") as PowerManager
                            if (!exemptionPowerManager.isIgnoringBatteryOptimizations(exemptionContext.packageName)) {
                                Logger.info("Device is dozing, app is not exempted from doze")
                                return false
                            }
                        }
                        return true
                    }
                    error("AppContext.get() should never return null")
                } else {
                    error("AppContext.get() should never return null")
                }
            } else {
                error("AppContext.get() should never return null")
            }
        }

        @JvmStatic
        fun isPaneVisible(value: ThreePaneScaffoldValue, role: ThreePaneScaffoldRole): Boolean {
            if (value.get(role) == PaneAdaptedValue.Hidden) {
                return false
            }
            val primaryRole = ThreePaneScaffoldRole.Primary
            return true
        }

        @Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")
        @JvmStatic
        fun isMouseOrTouchpadEvent(event: PointerEvent): Boolean {
            val changes = event.changes
            val size = changes.size
            var index = 0
            while (index < size) {
                if ((changes[index] as PointerInputChange).type == PointerType.Mouse) {
                    index++
                    continue
                }
                val inputEvent: InputEvent? = event.motionEvent
                if (inputEvent == null || !inputEvent.isFromSource(8194)) {
                    val secondEvent: InputEvent? = event.motionEvent
                    if (secondEvent == null || !secondEvent.isFromSource(1048584)) {
                        return false
                    }
                }
                break
            }
            return true
        }

        /**
         * Finds this process in the running list by pid and checks for the ":phoenix" suffix on
         * its name; a null list or no matching entry returns false.
         */
        @JvmStatic
        fun isPhoenixProcess(app: SyncApp): Boolean {
            val myPid = android.os.Process.myPid()
            val runningAppProcesses: List<ActivityManager.RunningAppProcessInfo>? =
                (app.getSystemService("activity") as ActivityManager).runningAppProcesses
            if (runningAppProcesses != null) {
                for (info in runningAppProcesses) {
                    if (info.pid == myPid && info.processName.endsWith(":phoenix")) {
                        return true
                    }
                }
            }
            return false
        }

        // Per Json instance: the alternative-name maps built for each descriptor.
        private val nameCaches = ConcurrentHashMap<Json, ConcurrentHashMap<Any?, Any?>>()

        private fun alternativeNames(descriptor: SerialDescriptor): Map<String, Int> {
            val names = HashMap<String, Int>()
            for (i in 0 until descriptor.elementsCount) {
                descriptor.getElementAnnotations(i).filterIsInstance<JsonNames>().forEach { annotation ->
                    annotation.names.forEach { names[it] = i }
                }
            }
            return names
        }

        /**
         * The body reports the given type and length, but source throws IllegalStateException, so
         * any attempt to read bytes fails with the stripped-body message.
         */
        private fun unreadableBody(contentType: MediaType?, contentLength: Long): ResponseBody =
            object : ResponseBody() {
                override fun contentType() = contentType
                override fun contentLength() = contentLength
                override fun source(): BufferedSource = error("Unreadable ResponseBody! The body of this response was stripped")
            }
    }

    /** A named marker state of a coroutine select clause. */
    class StateMarker(@JvmField val symbol: String) {
        /**
         * Renders the symbol inside angle brackets, for example <STATE_REG>.
         */
        override fun toString(): String = "<$symbol>"
    }

    /** Marks the saved-state handles to be re-attached after recreation. */
    class OnRecreation : SavedStateRegistry.AutoRecreated {
        override fun onRecreated(owner: androidx.savedstate.SavedStateRegistryOwner) {
        }
    }
}
