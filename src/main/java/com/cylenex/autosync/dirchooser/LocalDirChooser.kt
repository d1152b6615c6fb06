package com.cylenex.autosync.dirchooser

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.cylenex.autosync.sync.SyncFolderPairRegistry
import com.cylenex.drivesync.R
import app.core.PathJoiner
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
            val root = dir?.path?.substringBefore("/Android/data/") ?: continue
            if (root !in roots) roots.add(root)
        }
        return roots
    }

    override fun fetchEntries(path: String): List<Any> {
        if (path == "") return storageRoots()
        val names = File(path).listFiles()?.filter { it.isDirectory }?.map { it.name }?.sortedBy { it.lowercase() }
        return listOf<Any>("..") + (names ?: emptyList())
    }

    override fun showDir(dir: String) {
        binding.currentDir.text = dir
        super.showDir(dir)
    }

    override fun openDir(path: String) {
        if (viewModel.currentDir == "") {
            viewModel.currentDir = path
            showDir(path)
        } else {
            super.openDir(path)
        }
    }

    override fun getParentDir(): String =
        if (viewModel.currentDir in storageRoots()) "" else File(viewModel.currentDir).parent ?: ""

    override fun canSelect(path: String): Boolean = path != ""

    override fun canCreateDir(path: String): Boolean = path != "" && File(path).canWrite()

    override fun clearErrors() {
    }

    override fun getErrorMessage(): CharSequence = getString(R.string.message_select_storage_device)

    override fun doSelect(view: View?) {
        setResult(RESULT_OK, Intent().putExtra("selectedDir", viewModel.currentDir))
        finish()
    }

    override fun getExistingPaths(): List<String> = SyncFolderPairRegistry.getFolderPairs().map { it.localFolder }

    override fun createSubfolder(folderName: String?) {
        val dir = if (folderName == null) File(viewModel.currentDir) else File(viewModel.currentDir, folderName)
        dir.mkdirs()
        viewModel.entryCache.remove(viewModel.currentDir)
        if (folderName != null) openDir(folderName) else showDir(viewModel.currentDir)
    }

    override fun createAdapter(entries: List<Any>, syncFolders: HashSet<String>): ArrayAdapter<*> =
        object : ArrayAdapter<Any>(this, android.R.layout.simple_list_item_1, entries) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent) as TextView
                val name = getItem(position).toString()
                // folders already paired are marked (the set holds the names as PathJoiner.normalize gives them)
                view.text = if (PathJoiner.normalize(name) in syncFolders) getString(R.string.label_paired_folder, name) else name
                return view
            }
        }
}
