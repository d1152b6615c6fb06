/*
 * Holds a Drive account's id, email, nickname, connected flag and last fetched quota; Gson saves
 * and restores only the @Expose fields. The DriveConnection is built on the first
 * getDriveConnection call, passing this account, and is then reused. connect only sets the flag.
 * disconnect and clearCredentials clear the flag and drop the connection, so the next call builds
 * a fresh one. fetchAccountInfo reaches Drive through getDriveConnection, so it can run whatever
 * the flag says.
 */
package app.core;

import com.cylenex.autosync.settings.AccountListActivity;
import com.cylenex.autosync.sync.remote.RemoteException;
import com.cylenex.drive.DriveConnection;
import com.google.api.services.drive.model.About;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;

/** A Google Drive account: the Google account it signs in with, and its quota as last fetched. */
public final class DriveAccount extends RemoteAccount implements PermanentDeleteAccount {
    @Expose
    @SerializedName("accountId")
    private String accountId;

    @Expose
    @SerializedName("email")
    private String email;

    @Expose
    @SerializedName("nickname")
    private String nickname;

    @Expose
    @SerializedName("connected")
    private boolean connected;

    @Expose
    @SerializedName("usedSpace")
    private long usedSpace;

    @Expose
    @SerializedName("totalSpace")
    private long totalSpace;

    /**
     * Transient and not exposed, so Gson skips it; a restored account starts with no connection
     * until getDriveConnection is called.
     */
    private transient DriveConnection connection;

    /**
     * Nickname starts null, connected false and both sizes 0 until connect and fetchAccountInfo
     * run; DriveAuthenticator passes the picked email as both arguments.
     */
    public DriveAccount(String accountId, String email) {
        this.accountId = accountId;
        this.email = email;
    }

    @Override
    public String getAccountId() {
        return accountId;
    }

    @Override
    public String getFallbackName() {
        return email;
    }

    @Override
    public String getNickname() {
        return nickname;
    }

    @Override
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void connect() {
        connected = true;
    }

    @Override
    public void disconnect() {
        // Dropping the cached connection makes getDriveConnection build a new one next time.
        connected = false;
        connection = null;
    }

    @Override
    public AccountSettingsFragment createSettingsFragment(AccountListActivity accountListActivity) {
        return new AccountSettingsFragment();
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public void clearCredentials() {
        connected = false;
        connection = null;
    }

    @Override
    public String getProviderName() {
        return "Google Drive";
    }

    @Override
    public String getAccountType() {
        return "GoogleDrive";
    }

    @Override
    public long getUsedSpace() {
        return usedSpace;
    }

    @Override
    public long getTotalSpace() {
        return totalSpace;
    }

    /**
     * Synchronized so threads calling at the same time share one connection rather than each
     * building their own.
     */
    @Override
    public synchronized DriveConnection getDriveConnection() {
        if (connection == null) {
            connection = new DriveConnection(this);
        }
        return connection;
    }

    /** Reads the quota from Drive's about. */
    public void fetchAccountInfo() throws RemoteException {
        try {
            // setFields narrows the reply to user and storageQuota; executeWithRetry returns an
            // Object, hence the cast. If this call fails, both sizes keep their earlier values.
            About about = (About) DriveConnection.executeWithRetry(getDriveConnection().getDriveService().about().get().setFields("user,storageQuota"));
            About.StorageQuota quota = about.getStorageQuota();
            // A null usage is stored as 0.
            usedSpace = quota.getUsage() != null ? quota.getUsage() : 0;
            // Drive sends no limit for unlimited storage
            totalSpace = quota.getLimit() != null ? quota.getLimit() : 0;
        } catch (IOException e) {
            // Any IOException from the request or its retries leaves as a RemoteException.
            throw new RemoteException(e);
        }
    }
}
