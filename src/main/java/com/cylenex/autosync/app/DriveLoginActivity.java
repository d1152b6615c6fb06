package com.cylenex.autosync.app;

/** Signs in to a Google Drive account. */
public final class DriveLoginActivity extends BaseActivity {
}
