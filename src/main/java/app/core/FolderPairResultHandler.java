/*
 * Receives the three kinds of picker results returned to the folder pair edit screen and applies
 * them there, the kind being fixed per instance by mode. Each branch first checks for RESULT_OK,
 * writes the picked value into the view model's folder pair, then refreshes the matching form
 * widgets through the activity's binding. The activity's viewModel and binding are read again
 * before almost every use rather than kept. Whenever one is null, Intrinsics throws an
 * UninitializedPropertyAccessException naming it, and whatever was already written stays written.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.cylenex.autosync.folderpair.FolderPairEditActivity;
import com.cylenex.autosync.sync.SyncMethod;
import com.cylenex.drivesync.R;
import com.squareup.phrase.Phrase;
import kotlin.jvm.internal.Intrinsics;

public final class FolderPairResultHandler implements ActivityResultCallback<ActivityResult> {
    /**
     * Chooses the branch in onActivityResult, and is final, so each instance handles one kind of
     * result.
     */
    public final int mode;
    /**
     * Screen whose viewModel and binding every branch reads and updates.
     */
    public final FolderPairEditActivity activity;

    public FolderPairResultHandler(FolderPairEditActivity folderPairEditActivity, int mode) {
        this.mode = mode;
        this.activity = folderPairEditActivity;
    }

    // Mode 0 handles the Wi-Fi selection, 1 the local folder, any other the remote folder.
    @Override
    public final void onActivityResult(ActivityResult result) {
        // Each mode reads different extras: 0 reads com.cylenex.selectedWifis, 1 reads
        // selectedDir, and any other reads selectedDir and currentAccountId.
        switch (this.mode) {
            case 0:
                // Any result other than RESULT_OK, such as a cancel, leaves the folder pair
                // untouched.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    String[] selectedWifis;
                    if (data != null) {
                        // A result without data, or data without this extra, leaves selectedWifis
                        // null.
                        selectedWifis = data.getStringArrayExtra("com.cylenex.selectedWifis");
                    } else {
                        selectedWifis = null;
                    }
                    // The view model is taken into a local once here, unlike the other branches,
                    // which read the field again before each use.
                    FolderPairEditActivity.FolderPairViewModel viewModel = this.activity.viewModel;
                    // This check comes before any write, so a missing view model fails with
                    // nothing changed.
                    if (viewModel == null) {
                        // Intrinsics always throws here, so the throw null after it is never
                        // reached and only ends the branch.
                        Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                        throw null;
                    }
                    // What the user set and has not saved yet goes to the pair first, so the reload keeps it.
                    this.activity.readFormIntoViewModel();
                    // Null becomes an empty array, so a RESULT_OK with no list clears the
                    // allowlist instead of keeping the old one. Data holding two names stores
                    // exactly those two.
                    viewModel.getFolderPair().setAutosyncWifiAllowlist(selectedWifis != null ? selectedWifis : new String[0]);
                    // The form is reloaded from the view model after the change so the widgets
                    // show the new allowlist. This completes the round trip begun by
                    // readFormIntoViewModel.
                    this.activity.loadViewModelIntoForm();
                }
                break;
            case 1:
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    // Unlike the Wi-Fi branch, a RESULT_OK with no data changes nothing here.
                    if (data != null) {
                        // The remote branch below reads the same selectedDir key.
                        String localDir = data.getStringExtra("selectedDir");
                        FolderPairEditActivity.FolderPairViewModel viewModel = this.activity.viewModel;
                        if (viewModel != null) {
                            // A missing selectedDir extra is stored as an empty path.
                            viewModel.getFolderPair().setLocalFolder(localDir != null ? localDir : "");
                            FolderPairEditActivity.FolderPairViewModel viewModel2 = this.activity.viewModel;
                            if (viewModel2 != null) {
                                // The pair's displayPath is cleared; the field text below is built
                                // from localDir through StoragePaths instead.
                                viewModel2.getFolderPair().displayPath = null;
                                // From here on only widgets change, because the folder pair
                                // already holds the new path.
                                FolderPairEditBinding binding = this.activity.binding;
                                if (binding != null) {
                                    TextInputEditText textInputEditText = binding.localFolderInput;
                                    // The start icon is chosen from the raw extra by
                                    // StoragePaths.getIcon. When the extra is missing, null is
                                    // passed here, not the empty string stored above.
                                    int startIconDrawable = StoragePaths.getIcon(localDir);
                                    IconUtils.applyIconAndColor(textInputEditText, startIconDrawable, 0);
                                    FolderPairEditBinding binding2 = this.activity.binding;
                                    if (binding2 != null) {
                                        // The field shows StoragePaths.getDisplayPath of the path
                                        // rather than the path itself.
                                        binding2.localFolderInput.setText(StoragePaths.getDisplayPath(localDir));
                                        FolderPairEditBinding binding3 = this.activity.binding;
                                        if (binding3 != null) {
                                            // A newly picked folder clears both the inline error
                                            // and the separate error view.
                                            binding3.localFolderInput.setError(null);
                                            FolderPairEditBinding binding4 = this.activity.binding;
                                            if (binding4 != null) {
                                                View view = binding4.localFolderError;
                                                // GONE removes the error view from layout as well as
                                                // hiding it.
                                                view.setVisibility(View.GONE);
                                                FolderPairEditBinding binding5 = this.activity.binding;
                                                if (binding5 != null) {
                                                    // The sync method is rebuilt from the spinner's
                                                    // current position and the view model's
                                                    // localFolderWritable flag, then fed back to
                                                    // updateSyncMethodSpinner, so the spinner is
                                                    // reapplied for the newly chosen folder.
                                                    int selectedItemPosition = binding5.syncMethodSpinner.getSelectedItemPosition();
                                                    FolderPairEditActivity.FolderPairViewModel viewModel4 = this.activity.viewModel;
                                                    if (viewModel4 != null) {
                                                        boolean localFolderWritable = viewModel4.localFolderWritable;
                                                        // fromIndex turns position and writability into a
                                                        // SyncMethod. The result is only passed to
                                                        // updateSyncMethodSpinner and is not written into
                                                        // the pair here.
                                                        this.activity.updateSyncMethodSpinner(SyncMethod.Companion.fromIndex(selectedItemPosition, localFolderWritable));
                                                        FolderPairEditBinding binding6 = this.activity.binding;
                                                        if (binding6 != null) {
                                                            View view2 = binding6.duplicateWarning;
                                                            FolderPairEditActivity folderPairEditActivity = this.activity;
                                                            // The duplicate check runs last, after
                                                            // setLocalFolder, so it compares the pair as it now
                                                            // stands.
                                                            view2.setVisibility(folderPairEditActivity.isDuplicateFolderPair() ? View.VISIBLE : View.GONE);
                                                        } else {
                                                            // Each else branch in this chain throws. A null
                                                            // found deep in the chain leaves the earlier steps
                                                            // applied, for example the folder stored but its
                                                            // icon or text not updated.
                                                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                            throw null;
                                                        }
                                                    } else {
                                                        Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                                                        throw null;
                                                    }
                                                } else {
                                                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                    throw null;
                                                }
                                            } else {
                                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                throw null;
                                            }
                                        } else {
                                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                                            throw null;
                                        }
                                    } else {
                                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                                        throw null;
                                    }
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                                    throw null;
                                }
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                            throw null;
                        }
                    }
                }
                break;
            // Default covers every mode other than 0 and 1, negative values included.
            default:
                // Both RESULT_OK and non-null data are needed; otherwise the branch does nothing.
                int resultCode = result.getResultCode();
                Intent data = result.getData();
                // Data is fetched before the check so both conditions are tested together, where
                // the local branch tests them one after the other.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String remoteDir = data.getStringExtra("selectedDir");
                    FolderPairEditActivity.FolderPairViewModel viewModel5 = this.activity.viewModel;
                    if (viewModel5 != null) {
                        // As with the local folder, a missing selectedDir is stored as an empty
                        // path.
                        viewModel5.getFolderPair().setRemoteFolder(remoteDir != null ? remoteDir : "");
                        FolderPairEditActivity.FolderPairViewModel viewModel6 = this.activity.viewModel;
                        if (viewModel6 != null) {
                            // The pair's displayName is cleared along with the new folder.
                            viewModel6.getFolderPair().displayName = null;
                            FolderPairEditActivity.FolderPairViewModel viewModel7 = this.activity.viewModel;
                            if (viewModel7 != null) {
                                // The extra is passed as read, so a missing currentAccountId
                                // passes null to setRemoteAccountId.
                                viewModel7.getFolderPair().setRemoteAccountId(data.getStringExtra("currentAccountId"));
                                FolderPairEditBinding binding7 = this.activity.binding;
                                if (binding7 != null) {
                                    // remoteFolderInput is used as a TextView here and as a
                                    // TextInputEditText further down.
                                    TextView textView = binding7.remoteFolderInput;
                                    FolderPairEditActivity.FolderPairViewModel viewModel8 = this.activity.viewModel;
                                    if (viewModel8 != null) {
                                        textView.setText(viewModel8.getFolderPair().getRemoteDisplayPath());
                                        FolderPairEditActivity.FolderPairViewModel viewModel9 = this.activity.viewModel;
                                        if (viewModel9 != null) {
                                            // findRemoteAccount is called on the pair only after
                                            // its new account id was stored, and it may return
                                            // null.
                                            RemoteAccount account = viewModel9.getFolderPair().findRemoteAccount();
                                            // Ends up true only for a non-null account that
                                            // implements PermanentDeleteAccount; any other result,
                                            // null included, ends up false.
                                            boolean canDeletePermanently = true;
                                            if (account == null || !(account instanceof PermanentDeleteAccount)) {
                                                canDeletePermanently = false;
                                            }
                                            FolderPairEditBinding binding8 = this.activity.binding;
                                            if (binding8 != null) {
                                                // The checkbox is unchecked on every remote pick,
                                                // before its label and visibility are decided, so an
                                                // earlier tick never carries over to a new folder.
                                                binding8.permanentDeleteCheckbox.setChecked(false);
                                                if (canDeletePermanently) {
                                                    // The label depends on getAccountType. "GoogleDrive"
                                                    // and "OneDrive" each get their own string, and any
                                                    // other type keeps the label the checkbox already
                                                    // had.
                                                    if (Intrinsics.areEqual(account.getAccountType(), "GoogleDrive")) {
                                                        FolderPairEditBinding binding9 = this.activity.binding;
                                                        if (binding9 != null) {
                                                            binding9.permanentDeleteCheckbox.setText(R.string.label_delete_permanently_google_drive);
                                                        } else {
                                                            // A null binding inside the label choice throws
                                                            // after the checkbox has already been unchecked.
                                                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                            throw null;
                                                        }
                                                    } else if (Intrinsics.areEqual(account.getAccountType(), "OneDrive")) {
                                                        FolderPairEditBinding binding10 = this.activity.binding;
                                                        if (binding10 != null) {
                                                            binding10.permanentDeleteCheckbox.setText(R.string.label_delete_permanently_onedrive);
                                                        } else {
                                                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                            throw null;
                                                        }
                                                    }
                                                }
                                                // Visibility is set for every account, supported or
                                                // not, right after the label choice.
                                                FolderPairEditBinding binding11 = this.activity.binding;
                                                if (binding11 != null) {
                                                    View view3 = binding11.permanentDeleteCheckbox;
                                                    int deleteVisibility;
                                                    // Without permanent delete support, the checkbox is
                                                    // hidden whatever the sync method.
                                                    if (canDeletePermanently) {
                                                        FolderPairEditActivity.FolderPairViewModel viewModel10 = this.activity.viewModel;
                                                        if (viewModel10 == null) {
                                                            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                                                            throw null;
                                                        }
                                                        // The option is shown only for two-way,
                                                        // upload-mirror and download-then-delete, the
                                                        // methods that delete remote files; all others hide
                                                        // it.
                                                        if (viewModel10.getFolderPair().getSyncMethod() != SyncMethod.TWO_WAY) {
                                                            FolderPairEditActivity.FolderPairViewModel viewModel11 = this.activity.viewModel;
                                                            if (viewModel11 == null) {
                                                                Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                                                                throw null;
                                                            }
                                                            // TWO_WAY is tested first, then UPLOAD_MIRROR, then
                                                            // DOWNLOAD_THEN_DELETE; the order does not change
                                                            // the outcome, since each match gives VISIBLE.
                                                            if (viewModel11.getFolderPair().getSyncMethod() != SyncMethod.UPLOAD_MIRROR) {
                                                                FolderPairEditActivity.FolderPairViewModel viewModel12 = this.activity.viewModel;
                                                                if (viewModel12 == null) {
                                                                    Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                                                                    throw null;
                                                                }
                                                                // Reached only when the method is neither TWO_WAY
                                                                // nor UPLOAD_MIRROR. For example,
                                                                // DOWNLOAD_THEN_DELETE gives VISIBLE here, and any
                                                                // other method gives GONE.
                                                                deleteVisibility = viewModel12.getFolderPair().getSyncMethod() != SyncMethod.DOWNLOAD_THEN_DELETE ? View.GONE : View.VISIBLE;
                                                            } else {
                                                                deleteVisibility = View.VISIBLE;
                                                            }
                                                        } else {
                                                            deleteVisibility = View.VISIBLE;
                                                        }
                                                    } else {
                                                        deleteVisibility = View.GONE;
                                                    }
                                                    // Visibility is applied after the check was cleared,
                                                    // so a hidden checkbox is also unchecked.
                                                    view3.setVisibility(deleteVisibility);
                                                    FolderPairEditBinding binding12 = this.activity.binding;
                                                    if (binding12 != null) {
                                                        TextInputLayout textInputLayout = binding12.remoteFolderLayout;
                                                        // Phrase loads the string resource and fills its
                                                        // cloud_name placeholder with "Google Drive"; format
                                                        // then builds the hint text.
                                                        Phrase hint = Phrase.from(this.activity.getResources(), R.string.label_remote_folder_in_cloud);
                                                        hint.put("cloud_name", "Google Drive");
                                                        // setHint replaces the layout's floating hint with
                                                        // the formatted text each time a remote folder is
                                                        // picked.
                                                        textInputLayout.setHint(hint.format());
                                                        FolderPairEditBinding binding13 = this.activity.binding;
                                                        if (binding13 != null) {
                                                            TextInputEditText textInputEditText2 = binding13.remoteFolderInput;
                                                            int startIconDrawable2 = R.drawable.ic_cloud_google_drive;
                                                            IconUtils.applyIconAndColor(textInputEditText2, startIconDrawable2, 0);
                                                            FolderPairEditBinding binding14 = this.activity.binding;
                                                            if (binding14 != null) {
                                                                // As in the local branch, the inline error is
                                                                // cleared and the error view hidden, since a folder
                                                                // has now been chosen.
                                                                binding14.remoteFolderInput.setError(null);
                                                                FolderPairEditBinding binding15 = this.activity.binding;
                                                                if (binding15 != null) {
                                                                    View view4 = binding15.remoteFolderError;
                                                                    view4.setVisibility(View.GONE);
                                                                    FolderPairEditBinding binding16 = this.activity.binding;
                                                                    if (binding16 != null) {
                                                                        View view5 = binding16.duplicateWarning;
                                                                        FolderPairEditActivity folderPairEditActivity2 = this.activity;
                                                                        // As in the local branch, the duplicate warning is
                                                                        // recomputed last, once folder and account are both
                                                                        // stored.
                                                                        view5.setVisibility(folderPairEditActivity2.isDuplicateFolderPair() ? View.VISIBLE : View.GONE);
                                                                    } else {
                                                                        // As above, a null binding here throws after folder,
                                                                        // account, checkbox and hint were already updated.
                                                                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                        throw null;
                                                                    }
                                                                } else {
                                                                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                    throw null;
                                                                }
                                                            } else {
                                                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                throw null;
                                                            }
                                                        } else {
                                                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                            throw null;
                                                        }
                                                    } else {
                                                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                        throw null;
                                                    }
                                                } else {
                                                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                    throw null;
                                                }
                                            } else {
                                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                throw null;
                                            }
                                        } else {
                                            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                                            throw null;
                                        }
                                    } else {
                                        Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                                        throw null;
                                    }
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                                    throw null;
                                }
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                        throw null;
                    }
                }
                break;
        }
    }
}
