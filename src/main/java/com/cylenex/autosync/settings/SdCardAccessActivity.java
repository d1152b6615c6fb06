package com.cylenex.autosync.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.cylenex.autosync.app.BaseActivity;
import com.cylenex.drivesync.R;

import app.core.ActivityOutcome;
import app.core.AppSettings;
import app.core.SdCardAccessBinding;
import app.core.TaskDispatcher;

/** Asks for the SD card's document tree, so that sync can write to the card. */
public final class SdCardAccessActivity extends BaseActivity {
    public SdCardAccessBinding binding;
    /** The card's folder whose tree was granted. */
    public String sdCardPath;
    /** The system's folder picker; the tree chosen comes back to TaskDispatcher's SD card branch. */
    private final ActivityResultLauncher<Intent> treePicker = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> new TaskDispatcher(this, 0).onResult(new ActivityOutcome(result.getResultCode(), result.getData())));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent, so the layout parameters of the root in the XML are dropped.
        binding = new SdCardAccessBinding(LayoutInflater.from(this).inflate(R.layout.sd_card_access, null));
        setContentView(binding.root);
        setupToolbar(findViewById(R.id.toolbar));
        setTitle(R.string.title_sd_card_access);
        // The launcher is registered as a field, before the activity starts, as
        // registerForActivityResult requires; launching only on click keeps the launch after that.
        binding.grantAccess.setOnClickListener(v -> treePicker.launch(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)));
    }

    /**
     * Each call makes a new Store over the current settings. Its constructor is package-private,
     * so code outside the package gets one here.
     */
    public Store sdCardStore() {
        return new Store(getSettings());
    }

    /** Leaves the screen, telling the caller whether the access was granted. */
    public void finishSetup(boolean granted) {
        setResult(granted ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        finish();
    }

    /** Where the granted card stays: PREF_SD_CARD_PATH, which sync reads, and its tree. */
    public static final class Store {
        private final AppSettings settings;

        Store(AppSettings settings) {
            this.settings = settings;
        }

        /**
         * treeUri must not be null. Both values go in one apply, so neither is stored without the
         * other.
         */
        public void save(String path, Uri treeUri) {
            settings.prefs.edit().putString("PREF_SD_CARD_PATH", path)
                    .putString("PREF_SD_CARD_TREE_URI", treeUri.toString()).apply();
        }
    }
}
