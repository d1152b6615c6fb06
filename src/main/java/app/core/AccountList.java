package app.core;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/** The connected cloud accounts, saved in the settings as JSON. */
public final class AccountList {
    private static final String KEY = "PREF_ACCOUNTS";
    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    /**
     * Null until first read. After that it is loaded once and then edited in place by callers;
     * persist() writes it back.
     */
    private ArrayList<RemoteAccount> accounts;

    public synchronized ArrayList<RemoteAccount> getAccounts() {
        if (accounts == null) {
            accounts = new ArrayList<>();
            String json = prefs().getString(KEY, null);
            if (json != null) {
                // Entries always come back as DriveAccount, and only fields marked @Expose survive
                // the round trip.
                List<DriveAccount> saved = GSON.fromJson(json, new TypeToken<List<DriveAccount>>() { }.getType());
                accounts.addAll(saved);
            }
        }
        return accounts;
    }

    /** Whether more than one account is connected or listed. */
    public static boolean hasMultipleAccounts() {
        return AccountRegistry.accountList.getAccounts().size() > 1;
    }

    /** Saves the list as it is now. */
    public synchronized void persist() {
        // Applied asynchronously. The JSON holds only @Expose fields of each account.
        prefs().edit().putString(KEY, GSON.toJson(getAccounts())).apply();
    }

    private static SharedPreferences prefs() {
        return AppSettings.getInstance().prefs;
    }

    /** The app's signing key as the build records it; this build records none. */
    public static String getAppKey() {
        return "";
    }
}
