package com.cylenex.autosync.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylenex.autosync.app.BaseActivity;
import com.cylenex.autosync.app.UpgradeActivity;
import com.cylenex.autosync.databinding.MultiAccountsUpgradeBinding;
import com.cylenex.drivesync.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

import app.core.AccessGate;
import app.core.AccountInfoFetchedEvent;
import app.core.AccountListAdapter;
import app.core.AccountRegistry;
import app.core.AccountsChangedEvent;
import app.core.DriveAuthenticator;
import app.core.RemoteAccount;

/**
 * The connected accounts, with their quota; a logged-out account's card logs in again, and the
 * panel below adds an account, or offers the upgrade that a second account needs.
 */
public final class AccountListActivity extends BaseActivity {
    public Handler handler;
    public AccountListAdapter adapter;
    public DriveAuthenticator authenticator;
    public MultiAccountsUpgradeBinding multiAccounts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_list_activity);
        setupToolbar(findViewById(R.id.toolbar));
        setTitle(R.string.label_accounts);
        handler = new Handler(Looper.getMainLooper());
        RecyclerView list = findViewById(R.id.accountList);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets its own copy of the list, so it changes only through onAccountsChanged.
        adapter = new AccountListAdapter(this, new ArrayList<>(AccountRegistry.accountList.getAccounts()));
        list.setAdapter(adapter);
        authenticator = new DriveAuthenticator(this, 0);
        multiAccounts = new MultiAccountsUpgradeBinding(findViewById(R.id.multiAccounts));
        findViewById(R.id.upgrade).setOnClickListener(v -> startActivity(new Intent(this, UpgradeActivity.class)));
        findViewById(R.id.addAccount).setOnClickListener(v -> startActivity(new Intent(this, ConnectAccountActivity.class)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the authenticator, whatever the request code.
        authenticator.handleActivityResult(data, resultCode);
    }

    /** A logged-out account's card: the user picks the account again and allows the access. */
    public void onAccountClick(View view, RemoteAccount account) {
        // The card's account isn't handed on; the user picks the account in the chooser.
        authenticator.chooseAccount();
    }

    /** An account connected, logged in again or removed meanwhile shows as it is now. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountsChanged(AccountsChangedEvent event) {
        adapter.accounts.clear();
        adapter.accounts.addAll(AccountRegistry.accountList.getAccounts());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Events arrive only while the screen is started. onResume reloads the list to cover what
        // was missed while stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /** An account whose info was fetched again shows it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountInfoFetched(AccountInfoFetchedEvent event) {
        adapter.notifyDataSetChanged();
    }

    /** An account edited meanwhile shows as it is now. */
    @Override
    protected void onResume() {
        super.onResume();
        // The event isn't read by the handler, so null is fine here.
        onAccountsChanged(null);
        boolean unlocked = AccessGate.isUnlocked();
        multiAccounts.needUpgradeLayout.setVisibility(unlocked ? View.GONE : View.VISIBLE);
        // the number of accounts the user may connect: one without the upgrade
        multiAccounts.accountCount = unlocked ? Integer.MAX_VALUE : 1;
        // accountCount is set directly on the binding, so everything is marked dirty before the
        // bindings are run at once.
        multiAccounts.invalidateAll();
        multiAccounts.executePendingBindings();
    }

    /**
     * The activity is passed in rather than used as this, so this can be called from outside, for
     * example from the adapter.
     */
    public static void openAccount(AccountListActivity activity, RemoteAccount account) {
        activity.startActivity(new Intent(activity, AccountEditActivity.class).putExtra(AccountEditActivity.EXTRA_ACCOUNT_ID, account.getAccountId()));
    }
}
