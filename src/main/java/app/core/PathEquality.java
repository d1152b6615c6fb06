package app.core;

import android.widget.TextView;

import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Equality and null-safety helpers, as Kotlin compiles them.
 */
public final class PathEquality {
    private PathEquality() {
    }

    public static void throwUninitialized(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }

    public static boolean areEqual(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    public static boolean isSame(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    public static boolean isEqual(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    public static <T> List<T> asList(T[] array) {
        return ArraysKt.asList(array);
    }

    public static boolean equal(String first, String second) {
        return Intrinsics.areEqual(first, second);
    }

    @SafeVarargs
    public static <T> List<T> listOf(T... array) {
        return ArraysKt.asList(array);
    }

    /** The same file path, ignoring letter case. */
    public static boolean isSamePath(String first, String second) {
        return first == null ? second == null : first.equalsIgnoreCase(second);
    }

    /** As the bindings set a label's text. */
    public static void setText(TextView view, CharSequence text) {
        view.setText(text);
    }

    /** A name made from an email address: the part before the '@'; null for no address. */
    public static String nameOf(String email) {
        return email == null ? null : StringsKt.substringBefore(email, "@", email);
    }
}
