/*
 * Builds a row for one transfer by inflating its layout into itself. Each setTransferProgress call
 * then copies a SyncTask's text and progress into the label and the bar.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cylenex.drivesync.R;

/** One running transfer on the status page: what it moves, and how far it is (unknown size: no end). */
public final class TransferProgressView extends LinearLayout {
    private final TextView text;
    private final ProgressBar bar;

    public TransferProgressView(Context context, ViewGroup parent) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.transfer_progress, this, true);
        text = findViewById(R.id.transferText);
        bar = findViewById(R.id.transferBar);
    }

    public void setTransferProgress(SyncTask task) {
        text.setText(task.text);
        bar.setIndeterminate(task.totalSize <= 0);
        if (task.totalSize > 0) {
            // Progress as a share of 100: 512 of 2048 gives 25. Multiplying before dividing keeps
            // the integer division from rounding down to zero.
            bar.setProgress((int) (task.progress * 100 / task.totalSize));
        }
    }
}
