/*
 * Copies a FolderPair's settings into the editor's inputs and checkboxes when requestRebind runs.
 * The dirtyFlags bits decide which views change: bit 1 refreshes every field from the pair, and
 * either bit 1 or bit 2 re-applies the local folder's icon in iconColor.
 */
package com.cylenex.autosync.databinding;

import android.view.View;

import com.cylenex.autosync.sync.FolderPair;

import app.core.FolderPairEditBinding;
import app.core.IconUtils;
import app.core.StoragePaths;

/** Binds the folder pair's values (variable 3) and the icon colour (variable 6) to the editor. */
public final class FolderPairEditBindingImpl extends FolderPairEditBinding {
    public FolderPair folderPair;
    public int iconColor;
    public long dirtyFlags;

    public FolderPairEditBindingImpl(View root) {
        super(root);
    }

    public void notifyPropertyChanged(int fieldId) {
    }

    /** Shows the pair's values in the views whose variables changed. */
    public void requestRebind() {
        long dirty;
        // The flags are read and cleared in one step under the lock, so a flag set after this
        // point is kept for the next rebind.
        synchronized (this) {
            dirty = dirtyFlags;
            dirtyFlags = 0;
        }
        FolderPair pair = folderPair;
        // With no pair nothing is shown, and the flags read above stay cleared.
        if (pair == null) {
            return;
        }
        if ((dirty & 1L) != 0) {
            nameInput.setText(pair.getName());
            localFolderInput.setText(StoragePaths.getDisplayPath(pair.getLocalFolder()));
            remoteFolderInput.setText(pair.getRemoteDisplayPath());
            enabledCheckbox.setChecked(pair.isEnabled());
            excludeHiddenCheckbox.setChecked(pair.shouldSkipHiddenFiles());
            excludeSubdirsCheckbox.setChecked(pair.isExcludeSubdirs());
            deleteEmptySubdirsCheckbox.setChecked(pair.isDeleteEmptySubdirs());
            permanentDeleteCheckbox.setChecked(pair.isRemotePermanentDelete());
            instantUploadCheckbox.setChecked(pair.isInstantUpload());
            includePatternsInput.setText(pair.getIncludeNamePatterns());
            excludePatternsInput.setText(pair.getExcludeNamePatterns());
        }
        // Mask 3 matches bit 1 or bit 2. For example, dirty = 2 (only the colour changed) skips
        // the block above but still repaints the icon, while dirty = 1 runs both.
        if ((dirty & 3L) != 0) {
            IconUtils.applyIconAndColor(localFolderInput, StoragePaths.getIcon(pair.getLocalFolder()), iconColor);
        }
    }
}
