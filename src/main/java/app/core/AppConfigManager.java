/*
 * Fetches a JSON configuration over HTTP on one background thread, hands it to UpdateInfo, and
 * saves the text and the time of the fetch in the default shared preferences. refresh is the entry
 * point: it reads the address, queues the work, and lets fetch do the transfer. isOutdated reads
 * the saved time back, so callers can tell whether a refresh is due.
 */
package app.core;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cylenex.drivesync.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the remote app configuration (news, versions, revocations, ad interval) fresh: a JSON
 * document fetched from the address in PREF_APP_CONFIG_URL (by default the app_config_url
 * string), kept in PREF_APP_CONFIG and read into UpdateInfo. Without an address the values in
 * UpdateInfo keep their defaults.
 */
public final class AppConfigManager {
    public static final Object LOCK = new Object();
    public static AppConfigManager instance;
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000).
     */
    private static final long MAX_AGE = 86400000L;
    /**
     * A single thread runs queued refreshes one after another, so two calls never fetch or write
     * the preferences at once.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public AppConfigManager(int unused) {
    }

    /** Fetches the configuration in the background; a failure keeps the last one. */
    public void refresh() {
        String address = prefs().getString("PREF_APP_CONFIG_URL", AppContext.context.getString(R.string.app_config_url));
        if (address.isEmpty()) {
            return;
        }
        executor.execute(() -> {
            try {
                String json = fetch(address);
                // Parsing and reading come before saving, so a body that isn't valid JSON leaves
                // the saved text and the refresh time untouched.
                UpdateInfo.instance.read(new JSONObject(json));
                prefs().edit().putString("PREF_APP_CONFIG", json)
                        .putLong("PREF_CONFIG_REFRESHED_AT", System.currentTimeMillis()).apply();
            } catch (IOException | JSONException e) {
                Logger.warn("Can't refresh the app configuration: {}", e.toString());
            }
        });
    }

    private static String fetch(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            // Any status other than 200 fails the fetch with an IOException, which refresh logs.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                return out.toString(StandardCharsets.UTF_8.name());
            }
        } finally {
            connection.disconnect();
        }
    }

    static boolean isOutdated() {
        // A config that was never refreshed reads 0 and counts as outdated; a fetch 25 hours ago
        // gives 90,000,000 > 86,400,000, so it is outdated too.
        return System.currentTimeMillis() - prefs().getLong("PREF_CONFIG_REFRESHED_AT", 0L) > MAX_AGE;
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppContext.context);
    }
}
