/*
 * Three static helpers. One checks that a string has a hyphen at a given index. One writes a range
 * of a long's bytes as lowercase hex digits into a byte array. One sets how the window decor fits
 * system windows: through WindowCompat on API 30 and above, and by toggling system-UI flags below
 * that.
 */
package app.core;

import android.os.Build;
import android.view.View;
import android.view.Window;

import androidx.core.view.WindowCompat;

public abstract class WindowInsetsHelper {
    public static final void requireHyphenAt(int i, String str) {
        if (str.charAt(i) == '-') {
            return;
        }
        // Example: index 8 of "12345678x" fails with a message ending "but was 'x'"; an index past
        // the end throws from charAt instead.
        throw new IllegalArgumentException(("Expected '-' (hyphen) at index " + i + ", but was '" + str.charAt(i) + '\'').toString());
    }

    public static final void encodeLongHex(long value, byte[] dest, int offset, int startIndex, int endIndex) {
        // Byte positions count from the most significant end. startIndex 0 with endIndex 2 writes
        // bytes 7 and 6, the top two, as four hex digits; an empty range (endIndex <= startIndex)
        // writes nothing.
        int first = 7 - startIndex;
        int last = 8 - endIndex;
        if (last > first)
            return;
        int index = first;
        while (true) {
            // index << 3 turns the byte position into a bit shift; byte 6 shifts right by 48.
            int octet = (int) ((value >> (index << 3)) & 255);
            int high = Character.forDigit(octet >> 4, 16);
            int next = offset + 1;
            dest[offset] = (byte) high;
            // Each byte fills two positions, the high nibble at offset and the low nibble right
            // after it.
            offset += 2;
            dest[next] = (byte) Character.forDigit(octet & 15, 16);
            if (index == last) {
                return;
            }
            index--;
        }

    }

    public static void setLightStatusBar(Window window, boolean lightStatusBar) {
        if (Build.VERSION.SDK_INT >= 35) {
            WindowCompat.setDecorFitsSystemWindows(window, lightStatusBar);
        } else if (Build.VERSION.SDK_INT >= 30) {
            WindowCompat.setDecorFitsSystemWindows(window, lightStatusBar);
        } else {
            View decorView = window.getDecorView();
            int systemUiVis = decorView.getSystemUiVisibility();
            // layout stable, hide navigation and fullscreen layout flags
            if (lightStatusBar) {
                systemUiVis &= ~0x700;
            } else {
                systemUiVis |= 0x700;
            }
            decorView.setSystemUiVisibility(systemUiVis);
        }
    }
}
