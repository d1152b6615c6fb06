/*
 * Lists local storage for the folder chooser. The empty path stands for the list of storage
 * devices, and any other path lists that folder's subfolders plus "..". The chooser's hooks are
 * overridden so that opening a device goes straight to its root and going up from a root returns
 * to the device list. Folders already used by a pair are marked in the list. The current folder
 * comes back to the caller in the selectedDir extra.
 */
package com.cylenex.autosync.dirchooser

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.os.storage.StorageManager
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.cylenex.autosync.sync.SyncFolderPairRegistry
import com.cylenex.drivesync.R
import app.core.ActivityOutcome
import app.core.FileEntry
import app.core.PathJoiner
import app.core.StorageDevice
import app.core.StorageDeviceItem
import app.core.VolumeInfo
import com.cylenex.autosync.databinding.StorageDeviceBinding
import java.io.File

/** Picks a folder on the phone: first the storage device, then the folders on it. */
class LocalDirChooser : DirChooserActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.label_local_folder)
    }

    private fun storageRoots(): List<String> {
        val roots = arrayListOf(Environment.getExternalStorageDirectory().path)
        // other storage devices (SD card, USB) hold the app's own folder below their root
        for (dir in getExternalFilesDirs(null)) {
            // For example, "/storage/sdcard1/Android/data/app/files" gives "/storage/sdcard1". A
            // path without the marker is kept whole, and a null entry for storage that isn't
            // available is skipped.
            val root = dir?.path?.substringBefore("/Android/data/") ?: continue
            // The primary storage also shows up among the app's folders, so this check keeps it
            // from being listed twice.
            if (root !in roots) roots.add(root)
        }
        return roots
    }

    /** The phone's own storage first, then the others, named as the system names them. */
    private fun storageDevices(): List<StorageDevice> = storageRoots().mapIndexed { i, root ->
        val description = (getSystemService(STORAGE_SERVICE) as StorageManager).getStorageVolume(File(root))?.getDescription(this)
        // Index 0 is always the primary storage from storageRoots, so it gets the fixed label. Any
        // other device falls back to its folder name when the system gives no description.
        val name = if (i == 0) getString(R.string.label_internal_storage) else description ?: File(root).name
        // A device counts as USB only when its description contains "USB"; a null description
        // gives false.
        StorageDevice(root, name, i == 0, VolumeInfo(root, description?.contains("USB") == true))
    }

    override fun fetchEntries(path: String): List<Any> {
        // The empty path is the top level, so the list holds StorageDevice items rather than
        // folder names.
        if (path == "") return storageDevices()
        val names = FileEntry(path).listFiles(null)?.filter(DirEntryFilter()::accept)?.map { it.name }
        val entries = arrayListOf<Any>("..")
        // A folder that can't be listed (listFiles gives null) still gets the ".." entry, so the
        // user can go back up.
        entries.addAll(names ?: emptyList())
        entries.sortWith(DirEntryComparator(1))
        return entries
    }

    override fun showDir(dir: String) {
        binding.currentDir.text = dir
        super.showDir(dir)
    }

    override fun openDir(path: String) {
        // At the device list the tapped path is already a full root, not a child name, so it
        // becomes the current folder directly instead of going through the base openDir.
        if (viewModel.currentDir == "") {
            viewModel.currentDir = path
            showDir(path)
        } else {
            super.openDir(path)
        }
    }

    /**
     * From a storage root the parent is the device list (""). Anywhere else it is the folder's
     * parent, or "" when there is none.
     */
    override fun getParentDir(): String =
        if (viewModel.currentDir in storageRoots()) "" else File(viewModel.currentDir).parent ?: ""

    /**
     * The device list itself can't be chosen as a folder.
     */
    override fun canSelect(path: String): Boolean = path != ""

    /**
     * A new folder needs a real path that the app can write to.
     */
    override fun canCreateDir(path: String): Boolean = path != "" && File(path).canWrite()

    override fun clearErrors() {
    }

    companion object {
        /** Only folders are listed. */
        @JvmStatic
        fun acceptEntry(entry: FileEntry): Boolean = entry.isDirectory

        /** A screen the chooser started came back (TaskDispatcher kind 15): an accepted one shows the folder again. */
        @JvmStatic
        fun onDirectoryResult(chooser: LocalDirChooser, outcome: ActivityOutcome) {
            if (outcome.resultCode == RESULT_OK) chooser.showDir(chooser.viewModel.currentDir)
        }
    }

    override fun getErrorMessage(): CharSequence = getString(R.string.message_select_storage_device)

    override fun doSelect(view: View?) {
        // The result is the folder being shown, not a tapped entry.
        setResult(RESULT_OK, Intent().putExtra("selectedDir", viewModel.currentDir))
        finish()
    }

    override fun getExistingPaths(): List<String> = SyncFolderPairRegistry.getFolderPairs().map { it.localFolder }

    override fun createSubfolder(folderName: String?) {
        // A null name makes the current folder itself.
        val dir = if (folderName == null) File(viewModel.currentDir) else File(viewModel.currentDir, folderName)
        dir.mkdirs()
        val entries = viewModel.entryCache[viewModel.currentDir]
        // the listing shown keeps its order with the new folder in it
        if (folderName != null && entries != null && !entries.contains(folderName)) {
            entries.add(folderName)
            entries.sortWith(DirEntryComparator(0))
        }
        // With a name, the chooser moves into the new folder; without one, it shows the current
        // folder again.
        if (folderName != null) openDir(folderName) else showDir(viewModel.currentDir)
    }

    override fun createAdapter(entries: List<Any>, syncFolders: HashSet<String>): ArrayAdapter<*> =
        object : ArrayAdapter<Any>(this, android.R.layout.simple_list_item_1, entries) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val device = getItem(position)
                // Device rows use their own layout, inflated fresh on each call rather than
                // reusing convertView.
                if (device is StorageDevice) {
                    val binding = StorageDeviceBinding(layoutInflater.inflate(R.layout.storage_device, parent, false))
                    binding.item = StorageDeviceItem(device)
                    binding.executePendingBindings()
                    return binding.root
                }
                val view = super.getView(position, convertView, parent) as TextView
                val name = getItem(position).toString()
                // folders already paired are marked (the set holds the names as PathJoiner.normalize gives them)
                view.text = if (PathJoiner.normalize(name) in syncFolders) getString(R.string.label_paired_folder, name) else name
                return view
            }
        }
}
