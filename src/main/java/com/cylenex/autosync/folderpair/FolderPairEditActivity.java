/*
 * Lets the user create or edit one sync folder pair through a form, keeping the pair being edited
 * in a retained FolderPairViewModel. onCreate takes the pair's JSON from the saved state or the
 * launching intent and looks it up in SyncFolderPairRegistry, or builds a new pair. It records the
 * pair's JSON as a baseline, pushes the pair into the views through the data binding,
 * updateDeleteOptions, updateSyncMethodSpinner and loadViewModelIntoForm, and then attaches
 * listeners. readFormIntoViewModel runs the other way, copying widgets back into the pair before
 * state is saved, before the back-press comparison against the baseline, and before the pair is
 * returned. saveFolderPair validates the folders and rejects duplicates, then finishes with result
 * code 101 and the pair's JSON under "folderPair".
 */
package com.cylenex.autosync.folderpair;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.squareup.phrase.Phrase;

import com.cylenex.autosync.app.BaseActivity;
import com.cylenex.autosync.app.WifiSelectorActivity;
import com.cylenex.autosync.databinding.FolderPairEditBindingImpl;
import com.cylenex.autosync.settings.SettingsSectionActivity;
import com.cylenex.autosync.settings.SettingsSupportFragment;
import com.cylenex.autosync.sync.FolderPair;
import com.cylenex.autosync.sync.SyncFolderPairRegistry;
import com.cylenex.autosync.sync.SyncMethod;
import com.cylenex.drivesync.R;

import java.io.File;
import java.util.List;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;
import kotlin.text.StringsKt;
import java.util.concurrent.TimeUnit;

import app.core.AccessGate;
import app.core.AccountRegistry;
import app.core.AppContext;
import app.core.AutomationState;
import app.core.CheckedChangeListener;
import app.core.ClickListener;
import app.core.DialogClickListener;
import app.core.Failures;
import app.core.FolderPairEditBinding;
import app.core.FolderPairResultHandler;
import app.core.FormTouchListener;
import app.core.HtmlTextHelper;
import app.core.IconUtils;
import app.core.ItemSelectedListener;
import app.core.LinkClickListener;
import app.core.Logger;
import app.core.NameInputFilter;
import app.core.PermanentDeleteAccount;
import app.core.RemoteAccount;
import app.core.StringChecks;
import app.core.AppLog;
import app.core.StringUtils;
import app.core.SyncMethodCompanion;
import kotlin.jvm.internal.Intrinsics;

public final class FolderPairEditActivity extends BaseActivity {
    /**
     * Holds 102, a result code distinct from the 101 that saveFolderPair passes to setResult
     * together with the pair's JSON.
     */
    public static final int resultRemoved = 102;
    /**
     * Assigned once in onCreate from the ViewModelProvider; the other methods read it behind a
     * null check that throws UninitializedPropertyAccessException, so none of them may run before
     * onCreate has reached that point.
     */
    public FolderPairViewModel viewModel;
    /**
     * Wraps the inflated layout; it is created and set as the content view at the start of
     * onCreate, and every widget access in this class goes through it.
     */
    public FolderPairEditBinding binding;
    /**
     * The three launchers are registered in onCreate, as AndroidX requires
     * registerForActivityResult to be called before the activity is started; launching one before
     * onCreate has registered it fails its null check.
     */
    public ActivityResultLauncher<Intent> localFolderPicker;
    public ActivityResultLauncher<Intent> remoteFolderPicker;
    public ActivityResultLauncher<Intent> wifiSelectorLauncher;

    /**
     * Holds the edit state in an AndroidViewModel, so the same instance and its pair survive a
     * configuration change. The activity keeps no copy of this state in its own fields.
     */
    public static final class FolderPairViewModel extends AndroidViewModel {
        /**
         * Null until onCreate assigns either the pair found in the registry or a new one; callers
         * go through getFolderPair rather than this field.
         */
        public FolderPair folderPair;
        public boolean isExistingPair;
        /**
         * True for new pairs; for existing pairs it comes from the bundle with true as the
         * default, and onSaveInstanceState writes it back under the same key.
         */
        public boolean remoteFolderExists;
        /**
         * The pair's JSON taken right after onCreate settles the pair; handleBackPressed compares
         * the current JSON against it to decide whether there are unsaved edits.
         */
        public String originalFolderPairKey;
        /**
         * Mirrors whether the include-filter row is shown; readFormIntoViewModel stores it and
         * onCreate passes it to setAdvancedVisible.
         */
        public boolean advancedVisible;
        /**
         * Chooses between the two sync-method string arrays; updateSyncMethodSpinner sets it, and
         * the same value must be passed to both toIndex and fromIndex so that spinner positions
         * map back to the right method.
         */
        public boolean localFolderWritable;

        public FolderPairViewModel(Application application) {
            super(application);
        }

        /**
         * Gives non-null access to the pair and throws UninitializedPropertyAccessException when
         * onCreate has not yet assigned it.
         */
        public final FolderPair getFolderPair() {
            FolderPair pair = folderPair;
            if (pair == null) {
                Intrinsics.throwUninitializedPropertyAccessException("folderPair");
            }
            return pair;
        }
    }

    @Override
    public final void handleBackPressed() {
        readFormIntoViewModel();

        FolderPairViewModel model = viewModel;
        if (model == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");

        if (!Intrinsics.areEqual(model.originalFolderPairKey, model.getFolderPair().toJson())) {
            new ConfirmDiscardDialog().show(getSupportFragmentManager(), null);
        } else {
            // Finishes without calling setResult, so the caller sees the activity's default
            // result, RESULT_CANCELED, unless a result was set earlier.
            finish();
        }
    }

    /**
     * Finishes with RESULT_CANCELED, dropping any edits without a confirmation; the view argument
     * is not used.
     */
    public final void doCancel(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates with a null parent and attachToRoot false, then wraps the root view; that root
        // becomes the content view on the next line.
        binding = new FolderPairEditBindingImpl(getLayoutInflater().inflate(R.layout.folder_pair_edit_activity, null, false));
        setContentView(binding.root);
        FolderPairEditBinding b2 = binding;
        // This null check before each use of binding or viewModel is repeated throughout the
        // class; each one throws UninitializedPropertyAccessException when the field is still
        // null.
        if (b2 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        setupToolbar(b2.toolbar);
        setTitle(R.string.label_folder_pair);

        // The callback is created enabled, so every system back press goes to handleBackPressed,
        // which either finishes or asks about discarding.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBackPressed();
            }
        });

        ViewModelStore viewModelStore = getViewModelStore();
        ViewModelProvider.Factory viewModelFactory = getDefaultViewModelProviderFactory();
        CreationExtras creationExtras = getDefaultViewModelCreationExtras();
        // The key built below from the default-key prefix plus the class's qualified name matches
        // the provider's own default key, so after recreation the same retained
        // FolderPairViewModel comes back.
        ViewModelProvider viewModelLookup = new ViewModelProvider(viewModelStore, viewModelFactory, creationExtras);
        KClass<FolderPairViewModel> modelClass = JvmClassMappingKt.getKotlinClass(FolderPairViewModel.class);
        String modelClassName = modelClass.getQualifiedName();
        // getQualifiedName returns null only for local or anonymous classes; onCreate then raises
        // the failure and stops before any other setup.
        if (modelClassName == null) {
            Failures.raise("Local and anonymous classes can not be ViewModels");
            return;
        }
        viewModel = (FolderPairViewModel) viewModelLookup.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelClassName), modelClass);
        NameInputFilter nameInputFilter = new NameInputFilter(1);
        FolderPairEditBinding b3 = binding;
        if (b3 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        b3.nameInput.setFilters(new InputFilter[]{nameInputFilter});
        FolderPairEditBinding b4 = binding;
        if (b4 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        TextView userGuideLink = b4.userGuideLink;
        Context appContext = AppContext.context;
        // When the application context is missing, an assertion is logged and onCreate returns
        // here, leaving the form only partly set up.
        if (appContext == null) {
            AppLog.assertionFailed("AppContext.get() should never return null");
            return;
        }
        String help = appContext.getString(R.string.user_guide_url);
        // Builds an HTML anchor whose target is the user-guide URL with "#folder-pair" appended;
        // flag 0 is Html.FROM_HTML_MODE_LEGACY.
        userGuideLink.setText(Html.fromHtml(String.format("<a href=\"%s\">%s</a>", help + "#folder-pair", getString(R.string.label_user_guide)), 0));
        FolderPairEditBinding b5 = binding;
        if (b5 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        // Without LinkMovementMethod the anchor would render but taps would not open the link.
        b5.userGuideLink.setMovementMethod(LinkMovementMethod.getInstance());
        //noinspection ConstantConditions
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.display7AndMoreDays, R.layout.spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        FolderPairEditBinding b6 = binding;
        if (b6 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        b6.deleteAfterDaysSpinner.setAdapter(adapter);
        // A recreated activity takes the pair from its saved bundle, which holds the unsaved
        // edits; a first launch falls back to the intent extras with the same "folderPair" key.
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }
        String folderPairJson = savedInstanceState != null ? savedInstanceState.getString("folderPair") : null;
        FolderPair existingFolderPair = SyncFolderPairRegistry.findFolderPair(folderPairJson);
        // When the registry finds no pair for the JSON, a new pair is built, so a launch without
        // the extra starts a new pair.
        if (existingFolderPair == null) {
            FolderPairViewModel m = viewModel;
            if (m == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            List accounts = AccountRegistry.accountList.getAccounts();
            // Uses the first registered account, or null when there are no accounts, so the new
            // pair may start without an account.
            m.folderPair = new FolderPair(accounts.isEmpty() ? null : (RemoteAccount) accounts.get(0));
            //noinspection ConstantConditions
            FolderPairViewModel m2 = viewModel;
            if (m2 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            m2.getFolderPair().setEnabled(true);
            //noinspection ConstantConditions
            FolderPairViewModel m3 = viewModel;
            if (m3 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            // A new pair is not existing, so onCreateOptionsMenu drops the remove item and the
            // account-specific hint is skipped.
            m3.isExistingPair = false;
            m3.remoteFolderExists = true;
        } else {
            FolderPairViewModel m5 = viewModel;
            if (m5 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            m5.folderPair = existingFolderPair;
            m5.isExistingPair = true;
            //noinspection ConstantConditions
            m5.remoteFolderExists = savedInstanceState.getBoolean("remoteFolderExists", true);
        }
        //noinspection ConstantConditions
        FolderPairViewModel m8 = viewModel;
        if (m8 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        // Taken after the pair is chosen but before the listeners are attached; handleBackPressed
        // compares later JSON against this baseline.
        m8.originalFolderPairKey = m8.getFolderPair().toJson();
        FolderPairEditBinding b7 = binding;
        if (b7 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        FolderPairViewModel m9 = viewModel;
        if (m9 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        FolderPair boundFolderPair = m9.getFolderPair();
        FolderPairEditBindingImpl bindingImpl = (FolderPairEditBindingImpl) b7;
        // Hands the pair to the binding, marks the binding dirty and schedules a rebind; the flag
        // is ORed under the binding's own lock so a concurrent rebind cannot lose it.
        bindingImpl.folderPair = boundFolderPair;
        synchronized (bindingImpl) {
            bindingImpl.dirtyFlags |= 1L;
        }
        bindingImpl.notifyPropertyChanged(3);
        bindingImpl.requestRebind();

        TypedValue tv = new TypedValue();
        // Resolves the theme's iconColor attribute with references followed; tv.data then holds
        // the color, which is pushed into the binding the same way as the pair and also tints the
        // remote-folder icon.
        getTheme().resolveAttribute(R.attr.iconColor, tv, true);
        int iconColor = tv.data;
        FolderPairEditBinding b8 = binding;
        if (b8 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        FolderPairEditBindingImpl bindingImpl2 = (FolderPairEditBindingImpl) b8;
        bindingImpl2.iconColor = iconColor;
        synchronized (bindingImpl2) {
            bindingImpl2.dirtyFlags |= 2L;
        }
        bindingImpl2.notifyPropertyChanged(6);
        bindingImpl2.requestRebind();
        FolderPairViewModel m10 = viewModel;
        if (m10 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        String remoteAccountName = null;
        int iconResId = R.drawable.ic_server_network;
        // Only existing pairs look up their account; a new pair keeps the generic hint and the
        // server icon.
        if (m10.isExistingPair) {
            RemoteAccount remoteAccount = m10.getFolderPair().findRemoteAccount();
            if (remoteAccount != null) {
                remoteAccountName = "Google Drive";
                iconResId = R.drawable.ic_cloud_google_drive;
                // The permanent-delete label depends on the account type string; any other type
                // keeps the checkbox's existing text.
                if (Intrinsics.areEqual(remoteAccount.getAccountType(), "GoogleDrive")) {
                    FolderPairEditBinding b9 = binding;
                    if (b9 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
                    b9.permanentDeleteCheckbox.setText(R.string.label_delete_permanently_google_drive);
                } else if (Intrinsics.areEqual(remoteAccount.getAccountType(), "OneDrive")) {
                    FolderPairEditBinding b10 = binding;
                    if (b10 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
                    b10.permanentDeleteCheckbox.setText(R.string.label_delete_permanently_onedrive);
                }
            }
        }
        if (remoteAccountName != null) {
            FolderPairEditBinding b11 = binding;
            if (b11 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
            // Phrase replaces the {cloud_name} placeholder in the string resource; format throws
            // if the resource has a placeholder that was not supplied.
            Phrase mb = Phrase.from(getResources(), R.string.label_remote_folder_in_cloud);
            mb.put("cloud_name", remoteAccountName);
            b11.remoteFolderLayout.setHint(mb.format());
        } else {
            FolderPairEditBinding b12 = binding;
            if (b12 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
            b12.remoteFolderLayout.setHint(R.string.label_remote_folder_in_any_cloud);
        }
        FolderPairEditBinding b13 = binding;
        if (b13 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        //noinspection ConstantConditions
        IconUtils.applyIconAndColor(b13.remoteFolderInput, iconResId, iconColor);
        FolderPairViewModel m12 = viewModel;
        if (m12 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        // Both updates run before any listener is attached, so this first setup only reflects the
        // stored sync method.
        updateDeleteOptions(m12.getFolderPair().getSyncMethod());
        FolderPairViewModel m13 = viewModel;
        if (m13 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        updateSyncMethodSpinner(m13.getFolderPair().getSyncMethod());
        // Each picker result goes to a FolderPairResultHandler for this activity; registration has
        // to happen here, during onCreate.
        localFolderPicker = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new FolderPairResultHandler(this, 1));
        FolderPairEditBinding b14 = binding;
        if (b14 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        b14.localFolderInput.setOnClickListener(new ClickListener(this, 2));
        remoteFolderPicker = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new FolderPairResultHandler(this, 2));
        FolderPairEditBinding b15 = binding;
        if (b15 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        b15.remoteFolderInput.setOnClickListener(new ClickListener(this, 3));
        FolderPairEditBinding b16 = binding;
        if (b16 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        b16.syncMethodSpinner.setOnItemSelectedListener(new SyncMethodSpinnerListener(this));
        FolderPairEditBinding b17 = binding;
        if (b17 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        b17.deleteAfterCheckbox.setOnCheckedChangeListener(new CheckedChangeListener(this, 6));
        FolderPairEditBinding b18 = binding;
        if (b18 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        b18.deleteAfterDaysSpinner.setOnItemSelectedListener(new ItemSelectedListener(this, 0));
        FolderPairEditBinding b19 = binding;
        if (b19 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        b19.excludeSubdirsCheckbox.setOnCheckedChangeListener(new CheckedChangeListener(this, 7));
        FolderPairEditBinding b20 = binding;
        if (b20 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        b20.deleteEmptySubdirsCheckbox.setOnCheckedChangeListener(new CheckedChangeListener(this, 8));
        FolderPairViewModel m14 = viewModel;
        if (m14 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        // The filter checkbox starts checked when either pattern string is non-empty, and the
        // configure button is shown only in that case.
        boolean hasLocalFilters = !TextUtils.isEmpty(m14.getFolderPair().getIncludeNamePatterns()) || !TextUtils.isEmpty(m14.getFolderPair().getExcludeNamePatterns());
        FolderPairEditBinding b21 = binding;
        if (b21 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        b21.filterCheckbox.setChecked(hasLocalFilters);
        FolderPairEditBinding b22 = binding;
        if (b22 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        //noinspection ConstantConditions
        b22.configureFilterButton.setVisibility(hasLocalFilters ? View.VISIBLE : View.GONE);
        FolderPairEditBinding b23 = binding;
        if (b23 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        b23.filterCheckbox.setOnCheckedChangeListener(new CheckedChangeListener(this, 0));
        FolderPairEditBinding b24 = binding;
        if (b24 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        b24.configureFilterButton.setOnClickListener(new ClickListener(this, 0));
        // One FormTouchListener instance is shared by both pattern inputs.
        FormTouchListener formTouchListener = new FormTouchListener();
        FolderPairEditBinding b25 = binding;
        if (b25 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        b25.includePatternsInput.setOnTouchListener(formTouchListener);
        FolderPairEditBinding b26 = binding;
        if (b26 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        b26.excludePatternsInput.setOnTouchListener(formTouchListener);
        FolderPairViewModel m15 = viewModel;
        if (m15 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        // A freshly created view model has advancedVisible false, so a new screen starts with the
        // filter rows hidden; a retained instance keeps its last value.
        setAdvancedVisible(m15.advancedVisible);
        FolderPairEditBinding b27 = binding;
        if (b27 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        //noinspection ConstantConditions
        setupFileSizeSpinner(b27.uploadSizeSpinner);
        FolderPairEditBinding b28 = binding;
        if (b28 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        //noinspection ConstantConditions
        setupFileSizeSpinner(b28.downloadSizeSpinner);
        FolderPairEditBinding b29 = binding;
        if (b29 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        //noinspection ConstantConditions
        setupFileSizeSpinner(b29.uploadSizeSpinner3g);
        FolderPairEditBinding b30 = binding;
        if (b30 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        //noinspection ConstantConditions
        setupFileSizeSpinner(b30.downloadSizeSpinner3g);
        //noinspection ConstantConditions
        ArrayAdapter<CharSequence> batteryAdapter = ArrayAdapter.createFromResource(this, R.array.displayAutosyncBatteryLevels, R.layout.spinner_item);
        batteryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        FolderPairEditBinding b31 = binding;
        if (b31 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        b31.minBatterySpinner.setAdapter(batteryAdapter);
        FolderPairEditBinding b32 = binding;
        if (b32 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        // Selects the middle entry by integer division, for example index 2 of 5 entries;
        // loadViewModelIntoForm replaces this with the pair's own level.
        b32.minBatterySpinner.setSelection(batteryAdapter.getCount() / 2);
        //noinspection ConstantConditions
        ArrayAdapter<CharSequence> networkAdapter = ArrayAdapter.createFromResource(this, R.array.displayAutosyncNetworkTypes, R.layout.spinner_item);
        networkAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        FolderPairEditBinding b33 = binding;
        if (b33 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        b33.networkTypeSpinner.setAdapter(networkAdapter);
        FolderPairEditBinding b34 = binding;
        if (b34 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        TextView defaultOptionsMessage = b34.defaultOptionsMessage;
        String defaultOptionsText = getString(R.string.default_sync_options_message_html);
        // The default-options message is HTML whose link clicks go to a LinkClickListener for this
        // activity.
        HtmlTextHelper.setHtmlWithClicks(defaultOptionsMessage, defaultOptionsText, new LinkClickListener(this, 0));

        FolderPairEditBinding b35 = binding;
        if (b35 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        b35.useGlobalCheckbox.setOnCheckedChangeListener(new CheckedChangeListener(this, 1));
        FolderPairEditBinding b36 = binding;
        if (b36 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        b36.useDefaultLimitsCheckbox.setOnCheckedChangeListener(new CheckedChangeListener(this, 2));
        FolderPairEditBinding b37 = binding;
        if (b37 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        b37.networkTypeSpinner.setOnItemSelectedListener(new ItemSelectedListener(this, 1));
        FolderPairEditBinding b38 = binding;
        if (b38 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        b38.wifiCheckbox.setOnCheckedChangeListener(new CheckedChangeListener(this, 3));
        FolderPairEditBinding b39 = binding;
        if (b39 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        b39.wifiCheckbox.setOnClickListener(new ClickListener(this, 1));
        FolderPairEditBinding b40 = binding;
        if (b40 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        b40.chargingOnlyCheckbox.setOnCheckedChangeListener(new CheckedChangeListener(this, 4));
        FolderPairEditBinding b41 = binding;
        if (b41 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        b41.autosyncSwitch.setOnCheckedChangeListener(new CheckedChangeListener(this, 5));
        wifiSelectorLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new FolderPairResultHandler(this, 0));
        updateAppState();
        // While locked, the per-pair sync-option controls are hidden and the override is switched
        // off, so the pair uses the global options.
        if (!AccessGate.isUnlocked()) {
            FolderPairEditBinding b42 = binding;
            if (b42 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
            //noinspection ConstantConditions
            b42.accessGatedRow.setVisibility(View.GONE);
            FolderPairEditBinding b43 = binding;
            if (b43 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
            //noinspection ConstantConditions
            b43.useGlobalCheckbox.setVisibility(View.GONE);
            FolderPairEditBinding b44 = binding;
            if (b44 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
            //noinspection ConstantConditions
            b44.defaultOptionsMessage.setVisibility(View.GONE);
            FolderPairViewModel m16 = viewModel;
            if (m16 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            m16.getFolderPair().setOverrideSyncOptions(false);
        }
        FolderPairEditBinding b45 = binding;
        if (b45 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        CompoundButton useGlobalCheckbox = b45.useGlobalCheckbox;
        //noinspection ConstantConditions
        FolderPairViewModel m17 = viewModel;
        if (m17 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        // The checkbox is set after the gate may have cleared the override; it is checked when the
        // pair does not use custom settings.
        useGlobalCheckbox.setChecked(!m17.getFolderPair().isUsingCustomSettings());
        loadViewModelIntoForm();
        FolderPairViewModel m18 = viewModel;
        if (m18 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        // Dependent rows are recomputed only for pairs with custom settings; otherwise their
        // visibility is left as it is.
        if (m18.getFolderPair().isUsingCustomSettings()) {
            updateDependentVisibility();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.folder_pair_edit_menu, menu);
        FolderPairViewModel m = viewModel;
        if (m == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        if (!m.isExistingPair) {
            menu.removeItem(R.id.folderPairRemove);
        }
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.helpMenu) {
            Intent intent = new Intent(this, SettingsSectionActivity.class)
                    .putExtra(SettingsSectionActivity.KEY_TITLE_RES, R.string.title_support)
                    .putExtra(SettingsSectionActivity.KEY_FRAGMENT_CLASS, SettingsSupportFragment.class.getName());
            startActivity(intent);
            return true;
        } else if (id == R.id.folderPairSave) {
            saveFolderPair(null);
            return true;
        } else if (id == R.id.folderPairRemove) {
            removeFolderPair(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        readFormIntoViewModel();
        FolderPairViewModel m = viewModel;
        if (m == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        outState.putString("folderPair", m.getFolderPair().toJson());
        FolderPairViewModel m2 = viewModel;
        if (m2 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        outState.putBoolean("remoteFolderExists", m2.remoteFolderExists);
    }

    /**
     * Sets localFolderWritable from the pair's local folder, toggles the path warning, swaps in
     * the matching sync-method list and selects selectedSyncMethod in it.
     */
    public final void updateSyncMethodSpinner(SyncMethod selectedSyncMethod) {
        FolderPairViewModel m = viewModel;
        if (m == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        String localPath = m.getFolderPair().getLocalFolder();
        FolderPairViewModel m2 = viewModel;
        if (m2 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        // The flag is true for an empty local path or a folder the app can write to: then every
        // method is offered, else only the upload methods.
        m2.localFolderWritable = TextUtils.isEmpty(localPath) || new File(localPath).canWrite();
        FolderPairEditBinding b = binding;
        if (b == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        //noinspection ConstantConditions
        b.remotePathWarning.setVisibility(m2.localFolderWritable ? View.GONE : View.VISIBLE);

        //noinspection ConstantConditions
        FolderPairViewModel m3 = viewModel;
        if (m3 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        // A new adapter is built on every call because the list of methods depends on the writable
        // flag; setting it resets the selection, so the position is chosen again below.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                m3.localFolderWritable ? R.array.displaySyncMethods : R.array.displaySyncMethodsForUnwriteableFolder,
                R.layout.spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        FolderPairEditBinding b2 = binding;
        if (b2 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        //noinspection ConstantConditions
        b2.syncMethodSpinner.setAdapter(adapter);

        SyncMethodCompanion companion = SyncMethod.Companion;
        FolderPairViewModel m4 = viewModel;
        if (m4 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        // toIndex maps the method to a position in the list chosen by the flag;
        // readFormIntoViewModel reverses this with fromIndex and the same flag, so the flag must
        // not change between these two calls.
        int position = companion.toIndex(selectedSyncMethod, m4.localFolderWritable);
        FolderPairEditBinding b3 = binding;
        if (b3 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        b3.syncMethodSpinner.setSelection(position);
    }

    /**
     * Maps a size spinner position into the fileSizeLimits array, which must line up entry for
     * entry with displayFileSizeLimits used by the adapter; parseLong throws NumberFormatException
     * on a non-numeric entry.
     */
    public final long readFileSizeLimit(Spinner spinner) {
        int spinnerPosition = spinner.getSelectedItemPosition();
        //noinspection ConstantConditions
        String[] sortedSizeLimits = getResources().getStringArray(R.array.fileSizeLimits);
        return Long.parseLong(sortedSizeLimits[spinnerPosition]);
    }

    /**
     * Reports whether another registered pair has the same local folder, remote folder and remote
     * account id as the pair being edited.
     */
    public final boolean isDuplicateFolderPair() {
        FolderPairViewModel m = viewModel;
        if (m == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        String testLocalFolder = m.getFolderPair().getLocalFolder();
        FolderPairViewModel m2 = viewModel;
        if (m2 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        String testRemoteFolder = m2.getFolderPair().getRemoteFolder();
        FolderPairViewModel m3 = viewModel;
        if (m3 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        String testRemoteAccount = m3.getFolderPair().getRemoteAccountId();

        for (Object item : SyncFolderPairRegistry.getFolderPairs()) {
            FolderPair folderPair = (FolderPair) item;
            FolderPairViewModel m4 = viewModel;
            if (m4 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            // Skips the registry entry with the same id, so re-saving an existing pair unchanged
            // is not reported as a duplicate of itself.
            if (m4.getFolderPair().getId() != folderPair.getId()) {
                // TextUtils.equals treats two nulls as equal, so two pairs that both lack an
                // account id still match on that field.
                if (TextUtils.equals(testLocalFolder, folderPair.getLocalFolder())
                        && TextUtils.equals(testRemoteFolder, folderPair.getRemoteFolder())
                        && TextUtils.equals(testRemoteAccount, folderPair.getRemoteAccountId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Asks for confirmation; "yes" goes to a DialogClickListener for this activity and "no" has no
     * listener, so it only dismisses.
     */
    public final void removeFolderPair(View view) {
        AlertDialog.Builder db = new AlertDialog.Builder(this);
        db.setMessage(R.string.message_confirm_folder_pair_removal);
        db.setNegativeButton(R.string.label_no, null);
        db.setPositiveButton(R.string.label_yes, new DialogClickListener(this, 1));
        db.show();
    }

    /**
     * Sets the delete, upload and download rows from the sync method and the pair's
     * waitBeforeDelete; for methods without delete-after, it also resets waitBeforeDelete to 0.
     */
    public final void updateDeleteOptions(SyncMethod syncMethod) {
        if (syncMethod == SyncMethod.UPLOAD_THEN_DELETE || syncMethod == SyncMethod.DOWNLOAD_THEN_DELETE) {
            FolderPairEditBinding b = binding;
            if (b == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
            //noinspection ConstantConditions
            b.deleteAfterCheckbox.setVisibility(View.VISIBLE);

            boolean isDeleteLocalFiles;
            FolderPairViewModel m = viewModel;
            if (m == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            long waitBeforeDelete = m.getFolderPair().getWaitBeforeDelete();
            // Any positive wait in milliseconds turns the delete-after checkbox on; 0 leaves it
            // off and hides both day rows.
            isDeleteLocalFiles = waitBeforeDelete > 0;

            FolderPairEditBinding b2 = binding;
            if (b2 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
            b2.deleteAfterCheckbox.setChecked(isDeleteLocalFiles);

            if (isDeleteLocalFiles) {
                FolderPairViewModel m2 = viewModel;
                if (m2 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                waitBeforeDelete = m2.getFolderPair().getWaitBeforeDelete();
                // Converts milliseconds to whole days, rounding down but never below 1. For
                // example, 36 hours (129,600,000 ms) becomes 1 day and selects spinner index 0,
                // while 10 days shows the custom row with "10".
                long waitDays = Math.max(waitBeforeDelete / (24L * 3600L * 1000L), 1L);
                FolderPairEditBinding b3 = binding;
                if (b3 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
                //noinspection ConstantConditions
                b3.deleteAfterDaysRow.setVisibility(waitDays <= 7 ? View.VISIBLE : View.GONE);
                FolderPairEditBinding b4 = binding;
                if (b4 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
                //noinspection ConstantConditions
                b4.deleteAfterCustomRow.setVisibility(waitDays > 7 ? View.VISIBLE : View.GONE);
                FolderPairEditBinding b5 = binding;
                if (b5 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
                //noinspection ConstantConditions
                b5.deleteAfterCustomInputRow.setVisibility(waitDays > 7 ? View.VISIBLE : View.GONE);
                if (waitDays <= 7) {
                    FolderPairEditBinding b6 = binding;
                    if (b6 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
                    // Spinner index is days minus 1, so 7 days selects index 6; this stays within
                    // range only if the array has at least 7 entries.
                    b6.deleteAfterDaysSpinner.setSelection((int) waitDays - 1);
                } else {
                    FolderPairEditBinding b7 = binding;
                    if (b7 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
                    b7.deleteAfterCustomInput.setText(String.valueOf(waitDays));
                }
            } else {
                FolderPairEditBinding b8 = binding;
                if (b8 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
                //noinspection ConstantConditions
                b8.deleteAfterDaysRow.setVisibility(View.GONE);
                FolderPairEditBinding b9 = binding;
                if (b9 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
                //noinspection ConstantConditions
                b9.deleteAfterCustomRow.setVisibility(View.GONE);
                FolderPairEditBinding b10 = binding;
                if (b10 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
                //noinspection ConstantConditions
                b10.deleteAfterCustomInputRow.setVisibility(View.GONE);
            }
        } else {
            FolderPairEditBinding b11 = binding;
            // For other methods the checkbox is unchecked and hidden, the day widgets go back to
            // index 0 and "1", and the wait is set to 0, so switching back to a delete method
            // starts from one day.
            if (b11 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
            //noinspection ConstantConditions
            b11.deleteAfterCheckbox.setVisibility(View.GONE);
            FolderPairEditBinding b12 = binding;
            if (b12 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
            b12.deleteAfterCheckbox.setChecked(false);
            FolderPairEditBinding b13 = binding;
            if (b13 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
            //noinspection ConstantConditions
            b13.deleteAfterDaysRow.setVisibility(View.GONE);
            FolderPairEditBinding b14 = binding;
            if (b14 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
            //noinspection ConstantConditions
            b14.deleteAfterCustomRow.setVisibility(View.GONE);
            FolderPairEditBinding b15 = binding;
            if (b15 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
            //noinspection ConstantConditions
            b15.deleteAfterCustomInputRow.setVisibility(View.GONE);
            FolderPairEditBinding b16 = binding;
            if (b16 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
            b16.deleteAfterDaysSpinner.setSelection(0);
            FolderPairEditBinding b17 = binding;
            if (b17 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
            b17.deleteAfterCustomInput.setText("1");
            FolderPairViewModel m3 = viewModel;
            if (m3 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            m3.getFolderPair().setWaitBeforeDelete(0L);
        }

        // Permanent delete is offered only for accounts that support it and for sync methods that delete remotely
        FolderPairViewModel m4 = viewModel;
        if (m4 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        // An empty remote folder skips the account lookup, which keeps the permanent-delete
        // checkbox hidden.
        RemoteAccount remoteAccount = m4.getFolderPair().getRemoteFolder().length() == 0 ? null : m4.getFolderPair().findRemoteAccount();
        FolderPairEditBinding b18 = binding;
        if (b18 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        //noinspection ConstantConditions
        b18.permanentDeleteCheckbox.setVisibility((remoteAccount != null && remoteAccount instanceof PermanentDeleteAccount
                && (syncMethod == SyncMethod.TWO_WAY || syncMethod == SyncMethod.UPLOAD_MIRROR || syncMethod == SyncMethod.DOWNLOAD_THEN_DELETE))
                ? View.VISIBLE : View.GONE);

        // Upload-only rows follow canUpload and download rows follow canDownload; a two-way method
        // can show both groups.
        boolean uploadVisible = syncMethod.canUpload();
        FolderPairEditBinding b19 = binding;
        if (b19 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        //noinspection ConstantConditions
        b19.instantUploadCheckbox.setVisibility(uploadVisible ? View.VISIBLE : View.GONE);

        FolderPairEditBinding b20 = binding;
        if (b20 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        //noinspection ConstantConditions
        b20.uploadModeRow.setVisibility(uploadVisible ? View.VISIBLE : View.GONE);
        FolderPairEditBinding b21 = binding;
        if (b21 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        //noinspection ConstantConditions
        b21.uploadRemoteRow.setVisibility(uploadVisible ? View.VISIBLE : View.GONE);

        boolean downloadVisible = syncMethod.canDownload();
        FolderPairEditBinding b22 = binding;
        if (b22 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        //noinspection ConstantConditions
        b22.downloadModeRow.setVisibility(downloadVisible ? View.VISIBLE : View.GONE);
        FolderPairEditBinding b23 = binding;
        if (b23 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        //noinspection ConstantConditions
        b23.downloadRemoteRow.setVisibility(downloadVisible ? View.VISIBLE : View.GONE);

        FolderPairEditBinding b24 = binding;
        if (b24 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        //noinspection ConstantConditions
        b24.uploadLimitRow.setVisibility(uploadVisible && !b24.useDefaultLimitsCheckbox.isChecked() ? View.VISIBLE : View.GONE);
        FolderPairEditBinding b25 = binding;
        if (b25 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        //noinspection ConstantConditions
        b25.uploadLimit3gRow.setVisibility(uploadVisible && !b25.useDefaultLimitsCheckbox.isChecked() ? View.VISIBLE : View.GONE);
        FolderPairEditBinding b26 = binding;
        if (b26 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        //noinspection ConstantConditions
        b26.downloadLimitRow.setVisibility(downloadVisible && !b26.useDefaultLimitsCheckbox.isChecked() ? View.VISIBLE : View.GONE);
        FolderPairEditBinding b27 = binding;
        if (b27 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        //noinspection ConstantConditions
        b27.downloadLimit3gRow.setVisibility(downloadVisible && !b27.useDefaultLimitsCheckbox.isChecked() ? View.VISIBLE : View.GONE);
    }

    public final void saveFolderPair(View view) {
        // Collects both blank-folder errors before returning, so the user sees every blank field
        // at once.
        boolean hasError = false;

        FolderPairViewModel m = viewModel;
        if (m == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        // The folders are checked on the model rather than the form, because readFormIntoViewModel
        // never writes the local or remote folder; those come from the picker results.
        if (TextUtils.isEmpty(m.getFolderPair().getLocalFolder())) {
            FolderPairEditBinding b = binding;
            if (b == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
            b.localFolderInput.setError(getString(R.string.message_field_cannot_be_blank));
            hasError = true;
        }

        FolderPairViewModel m2 = viewModel;
        if (m2 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        if (TextUtils.isEmpty(m2.getFolderPair().getRemoteFolder())) {
            FolderPairEditBinding b2 = binding;
            if (b2 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
            b2.remoteFolderInput.setError(getString(R.string.message_field_cannot_be_blank));
            hasError = true;
        }

        if (hasError) return;

        // A duplicate shows the warning and keeps the activity open; a later successful check
        // hides the warning again.
        if (isDuplicateFolderPair()) {
            FolderPairEditBinding b3 = binding;
            if (b3 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
            //noinspection ConstantConditions
            b3.duplicateWarning.setVisibility(View.VISIBLE);
            return;
        } else {
            FolderPairEditBinding b4 = binding;
            if (b4 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
            //noinspection ConstantConditions
            b4.duplicateWarning.setVisibility(View.GONE);
        }

        FolderPairEditBinding b5 = binding;
        if (b5 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        // For an enabled pair with a known account, updateAppState runs and then the account type
        // is recorded, with "SFTP" recorded as "FTP".
        if (b5.enabledCheckbox.isChecked()) {
            FolderPairViewModel m3 = viewModel;
            if (m3 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            RemoteAccount remoteAccount = m3.getFolderPair().findRemoteAccount();
            if (remoteAccount != null) {
                String cloudTerm = remoteAccount.getType();
                if (TextUtils.equals(cloudTerm, "SFTP")) {
                    cloudTerm = "FTP";
                }
                updateAppState();
                AutomationState.record(cloudTerm);
            }
        }

        // The form is read only after validation; the checks above use fields that this read does
        // not change, so their result is the same either way.
        readFormIntoViewModel();

        Intent intent = new Intent();
        FolderPairViewModel m4 = viewModel;
        if (m4 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        intent.putExtra("folderPair", m4.getFolderPair().toJson());
        // Returns the pair's JSON with result code 101 under the same "folderPair" key that
        // onCreate reads.
        setResult(101, intent);
        finish();
    }

    /**
     * Opens the Wi-Fi selector, passing the current allowlist only when it is non-empty; the
     * result goes to the handler registered in onCreate, which has to run first.
     */
    public final void openWifiSelector() {
        Intent intent = new Intent(this, WifiSelectorActivity.class);
        FolderPairViewModel m = viewModel;
        if (m == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        String[] allowlist = m.getFolderPair().getAutosyncWifiAllowlist();
        if (allowlist.length > 0) {
            intent.putExtra("com.cylenex.selectedWifis", allowlist);
        }
        ActivityResultLauncher<Intent> launcher = wifiSelectorLauncher;
        if (launcher == null) Intrinsics.throwUninitializedPropertyAccessException("wifiSelectorLauncher");
        launcher.launch(intent);
    }

    /**
     * Selects the first entry, excluding the last, whose value is at least limit; for an array
     * starting 1, 5, 10, a limit of 7 selects index 2.
     */
    public final void selectFileSizeLimit(Spinner spinner, long limit) {
        String[] sortedSizeLimits = getResources().getStringArray(R.array.fileSizeLimits);
        if (limit > 0) {
            // The last entry is never tested; it is the fallback for a limit of 0 or less and for
            // a limit above every tested entry.
            for (int i = 0; i < sortedSizeLimits.length - 1; ++i) {
                if (Long.parseLong(sortedSizeLimits[i]) >= limit) {
                    spinner.setSelection(i);
                    return;
                }
            }
        }
        spinner.setSelection(sortedSizeLimits.length - 1);
    }

    /**
     * Fills a size spinner from displayFileSizeLimits and selects the last entry, the same entry
     * selectFileSizeLimit falls back to.
     */
    public final void setupFileSizeSpinner(Spinner spinner) {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.displayFileSizeLimits, R.layout.spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(adapter.getCount() - 1);
    }

    /**
     * Shows or hides the three filter rows and switches the button label between hide and
     * configure; readFormIntoViewModel reads this state back from includeFiltersRow.
     */
    public final void setAdvancedVisible(boolean visible) {
        FolderPairEditBinding b = binding;
        if (b == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        //noinspection ConstantConditions
        b.includeFiltersRow.setVisibility(visible ? View.VISIBLE : View.GONE);
        FolderPairEditBinding b2 = binding;
        if (b2 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        //noinspection ConstantConditions
        b2.excludeFiltersRow.setVisibility(visible ? View.VISIBLE : View.GONE);
        FolderPairEditBinding b3 = binding;
        if (b3 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        //noinspection ConstantConditions
        b3.advancedFiltersRow.setVisibility(visible ? View.VISIBLE : View.GONE);

        FolderPairEditBinding b4 = binding;
        if (b4 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        b4.configureFilterButton.setText(visible ? R.string.label_hide : R.string.label_configure);
    }

    /**
     * Copies every editable widget into the pair; the local folder, remote folder and account are
     * set elsewhere and left alone here.
     */
    public final void readFormIntoViewModel() {
        FolderPairEditBinding b = binding;
        if (b == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        String name = String.valueOf(b.nameInput.getText());
        // strip leading and trailing characters up to and including the space character
        int start = 0;
        int end = name.length() - 1;
        boolean startFound = false;
        while (start <= end) {
            // Tests the start index until the first non-blank is found, then tests the end index.
            boolean isBlank = name.charAt(!startFound ? start : end) <= ' ';
            if (!startFound) {
                if (!isBlank) {
                    startFound = true;
                } else {
                    start++;
                }
            } else {
                if (!isBlank) {
                    break;
                }
                end--;
            }
        }
        String trimmed = name.subSequence(start, end + 1).toString();
        FolderPairViewModel m = viewModel;
        if (m == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        // An empty trimmed name is stored as null rather than as an empty string.
        m.getFolderPair().setName(trimmed.length() == 0 ? null : trimmed);

        FolderPairEditBinding b2 = binding;
        if (b2 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        //noinspection ConstantConditions
        int selectedPos = b2.syncMethodSpinner.getSelectedItemPosition();
        SyncMethodCompanion companion = SyncMethod.Companion;
        FolderPairViewModel m2 = viewModel;
        if (m2 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        // Uses the same writable flag that built the adapter, so the position maps back to the
        // method the user sees.
        SyncMethod selectedSyncMethod = companion.fromIndex(selectedPos, m2.localFolderWritable);

        FolderPairViewModel m3 = viewModel;
        if (m3 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        m3.getFolderPair().setSyncMethod(selectedSyncMethod);
        if (selectedSyncMethod == SyncMethod.UPLOAD_THEN_DELETE || selectedSyncMethod == SyncMethod.DOWNLOAD_THEN_DELETE) {
            FolderPairEditBinding b3 = binding;
            if (b3 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
            //noinspection ConstantConditions
            if (b3.deleteAfterCheckbox.isChecked()) {
                FolderPairEditBinding b4 = binding;
                if (b4 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
                // Takes the days from whichever row is visible: the spinner gives index + 1 days
                // and the custom row parses the text; when neither row is visible, the pair keeps
                // its previous wait.
                if (b4.deleteAfterDaysRow.getVisibility() == View.VISIBLE) {
                    FolderPairEditBinding b5 = binding;
                    if (b5 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
                    int index = b5.deleteAfterDaysSpinner.getSelectedItemPosition();
                    FolderPairViewModel m4 = viewModel;
                    if (m4 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                    // For example, index 2 gives 3 days, which TimeUnit converts to 259,200,000
                    // ms.
                    m4.getFolderPair().setWaitBeforeDelete(TimeUnit.DAYS.toMillis(index + 1));
                } else {
                    FolderPairEditBinding b6 = binding;
                    if (b6 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
                    if (b6.deleteAfterCustomRow.getVisibility() == View.VISIBLE) {
                        try {
                            FolderPairEditBinding b7 = binding;
                            if (b7 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
                            //noinspection ConstantConditions
                            int days = Integer.parseInt(String.valueOf(b7.deleteAfterCustomInput.getText()));
                            FolderPairViewModel m5 = viewModel;
                            if (m5 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                            m5.getFolderPair().setWaitBeforeDelete(TimeUnit.DAYS.toMillis(days));
                        } catch (NumberFormatException e) {
                            FolderPairEditBinding b8 = binding;
                            if (b8 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
                            //noinspection ConstantConditions
                            Logger.warn("Invalid value for waitBeforeDelete: {}", String.valueOf(b8.deleteAfterCustomInput.getText()), e);
                            FolderPairViewModel m6 = viewModel;
                            if (m6 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                            // Falls back to 8 days, 691,200,000 ms, one more than the spinner's 7,
                            // so the custom row still shows on the next load.
                            m6.getFolderPair().setWaitBeforeDelete(8L * 24 * 3600 * 1000);
                        }
                    }
                }
            } else {
                FolderPairViewModel m7 = viewModel;
                if (m7 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                m7.getFolderPair().setWaitBeforeDelete(0L);
            }
        } else {
            FolderPairViewModel m8 = viewModel;
            if (m8 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            m8.getFolderPair().setWaitBeforeDelete(0L);
        }
        FolderPairViewModel m9 = viewModel;
        if (m9 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        FolderPairEditBinding b9 = binding;
        if (b9 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        // These checkboxes are copied whatever their visibility, so a hidden permanent-delete or
        // instant-upload checkbox still stores its checked state.
        m9.getFolderPair().setExcludeHiddenFiles(b9.excludeHiddenCheckbox.isChecked());
        FolderPairViewModel m10 = viewModel;
        if (m10 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        FolderPairEditBinding b13 = binding;
        if (b13 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        m10.getFolderPair().setExcludeSubdirs(b13.excludeSubdirsCheckbox.isChecked());
        FolderPairViewModel m11 = viewModel;
        if (m11 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        FolderPairEditBinding b14 = binding;
        if (b14 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        m11.getFolderPair().setDeleteEmptySubdirs(b14.deleteEmptySubdirsCheckbox.isChecked());
        FolderPairViewModel m12 = viewModel;
        if (m12 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        FolderPairEditBinding b15 = binding;
        if (b15 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        m12.getFolderPair().setRemotePermanentDelete(b15.permanentDeleteCheckbox.isChecked());
        FolderPairViewModel m13 = viewModel;
        if (m13 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        FolderPairEditBinding b16 = binding;
        if (b16 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        m13.getFolderPair().setInstantUpload(b16.instantUploadCheckbox.isChecked());

        FolderPairEditBinding b17 = binding;
        if (b17 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        // With filtering on, both patterns are stored trimmed; with it off, both become null, so
        // the next onCreate leaves the filter checkbox unchecked.
        if (b17.filterCheckbox.isChecked()) {
            FolderPairEditBinding b18 = binding;
            if (b18 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
            //noinspection ConstantConditions
            String includeNamePatterns = StringsKt.trim((CharSequence) String.valueOf(b18.includePatternsInput.getText())).toString();
            FolderPairViewModel m14 = viewModel;
            if (m14 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            m14.getFolderPair().setIncludeNamePatterns(includeNamePatterns);

            FolderPairEditBinding b19 = binding;
            if (b19 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
            //noinspection ConstantConditions
            String excludeNamePatterns = StringsKt.trim((CharSequence) String.valueOf(b19.excludePatternsInput.getText())).toString();
            FolderPairViewModel m15 = viewModel;
            if (m15 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            m15.getFolderPair().setExcludeNamePatterns(excludeNamePatterns);
        } else {
            FolderPairViewModel m16 = viewModel;
            if (m16 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            m16.getFolderPair().setIncludeNamePatterns(null);
            FolderPairViewModel m17 = viewModel;
            if (m17 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            m17.getFolderPair().setExcludeNamePatterns(null);
        }

        FolderPairViewModel m18 = viewModel;
        if (m18 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        FolderPairEditBinding b20 = binding;
        if (b20 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        //noinspection ConstantConditions
        m18.advancedVisible = b20.includeFiltersRow.getVisibility() == View.VISIBLE;

        FolderPairViewModel m19 = viewModel;
        if (m19 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        FolderPairEditBinding b21 = binding;
        if (b21 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        // Override means the global checkbox is unchecked; the custom-settings block below runs
        // only when isUsingCustomSettings agrees.
        m19.getFolderPair().setOverrideSyncOptions(!b21.useGlobalCheckbox.isChecked());
        FolderPairViewModel m20 = viewModel;
        if (m20 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        // Pairs that follow global settings skip this whole block and keep their stored limits and
        // autosync values.
        if (m20.getFolderPair().isUsingCustomSettings()) {
            FolderPairViewModel m21 = viewModel;
            if (m21 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            FolderPairEditBinding b22 = binding;
            if (b22 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
            //noinspection ConstantConditions
            m21.getFolderPair().setUploadSizeLimit(readFileSizeLimit(b22.uploadSizeSpinner));
            FolderPairViewModel m22 = viewModel;
            if (m22 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            FolderPairEditBinding b23 = binding;
            if (b23 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
            //noinspection ConstantConditions
            m22.getFolderPair().setDownloadSizeLimit(readFileSizeLimit(b23.downloadSizeSpinner));
            FolderPairEditBinding b24 = binding;
            if (b24 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
            //noinspection ConstantConditions
            boolean useDefaultSizeLimits = b24.useDefaultLimitsCheckbox.isChecked();
            FolderPairViewModel m23 = viewModel;
            if (m23 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            m23.getFolderPair().setUseDefaultSizeLimits(useDefaultSizeLimits);

            if (!useDefaultSizeLimits) {
                FolderPairViewModel m24 = viewModel;
                if (m24 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                FolderPairEditBinding b25 = binding;
                if (b25 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
                //noinspection ConstantConditions
                m24.getFolderPair().setUploadSizeLimit3g(readFileSizeLimit(b25.uploadSizeSpinner3g));
                FolderPairViewModel m25 = viewModel;
                if (m25 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                FolderPairEditBinding b26 = binding;
                if (b26 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
                //noinspection ConstantConditions
                m25.getFolderPair().setDownloadSizeLimit3g(readFileSizeLimit(b26.downloadSizeSpinner3g));
            }
            FolderPairViewModel m26 = viewModel;
            if (m26 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            FolderPairEditBinding b27 = binding;
            if (b27 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
            //noinspection ConstantConditions
            m26.getFolderPair().setAutosyncEnabled(b27.autosyncSwitch.isChecked());
            FolderPairViewModel m27 = viewModel;
            if (m27 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            FolderPairEditBinding b28 = binding;
            if (b28 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
            //noinspection ConstantConditions
            m27.getFolderPair().setAutosyncNetworkType(b28.networkTypeSpinner.getSelectedItemPosition() > 0 ? 1 : 0);
            FolderPairEditBinding b29 = binding;
            if (b29 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
            // An unchecked Wi-Fi box clears the allowlist; a checked one keeps whatever the
            // selector last stored in the pair.
            if (!b29.wifiCheckbox.isChecked()) {
                FolderPairViewModel m28 = viewModel;
                if (m28 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                m28.getFolderPair().setAutosyncWifiAllowlist(new String[0]);
            }
            FolderPairViewModel m29 = viewModel;
            if (m29 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            FolderPairViewModel m30 = viewModel;
            if (m30 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            boolean roaming = false;
            // Roaming is kept only for network type 1 and stored as false otherwise, whatever the
            // roaming checkbox shows.
            if (m30.getFolderPair().getAutosyncNetworkType() == 1) {
                FolderPairEditBinding b30 = binding;
                if (b30 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
                roaming = b30.roamingCheckbox.isChecked();
            }
            m29.getFolderPair().setAutosync3gRoaming(roaming);
            FolderPairViewModel m31 = viewModel;
            if (m31 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            FolderPairEditBinding b31 = binding;
            if (b31 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
            m31.getFolderPair().setAutosyncChargingOnly(b31.chargingOnlyCheckbox.isChecked());
            FolderPairViewModel m32 = viewModel;
            if (m32 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            //noinspection ConstantConditions
            String[] autosyncBatteryLevels = getResources().getStringArray(R.array.autosyncBatteryLevels);
            FolderPairEditBinding b32 = binding;
            if (b32 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
            //noinspection ConstantConditions
            m32.getFolderPair().setAutosyncMinBat(Integer.parseInt(autosyncBatteryLevels[b32.minBatterySpinner.getSelectedItemPosition()]));
        }
        FolderPairViewModel m33 = viewModel;
        if (m33 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        FolderPairEditBinding b33 = binding;
        if (b33 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        // Enabled is copied in every case, including pairs that use global settings.
        m33.getFolderPair().setEnabled(b33.enabledCheckbox.isChecked());
    }

    /**
     * Pushes the limits, network type, Wi-Fi allowlist, roaming, charging, battery level and
     * autosync switch into the widgets; the spinners must already have adapters from onCreate.
     */
    public final void loadViewModelIntoForm() {
        FolderPairEditBinding b = binding;
        if (b == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        //noinspection ConstantConditions
        FolderPairViewModel m = viewModel;
        if (m == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        // The effective limits are what selectFileSizeLimit snaps to the nearest listed entry at
        // or above each value.
        selectFileSizeLimit(b.uploadSizeSpinner, m.getFolderPair().getEffectiveUploadLimit());
        FolderPairEditBinding b2 = binding;
        if (b2 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        //noinspection ConstantConditions
        FolderPairViewModel m2 = viewModel;
        if (m2 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        selectFileSizeLimit(b2.downloadSizeSpinner, m2.getFolderPair().getEffectiveDownloadLimit());
        FolderPairEditBinding b3 = binding;
        if (b3 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        //noinspection ConstantConditions
        FolderPairViewModel m3 = viewModel;
        if (m3 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        selectFileSizeLimit(b3.uploadSizeSpinner3g, m3.getFolderPair().getEffectiveUploadLimit3g());
        FolderPairEditBinding b4 = binding;
        if (b4 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        //noinspection ConstantConditions
        FolderPairViewModel m4 = viewModel;
        if (m4 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        selectFileSizeLimit(b4.downloadSizeSpinner3g, m4.getFolderPair().getEffectiveDownloadLimit3g());
        FolderPairEditBinding b5 = binding;
        if (b5 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        FolderPairViewModel m5 = viewModel;
        if (m5 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        b5.useDefaultLimitsCheckbox.setChecked(m5.getFolderPair().usesDefaultSizeLimits());

        FolderPairEditBinding b6 = binding;
        if (b6 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        FolderPairViewModel m6 = viewModel;
        if (m6 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        //noinspection ConstantConditions
        b6.networkTypeSpinner.setSelection(m6.getFolderPair().getAutosyncNetworkType() == 1 ? 1 : 0);

        FolderPairViewModel m7 = viewModel;
        if (m7 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        String[] allowlist = m7.getFolderPair().getAutosyncWifiAllowlist();
        // A non-empty allowlist checks the box and shows a "(select)" link followed by the network
        // names joined with ", "; escapeHtml keeps those names from being read as markup.
        if (allowlist.length > 0) {
            FolderPairEditBinding b7 = binding;
            if (b7 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
            //noinspection ConstantConditions
            b7.wifiCheckbox.setChecked(true);
            FolderPairEditBinding b8 = binding;
            if (b8 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
            //noinspection ConstantConditions
            b8.wifiListText.setVisibility(View.VISIBLE);
            String html = StringUtils.concat(
                    "<b><a href=\"#\">(", getString(R.string.label_select), ")</a></b> ",
                    Html.escapeHtml(TextUtils.join(", ", allowlist)));
            FolderPairEditBinding b9 = binding;
            if (b9 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
            //noinspection ConstantConditions
            HtmlTextHelper.setHtmlWithClicks(b9.wifiListText, html, new LinkClickListener(this, 1));
        } else {
            FolderPairEditBinding b10 = binding;
            if (b10 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
            //noinspection ConstantConditions
            b10.wifiCheckbox.setChecked(false);
            FolderPairEditBinding b11 = binding;
            if (b11 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
            //noinspection ConstantConditions
            b11.wifiListText.setVisibility(View.GONE);
        }

        FolderPairEditBinding b12 = binding;
        if (b12 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        FolderPairViewModel m8 = viewModel;
        if (m8 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        b12.roamingCheckbox.setChecked(m8.getFolderPair().isAutosync3gRoamingAllowed());
        FolderPairEditBinding b13 = binding;
        if (b13 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        FolderPairViewModel m9 = viewModel;
        if (m9 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        b13.chargingOnlyCheckbox.setChecked(m9.getFolderPair().isAutosyncChargingOnly());

        FolderPairViewModel m10 = viewModel;
        if (m10 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        int minBat = m10.getFolderPair().getAutosyncMinBat();
        //noinspection ConstantConditions
        String[] autosyncBatteryLevels = getResources().getStringArray(R.array.autosyncBatteryLevels);
        // Selects the first entry, excluding the last, that is at or below minBat. For an array
        // starting 50, 30, 20, a level of 35 selects index 1 (30).
        label: {
            if (minBat > 0) {
                int i = 0;
                while (i < autosyncBatteryLevels.length - 1) {
                    if (Integer.parseInt(autosyncBatteryLevels[i]) <= minBat) {
                        FolderPairEditBinding b15 = binding;
                        if (b15 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
                        //noinspection ConstantConditions
                        b15.minBatterySpinner.setSelection(i);
                        break label;
                    }
                    ++i;
                }
            }
            // Reached for minBat of 0 or less, or when no tested entry is at or below it; selects
            // the last entry.
            FolderPairEditBinding b16 = binding;
            if (b16 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
            //noinspection ConstantConditions
            b16.minBatterySpinner.setSelection(autosyncBatteryLevels.length - 1);
        }
        FolderPairEditBinding b17 = binding;
        if (b17 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        FolderPairViewModel m11 = viewModel;
        if (m11 == null) Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        b17.autosyncSwitch.setChecked(m11.getFolderPair().isAutosyncEnabled());
    }

    /**
     * Shows the Wi-Fi, network, charging and battery controls only while autosync is on; each
     * nested control also needs its own parent option.
     */
    public final void updateDependentVisibility() {
        FolderPairEditBinding b = binding;
        if (b == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        FolderPairEditBinding b2 = binding;
        if (b2 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        //noinspection ConstantConditions
        b.wifiCheckbox.setVisibility(b2.autosyncSwitch.isChecked() ? View.VISIBLE : View.GONE);
        FolderPairEditBinding b3 = binding;
        if (b3 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        FolderPairEditBinding b4 = binding;
        if (b4 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        //noinspection ConstantConditions
        b3.networkTypeSpinner.setVisibility(b4.autosyncSwitch.isChecked() ? View.VISIBLE : View.GONE);
        FolderPairEditBinding b5 = binding;
        if (b5 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        FolderPairEditBinding b6 = binding;
        if (b6 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        //noinspection ConstantConditions
        b5.wifiListText.setVisibility(b6.autosyncSwitch.isChecked() && b5.wifiCheckbox.isChecked() ? View.VISIBLE : View.GONE);
        FolderPairEditBinding b7 = binding;
        if (b7 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        FolderPairEditBinding b8 = binding;
        if (b8 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        //noinspection ConstantConditions
        b7.roamingCheckbox.setVisibility(b8.autosyncSwitch.isChecked() && b7.networkTypeSpinner.getSelectedItemPosition() == 1 ? View.VISIBLE : View.GONE);
        FolderPairEditBinding b9 = binding;
        if (b9 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        FolderPairEditBinding b10 = binding;
        if (b10 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        //noinspection ConstantConditions
        b9.chargingOnlyCheckbox.setVisibility(b10.autosyncSwitch.isChecked() ? View.VISIBLE : View.GONE);
        FolderPairEditBinding b11 = binding;
        if (b11 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        FolderPairEditBinding b12 = binding;
        if (b12 == null) Intrinsics.throwUninitializedPropertyAccessException("binding");
        //noinspection ConstantConditions
        b11.minBatteryRow.setVisibility(b12.autosyncSwitch.isChecked() && !b11.chargingOnlyCheckbox.isChecked() ? View.VISIBLE : View.GONE);
    }

    /**
     * Asks before discarding unsaved edits; as a static DialogFragment it can be recreated by the
     * fragment manager after a configuration change.
     */
    public static final class ConfirmDiscardDialog extends DialogFragment {
        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder db = new AlertDialog.Builder(requireContext());
            db.setTitle(R.string.label_folder_pair);
            db.setMessage(R.string.message_warn_leave_without_save);
            // Discard goes to a DialogClickListener for this fragment; keep editing has no
            // listener, so it only dismisses the dialog and leaves the form as it is.
            db.setNegativeButton(R.string.label_discard, new DialogClickListener(this, 2));
            db.setPositiveButton(R.string.label_keep_editing, null);
            return db.create();
        }
    }
}
