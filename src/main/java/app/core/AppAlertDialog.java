package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import com.cylenex.drivesync.R;

/**
 * A message dialog: a text (R.id.message), a positive button and a cancel button that callers
 * show when they need it.
 */
public final class AppAlertDialog extends Dialog {
    public final View contentView;

    public AppAlertDialog(Activity activity) {
        super(activity);
        // Inflated with no parent, so the layout root's params are dropped and the dialog window
        // sizes the content.
        contentView = activity.getLayoutInflater().inflate(R.layout.app_alert_dialog, null, false);
        setContentView(contentView);
    }

    public void setPositiveButton(int textId, View.OnClickListener listener) {
        Button button = contentView.findViewById(R.id.okButton);
        button.setText(textId);
        // A tap does not close the dialog unless the listener dismisses it.
        button.setOnClickListener(listener);
    }
}
