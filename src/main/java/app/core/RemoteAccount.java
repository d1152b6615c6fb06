/*
 * Base for a signed-in cloud account. Subclasses supply identity, connection and quota, and the
 * fields here (name, Wi-Fi allowlist, wake-on-LAN settings, smart change detection) are the ones
 * Gson writes and reads. Final methods give the abstract getters the shorter names other callers
 * use and derive display text from them. save and remove edit the shared list in AccountRegistry
 * under that list's lock, find an entry by identity or by equal account id, and persist the list
 * after each change.
 */
package app.core;

import android.text.TextUtils;

import com.cylenex.autosync.settings.AccountListActivity;
import com.cylenex.autosync.sync.FolderPair;
import com.cylenex.autosync.sync.SyncFolderPairRegistry;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cylenex.drive.DriveConnection;
import com.cylenex.drivesync.R;

import java.util.ArrayList;

public abstract class RemoteAccount {
    /**
     * Empty means no name was set; getAccountName then returns its fixed default name.
     */
    @Expose
    @SerializedName("accountName")
    private String accountName = "";

    /**
     * JSON under either key fills it, and it is written under wifiAllowlist; setWifiAllowlist
     * stores an empty array as null, and getWifiAllowlist turns null back into a fresh empty
     * array, so callers never get null.
     */
    @Expose
    @SerializedName(value = "wifiAllowlist", alternate = "wifiWhitelist")
    private String[] wifiAllowlist;

    @Expose
    @SerializedName("wolMacAddress")
    private String wolMacAddress;

    @Expose
    @SerializedName("wolBroadcastAddress")
    private String wolBroadcastAddress;

    /**
     * Starts at 60 in a new instance; setWolWaitAfterPacketSent stores any int unchecked.
     */
    @Expose
    @SerializedName("wolWaitAfterPacketSent")
    private int wolWaitAfterPacketSent = 60;

    /**
     * A Boolean so that null can mean unset; isSmartChangeDetection reads null as on for Drive
     * accounts.
     */
    @Expose
    @SerializedName("smartChangeDetection")
    private Boolean smartChangeDetection;

    public abstract String getAccountId();
    public abstract String getFallbackName();
    public abstract String getNickname();

    public abstract void setNickname(String nickname);
    public abstract boolean isConnected();

    public abstract void connect();
    public abstract void disconnect();

    public abstract AccountSettingsFragment createSettingsFragment(AccountListActivity accountListActivity);

    public abstract String getEmail();

    /** The cloud service, as folder pairs record it. */
    public abstract String getAccountType();

    /** The cloud's name as people know it, such as "Google Drive". */
    public abstract String getProviderName();

    /** Forgets the sign-in: the account has to be connected again. */
    public abstract void clearCredentials();

    public abstract long getUsedSpace();

    public abstract long getTotalSpace();

    public abstract DriveConnection getDriveConnection();

    /** Fetches the account's info (quota) from the remote service. */
    public abstract void fetchAccountInfo() throws com.cylenex.autosync.sync.remote.RemoteException;

    // The sync service and others ask for these under shorter names.

    public final String getId() {
        return getAccountId();
    }

    public final String getType() {
        return getAccountType();
    }

    public final String getServiceName() {
        return getProviderName();
    }

    public final DriveConnection getConnection() {
        return getDriveConnection();
    }

    // The quota views ask for the quota under these names.

    public final long quotaUsed() {
        return getUsedSpace();
    }

    public final long quotaTotal() {
        return getTotalSpace();
    }

    public final String getDisplayName() {
        // Only a null nickname falls back; an empty nickname is returned as it is.
        return getNickname() != null ? getNickname() : getFallbackName();
    }

    /** The quota is known once the account is connected: its info is fetched when it connects. */
    public final boolean hasQuota() {
        return isConnected();
    }

    public final String title() {
        return getDisplayName();
    }

    public final String detail() {
        return getEmail();
    }

    /** A line under the account, telling that it was disconnected; none while connected. */
    public final String footer() {
        return isConnected() ? null : AppContext.context.getString(R.string.message_account_disconnected);
    }

    public final String getAccountName() {
        // A null or empty stored name yields the fixed default.
        return TextUtils.isEmpty(accountName) ? "Google Drive" : accountName;
    }

    public final String[] getWifiAllowlist() {
        return wifiAllowlist != null ? wifiAllowlist : new String[0];
    }

    /** The account wants a pass while it is signed in and an enabled folder pair syncs with it. */
    public final boolean needsSync() {
        if (!isConnected()) {
            return false;
        }
        // Returns at the first enabled pair; a connected account with no pairs, or only disabled
        // ones, doesn't need a sync.
        for (FolderPair pair : SyncFolderPairRegistry.getFolderPairsForAccount(getAccountId())) {
            if (pair.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    public final String getWolBroadcastAddress() {
        return wolBroadcastAddress;
    }

    public final String getWolMacAddress() {
        return wolMacAddress;
    }

    public final int getWolWaitAfterPacketSent() {
        return wolWaitAfterPacketSent;
    }

    public final boolean isSmartChangeDetection() {
        // Always false for an account that isn't a DriveAccount; for a Drive account, an unset
        // value counts as on.
        return this instanceof DriveAccount && (smartChangeDetection == null ? true : smartChangeDetection);
    }

    public final void save() {
        // Nothing is stored without an id; the new Throwable puts the caller's stack in the log.
        if (getAccountId() == null) {
            Logger.error("Can't save RemoteAccount with null accountId: {}", this, new Throwable());
            return;
        }

        AccountList accountList = AccountRegistry.accountList;
        // Locking the shared list keeps a concurrent save or remove from changing it between the
        // search and the write.
        synchronized (accountList) {
            ArrayList<RemoteAccount> accounts = accountList.getAccounts();
            int size = accounts.size();

            for (int i = 0; i < size; i++) {
                RemoteAccount account = accounts.get(i);
                // Matches the same object or another instance with an equal id; only the first
                // match is replaced, and the account keeps its position in the list.
                if (account == this || TextUtils.equals(account.getAccountId(), getAccountId())) {
                    accounts.set(i, this);
                    accountList.persist();
                    return;
                }
            }

            // With no match, the account is appended at the end.
            accounts.add(this);
            accountList.persist();
        }
    }

    public final void remove() {
        AccountList accountList = AccountRegistry.accountList;
        synchronized (accountList) {
            ArrayList<RemoteAccount> accounts = accountList.getAccounts();
            int size = accounts.size();

            // If no entry matches, the list is left as it is and nothing is persisted.
            for (int i = 0; i < size; i++) {
                RemoteAccount account = accounts.get(i);
                // TextUtils.equals counts two null ids as equal, so an account without an id
                // removes the first stored entry that also lacks one.
                if (account == this || TextUtils.equals(account.getAccountId(), getAccountId())) {
                    accounts.remove(i);
                    accountList.persist();
                    return;
                }
            }
        }
    }

    public final void setAccountName(String name) {
        // A null name throws; an empty one is stored as the empty string, which the getter reports
        // as the default name.
        if (name == null) {
            throw new NullPointerException();
        }
        accountName = TextUtils.isEmpty(name) ? "" : name;
    }

    public final void setSmartChangeDetection(boolean smartChangeDetection) {
        // Only Drive accounts keep the choice; all others store null.
        this.smartChangeDetection = this instanceof DriveAccount ? smartChangeDetection : null;
    }

    public final void setWifiAllowlist(String[] allowlist) {
        if (allowlist == null) {
            throw new NullPointerException();
        }
        wifiAllowlist = allowlist.length == 0 ? null : allowlist;
    }

    public final void setWolMacAddress(String wolMacAddress) {
        this.wolMacAddress = wolMacAddress;
    }

    public final void setWolBroadcastAddress(String wolBroadcastAddress) {
        this.wolBroadcastAddress = wolBroadcastAddress;
    }

    public final void setWolWaitAfterPacketSent(int wolWaitAfterPacketSent) {
        this.wolWaitAfterPacketSent = wolWaitAfterPacketSent;
    }
}
