package app.core;

import android.view.MenuItem;

import com.cylenex.autosync.app.MainActivity;
import com.cylenex.drivesync.R;
import com.google.android.material.navigation.NavigationBarView;

import org.greenrobot.eventbus.util.AsyncExecutor;

/**
 * Moves the pager to the page of the chosen navigation item; run as a task, it reloads the sync
 * state off the main thread.
 */
public final class ItemSelectedListener implements NavigationBarView.OnItemSelectedListener, AsyncExecutor.RunnableEx {
    private final MainActivity activity;

    public ItemSelectedListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        int page;
        if (id == R.id.navigation_overview) {
            page = 0;
        } else if (id == R.id.navigation_activity) {
            page = 1;
        } else if (id == R.id.navigation_folders) {
            page = 2;
        } else if (id == R.id.navigation_more) {
            page = 3;
        } else {
            return false;
        }
        activity.fragmentPager.setCurrentItem(page);
        return true;
    }

    @Override
    public void run() {
        activity.getSyncState().refresh();
    }
}
