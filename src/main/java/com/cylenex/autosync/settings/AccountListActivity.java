package com.cylenex.autosync.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylenex.autosync.app.BaseActivity;
import com.cylenex.drivesync.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

import app.core.AccountInfoFetchedEvent;
import app.core.AccountListAdapter;
import app.core.AccountRegistry;
import app.core.RemoteAccount;

/** The connected accounts, with their quota. */
public final class AccountListActivity extends BaseActivity {
    public Handler handler;
    public AccountListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_list_activity);
        setTitle(R.string.label_accounts);
        handler = new Handler(Looper.getMainLooper());
        RecyclerView list = findViewById(R.id.accountList);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AccountListAdapter(this, new ArrayList<>(AccountRegistry.accountList.getAccounts()));
        list.setAdapter(adapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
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
        adapter.notifyDataSetChanged();
    }

    public static void openAccount(AccountListActivity activity, RemoteAccount account) {
        activity.startActivity(new Intent(activity, AccountEditActivity.class).putExtra(AccountEditActivity.EXTRA_ACCOUNT_ID, account.getAccountId()));
    }
}
