package app.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.preference.PreferenceManager;

import com.cylenex.autosync.app.AppHelper;
import com.cylenex.drivesync.R;

import java.security.MessageDigest;

/**
 * What the app knows about the device, this install and its upgrade state.
 */
public final class AutomationState {
    /**
     * Holds the lazily created single instance.
     */
    public static final Companion Companion = new Companion();

    public final String packageName;
    public final long totalMemory;
    public final int memoryClass;
    public final int largeMemoryClass;
    public final String installer;
    public final String sigDigest;
    /**
     * Build values and the kernel property are read once, at construction; kernelVersion is null
     * when os.version isn't set.
     */
    public final String manufacturer = Build.MANUFACTURER;
    public final String modelCode = Build.DEVICE;
    public final String modelName = Build.MODEL;
    public final String buildNumber = Build.DISPLAY;
    public final String kernelVersion = System.getProperty("os.version");
    public final String version;
    private final Context context;

    public static final class Companion {
        private AutomationState instance;

        private Companion() {
        }

        /**
         * Synchronized, so concurrent first calls build one instance. AppContext.context must be
         * set first.
         */
        public synchronized AutomationState getInstance() {
            if (instance == null) {
                instance = new AutomationState(AppContext.context);
            }
            return instance;
        }
    }

    AutomationState(Context context) {
        this.context = context;
        packageName = context.getPackageName();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        // Total device memory in bytes.
        totalMemory = memoryInfo.totalMem;
        memoryClass = am.getMemoryClass();
        largeMemoryClass = am.getLargeMemoryClass();
        PackageManager pm = context.getPackageManager();
        // These stay null if a package manager call fails; the failure is logged and construction
        // goes on.
        String installerName = null;
        String versionName = null;
        String digest = null;
        try {
            // Null when no installer is recorded for the package.
            installerName = pm.getInstallerPackageName(packageName);
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            versionName = info.versionName;
            // Only the first signature is hashed. With no signatures, sigDigest stays null.
            if (info.signatures != null && info.signatures.length > 0) {
                digest = sha256(info.signatures[0]);
            }
        } catch (Exception e) {
            Logger.error("Can't read package info", e);
        }
        installer = installerName;
        version = versionName;
        sigDigest = digest;
    }

    private static String sha256(Signature signature) throws Exception {
        // SHA-256 gives 32 bytes, that is 64 hex characters.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray());
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) {
            // Two lowercase hex digits per byte; a negative byte prints as unsigned, so -1 gives
            // "ff".
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** True when this launch is the first after an app update. */
    public boolean isUpgrade() {
        return AppHelper.isVersionUpgraded();
    }

    /** True until the first-run setup has been finished. */
    public boolean isFirstRun() {
        // Defaults to true, so an install with no stored flag counts as a first run.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREF_FIRST_TIME", true);
    }

    /** True while an automated tester (the monkey) drives the screens. */
    public boolean isAutomationPaused() {
        return ActivityManager.isUserAMonkey();
    }

    // The sync service and the remote folder chooser ask under these names.

    public static boolean isPro() {
        return isUpgraded();
    }

    public static boolean isProVersion() {
        return isUpgraded();
    }

    /** True when a premium purchase (pro or ultimate) is recorded. */
    public static boolean isUpgraded() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppContext.context);
        // Either flag counts; a missing key reads as false.
        return prefs.getBoolean("pro", false) || prefs.getBoolean("ultimate", false);
    }

    /** Ads are only for installs without a premium purchase or the ad-free option. */
    public boolean allowsAds() {
        // Both must hold: no premium purchase, and "noads" not set.
        return !isUpgraded() && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("noads", false);
    }

    /** True when the remote configuration is more than a day old. */
    public boolean isConfigOutdated() {
        return AppConfigManager.isOutdated();
    }

    public String getAppTitle() {
        return context.getString(R.string.app_name);
    }

    /** Notes the kind of cloud that a saved folder pair syncs with. */
    public static void record(String cloudType) {
        // One event per call, with the cloud type as its only parameter.
        Analytics.logEvent("folder_pair_cloud", java.util.Collections.singletonMap("cloud_type", cloudType));
    }
}
