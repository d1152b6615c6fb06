/*
 * Adapts a TextWatcher, an editor action listener and a biometric callback to three empty hooks
 * for subclasses: text after a change, submit, and authentication success. The static helpers
 * render HTML and replace every link with a clickable span. Each of those spans calls the one
 * listener, whichever link was tapped.
 */
package app.core;

import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.biometric.BiometricPrompt;

/**
 * HTML text whose links call back into the app; as a base class, it hears a password field's
 * changes and submit and a biometric prompt's success.
 */
public class HtmlTextHelper extends BiometricPrompt.AuthenticationCallback
        implements TextWatcher, TextView.OnEditorActionListener {
    public void onPasswordChanged(CharSequence s) {
    }

    public void onPasswordSubmitted() {
    }

    public void onAuthenticated(BiometricPrompt.AuthenticationResult auth) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        onPasswordChanged(s);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        onPasswordSubmitted();
        // Consumes every editor action, whatever its id.
        return true;
    }

    @Override
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        onAuthenticated(result);
    }

    public static void setHtmlWithClicks(TextView view, String html, View.OnClickListener listener) {
        // Flag 0 is FROM_HTML_MODE_LEGACY. The result is copied into a builder because spans must
        // be removed and added.
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html, 0));
        // getSpans returns an array, so changing spans inside the loop does not disturb it.
        for (URLSpan link : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(link);
            int end = text.getSpanEnd(link);
            // Removing the URL span stops the tap from opening its address, and the new span
            // covers the same range.
            text.removeSpan(link);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onClick(widget);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(text);
        // Without LinkMovementMethod, taps would not reach the clickable spans.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void setHtmlText(TextView view, String html, View.OnClickListener listener) {
        setHtmlWithClicks(view, html, listener);
    }
}
