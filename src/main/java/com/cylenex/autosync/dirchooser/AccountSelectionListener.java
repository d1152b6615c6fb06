/*
 * Reacts to a new choice in the remote directory chooser's account spinner. It looks up the
 * account in the view model's adapter and updates the current-dir icon. When the account differs
 * from the active one, it drops all listing state tied to the old account and reopens the chooser
 * at the root.
 */
package com.cylenex.autosync.dirchooser;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.cylenex.drivesync.R;

import java.util.HashMap;

import app.core.IconUtils;
import app.core.DirChooserViewModel;
import app.core.Logger;
import app.core.RemoteAccount;

public final class AccountSelectionListener implements AdapterView.OnItemSelectedListener {
  public final RemoteDirChooser remoteDirChooser;

  public AccountSelectionListener(RemoteDirChooser remoteDirChooser) {

    this.remoteDirChooser = remoteDirChooser;
  }

  @Override
  public final void onItemSelected(AdapterView parent, View view, int pos, long id) {
    Logger.debug("RemoteDirChooser.account.onItemSelected: position={}", pos);
    ArrayAdapter adapter = remoteDirChooser.remoteViewModel.accountAdapter;
    RemoteAccount account = (RemoteAccount) adapter.getItem(pos);
    if (account != null) {
      IconUtils.applyIconAndColor(remoteDirChooser.getBinding().currentDir, R.drawable.ic_cloud_google_drive, 0);
      // TextUtils.equals treats two null ids as equal, so reselecting the same account keeps the
      // current folder and cache.
      if (!TextUtils.equals(account.getAccountId(), remoteDirChooser.remoteViewModel.getRemoteAccount().getAccountId())) {
        remoteDirChooser.remoteViewModel.remoteAccount = account;

        remoteDirChooser.getViewModel().currentListing = null;
        // A fresh cache is needed before showDir below; otherwise the old account's cached root
        // listing would be shown instead of loading the new one.
        remoteDirChooser.getViewModel().entryCache = new HashMap<>();
        remoteDirChooser.getViewModel().existingPaths = null;

        remoteDirChooser.remoteViewModel.setRootEntries(null);

        DirChooserViewModel vm = remoteDirChooser.getViewModel();
        remoteDirChooser.clearErrors();
        vm.currentDir = "";

        remoteDirChooser.showDir(remoteDirChooser.getViewModel().currentDir);
      }
    }
  }

  @Override
  public final void onNothingSelected(AdapterView parent) {
    Logger.debug("RemoteDirChooser.account.onNothingSelected");
  }
}
