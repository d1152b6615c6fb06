package app.core;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

/** HTML text whose links call back into the app. */
public class HtmlTextHelper {
    public static void setHtmlWithClicks(TextView view, String html, View.OnClickListener listener) {
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html, 0));
        for (URLSpan link : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(link);
            int end = text.getSpanEnd(link);
            text.removeSpan(link);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onClick(widget);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(text);
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void setHtmlText(TextView view, String html, View.OnClickListener listener) {
        setHtmlWithClicks(view, html, listener);
    }
}
