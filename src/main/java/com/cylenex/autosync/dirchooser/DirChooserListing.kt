package com.cylenex.autosync.dirchooser

import android.view.View
import androidx.lifecycle.viewModelScope
import app.core.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Fetches a folder's listing off the main thread, keeps it in the cache and shows it, once showDir has shown the loading list. */
fun loadEntries(activity: DirChooserActivity, dir: String) {
    activity.viewModel.viewModelScope.launch(Dispatchers.Main) {
        val entries = try {
            // Listing the folder may be slow, so it runs on the IO dispatcher.
            withContext(Dispatchers.IO) { activity.fetchEntries(dir) }
        } catch (e: Exception) {
            Logger.error("Can't list {}", dir, e)
            activity.progressBar.visibility = View.GONE
            activity.errorLoadingListing.visibility = View.VISIBLE
            return@launch
        }
        activity.viewModel.entryCache[dir] = entries
        // The user may have moved on while this ran. The listing is still cached, but only the
        // folder now current is redrawn.
        if (dir == activity.viewModel.currentDir) {
            activity.showDir(dir)
        }
    }
}
