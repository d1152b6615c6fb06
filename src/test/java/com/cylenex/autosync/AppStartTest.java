/*
 * Checks the app's start under Robolectric: the application object and its injector scope, which
 * screen launches first, the main screen's tabs, the theme and language, the restart process and a
 * damaged install. setUp adds shared storage through LaunchScreen before resetting the process,
 * and every test reads and writes the default shared preferences the app itself uses. Several
 * checks change a preference and expect the effect either at once, as with swiping, or after an
 * explicit call such as AppHelper.applyUiTheme or building a new activity.
 */
package com.cylenex.autosync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.preference.PreferenceManager;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.viewpager2.widget.ViewPager2;

import com.cylenex.autosync.app.AppHelper;
import com.cylenex.autosync.app.DriveLoginActivity;
import com.cylenex.autosync.app.MainActivity;
import com.cylenex.autosync.app.SyncApp;
import com.cylenex.autosync.app.UpgradeFragment;
import com.cylenex.autosync.folderpair.FolderPairsFragment;
import com.cylenex.autosync.setup.SetupActivity;
import com.cylenex.autosync.status.StatusFragment;
import com.cylenex.autosync.syncevent.SyncEventFragment;
import com.cylenex.drivesync.R;
import com.google.android.material.tabs.TabLayout;
import com.jakewharton.processphoenix.PhoenixActivity;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.core.AppContext;
import app.core.MainPagerAdapter;
import app.core.AppSettings;
import app.core.SyncState;
import app.core.SyncStateCompanion;
import toothpick.Toothpick;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Shared storage is added before the reset, so the reset process starts with it in place.
        LaunchScreen.addSharedStorage();
        FreshProcess.reset();
    }

    @Test
    public void applicationStartsInjectorFirebaseAndCrashReporting() {
        assertTrue(app instanceof SyncApp);
        assertSame(app, AppContext.app);
        assertNotNull(((SyncApp) app).firebaseAnalytics);
        // initialized is set by the application's start; the restart test below clears it and
        // expects it to stay false.
        assertTrue(SyncApp.initialized.get());
        // the scope hands out the app's single sync state and settings
        assertSame(SyncStateCompanion.getInstance(), Toothpick.openScope(app).getInstance(SyncState.class));
        assertSame(AppSettings.getInstance(), Toothpick.openScope(app).getInstance(AppSettings.class));

        // The activity holds the very same preferences and sync state objects as the app, checked
        // with assertSame.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        assertSame(prefs, activity.prefs);
        assertSame(SyncStateCompanion.getInstance(), activity.getSyncState());
    }

    @Test
    public void firstStartGoesToSetupThenToLoginWithoutAccount() throws Exception {
        // With PREF_FIRST_TIME unset the launch goes to setup; once it is false, and with no
        // account added, the login screen comes next.
        assertEquals(SetupActivity.class, LaunchScreen.launch().getClass());

        prefs.edit().putBoolean("PREF_FIRST_TIME", false).commit();
        assertEquals(DriveLoginActivity.class, LaunchScreen.launch().getClass());
    }

    @Test
    public void mainScreenShowsItsPagesAsTabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        MainPagerAdapter adapter = activity.pagerAdapter;
        // Four pages and four tabs; the fourth page is the upgrade offer because the pro flag
        // isn't set.
        assertEquals(4, adapter.getItemCount());
        assertTrue(adapter.fragments.get(0) instanceof StatusFragment);
        assertTrue(adapter.fragments.get(1) instanceof SyncEventFragment);
        assertTrue(adapter.fragments.get(2) instanceof FolderPairsFragment);
        // not upgraded: the fourth page offers the upgrade
        assertTrue(adapter.fragments.get(3) instanceof UpgradeFragment);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Folder pairs", tabs.getTabAt(2).getText().toString());

        // swiping follows PREF_SWIPE_TO_SWITCH_TAB while the screen is open
        ViewPager2 pager = activity.findViewById(R.id.fragmentPager);
        // The pager follows each commit to PREF_SWIPE_TO_SWITCH_TAB at once, without the activity
        // being recreated.
        prefs.edit().putBoolean("PREF_SWIPE_TO_SWITCH_TAB", false).commit();
        assertFalse(pager.isUserInputEnabled());
        prefs.edit().putBoolean("PREF_SWIPE_TO_SWITCH_TAB", true).commit();
        assertTrue(pager.isUserInputEnabled());
    }

    @Test
    public void themeAndLanguageFollowTheSettings() {
        prefs.edit().putString("PREF_UI_THEME", "dark").commit();
        // The theme takes effect through applyUiTheme, which sets the app-wide night mode: dark
        // gives MODE_NIGHT_YES, light gives MODE_NIGHT_NO.
        AppHelper.applyUiTheme();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        prefs.edit().putString("PREF_UI_THEME", "light").commit();
        AppHelper.applyUiTheme();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());

        prefs.edit().putString("PREF_LANGUAGE", "de").commit();
        // The language is applied to activities created after the change, so a new SetupActivity
        // is built for each value.
        Activity german = Robolectric.buildActivity(SetupActivity.class).create().get();
        assertEquals("de", german.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // a language the app doesn't have falls back to English
        prefs.edit().putString("PREF_LANGUAGE", "xx").commit();
        Activity fallback = Robolectric.buildActivity(SetupActivity.class).create().get();
        assertEquals("en", fallback.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void theRestartProcessSkipsTheAppStart() {
        // A running process named with the ":phoenix" suffix and this pid makes onCreate take
        // itself for the restart process.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(app.getPackageName() + ":phoenix", Process.myPid(), null)));
        // initialized is cleared first, so only onCreate could set it; staying false shows the
        // start was skipped.
        SyncApp.initialized.set(false);
        app.onCreate();
        assertFalse(SyncApp.initialized.get());
    }

    @Test
    public void relaunchRestartsTheAppAndADamagedInstallStopsIt() {
        // relaunchApp starts the restart library's PhoenixActivity rather than a screen of the
        // app.
        AppHelper.relaunchApp();
        Intent phoenix = shadowOf(app).getNextStartedActivity();
        assertEquals(PhoenixActivity.class.getName(), phoenix.getComponent().getClassName());

        // With damagedInstallation set, the fully set-up main screen shows a dialog whose positive
        // button finishes the activity.
        SyncStateCompanion.getInstance().damagedInstallation = true;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        ok.performClick();
        assertTrue(activity.isFinishing());
    }
}
