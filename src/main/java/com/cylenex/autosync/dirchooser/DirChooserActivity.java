/*
 * Base activity for choosing a directory: it shows the listing of the current folder, moves into a
 * subfolder or up with ".." via openDir, creates a new subfolder, and selects or cancels. State
 * lives in a DirChooserViewModel (current dir, its existence flag, the default new folder name and
 * a per-path entry cache), so it survives configuration changes. showDir is the central step: it
 * takes entries from the cache, or starts a background load and shows a placeholder, marks entries
 * that match existing paths, and rebuilds the adapter. Subclasses supply the listing, validation,
 * parent path and folder creation through the abstract methods.
 */
package com.cylenex.autosync.dirchooser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.cylenex.autosync.app.BaseActivity;
import com.cylenex.drivesync.R;

import java.util.HashSet;
import java.util.List;

import kotlin.collections.EmptyList;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewbinding.ViewBindings;

import app.core.DialogShowHandler;
import app.core.DirChooserBinding;
import app.core.DirChooserViewModel;
import app.core.EditorActionHandler;
import app.core.ErrorClearingWatcher;
import app.core.FolderDialogListener;
import app.core.ItemClickListener;
import app.core.NewFolderInputHandler;
import app.core.TextHelpers;
import app.core.PathJoiner;
import app.core.StringChecks;
import app.core.ViewIdErrorReporter;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

/**
 * Directory chooser. Abstract class, has two implementations one for the remote folder, and the other
 * for selecting the location of the local sync folder.
 * <p>
 * RESULT_CANCELED will be returned if the user clicked the cancel button.
 */
public abstract class DirChooserActivity extends BaseActivity {

  public DirChooserBinding binding;

  public DirChooserViewModel viewModel;
  /**
   * Set in onCreateOptionsMenu and null until the menu exists, which is why showDir checks it
   * before use.
   */
  public MenuItem newDirMenuItem;

  public ArrayAdapter dirListingAdapter;
  public View progressBar;
  public View errorLoadingListing;

  /**
   * Called when the activity is first created.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registered here and unregistered in onDestroy; the two must stay paired or the event bus
    // keeps this activity alive.
    // Uses the same default key format as the lifecycle ViewModelProvider, so the same model
    // instance survives configuration changes.
    viewModel = new ViewModelProvider(this).get(DirChooserViewModel.class);

    View rootView = getLayoutInflater().inflate(R.layout.dir_chooser, null, false);
    DirChooserBinding inflatedBinding = null;
    // id of the first required view that is missing from the layout
    int missingId = R.id.account;
    // Each step sets missingId before its lookup, so if, for example, currentDir is absent, the
    // chain stops there with missingId naming currentDir and no binding is built.
    Spinner account = ViewBindings.findChildViewById(rootView, R.id.account);
    if (account != null) {
      missingId = R.id.accountLayout;
      FrameLayout accountLayout = ViewBindings.findChildViewById(rootView, R.id.accountLayout);
      if (accountLayout != null) {
        missingId = R.id.appbar;
        if (ViewBindings.findChildViewById(rootView, R.id.appbar) != null) {
          missingId = R.id.buttonPanel;
          if (ViewBindings.findChildViewById(rootView, R.id.buttonPanel) != null) {
            missingId = R.id.cancel;
            if (ViewBindings.findChildViewById(rootView, R.id.cancel) != null) {
              missingId = R.id.currentDir;
              TextView currentDir = ViewBindings.findChildViewById(rootView, R.id.currentDir);
              if (currentDir != null) {
                missingId = R.id.dirListing;
                ListView dirListing = ViewBindings.findChildViewById(rootView, R.id.dirListing);
                if (dirListing != null) {
                  missingId = R.id.errorText;
                  TextView errorText = ViewBindings.findChildViewById(rootView, R.id.errorText);
                  if (errorText != null) {
                    missingId = R.id.select;
                    Button select = ViewBindings.findChildViewById(rootView, R.id.select);
                    if (select != null) {
                      missingId = R.id.toolbar;
                      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, R.id.toolbar);
                      if (toolbar != null) {
                        inflatedBinding = new DirChooserBinding((CoordinatorLayout) rootView, account, accountLayout,
                            currentDir, dirListing, errorText, select, toolbar);
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    // Without every view, the activity reports the missing id and returns before setContentView,
    // so no layout, listeners or listing are set up.
    if (inflatedBinding == null) {
      ViewIdErrorReporter.report("Missing required view with ID: ".concat(rootView.getResources().getResourceName(missingId)));
      return;
    }
    binding = inflatedBinding;
    setContentView(binding.root);
    setSupportActionBar(binding.toolbar);

    binding.dirListing.setOnItemClickListener(new ItemClickListener(this, 1));

    View footerView = getLayoutInflater().inflate(R.layout.dir_chooser_progress_footer, null);
    progressBar = footerView.findViewById(R.id.ttx_footerLoadingProgress);
    errorLoadingListing = footerView.findViewById(R.id.ttx_footerLoadingError);
    // The footer holds the loading spinner and the load-error view that showDir toggles; passing
    // false adds it as not selectable.
    binding.dirListing.addFooterView(footerView, null, false);

    // With no saved state, the launching intent's extras are read instead, so callers can pass the
    // same currentDir, currentDirExist and defaultNewFolderName keys; missing keys default to the
    // root "", true and null.
    if (savedInstanceState == null) {
      savedInstanceState = getIntent().getExtras();
    }
    if (savedInstanceState != null) {
      viewModel.currentDir = savedInstanceState.getString("currentDir", "");
      viewModel.currentDirExists = savedInstanceState.getBoolean("currentDirExist", true);
      viewModel.defaultNewFolderName = savedInstanceState.getString("defaultNewFolderName", null);
    }

    // A dir made only of whitespace counts as the root and is reset to "".
    if (StringsKt.trim((CharSequence) viewModel.currentDir).toString().length() == 0) {
      clearErrors();
      viewModel.currentDir = "";
    }

    showDir(viewModel.currentDir);
  }

  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.dir_chooser_menu, menu);
    newDirMenuItem = menu.findItem(R.id.dirChooserNewDir);
    // The menu can be created after onCreate has already called showDir, so visibility is also set
    // here; showDir updates it on later moves.
    if (newDirMenuItem != null) {
      newDirMenuItem.setVisible(canCreateDir(viewModel.currentDir));
    }
    return true;
  }

  @Override
  public final void onResume() {
    super.onResume();
    // A false flag, from saved state or the intent, shows a non-cancelable prompt to create the
    // folder; the flag is set to true at once so later resumes do not prompt again.
    if (!viewModel.currentDirExists) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(R.string.message_folder_does_not_exist);
      builder.setPositiveButton(R.string.label_create, new FolderDialogListener(this, 0));
      builder.setNegativeButton(R.string.label_cancel, new FolderDialogListener(this, 1));
      builder.setCancelable(false);
      builder.show();
      viewModel.currentDirExists = true;
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("currentDir", viewModel.currentDir);
    outState.putBoolean("currentDirExist", viewModel.currentDirExists);
    outState.putString("defaultNewFolderName", viewModel.defaultNewFolderName);
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.dirChooserNewDir) {
      if (!canCreateDir(viewModel.currentDir)) {
        return true;
      }
      LayoutInflater factory = LayoutInflater.from(this);
      View inputView = factory.inflate(R.layout.dir_chooser_newfolder, null);
      EditText input = inputView.findViewById(R.id.inputText);
      TextView errorMessage = inputView.findViewById(R.id.errorText);

      // The default name is prefilled and selected only when no listed entry matches it ignoring
      // case; the loop leaves i below the count on a match. For example, a default of "Sync" with
      // an entry "sync" leaves the field empty.
      if (viewModel.defaultNewFolderName != null) {
        int i;
        for (i = 0; i < dirListingAdapter.getCount(); i++) {
          if (StringsKt.equals(viewModel.defaultNewFolderName, String.valueOf(dirListingAdapter.getItem(i)), true))
            break;
        }

        if (i >= dirListingAdapter.getCount()) { // name not in the list
          input.setText(viewModel.defaultNewFolderName);
          input.selectAll();
        }
      }

      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setView(inputView);
      builder.setTitle(R.string.label_new_folder_name);
      // Both buttons get no listener here; the input, the dialog and this activity are passed to
      // NewFolderInputHandler, which both the editor action and the show listener use.
      builder.setPositiveButton(R.string.label_create, null);
      builder.setNegativeButton(R.string.label_cancel, null);
      final AlertDialog dialog = builder.create();

      input.addTextChangedListener(new ErrorClearingWatcher(errorMessage, 0));

      final NewFolderInputHandler handler = new NewFolderInputHandler(input, errorMessage, dialog, this, 0);

      input.setOnEditorActionListener(new EditorActionHandler(handler, 1));

      dialog.setOnShowListener(new DialogShowHandler(input, dialog, handler, 0));
      dialog.show();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  public abstract boolean canSelect(String path);

  public abstract boolean canCreateDir(String path);

  public abstract void clearErrors();

  public abstract CharSequence getErrorMessage();

  public abstract void doSelect(View view);

  /**
   * Cancel finishes with RESULT_CANCELED and no result data.
   */
  public final void doCancel(View view) {
    setResult(RESULT_CANCELED);
    finish();
  }

  public final void doFetchListing(View view) {
    // Shows the current dir again; it loads from the source only if the cache has no entry for
    // that path.
    showDir(viewModel.currentDir);
  }

  public abstract ArrayAdapter createAdapter(List<Object> entries, HashSet<String> syncFolders);

  public abstract List<Object> fetchEntries(String path) throws Exception;

  public abstract void createSubfolder(String folderName);

  public abstract List getExistingPaths();

  public abstract String getParentDir();

  public void openDir(String path) {
    // ".." moves to the subclass's parent dir. Any other name is appended after making sure the
    // current dir ends with "/", which also applies at the root "" since it has no trailing slash.
    if (path.equals("..")) {
      viewModel.currentDir = getParentDir();
    } else {
      if (!StringsKt.endsWith(viewModel.currentDir, "/", false))
        viewModel.currentDir = PathJoiner.join(viewModel.currentDir, "/");
      viewModel.currentDir = PathJoiner.join(viewModel.currentDir, path);
    }
    showDir(viewModel.currentDir);
  }

  public void showDir(String dir) {
    HashSet<String> existingChildPaths = new HashSet<>();
    List entries;

    // The cache is keyed by the dir string as passed, so two spellings of one path are cached
    // separately.
    entries = (List) viewModel.entryCache.get(dir);
    if (entries == null) {
      // not cached yet: load the listing in the background
      DirChooserListingKt.loadEntries(this, dir);
    }

    // Until the load finishes, the list shows only ".." (nothing at the root "") with the progress
    // footer visible; equalsIgnoreCase with "" matches only the empty string.
    if (entries == null) {
      clearErrors();
      List lst;
      if (dir.equalsIgnoreCase("")) {
        lst = EmptyList.INSTANCE;
      } else {
        lst = CollectionsKt.listOf("..");
      }
      entries = lst;
      progressBar.setVisibility(View.VISIBLE);
      errorLoadingListing.setVisibility(View.GONE);
    } else {
      progressBar.setVisibility(View.GONE);
      errorLoadingListing.setVisibility(View.GONE);
    }

    // Each entry is turned into a full path under the current dir and compared with every existing
    // path. A normalized current dir of "a" gets a trailing slash to become "a/", so a normalized
    // entry "b" gives "a/b". Matching names go into the set passed to createAdapter.
    String realCurrentPath = PathJoiner.normalize(viewModel.currentDir);
    if (!realCurrentPath.endsWith("/"))
      realCurrentPath += "/";

    for (Object entry : entries) {
      String fileName = PathJoiner.normalize(entry.toString());
      String path = realCurrentPath + fileName;
      for (Object object : getExistingPaths()) {
        String existingPath = (String) object;
        if (TextHelpers.isSamePath(existingPath, path)) {
          existingChildPaths.add(fileName);
        }
      }
    }

    // The select button and error text follow the subclass's canSelect and getErrorMessage for the
    // current dir on every showDir.
    if (canSelect(viewModel.currentDir)) {
      binding.select.setEnabled(true);
      binding.errorText.setVisibility(View.GONE);
    } else {
      binding.select.setEnabled(false);
      binding.errorText.setVisibility(View.VISIBLE);
      binding.errorText.setText(getErrorMessage());
    }

    if (newDirMenuItem != null) {
      newDirMenuItem.setVisible(canCreateDir(viewModel.currentDir));
    }

    // A new adapter is built each time, and dirListingAdapter is what the new-folder dialog scans
    // for name clashes.
    dirListingAdapter = createAdapter(entries, existingChildPaths);
    binding.dirListing.setAdapter(dirListingAdapter);
  }

  /** The order of a listing: ".." first (as the empty name), then the names ignoring case. */
  public static int compareEntries(Object lhs, Object rhs) {
    String name1 = "..".equals(lhs) ? "" : lhs.toString();
    String name2 = "..".equals(rhs) ? "" : rhs.toString();
    return name1.compareToIgnoreCase(name2);
  }

  public final DirChooserViewModel getViewModel() {
    return viewModel;
  }

  public final DirChooserBinding getBinding() {
    return binding;
  }
}
