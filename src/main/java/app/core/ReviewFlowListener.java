package app.core;

import androidx.annotation.NonNull;

import com.cylenex.autosync.app.MainActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/** Records when the review flow ran, so the next prompt waits a week. */
public final class ReviewFlowListener implements OnCompleteListener<Void> {
    private final MainActivity activity;

    public ReviewFlowListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(@NonNull Task<Void> task) {
        // onComplete runs on failure as well as success, so a failed flow also starts the week's
        // wait.
        activity.lastReviewPromptAt = System.currentTimeMillis();
    }
}
