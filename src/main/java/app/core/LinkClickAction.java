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
        if (action == 2) {
            EventBus.getDefault().post(new FocusSyncHistoryEvent());
        } else {
            // SyncScheduler's cancelAutosyncJob() belongs here once SyncScheduler is in the build;
            // until then only the state it leaves is set.
            Services services = ServicesCompanion.getInstance();
            services.nextSyncTime = 0L;
            services.save();
            services.publish();
        }
    }
}
