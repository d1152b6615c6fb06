/*
 * Finds the account by id in AccountRegistry, copies its settings into a Values object kept in a
 * ViewModel, and shows them. Edits stay in the views until readViews copies them back into Values,
 * which happens before the Wi-Fi selector opens and on Save. Save writes Values into the account,
 * saves it, posts AccountsChangedEvent and closes the screen. Because the ViewModel outlives a
 * rotation, the account's values are copied in only when that ViewModel is new.
 */
package com.cylenex.autosync.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.cylenex.drivesync.R;
import com.cylenex.autosync.app.BaseActivity;
import com.cylenex.autosync.app.WifiSelectorActivity;

import org.greenrobot.eventbus.EventBus;

import app.core.AccountRegistry;
import app.core.AccountsChangedEvent;
import app.core.ActivityOutcome;
import app.core.Logger;
import app.core.MultiTaskHandler;
import app.core.RemoteAccount;
import app.core.TaskDispatcher;

/**
 * Edits an account's nickname, Wi-Fi allowlist, Wake-on-LAN settings and smart change detection;
 * Save keeps them with the account. The account is named by the id in EXTRA_ACCOUNT_ID.
 */
public final class AccountEditActivity extends BaseActivity {
    public static final int ZERO = 0;
    public static final String EXTRA_ACCOUNT_ID = "accountId";

    /** The values being edited, kept while the screen is rebuilt. */
    public static final class EditViewModel extends ViewModel {
        public Values values;
    }

    public static final class Values {
        String nickname;
        /**
         * No input edits this array. The text view only shows it joined with commas, and
         * setWifiAllowlist replaces it.
         */
        String[] wifiAllowlist;
        String wolMacAddress;
        String wolBroadcastAddress;
        /**
         * This value is parsed from the wait field, and an empty field gives 60.
         */
        int wolWaitAfterPacketSent;
        boolean smartChangeDetection;

        public void setWifiAllowlist(String[] wifiAllowlist) {
            this.wifiAllowlist = wifiAllowlist;
        }
    }

    public EditViewModel viewModel;
    private RemoteAccount account;
    private EditText nickname;
    private EditText wolMacAddress;
    private EditText wolBroadcastAddress;
    private EditText wolWait;
    private CheckBox smartChangeDetection;
    private TextView wifiAllowlist;
    /** The Wi-Fi selector; the networks chosen come back to TaskDispatcher's kind 1. */
    private final ActivityResultLauncher<Intent> wifiSelector = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> new TaskDispatcher(this, 1).onResult(new ActivityOutcome(result.getResultCode(), result.getData())));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String accountId = getIntent().getStringExtra(EXTRA_ACCOUNT_ID);
        // The loop doesn't stop at the first match, so the last account with the id wins.
        // TextUtils.equals treats two nulls as equal, so a missing extra matches an account whose
        // id is null.
        for (RemoteAccount candidate : AccountRegistry.accountList.getAccounts()) {
            if (TextUtils.equals(candidate.getAccountId(), accountId)) {
                account = candidate;
            }
        }
        // An unknown id is logged and the screen closes before any view is set up, so the rest of
        // onCreate, which needs the account, never runs.
        if (account == null) {
            Logger.error("No account with id {}", accountId);
            finish();
            return;
        }
        setContentView(R.layout.account_edit_activity);
        setupToolbar(findViewById(R.id.toolbar));
        setTitle(account.getDisplayName());
        nickname = findViewById(R.id.nickname);
        wolMacAddress = findViewById(R.id.wolMacAddress);
        wolBroadcastAddress = findViewById(R.id.wolBroadcastAddress);
        wolWait = findViewById(R.id.wolWaitAfterPacketSent);
        smartChangeDetection = findViewById(R.id.smartChangeDetection);
        wifiAllowlist = findViewById(R.id.wifiAllowlist);
        viewModel = new ViewModelProvider(this).get(EditViewModel.class);
        // Values is null only on the first create. After a rotation the kept Values, with their
        // unsaved edits, win over the account's stored settings.
        if (viewModel.values == null) {
            Values values = new Values();
            values.nickname = account.getNickname();
            values.wifiAllowlist = account.getWifiAllowlist();
            values.wolMacAddress = account.getWolMacAddress();
            values.wolBroadcastAddress = account.getWolBroadcastAddress();
            values.wolWaitAfterPacketSent = account.getWolWaitAfterPacketSent();
            values.smartChangeDetection = account.isSmartChangeDetection();
            viewModel.values = values;
        }
        updateViews();
        findViewById(R.id.testWakeOnLan).setOnClickListener(v -> testWakeOnLan());
        findViewById(R.id.save).setOnClickListener(v -> save());
        wifiAllowlist.setOnClickListener(v -> {
            // what was typed so far stays when the selector's answer refreshes the screen
            readViews();
            wifiSelector.launch(new Intent(this, WifiSelectorActivity.class)
                    .putExtra("com.cylenex.selectedWifis", viewModel.values.wifiAllowlist));
        });
    }

    public void updateViews() {
        Values values = viewModel.values;
        nickname.setText(values.nickname);
        wolMacAddress.setText(values.wolMacAddress);
        wolBroadcastAddress.setText(values.wolBroadcastAddress);
        wolWait.setText(String.valueOf(values.wolWaitAfterPacketSent));
        smartChangeDetection.setChecked(values.smartChangeDetection);
        // For example, {"Home", "Office"} shows as "Home, Office".
        wifiAllowlist.setText(TextUtils.join(", ", values.wifiAllowlist));
    }

    /** Sends the magic packet to ports 7 and 9 of the address set, off the main thread. */
    private void testWakeOnLan() {
        String mac = wolMacAddress.getText().toString();
        String ip = wolBroadcastAddress.getText().toString();
        // The packet uses the fields' current text rather than Values, so unsaved edits can be
        // tested before saving.
        new Thread(new MultiTaskHandler(0, mac, ip)).start();
    }

    private void readViews() {
        Values values = viewModel.values;
        values.nickname = nickname.getText().toString();
        values.wolMacAddress = wolMacAddress.getText().toString();
        values.wolBroadcastAddress = wolBroadcastAddress.getText().toString();
        String wait = wolWait.getText().toString();
        // For example, "" gives 60 and "30" gives 30.
        values.wolWaitAfterPacketSent = wait.isEmpty() ? 60 : Integer.parseInt(wait);
        values.smartChangeDetection = smartChangeDetection.isChecked();
    }

    private void save() {
        // The Wi-Fi list isn't read here, because Values already holds what the selector returned.
        readViews();
        Values values = viewModel.values;
        // an empty field means no nickname, so the account shows its e-mail
        account.setNickname(TextUtils.isEmpty(values.nickname) ? null : values.nickname);
        account.setWifiAllowlist(values.wifiAllowlist);
        // Empty Wake-on-LAN fields are stored as null, the same way as the nickname.
        account.setWolMacAddress(TextUtils.isEmpty(values.wolMacAddress) ? null : values.wolMacAddress);
        account.setWolBroadcastAddress(TextUtils.isEmpty(values.wolBroadcastAddress) ? null : values.wolBroadcastAddress);
        account.setWolWaitAfterPacketSent(values.wolWaitAfterPacketSent);
        account.setSmartChangeDetection(values.smartChangeDetection);
        account.save();
        // The event is posted only after the account has been changed and saved, so subscribers
        // that reload the account list see the new values.
        EventBus.getDefault().post(new AccountsChangedEvent());
        finish();
    }
}
