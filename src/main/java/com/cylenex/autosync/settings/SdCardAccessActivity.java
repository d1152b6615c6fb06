package com.cylenex.autosync.settings;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.cylenex.autosync.app.BaseActivity;
import com.cylenex.drivesync.R;

import app.core.MimeTypes;
import app.core.SdCardAccessBinding;

/** Asks for the SD card's document tree, so that sync can write to the card. */
public final class SdCardAccessActivity extends BaseActivity {
    public SdCardAccessBinding binding;
    /** The card's folder whose tree was granted. */
    public String sdCardPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = new SdCardAccessBinding(LayoutInflater.from(this).inflate(R.layout.sd_card_access, null));
        setContentView(binding.root);
        setTitle(R.string.title_sd_card_access);
    }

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
        private final MimeTypes settings;

        Store(MimeTypes settings) {
            this.settings = settings;
        }

        public void save(String path, Uri treeUri) {
            settings.prefs.edit().putString("PREF_SD_CARD_PATH", path)
                    .putString("PREF_SD_CARD_TREE_URI", treeUri.toString()).apply();
        }
    }
}
