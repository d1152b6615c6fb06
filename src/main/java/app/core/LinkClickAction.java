package app.core;

import android.view.View;

import org.greenrobot.eventbus.EventBus;

/** The status page's result and next-sync links: 2 shows the sync history, 3 cancels the next sync. */
public final class LinkClickAction implements View.OnClickListener {
    private final int action;

    public LinkClickAction(int action) {
        this.action = action;
    }

    @Override
    public void onClick(View widget) {
        // Every action other than 2 cancels the next sync.
        if (action == 2) {
            EventBus.getDefault().post(new FocusSyncHistoryEvent());
        } else {
            SyncScheduler.lock.cancelAutosyncJob();
            SyncState syncState = SyncStateCompanion.getInstance();
            // This publishes after the cancel, so listeners see the changed schedule.
            syncState.publish();
        }
    }
}
