/*
 * Reacts to selections on two screens, chosen by constructor. For the main activity, a
 * bottom-navigation choice moves its pager, and run refreshes its sync state when executed as a
 * task. For the folder-pair editor, spinner choices go through onItemSelected and branch on mode.
 * Each instance has either activity or editor set and the other null, so only the callbacks of its
 * own screen may be used.
 */
package app.core;

import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.cylenex.autosync.app.MainActivity;
import com.cylenex.autosync.folderpair.FolderPairEditActivity;
import com.cylenex.drivesync.R;
import com.google.android.material.navigation.NavigationBarView;

import org.greenrobot.eventbus.util.AsyncExecutor;

/**
 * Moves the pager to the page of the chosen navigation item; run as a task, it reloads the sync
 * state off the main thread. In the folder-pair editor, mode 0 follows the days spinner ("More…"
 * opens the custom days row) and mode 1 the network type spinner.
 */
public final class ItemSelectedListener implements NavigationBarView.OnItemSelectedListener, AsyncExecutor.RunnableEx,
        AdapterView.OnItemSelectedListener {
    private final MainActivity activity;
    private final FolderPairEditActivity editor;
    private final int mode;

    public ItemSelectedListener(MainActivity activity) {
        this.activity = activity;
        this.editor = null;
        this.mode = 0;
    }

    public ItemSelectedListener(FolderPairEditActivity editor, int mode) {
        this.activity = null;
        this.editor = editor;
        this.mode = mode;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // In mode 1, position 0 stores network type 0 and any later position stores 1. For
        // example, position 2 also stores 1. The editor then recomputes which rows show.
        if (mode == 1) {
            editor.viewModel.getFolderPair().setAutosyncNetworkType(position > 0 ? 1 : 0);
            editor.updateDependentVisibility();
        } else if (position == parent.getCount() - 1) {
            editor.binding.deleteAfterDaysRow.setVisibility(View.GONE);
            editor.binding.deleteAfterCustomRow.setVisibility(View.VISIBLE);
            editor.binding.deleteAfterCustomInputRow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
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
            // An unknown id returns false, so the navigation bar does not mark that item as
            // selected.
            return false;
        }
        // Page numbers 0 to 3 follow the same order as the pages LazyInitializer builds.
        activity.fragmentPager.setCurrentItem(page);
        return true;
    }

    @Override
    public void run() {
        activity.getSyncState().refresh();
    }
}
