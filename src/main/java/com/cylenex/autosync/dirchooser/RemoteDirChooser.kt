/*
 * Activity that lets the user browse the folders of a remote drive account and pick one, returning
 * the account id and chosen path as its result. It fills in the hooks of DirChooserActivity:
 * fetchEntries and fetchListing list a path, openDir and getParentDir move between paths,
 * createSubfolder makes folders, and canSelect and canCreateDir gate the actions. The empty path
 * "" stands for the list of roots. Root entries are cached in RemoteViewModel, and every listing
 * is stored in viewModel.listingCache. onCreate resolves the account before calling
 * super.onCreate, because the connection getter reads that lateinit field.
 */
package com.cylenex.autosync.dirchooser

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.cylenex.autosync.sync.SyncFolderPairRegistry
import com.cylenex.autosync.sync.remote.RemoteException
import com.cylenex.drive.DriveConnection
import com.cylenex.drivesync.R
import java.text.Normalizer
import java.util.ArrayList
import java.util.Collections
import java.util.HashSet
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.core.AccessGate
import app.core.AccountAdapter
import app.core.AccountRegistry
import app.core.AutomationState
import app.core.DirListAdapter
import app.core.DirListing
import app.core.Logger
import app.core.NetworkPolicy
import app.core.RemoteAccount
import app.core.RemoteEntry
import app.core.RemoteRoot
import app.core.RootListAdapter
import app.core.IconUtils
import app.core.SyncStateCompanion
import com.squareup.phrase.Phrase

class RemoteDirChooser : DirChooserActivity() {

    /**
     * Holds state that outlives the activity instance: the chosen account, the spinner adapter,
     * cached root entries and the progress dialog, so that onStop and the createSubfolder
     * coroutine dismiss the same dialog.
     */
    class RemoteViewModel : ViewModel() {
        lateinit var remoteAccount: RemoteAccount
        lateinit var accountAdapter: AccountAdapter
        /**
         * Null until the first listRoots call; both branches of fetchListing fill it, and openDir
         * reads it with !!, so opening an entry at the root level depends on a listing having run
         * first.
         */
        var rootEntries: ArrayList<RemoteEntry>? = null
        var progressDialog: ProgressDialog? = null
    }

    lateinit var remoteViewModel: RemoteViewModel
    /**
     * Set only by canSelect, which resets it on every call; getErrorMessage returns it unchanged.
     */
    private var errorMessage: String? = null
    val connection: DriveConnection
        get() = remoteViewModel.remoteAccount.driveConnection


    /**
     * False for an empty path, for a top-level prefixed root such as "/abc:" (ends with a colon,
     * only slash at index 0), and for a SharePoint site path whose only slash is at index 0.
     */
    override fun canCreateDir(entry: String): Boolean {
        return entry.isNotEmpty() && !(entry.endsWith(":") && entry.lastIndexOf("/") == 0) && (!RemoteRoot.isSharePointSitePath(
            entry
        ) || entry.lastIndexOf("/") != 0)
    }


    /**
     * Checks run in order and the first failing one wins; each gated path kind refreshes the pro
     * state, then rejects and stores a message if AccessGate is still locked.
     */
    override fun canSelect(entry: String): Boolean {
        errorMessage = null
        if (entry.isEmpty()) {
            return false
        }
        if (entry.endsWith(":") && entry.lastIndexOf("/") == 0) {
            return false
        }
        if (RemoteRoot.isSharePointSitePath(entry)) {
            refreshProState()
            if (!AccessGate.isUnlocked()) {
                errorMessage = getString(R.string.message_upgrade_to_sync_sharepoint_sites)
                return false
            }
        }
        if (RemoteRoot.isSharedDrivePath(entry)) {
            refreshProState()
            if (!AccessGate.isUnlocked()) {
                errorMessage = getString(R.string.message_upgrade_to_sync_shared_drives)
                return false
            }
        }
        if (RemoteRoot.isTeamFolderPath(entry)) {
            refreshProState()
            if (!AccessGate.isUnlocked()) {
                errorMessage = getString(R.string.message_upgrade_to_sync_dropbox_team_folders)
                return false
            }
        }
        // The plain root "/" is gated by AutomationState.isProVersion, not by AccessGate, and its
        // message is built with a Phrase placeholder for the cloud name.
        if (entry == "/") {
            refreshProState()
            if (!AutomationState.isProVersion()) {
                val msg = Phrase.from(
                    resources,
                    R.string.message_only_pro_version_can_sync_remote_root_folder
                )
                msg.put("cloud_name", "Google Drive")
                errorMessage = msg.format().toString()
                return false
            }
        }
        // A top-level SharePoint site path that passed the gate above is still rejected, but in
        // this case errorMessage stays null.
        return !(RemoteRoot.isSharePointSitePath(entry) && entry.lastIndexOf(
            "/"
        ) == 0)
    }

    /**
     * Returns the account id and the current path under the keys "currentAccountId" and
     * "selectedDir", which are the same keys onCreate reads.
     */
    override fun doSelect(view: View?) {
        val data = Intent()
        data.putExtra("currentAccountId", remoteViewModel.remoteAccount.accountId)
        data.putExtra("selectedDir", viewModel.currentPath)
        setResult(RESULT_OK, data)
        finish()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        val viewModel: RemoteViewModel =
            ViewModelProvider(this)[RemoteViewModel::class.java]

        remoteViewModel = viewModel
        // Saved state is preferred over intent extras, so after recreation the account saved in
        // onSaveInstanceState wins over the one the caller passed in.
        val bundle = savedInstanceState ?: intent?.extras
        var accountId = bundle?.getString("currentAccountId")

        // Get list of accounts
        val accountList = Collections.unmodifiableList(
            AccountRegistry.accountList.getAccounts()
        )
        var curAccount: RemoteAccount? = null

        // See if we know the current account
        if (accountId != null) {
            // The match uses a fresh getAccounts() call rather than accountList; TextUtils.equals
            // treats two null ids as equal.
            curAccount = AccountRegistry.accountList.getAccounts().firstOrNull { TextUtils.equals(it.accountId, accountId) }
        }

        // Pick the first one if we don't know the current account
        if (curAccount == null && accountList.size > 0) {
            curAccount = accountList[0]
        }

        // If there is no current account, abort
        if (curAccount == null) {
            // With no accounts at all, super.onCreate is still attempted, any exception from it is
            // swallowed, and the activity finishes immediately.
            try {
                super.onCreate(savedInstanceState)
            } catch (e: Exception) {
            }
            finish()
            return
        }

        // This must happen before super.onCreate: reading connection while remoteAccount is unset
        // throws UninitializedPropertyAccessException.
        viewModel.remoteAccount = curAccount
        viewModel.accountAdapter =
            AccountAdapter(R.layout.dir_chooser_account_item, this, accountList)

        super.onCreate(savedInstanceState)

        setTitle(R.string.label_select_remote_folder)
        IconUtils.applyIconAndColor(
            binding.currentDir,
            R.drawable.ic_cloud_google_drive,
            0
        )

        // Set up the account selection spinner
        if (accountList.size > 1) {
            // The account spinner is only shown when there is more than one account.
            binding.accountSpinnerContainer
                .visibility = View.VISIBLE
            binding.accountSpinner.adapter = viewModel.accountAdapter

            // Select the current account
            accountId = viewModel.remoteAccount.accountId
            val adapter = viewModel.accountAdapter
            val count = adapter.count
            // Stays -1 if no adapter item has the current id, in which case the spinner selection
            // is left as it is.
            var i = -1
            for (ix in 0..<count) {
                val item = adapter.getItem(ix)
                if (item != null && TextUtils.equals(item.accountId, accountId)) {
                    i = ix
                    break
                }
            }
            if (i >= 0) binding.accountSpinner.setSelection(i)

            // Watch for changes in the spinner's selection
            binding.accountSpinner
                .onItemSelectedListener = AccountSelectionListener(this)
        }
    }

    /**
     * The id written here is read back in onCreate through savedInstanceState.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val currentAccountId = remoteViewModel.remoteAccount.accountId
        outState.putString("currentAccountId", currentAccountId)
    }

    /**
     * Dismiss errors are ignored. The reference is cleared so that the next createSubfolder builds
     * a new dialog instead of reusing one tied to a stopped window.
     */
    override fun onStop() {
        val dialog = remoteViewModel.progressDialog
        if (dialog != null) {
            try {
                dialog.dismiss()
            } catch (ignored: Exception) {
            }
        }
        remoteViewModel.progressDialog = null
        super.onStop()
    }

    /**
     * The root level "" uses RootListAdapter; any other path uses DirListAdapter, which also
     * receives the set of existing paths.
     */
    override fun createAdapter(
        list: List<Any>,
        existingPathsSet: HashSet<String>
    ): ArrayAdapter<*> {
        clearErrors()
        return if ("" == viewModel.currentPath) {
            connection
            RootListAdapter(
                this, list
            )
        } else {
            DirListAdapter(
                this, list, existingPathsSet
            )
        }
    }

    /**
     * A null folderName means the current path itself is created. For example, "/Docs" plus "New"
     * gives "/Docs/New", and "/" plus "New" gives "/New".
     */
    override fun createSubfolder(folderName: String?) {
        var newPath = viewModel.currentPath
        if (folderName != null) {
            newPath =
                if (newPath.endsWith("/")) newPath + folderName else "$newPath/$folderName"
        }
        val finalNewPath: String = newPath
        lifecycleScope.launch {
            // An existing dialog is reused; if building or showing one fails, the work continues
            // without a dialog.
            if (remoteViewModel.progressDialog == null) {
                remoteViewModel.progressDialog = try {
                    ProgressDialog(this@RemoteDirChooser)
                        .apply {
                            setCancelable(false)
                            setCanceledOnTouchOutside(false)
                            setMessage(getString(R.string.message_please_wait))
                            show()
                        }
                } catch (ignored: Exception) {
                    null
                }
            }
            // The network work runs on the IO dispatcher. The result is false on an authentication
            // failure or a RemoteException; other exceptions are not caught here.
            val success: Boolean = withContext(Dispatchers.IO) {
                try {
                    if (!connection.authenticate()) {
                        Logger.error(
                            "Can't authenticate connection to {}",
                            connection.account.accountName
                        )
                        return@withContext false
                    }
                    connection.createFolder(finalNewPath)

                    if (folderName != null) {
                        // The parent's cached listing gets the new name so it shows up without a
                        // refetch. This is skipped if no cached listing exists or the name is
                        // already in it.
                        val entries = viewModel.listingCache[viewModel.currentPath]
                        if (entries != null && !entries.contains(folderName)) {
                            entries.add(folderName)
                            // ".." sorts as an empty name, i.e. first
                            entries.sortWith(DirEntryComparator(2))
                        }
                    }
                    return@withContext true
                } catch (e: RemoteException) {
                    Logger.error(
                        "Cannot create remote folder {}",
                        finalNewPath, e
                    )
                    return@withContext false
                }
            }

            // The view model is read again after the suspension, and the dialog is dismissed on
            // both success and failure.
            val remoteViewModel = this@RemoteDirChooser.remoteViewModel
            if (remoteViewModel.progressDialog != null) {
                try {
                    remoteViewModel.progressDialog!!.dismiss()
                } catch (ignored: Exception) {
                }
            }
            remoteViewModel.progressDialog = null
            // On success the chooser moves into the newly created folder.
            if (success) {
                viewModel.currentPath = finalNewPath
                showDir(viewModel.currentPath)
            } else {
                val msg = Phrase.from(
                    this@RemoteDirChooser, R.string.message_cannot_create_new_remote_folder
                )
                msg.put("cloud_name", "Google Drive")
                var errMsg = msg.format().toString()
                // If the account is no longer connected, the disconnection message is put in front
                // of the creation error.
                if (!remoteViewModel.remoteAccount.isConnected) {
                    errMsg = getString(R.string.message_account_disconnected) + "\n" + errMsg
                }
                val builder = AlertDialog.Builder(
                    this@RemoteDirChooser
                )
                builder.setMessage(errMsg)
                builder.setPositiveButton(
                    R.string.label_ok, null
                )
                builder.show()
                // When creating the current path itself failed, the chooser falls back to the list
                // of roots.
                if (folderName == null) {
                    clearErrors()
                    viewModel.currentPath = ""
                    showDir(viewModel.currentPath)
                }
            }
        }
    }

    /**
     * A failed listing becomes a RemoteException that carries listing.error. That message can be
     * null, for example when authentication fails.
     */
    override fun fetchEntries(newPath: String): List<Any> {
        val listing = fetchListing(newPath)
        return listing.entries ?: throw RemoteException(listing.error)
    }

    /** Runs on a background thread, see loadEntries. */
    private fun fetchListing(
        newPath: String
    ): DirListing {
        return run {
            clearErrors()
            // Roots are fetched once per view model. A copy of them is stored under the "" key, so
            // edits to the cache do not touch rootEntries.
            if ("" == newPath) {
                connection
                clearErrors()
                try {
                    if (remoteViewModel.rootEntries == null) {
                        remoteViewModel.rootEntries = connection.listRoots()
                    }
                    val rootList = ArrayList<Any>(remoteViewModel.rootEntries!!)
                    viewModel.listingCache[""] = rootList
                    return@run DirListing(
                        "", rootList, null
                    )
                } catch (e: RemoteException) {
                    Logger.error(
                        "Exception", e
                    )
                    return@run DirListing(
                        "", null, e.message
                    )
                }
            }
            // The flag is turned off while listing and restored afterwards
            val syncState = SyncStateCompanion.getInstance()
            // Restored in the finally block, so the early return on an authentication failure and
            // any RemoteException also restore the previous value.
            val verifyAuth = syncState.verifyAuth
            syncState.verifyAuth = false

            val entryNames = ArrayList<Any>()
            return@run try {
                // An authentication failure yields a listing with both entries and error null.
                if (!connection.authenticate()) {
                    Logger.error(
                        "Can't authenticate connection to {}", remoteViewModel.remoteAccount.accountName
                    )
                    return@run DirListing(
                        newPath, null, null
                    )
                }
                if (remoteViewModel.rootEntries == null) {
                    remoteViewModel.rootEntries = connection.listRoots()
                }

                val entries = connection.listEntries(newPath, true)
                if (entries != null) {
                    entries.forEach { entry: RemoteEntry ->
                        val entryName = entry.name

                        // Names that are not NFC-normalized are only logged; they are kept as they
                        // are.
                        if (!Normalizer.isNormalized(
                                entryName, Normalizer.Form.NFC
                            )
                        ) {
                            Logger.warn(
                                "Remote filename is not NFC-normalized: {}", entry.path
                            )
                        }

                        entryNames.add(entryName)
                    }
                    // Sorting happens before ".." is inserted, so ".." always ends up at index 0
                    // regardless of the comparator.
                    val sortFunction = RemoteSortFunction()
                    Collections.sort(
                        entryNames
                    )                { e1, e2 -> sortFunction.invoke(e1, e2) as Int }
                }
                clearErrors()

                if (newPath != "") {
                    entryNames.add(0, "..")
                }
                // This same list object is the one createSubfolder appends to and re-sorts later.
                viewModel.listingCache[newPath] = entryNames
                DirListing(newPath, entryNames, null)
            } catch (e: RemoteException) {
                DirListing(
                    newPath, null, e.message
                )
            } finally {
                syncState.verifyAuth = verifyAuth
            }
        }
    }

    override fun getErrorMessage(): CharSequence? {
        return errorMessage
    }

    /**
     * The header shows the connection's display form of the path rather than the raw path.
     */
    override fun showDir(newPath: String) {
        super.showDir(newPath)
        binding.currentDir.text =
            connection.getDisplayPath(
                viewModel.currentPath
            )
    }

    /**
     * Backslashes are normalized first. "/Docs/Sub" gives "/Docs". A single-slash path such as
     * "/Docs" gives "/", and so does "/" itself.
     */
    override fun getParentDir(): String {
        val currentPath = viewModel.currentPath.replace('\\', '/')
        val slashIdx = currentPath.lastIndexOf('/')
        if (slashIdx > 0) {
            return currentPath.substring(0, slashIdx)
        }
        connection
        if (!RemoteRoot.getRootPrefix(currentPath)
                .isEmpty() && (RemoteRoot.isSharedWithMePath(currentPath)
                || RemoteRoot.isComputersPath(currentPath) || RemoteRoot.isSharePointSitePath(
                currentPath
            ) || RemoteRoot.isSharedDrivePath(
                currentPath
            )
                    || RemoteRoot.isTeamFolderPath(currentPath))
        ) {
            // For a special-prefixed path with no slash after index 0, the result is cut right
            // after the last colon. If there is no colon past index 0, control falls through to
            // "".
            val colonIdx = currentPath.lastIndexOf(':')
            if (colonIdx > 0) {
                return currentPath.substring(0, colonIdx + 1)
            }
        } else if (slashIdx == 0) {
            return "/"
        }
        clearErrors()
        return ""
    }

    override fun clearErrors() {
        connection
    }

    /**
     * Computed once and cached in viewModel.existingPaths. It holds only this account's remote
     * folders, lowercased with the default locale, and it is not rebuilt here when the account
     * changes.
     */
    override fun getExistingPaths(): List<String> {
        if (viewModel.existingPaths == null) {
            viewModel.existingPaths = ArrayList()
            val currentAccountId = remoteViewModel.remoteAccount.accountId
            val folderPairs = SyncFolderPairRegistry.getFolderPairs()
            folderPairs.forEach { folderPair ->
                if (TextUtils.equals(
                        currentAccountId, folderPair.remoteAccountId
                    )
                ) {
                    viewModel.existingPaths?.add(
                        folderPair.remoteFolder.lowercase(Locale.getDefault())
                    )
                }
            }
        }
        return viewModel.existingPaths!!
    }

    /**
     * At the root level, folderName is matched against the root entry paths: the default root
     * opens as "/" and any other root opens as its id followed by ":". If nothing matches, the
     * name goes to super.openDir.
     */
    override fun openDir(folderName: String) {
        connection
        clearErrors()
        if ("" == viewModel.currentPath) {
            // The !! relies on a root listing having filled rootEntries first.
            remoteViewModel.rootEntries!!.forEach { entry ->
                if (entry.path == folderName) {
                    if (entry.id == RemoteRoot.defaultRoot().id) {
                        viewModel.currentPath = "/"
                        showDir(viewModel.currentPath)
                    } else {
                        super.openDir(entry.id + ":")
                    }
                    return
                }
            }
        } else if (viewModel.currentPath.endsWith(":")) {
            // ".." from a top-level prefixed root such as "/abc:" returns to the list of roots;
            // other ".." cases fall through to super.openDir.
            if ("..".equals(folderName)) {
                if (viewModel.currentPath.lastIndexOf("/") == 0) {
                    clearErrors()
                    viewModel.currentPath = ""
                    showDir(viewModel.currentPath)
                    return
                }
            } else {
                val relPath = RemoteRoot.getRootPrefix(
                    folderName
                )
                // If the name's root prefix matches the current directory, currentDir is replaced
                // with "/" plus the name and the view is redrawn for currentPath.
                if ("/$relPath" == viewModel.currentDir) {
                    viewModel.currentDir = "/$folderName"
                    showDir(viewModel.currentPath)
                    return
                }
            }
        } else if (viewModel.currentPath == "/" && "..".equals(folderName)
        ) {
            // ".." from "/" goes back to the list of roots, because getParentDir would return "/"
            // itself.
            clearErrors()
            viewModel.currentPath = ""
            showDir(viewModel.currentPath)
            return
        }
        super.openDir(folderName)
    }
}
