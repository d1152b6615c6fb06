package app.core;

import android.view.View;
import android.widget.CompoundButton;

import com.cylenex.autosync.folderpair.FolderPairEditActivity;
import com.cylenex.autosync.sync.SyncMethod;

/**
 * The folder-pair editor's check boxes, by mode: what else shows when one is ticked; the autosync
 * options go to the pair at once.
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    private final FolderPairEditActivity activity;
    private final int mode;

    public CheckedChangeListener(FolderPairEditActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        FolderPairEditBinding b = activity.binding;
        // mode tells which check box this listener belongs to.
        switch (mode) {
            case 0:
                b.configureFilterButton.setVisibility(checked ? View.VISIBLE : View.GONE);
                // Unticking also hides the advanced section.
                if (!checked) {
                    activity.setAdvancedVisible(false);
                }
                break;
            case 1:
                // Inverted: a ticked box means the pair uses the default options, so it doesn't
                // override them.
                activity.viewModel.getFolderPair().setOverrideSyncOptions(!checked);
                b.accessGatedRow.setVisibility(checked ? View.GONE : View.VISIBLE);
                b.defaultOptionsMessage.setVisibility(checked ? View.VISIBLE : View.GONE);
                // Unticking reloads the pair into the form, so the per-pair options show the
                // pair's own values.
                if (!checked) {
                    activity.loadViewModelIntoForm();
                    activity.updateDependentVisibility();
                }
                break;
            case 2:
                // a box the user changed differs from the pair (loading the form sets it from the pair): the form
                // goes to the pair first, so the delete options shown again keep what the user chose
                if (checked != activity.viewModel.getFolderPair().usesDefaultSizeLimits()) {
                    activity.readFormIntoViewModel();
                }
                // Which delete options show depends on the chosen sync method and on whether the
                // local folder is writable.
                activity.updateDeleteOptions(SyncMethod.Companion.fromIndex(
                        b.syncMethodSpinner.getSelectedItemPosition(), activity.viewModel.localFolderWritable));
                break;
            case 6:
                b.deleteAfterDaysRow.setVisibility(checked ? View.VISIBLE : View.GONE);
                // Both custom rows are hidden whichever way the box goes.
                b.deleteAfterCustomRow.setVisibility(View.GONE);
                b.deleteAfterCustomInputRow.setVisibility(View.GONE);
                break;
            case 7:
                // Modes 7 and 8 untick each other, so both options are never ticked at once.
                // Unticking one leaves the other alone.
                if (checked) {
                    b.deleteEmptySubdirsCheckbox.setChecked(false);
                }
                break;
            case 8:
                if (checked) {
                    b.excludeSubdirsCheckbox.setChecked(false);
                }
                break;
            case 4:
                // The autosync options go to the pair at once, not when the form is saved.
                activity.viewModel.getFolderPair().setAutosyncChargingOnly(checked);
                activity.updateDependentVisibility();
                break;
            case 5:
                activity.viewModel.getFolderPair().setAutosyncEnabled(checked);
                activity.updateDependentVisibility();
                break;
            // Other modes, 3 among them, only refresh the views that depend on the boxes.
            default:
                activity.updateDependentVisibility();
                break;
        }
    }
}
