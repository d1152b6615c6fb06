package com.cylenex.autosync.settings;

import com.cylenex.autosync.app.BaseActivity;

/** The connected accounts, with their quota. */
public final class AccountListActivity extends BaseActivity {
}
