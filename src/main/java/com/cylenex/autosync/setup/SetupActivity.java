package com.cylenex.autosync.setup;

import com.cylenex.autosync.app.BaseActivity;

/** First-run setup: connects the first cloud account. */
public final class SetupActivity extends BaseActivity {
}
