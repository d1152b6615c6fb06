/*
 * A text field for MAC addresses whose constructors each attach a MacTextWatcher with argument 2
 * to reformat input as it is typed. A static helper separately inserts colons into a raw address
 * string.
 */
package com.cylenex.autosync.util;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputEditText;

import app.core.MacTextWatcher;
import app.core.PathJoiner;

public class MacAddressEditText extends TextInputEditText {

    public String pendingText = null;

    public MacAddressEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTextChangedListener(new MacTextWatcher(this, 2));
    }

    public MacAddressEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new MacTextWatcher(this, 2));
    }

    public MacAddressEditText(Context context) {
        super(context);
        addTextChangedListener(new MacTextWatcher(this, 2));
    }

    /**
     * Format the mac address
     */
    public static String formatMacAddress(String mac) {
        // Appends ":" after every second character. "AABBC" becomes "AA:BB:C", and a 12-character
        // input first becomes "AA:BB:CC:DD:EE:FF:" with a trailing colon.
        String formatted = "";
        int separatorIndex = 0;
        for (int i = 0; i < mac.length(); i++) {
            formatted += mac.charAt(i);
            separatorIndex++;
            if (separatorIndex == 2) {
                formatted += ":";
                separatorIndex = 0;
            }
        }

        // Only an input of exactly 12 characters is passed through PathJoiner.slice(1, 0, …).
        if (mac.length() == 12) {
            formatted = PathJoiner.slice(1, 0, formatted);
        }

        return formatted;
    }
}
