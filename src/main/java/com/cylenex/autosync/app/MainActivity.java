/*
 * Runs the app's main screen. It builds either a bottom-navigation layout or a tab layout, fills a
 * ViewPager2 with lazily created fragments, and keeps the sync, cancel-sync and add-folder-pair
 * buttons in step with the current page and the sync state. onCreate builds the views and
 * registers for preference changes and Play in-app update state, and onDestroy unregisters both.
 * onStart sends first-time or account-less users to another activity; otherwise it checks for an
 * app update. onResume runs a chain of prompts for storage, notifications and location, and only
 * when none of these dialogs is open does it start a sync, show a snackbar or ask for a review.
 * EventBus subscriptions are live between onStart and onStop and drive tab focus, config refresh,
 * upgrade notices and button updates.
 */
package com.cylenex.autosync.app;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.navigationrail.NavigationRailView;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.cylenex.autosync.folderpair.FolderPairsFragment;
import com.cylenex.autosync.settings.SettingsActivity;
import com.cylenex.autosync.settings.SettingsSectionActivity;
import com.cylenex.autosync.settings.SettingsSupportFragment;
import com.cylenex.autosync.setup.SetupActivity;
import com.cylenex.autosync.status.StatusFragment;
import com.cylenex.autosync.sync.SyncFolderPairRegistry;
import com.cylenex.autosync.syncevent.SyncEventFragment;
import com.cylenex.drivesync.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.util.AsyncExecutor;

import kotlin.Lazy;
import kotlin.LazyKt;

import app.core.AccountRegistry;
import app.core.ActionClickListener;
import app.core.ActivitySetup;
import app.core.Analytics;
import app.core.AppAlertDialog;
import app.core.AppConfigEvent;
import app.core.AppConfigManager;
import app.core.AppContext;
import app.core.AppLog;
import app.core.AppState;
import app.core.AutomationState;
import app.core.CancelLocationPromptListener;
import app.core.ClickAction;
import app.core.DialogActionListener;
import app.core.DismissListener;
import app.core.ExecutorHolder;
import app.core.ExtraFragment;
import app.core.FocusSyncHistoryEvent;
import app.core.ItemSelectedListener;
import app.core.LazyInitializer;
import app.core.LocationPermissionRequester;
import app.core.LocationPermissions;
import app.core.Logger;
import app.core.MainPagerAdapter;
import app.core.AppSettingsHelper;
import app.core.NavLayoutViews;
import app.core.AdController;
import app.core.NotificationPromptListener;
import app.core.PageChangeListener;
import app.core.NavigationSync;
import app.core.StoragePermissionHelper;
import app.core.PermissionQueue;
import app.core.PermissionUtils;
import app.core.PreferenceUtils;
import app.core.MultiTaskHandler;
import app.core.RailInsetsListener;
import app.core.SyncState;
import app.core.SyncStateCompanion;
import app.core.StringUtils;
import app.core.SyncSettings;
import app.core.SyncStartStopEvent;
import app.core.TabSelectionListener;
import app.core.TabsLayoutViews;
import app.core.TaskRunnable;
import app.core.UpdateCallback;
import app.core.UpdateInfo;
import app.core.UpdateInfoProvider;
import app.core.UpgradeDetectedEvent;
import app.core.VersionComparator;
import app.core.ViewIdErrorReporter;
import app.core.WarnLog;
import kotlin.jvm.internal.Intrinsics;

/**
 * Listens for shared-preference changes to react to the folder-pair list and the swipe setting. It
 * also listens to Play in-app update install states so it can offer installation once a download
 * finishes.
 */
public final class MainActivity extends BaseActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener, InstallStateUpdatedListener
{
  public static final int INITIAL = 0;

  /**
   * Each lazy fragment is built on its first getValue() and the same instance is returned
   * afterwards. The pager adapter, the button wiring and the getters therefore all see one shared
   * object per page.
   */
  public final Lazy statusFragment = LazyKt.lazy(new LazyInitializer(this, 0));
  public final Lazy syncEventFragment = LazyKt.lazy(new LazyInitializer(this, 1));
  public final Lazy folderPairsFragment = LazyKt.lazy(new LazyInitializer(this, 2));
  /**
   * Created in the constructor, like the other lazies. It is added to the pager only in the
   * bottom-navigation layout, as its fourth page.
   */
  public final Lazy extraFragment;
  /**
   * Holds the pages in adapter order, so a pager position is also an index into its fragments
   * list; logScreenView relies on this.
   */
  public MainPagerAdapter pagerAdapter;
  public boolean firstLaunch = true;
  /**
   * onCreate assigns it in both layouts. getClass() calls on it throw NullPointerException if a
   * method runs before that.
   */
  public ViewPager2 fragmentPager; // Initialized in MainActivity onCreate
  /**
   * Set only in the tab layout. Methods test it first and fall back to navLayoutViews, so exactly
   * one of the two is expected to be non-null after onCreate.
   */
  public TabsLayoutViews tabLayoutViews; // may be null
  /**
   * Set only in the bottom-navigation layout, which also covers the wide-screen navigation rail
   * variant.
   */
  public NavLayoutViews navLayoutViews; // may be null
  /**
   * Wall-clock millis before which onResume makes no new location prompt. It starts at 0, so the
   * first resume may prompt at once; after a permission request it moves six hours ahead.
   */
  public long nextLocationPromptAt;
  public AppUpdateManager appUpdateManager; // Initialized in MainActivity onCreate
  /**
   * Created in the constructor, before any lifecycle callback. onResume asks it for foreground or
   * background location permission.
   */
  public final LocationPermissionRequester locationPermissionRequester;
  /**
   * Injected rather than built here. getSyncState() throws UninitializedPropertyAccessException if
   * injection has not happened.
   */
  @Inject
  public SyncState syncState;
  public AppConfigManager appConfigManager; // Initialized in MainActivity onCreate
  /**
   * Injected. onCreate registers this activity on it and onDestroy unregisters it, so both expect
   * it to be present.
   */
  @Inject
  public SharedPreferences prefs;
  public StoragePermissionHelper permissionManager; // Initialized in MainActivity onCreate
  /**
   * Non-null while a location-service prompt is tracked. onResume clears it once the service is on
   * and refuses to start another while it is set.
   */
  public AppAlertDialog locationServiceDialog;
  /**
   * Set in onCreate when a quick restart looks like a kill and battery optimization is not
   * ignored. onResume clears it the first time it shows the explanatory snackbar, so the snackbar
   * appears once per detection.
   */
  public boolean batteryOptimizationKilled;
  /**
   * Non-null only when onResume has just shown the one-time notification explanation. Together
   * with shownDialog and locationServiceDialog it blocks auto-sync and the other follow-up steps.
   */
  public AppAlertDialog notificationPermissionDialog;
  /**
   * Storage-permission rationale dialog returned by the permission helper. onResume dismisses it
   * once permission is granted and shows a new one only when none is showing.
   */
  public AppAlertDialog shownDialog;
  /**
   * Compared in onResume against a one-week gap before asking for an in-app review. While it is 0,
   * that gap is always met.
   */
  public long lastReviewPromptAt;
  public final AdController adController = new AdController();

  /**
   * Builds the extra-page lazy and the location requester at construction time, before onCreate
   * runs.
   */
  public MainActivity()
  {
    super();
    this.extraFragment = LazyKt.lazy(new LazyInitializer(this, 3));
    this.locationPermissionRequester = new LocationPermissionRequester(this);
  }

  /**
   * Logs a Firebase "screen_view" event for the fragment on the current pager page. Both
   * screen_name and screen_class receive that fragment's simple class name. For example, page 1
   * maps to the second fragment added, giving "SyncEventFragment". It needs fragmentPager and
   * pagerAdapter from onCreate. If the application object is null it reports through AppLog.fail
   * and logs nothing.
   */
  public static final void logScreenView(MainActivity activity)
  {
      Bundle bundle = new Bundle();

      ViewPager2 pager = activity.fragmentPager;
      // getClass() here serves only as a null check: it throws NullPointerException when the
      // reference is null. The same idiom recurs throughout this class.
      pager.getClass();
      int tabIndex = pager.getCurrentItem();
      MainPagerAdapter adapter = activity.pagerAdapter;
      adapter.getClass();
      Fragment fragment = (Fragment) adapter.fragments.get(tabIndex);
      String screenClass = fragment.getClass().getSimpleName();
      bundle.putString("screen_name", screenClass);
      bundle.putString("screen_class", screenClass);

      SyncApp app = AppContext.app;
      if (app != null) {
          FirebaseAnalytics firebaseAnalytics = app.firebaseAnalytics;
          if (firebaseAnalytics != null) {
              firebaseAnalytics.logEvent("screen_view", bundle);
          } else {
              // throwUninitializedPropertyAccessException always throws, so the throw null after
              // it is never reached. This pattern repeats wherever a late-set field is read.
              Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
              throw null;
          }
      } else {
          AppLog.fail("AppContext.app() should never return null");
      }
  }

  /**
   * Receives install states from the AppUpdateManager this activity registers with in onCreate.
   */
  @Override
  public final void onStateUpdate(InstallState state) {
      // Only the DOWNLOADED install state shows the update snackbar. Every other state update is ignored.
      if(state.installStatus() == InstallStatus.DOWNLOADED) {
          this.showAppUpdateSnackbar();
      }
  }

  /**
   * Handles request code 1 as the result of the update flow; RESULT_OK needs no action. A cancel
   * raises a per-version decline count in preferences and sets "askAgainAfter": 1 day after the
   * first decline, 5 days after the second, and -1 (never) from the third on. onStart reads
   * "version" and "askAgainAfter" to decide whether to offer the update again.
   */
  @Override
  public final void onActivityResult(final int requestCode, final int resultCode,
          final Intent data) {
      if(requestCode == 1) {
          if(resultCode != RESULT_OK) {
              if(resultCode == RESULT_CANCELED) {
                  Logger.debug("User declined to update app");
                  UpdateInfo info = UpdateInfoProvider.get();
                  String version;
                  if (info != null) {
                      version = info.getVersion();
                  } else {
                      version = null;
                  }

                  if(version != null) {
                      int askDeclined;

                      // The count is kept only for the version last stored. A different version
                      // resets it to 0 and stores the new version, so each new release starts the
                      // back-off again. If the version matches but no count is stored, the default
                      // of 1 makes this decline count as the second.
                      if(TextUtils.equals(version, this.getSettings().prefs.getString("version", null))) {
                          askDeclined = this.getSettings().prefs.getInt("askDeclined", 1);
                      } else {
                          askDeclined = 0;
                          this.getSettings().prefs.edit().putString("version", version).apply();
                      }

                      // Worked example: first decline of a new version gives 0 + 1 = 1, so the
                      // next offer is 86,400,000 ms (one day) away. The next decline of that
                      // version reads 1 and gives 2, which means 432,000,000 ms (five days). A
                      // third gives 3 and takes the default case.
                      int newAskDeclined = askDeclined + 1;
                      long timestamp;
                      this.getSettings().prefs.edit().putInt("askDeclined", newAskDeclined).apply();
                      switch(newAskDeclined) {
                          case 1: {
                              timestamp = System.currentTimeMillis() + 86400000L;
                              Logger.debug("Ask user to update to {} again in 1 day", version);
                              break;
                          }
                          case 2: {
                              timestamp = System.currentTimeMillis() + 432000000L;
                              Logger.debug("Ask user to update to {} again in 5 day", version);
                              break;
                          }
                          default: {
                              // A negative timestamp acts as the never-again marker; onStart
                              // returns early for any value below 0.
                              timestamp = -1L;
                              Logger.debug("Never ask user to update to {} again", version);
                          }
                      }

                      this.getSettings().prefs.edit().putLong("askAgainAfter", timestamp).apply();
                  }
              } else {
                  // Any other result code is only logged. The decline count and timestamp stay
                  // unchanged, so later starts are not held back.
                  Logger.error(StringUtils.append(resultCode, "Update flow failed! Result code: "));
              }
          }
      } else {
          // Request codes other than 1 belong to other flows and go to the base class.
          super.onActivityResult(requestCode, resultCode, data);
      }
  }

  /**
   * Delivered on the main thread while registered between onStart and onStop. It needs
   * appConfigManager, which onCreate assigns after layout setup.
   */
  @Subscribe(
          threadMode = ThreadMode.MAIN
  )
  public final void onAppConfigUpdated(final AppConfigEvent event) {
      this.appConfigManager.getClass();
      this.appConfigManager.refresh();
  }

  /**
   * Order matters: AppHelper.prepare runs before super.onCreate, the layout is built next, and the
   * preference listener, config manager, update manager and permission helper are set up only
   * after a layout succeeds. Any return from a failure branch leaves those later fields unset.
   */
  @Override
  public final void onCreate(final Bundle savedInstanceState) {
    AppHelper.prepare(this);
    super.onCreate(savedInstanceState);
    // Treats a start within 5,000 ms of the application's start as a possible kill, unless the app
    // was updated within the last day. Example: started 2 s ago with the last update 3 days ago
    // gives 2,000 < 5,000 and 259,200,000 > 86,400,000, so it counts. With no stored update time
    // the default -1 makes the gap larger than a day, so it also counts.
    if(SyncSettings.shouldCheckAppKill()) {
      long now = System.currentTimeMillis();
      SyncApp app = AppContext.app;
      if(app != null) {
        if(now - app.startTime < 5000L && now - this.getSettings().prefs.getLong("PREF_LAST_UPDATED_AT", -1L) > 86400000L) {
          // App started less than 5 seconds ago and was not updated within the last day.
          Logger.warn("App was killed by battery optimization?");
          HashMap<String, String> dic = new HashMap<>();
          Context context = AppContext.context;
          if(context != null) {
            Object service = context.getSystemService(Context.POWER_SERVICE);
            service.getClass();
            PowerManager powerManager = (PowerManager)service;
            String packageName = context.getPackageName();
            // Only a package still subject to battery optimization sets the flag. The analytics
            // event records "true" or "false" either way.
            if(!powerManager.isIgnoringBatteryOptimizations(packageName)) {
              this.batteryOptimizationKilled = true;
              dic.put("batteryOptimization", "true");
            } else {
              dic.put("batteryOptimization", "false");
            }

            Analytics.logEvent("app_kill", dic);
          } else {
            // With no context the event is not logged, and onCreate returns before any layout is
            // built.
            AppLog.fail("AppContext.get() should never return null");
            return;
          }
        }
      } else {
        AppLog.fail("AppContext.app() should never return null");
        return;
      }
    }

    // Turns off the home button on whatever action bar the theme supplies. The toolbar installed
    // later via setSupportActionBar replaces it.
    ActionBar bar = this.getSupportActionBar();
    if(bar != null) {
      bar.setHomeButtonEnabled(false);
    }

    // The layout is chosen by package name. Only the package "com.cylenex.autosync" gets bottom
    // navigation; every other package gets tabs.
    boolean hasBottomNavigation = TextUtils.equals("com.cylenex.autosync", this.getPackageName());
    // Holds the first required view found missing, in lookup order. It is used for the error
    // message when a success path does not break out of layoutSetup.
    int missingId;
    // Both layout branches break out of this labeled block on success and continue to the shared
    // setup after it. Falling off the end of a branch reaches raise and return.
    layoutSetup: {
    if(hasBottomNavigation) {
      // Inflated without a parent; the result is set as the content view once every required child
      // has been found.
      View root = this.getLayoutInflater().inflate(R.layout.main_activity_with_bottom_nav, null, false);
      AppBarLayout appbar = ViewBindings.findChildViewById(root, R.id.appbar);
      if(appbar != null) {
        BottomNavigationView bottomNav = ViewBindings.findChildViewById(root, R.id.bottomNav);
        if (bottomNav != null) {
          View bottomNavDivider = ViewBindings.findChildViewById(root, R.id.bottomNavDivider);
          if (bottomNavDivider != null) {
            ExtendedFloatingActionButton fabAddFolderPair = ViewBindings.findChildViewById(root,
                    R.id.fabAddFolderPair);
            if (fabAddFolderPair != null) {
              ExtendedFloatingActionButton fabCancelSync = ViewBindings.findChildViewById(root,
                      R.id.fabCancelSync);
              if (fabCancelSync != null) {
                ExtendedFloatingActionButton fabSync = ViewBindings.findChildViewById(root,
                        R.id.fabSync);
                if (fabSync != null) {
                  ViewPager2 fragmentPager = ViewBindings.findChildViewById(root,
                          R.id.fragmentPager);
                  if (fragmentPager != null) {
                    // The layout's root is cast to LinearLayout, so the layout file's root element
                    // must be one.
                    LinearLayout rootLayout = (LinearLayout) root;
                    NavigationRailView navRail = ViewBindings.findChildViewById(root,
                            R.id.navRail);
                    if (navRail != null) {
                      CoordinatorLayout tabsContent = ViewBindings.findChildViewById(root,
                              R.id.tabs_content);
                      if (tabsContent != null) {
                        MaterialToolbar toolbar = ViewBindings.findChildViewById(root,
                                R.id.toolbar);
                        if (toolbar != null) {
                          // The view holder is built empty and its fields are assigned one by one.
                          // Other methods read them back through casts.
                          NavLayoutViews navLayoutViews = new NavLayoutViews(0);
                          navLayoutViews.appBar = appbar;
                          navLayoutViews.bottomNav = bottomNav;
                          navLayoutViews.bottomNavDivider = bottomNavDivider;
                          navLayoutViews.fabAddFolderPair = fabAddFolderPair;
                          navLayoutViews.fabCancelSync = fabCancelSync;
                          navLayoutViews.fabSync = fabSync;
                          navLayoutViews.navRail = navRail;
                          navLayoutViews.tabsContent = tabsContent;
                          navLayoutViews.toolbar = toolbar;

                          // The content view must be set before setSupportActionBar, because the
                          // toolbar has to belong to the activity's view tree.
                          this.setContentView(rootLayout);
                          this.navLayoutViews = navLayoutViews;
                          this.setSupportActionBar(toolbar);
                          navLayoutViews = this.navLayoutViews;
                          navLayoutViews.getClass();
                          tabsContent = (CoordinatorLayout) navLayoutViews.tabsContent;
                          // Window insets are handled separately for the content area and for the
                          // navigation rail, each by its own listener.
                          WarnLog listener = new WarnLog(29);
                          ViewCompat.setOnApplyWindowInsetsListener(tabsContent, listener);
                          navLayoutViews = this.navLayoutViews;
                          navLayoutViews.getClass();
                          navRail = (NavigationRailView) navLayoutViews.navRail;
                          ViewCompat.setOnApplyWindowInsetsListener(navRail, new RailInsetsListener(0));
                          // These getters create the lazy fragments if needed and hand them the
                          // shared buttons before the adapter is built. The fragments and
                          // updateFabVisibility therefore act on the same button instances.
                          getStatusFragment().fabSync = fabSync;
                          getStatusFragment().fabCancelSync = fabCancelSync;
                          getSyncEventFragment().fabSync = fabSync;
                          getSyncEventFragment().fabCancelSync = fabCancelSync;
                          getFolderPairsFragment().fabAddFolderPair = fabAddFolderPair;
                          fabSync.setOnClickListener(new ActionClickListener(this, 0));
                          fabCancelSync.setOnClickListener(
                                  new ActionClickListener(this, 1));
                          fabAddFolderPair.setOnClickListener(new ClickAction(0));
                          // Order of addFragment fixes the page indices: 0 status, 1 sync events,
                          // 2 folder pairs, 3 extra page. updateFabVisibility,
                          // updateSyncEventVisibility and the history-tab handler all depend on
                          // these indices.
                          MainPagerAdapter adapter = new MainPagerAdapter(this);
                          this.pagerAdapter = adapter;
                          adapter.addFragment(this.getStatusFragment());
                          adapter.addFragment(this.getSyncEventFragment());
                          adapter.addFragment(this.getFolderPairsFragment());
                          adapter.addFragment((ExtraFragment) this.extraFragment.getValue());
                          fragmentPager.setAdapter(adapter);
                          this.fragmentPager = fragmentPager;
                          Configuration config = this.getResources().getConfiguration();
                          // Screens narrower than 600 dp show the bottom bar and read the swipe
                          // preference, default false. Wider screens show the navigation rail, and
                          // the swipe preference is not read here.
                          if (config.screenWidthDp < 600) {
                            bottomNav.setVisibility(View.VISIBLE);
                            bottomNavDivider.setVisibility(View.VISIBLE);
                            navRail.setVisibility(View.GONE);
                            if (this.prefs != null) {
                              fragmentPager.setUserInputEnabled(this.prefs.getBoolean(
                                      "PREF_SWIPE_TO_SWITCH_TAB", false));
                            } else {
                              Intrinsics.throwUninitializedPropertyAccessException("prefs");
                              throw null;
                            }
                          } else {
                            bottomNav.setVisibility(View.GONE);
                            bottomNavDivider.setVisibility(View.GONE);
                            navRail.setVisibility(View.VISIBLE);
                          }

                          // Picks the visible navigation view by the same visibility test that
                          // onRequestFocusSyncHistoryTab uses, so both act on the same view.
                          NavigationBarView navView;
                          if(bottomNav.getVisibility() == View.VISIBLE) {
                            navView = bottomNav;
                          } else {
                            navView = navRail;
                          }

                          ItemSelectedListener navListener = new ItemSelectedListener(this);
                          navView.setOnItemSelectedListener(navListener);
                          // NavigationSync is registered for page changes and is given the active
                          // navigation view, the layout views and the item listener.
                          NavigationSync scrollListener = new NavigationSync(this, navView, navLayoutViews, navListener);
                          fragmentPager.registerOnPageChangeCallback(scrollListener);
                          break layoutSetup;
                        } else {
                          missingId = R.id.toolbar;
                        }
                      } else {
                        missingId = R.id.tabs_content;
                      }
                    } else {
                      missingId = R.id.navRail;
                    }
                  } else {
                    missingId = R.id.fragmentPager;
                  }
                } else {
                  missingId = R.id.fabSync;
                }
              } else {
                missingId = R.id.fabCancelSync;
              }
            } else {
              missingId = R.id.fabAddFolderPair;
            }
          } else {
            missingId = R.id.bottomNavDivider;
          }
        } else {
          missingId = R.id.bottomNav;
        }
      } else {
        missingId = R.id.appbar;
      }

      // Reports the first missing view by its resource name, such as "…:id/toolbar", then stops
      // onCreate.
      ViewIdErrorReporter.raise("Missing required view with ID: ".concat(root.getResources().getResourceName(missingId)));
      return;
    }

    // Tab layout for every other package. It has no navigation rail or bottom bar and uses a
    // TabLayout instead.
    View rootView = this.getLayoutInflater().inflate(R.layout.main_activity_with_tabs, null, false);
    AppBarLayout appbar = ViewBindings.findChildViewById(rootView, R.id.appbar);
    if(appbar != null) {
      ExtendedFloatingActionButton fabAddFolderPair = ViewBindings.findChildViewById(rootView,
              R.id.fabAddFolderPair);
      if(fabAddFolderPair != null) {
        ExtendedFloatingActionButton fabCancelSync = ViewBindings.findChildViewById(rootView,
                R.id.fabCancelSync);
        if(fabCancelSync != null) {
          ExtendedFloatingActionButton fabSync = ViewBindings.findChildViewById(rootView,
                  R.id.fabSync);
          if(fabSync != null) {
            ViewPager2 pager = ViewBindings.findChildViewById(rootView,
                    R.id.fragmentPager);
            if(pager != null) {
              LinearLayout rootLayout = (LinearLayout)rootView;
              TabLayout tabLayout = ViewBindings.findChildViewById(rootView, R.id.tabs);
              if(tabLayout != null) {
                MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, R.id.toolbar);
                if(toolbar != null) {
                  // The holder receives every view found; the root layout is passed in two
                  // argument positions.
                  TabsLayoutViews views = new TabsLayoutViews(rootLayout, fabAddFolderPair,
                          fabCancelSync, fabSync, pager, rootLayout, tabLayout, toolbar);
                  this.setContentView(rootLayout);
                  this.tabLayoutViews = views;
                  this.setSupportActionBar(toolbar);
                  this.getStatusFragment().fabSync = fabSync;
                  this.getStatusFragment().fabCancelSync = fabCancelSync;
                  this.getSyncEventFragment().fabSync = fabSync;
                  this.getSyncEventFragment().fabCancelSync = fabCancelSync;
                  this.getFolderPairsFragment().fabAddFolderPair = fabAddFolderPair;
                  fabSync.setOnClickListener(new ActionClickListener(this, 6));
                  fabCancelSync.setOnClickListener(new ActionClickListener(this, 7));
                  fabAddFolderPair.setOnClickListener(new ClickAction(1));
                  // Pages are added in the same order as the other layout, so indices 0, 1 and 2
                  // mean the same pages in both layouts.
                  MainPagerAdapter adapter = new MainPagerAdapter(this);
                  this.pagerAdapter = adapter;
                  adapter.addFragment(this.getStatusFragment());
                  adapter.addFragment(this.getSyncEventFragment());
                  adapter.addFragment(this.getFolderPairsFragment());
                  this.getAppInfo();
                  // Before an upgrade, the tab layout gets a fourth page holding an
                  // UpgradeFragment. onResume later uses a page count of 4 to detect that an
                  // upgrade happened while this page was still present.
                  if(!AutomationState.isUpgraded()) {
                    // Reuse an UpgradeFragment restored by the fragment manager, if any
                    Iterable fragments = this.getSupportFragmentManager().getFragments();
                    fragments.getClass();
                    Iterator iterator = fragments.iterator();

                    Object candidate;
                    while(true) {
                      if(!iterator.hasNext()) {
                        candidate = null;
                        break;
                      }

                      candidate = iterator.next();
                      if((Fragment)candidate instanceof UpgradeFragment) {
                        break;
                      }
                    }

                    Fragment upgradeFragment = (Fragment)candidate;
                    if(upgradeFragment == null || !(upgradeFragment instanceof UpgradeFragment)) {
                      upgradeFragment = new UpgradeFragment();
                      Bundle arguments = new Bundle();
                      arguments.putBoolean("showMenu", true);
                      upgradeFragment.setArguments(arguments);
                    }

                    // Appends straight to the adapter's list rather than through addFragment,
                    // after the three fixed pages, so it becomes page 3.
                    adapter.fragments.add(upgradeFragment);
                  }

                  // The pager taken from the holder is the same view found above. The adapter is
                  // set on it before it is stored in fragmentPager.
                  ViewPager2 viewPager = (ViewPager2)views.fragmentPager;

                  viewPager.setAdapter(adapter);
                  this.fragmentPager = viewPager;
                  viewPager = this.fragmentPager;
                  viewPager.getClass();
                  PageChangeListener pageChangeListener = new PageChangeListener(this, 2);
                  viewPager.registerOnPageChangeCallback(pageChangeListener);
                  tabLayout = (TabLayout)views.tabLayout;
                  // Mode 0 is TabLayout.MODE_SCROLLABLE, so tabs keep their natural width and can
                  // scroll.
                  tabLayout.setTabMode(0);
                  TabSelectionListener tabSelectedListener = new TabSelectionListener(this, 0);
                  tabLayout.addOnTabSelectedListener(tabSelectedListener);

                  // Links the tabs to the pager. The mediator needs the pager's adapter already
                  // set, which is why setAdapter runs first.
                  // Attaching twice, or attaching before the pager has an adapter, is reported as
                  // a failure and stops onCreate.
                  // Tabs are built from the adapter's current pages, and the observer rebuilds
                  // them when the adapter changes. The indicator is then moved to the current
                  // page without animation.
                  new TabLayoutMediator(tabLayout, Objects.requireNonNull(this.fragmentPager), new WarnLog(28)).attach();
                  break layoutSetup;
                } else {
                  missingId = R.id.toolbar;
                }
              } else {
                missingId = R.id.tabs;
              }
            } else {
              missingId = R.id.fragmentPager;
            }
          } else {
            missingId = R.id.fabSync;
          }
        } else {
          missingId = R.id.fabCancelSync;
        }
      } else {
        missingId = R.id.fabAddFolderPair;
      }
    } else {
      missingId = R.id.appbar;
    }

    // Same failure path as the navigation layout: it names the first missing view and leaves
    // onCreate.
    ViewIdErrorReporter.raise("Missing required view with ID: ".concat(rootView.getResources().getResourceName(missingId)));
    return;
    }

    // Shared setup for both layouts, reached only through a successful break out of layoutSetup.
    SharedPreferences preferences = this.prefs;
    if(preferences == null) {
      Intrinsics.throwUninitializedPropertyAccessException("prefs");
      throw null;
    }
    preferences.registerOnSharedPreferenceChangeListener(this);
    ActivitySetup.apply(this);
    AppConfigManager configManager;
    // Creates the process-wide AppConfigManager once, under its lock, and reuses it on later
    // activity creations.
    synchronized (AppConfigManager.LOCK) {
      if(AppConfigManager.instance == null) {
        AppConfigManager.instance = new AppConfigManager(0);
      }
      configManager = AppConfigManager.instance;
      configManager.getClass();
    }
    this.appConfigManager = configManager;
    // Refreshes the config right away if it is stale. onResume repeats the same check on each
    // resume.
    if(this.getAppInfo().isConfigOutdated()) {
      this.appConfigManager.getClass();
      this.appConfigManager.refresh();
    }

    // Registers for install-state updates, which arrive in onStateUpdate; onDestroy unregisters.
    // The storage permission helper is created last and is needed by onResume and
    // onRequestPermissionsResult.
    AppUpdateManager updateManager = AppUpdateManagerFactory.create(this);
    this.appUpdateManager = updateManager;
    updateManager.registerListener(this);
    this.permissionManager = new StoragePermissionHelper(this);
  }

  /**
   * Unregisters in the reverse of the registration order in onCreate: the update listener first,
   * then the preference listener.
   */
  @Override
  public final void onDestroy() {
      AppUpdateManager manager = this.appUpdateManager;
      if(manager == null) {
          Intrinsics.throwUninitializedPropertyAccessException("appUpdateManager");
          throw null;
      }
      manager.unregisterListener(this);
      SharedPreferences preferences = this.prefs;
      if(preferences == null) {
          Intrinsics.throwUninitializedPropertyAccessException("prefs");
          throw null;
      }
      preferences.unregisterOnSharedPreferenceChangeListener(this);
      super.onDestroy();
  }

  /**
   * syncMenu toggles sync, settings opens SettingsActivity, and helpMenu opens
   * SettingsSectionActivity on the support fragment. upgrade opens UpgradeActivity, and license
   * opens an activity looked up by class name at run time. Each of these returns true; other items
   * go to the base class.
   */
  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
        item.getClass();
        int itemId = item.getItemId();
        if (itemId == R.id.syncMenu) {
            toggleSync();
            return true;
        }
        if (itemId == R.id.settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        if (itemId == R.id.helpMenu) {
            startActivity(new Intent(this, SettingsSectionActivity.class)
                    .putExtra(SettingsSectionActivity.KEY_TITLE_RES, R.string.title_support)
                    .putExtra(SettingsSectionActivity.KEY_FRAGMENT_CLASS,
                            SettingsSupportFragment.class.getName()));
            return true;
        }
        if (itemId == R.id.upgrade) {
            startActivity(new Intent(this, UpgradeActivity.class));
            return true;
        }
        if (itemId == R.id.license) {
            // If the lookup or the start throws, the error is logged and the item still counts as
            // handled.
            try {
                Class<?> cls = Class.forName("com.cylenex.autosync.app.PurchaseLicenseActivity");
                startActivity(new Intent(this, cls));
            } catch (Exception e) {
                Logger.error("Can't open license activity", e);
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

  /**
   * Moves to the sync history page, then refreshes that fragment. The tab layout jumps to page 1
   * directly; the navigation layout selects the navigation_activity item on the visible bar or
   * rail, so its item listener does the switch.
   */
  @Subscribe(
          threadMode = ThreadMode.MAIN
  )
  public final void onRequestFocusSyncHistoryTab(final FocusSyncHistoryEvent event) {
      TabsLayoutViews tabsViews = this.tabLayoutViews;
      if(tabsViews != null) {
        ((ViewPager2)tabsViews.fragmentPager).setCurrentItem(1);
      } else {
        NavLayoutViews navViews = this.navLayoutViews;
        navViews.getClass();
        NavigationBarView bottomNav = (BottomNavigationView) navViews.bottomNav;
        NavigationBarView navView = (bottomNav.getVisibility() == View.VISIBLE) ? bottomNav : (NavigationRailView) navViews.navRail;
        navView.setSelectedItemId(R.id.navigation_activity);
      }

      this.getSyncEventFragment().refresh();
  }

  /**
   * After the base class, the storage helper gets the result first; PermissionQueue.process then
   * runs, presumably the next queued request.
   */
  @Override
  public final void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
      permissions.getClass();
      grantResults.getClass();
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      StoragePermissionHelper manager = this.permissionManager;
      manager.getClass();
      manager.onRequestPermissionsResult(requestCode, permissions, grantResults);
      PermissionQueue.process();
  }

  /**
   * Each early return here skips everything after it, including the prompt chain, auto-sync and
   * the status update. The steps are: upgrade notice, network log, notification cleanup and
   * sync-state refresh, damaged-install dialog, storage and notification prompts, location
   * prompts, then auto-sync, battery snackbar or review, and the status task.
   */
  @Override
  public final void onResume() {
      super.onResume();
      this.getAppInfo();
      // A tab pager with 4 pages after an upgrade still shows the UpgradeFragment added in
      // onCreate. The confirmation dialog is shown instead of the rest of onResume.
      if(AutomationState.isUpgraded()) {
          TabsLayoutViews views = this.tabLayoutViews;
          if(views != null) {
              RecyclerView.Adapter adapter = ((ViewPager2)views.fragmentPager).getAdapter();
              if(adapter != null && adapter.getItemCount() == 4) {
                  String message = this.getString(R.string.message_upgrade_confirmation);
                  if(message == null) {
                      message = this.getString(R.string.message_change_requires_app_relaunch);
                      message.getClass();
                  }

                  MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
                  builder.setTitle(R.string.app_name);
                  builder.setMessage(message);
                  builder.setPositiveButton(R.string.label_ok, new DismissListener(0));
                  builder.show();
                  return;
              }
          }
      }

      // Logs whether a network exists and whether it uses VPN transport.
      ConnectivityManager manager = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
      manager.getClass();
      Network network = manager.getActiveNetwork();
      if(network == null) {
          Logger.debug("No active network");
      } else {
          NetworkCapabilities caps = manager.getNetworkCapabilities(network);
          // This is logged only and does not affect the flow.
          Logger.debug("VPN in use: {}", caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN));
      }

      Context context = AppContext.context;
      if(context != null) {
          Object service = context.getSystemService(Context.NOTIFICATION_SERVICE);
          service.getClass();
          NotificationManager nm = (NotificationManager)service;
          // Clears the notifications posted under ids 202 and 203 whenever the main screen returns
          // to the front.
          nm.cancel(202);
          nm.cancel(203);
          // Marks the screen visible and refreshes sync state before damagedInstallation is read,
          // so that check sees fresh state.
          this.getSyncState().visible = true;
          this.getSyncState().refresh();
          // A damaged installation shows a dialog that cannot be cancelled and ends onResume
          // there.
          if(this.getSyncState().damagedInstallation) {
              MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
              builder.setTitle(R.string.label_damaged_app_installation);
              builder.setMessage(R.string.message_damaged_app_installation);
              builder.setPositiveButton(R.string.label_ok, new DialogActionListener(this, 1));
              builder.setCancelable(false);
              builder.show();
              return;
          }

          // Only the tab layout sets the title from app info here.
          if(this.navLayoutViews == null) {
              this.setTitle(this.getAppInfo().getAppTitle());
          }

          if(this.getAppInfo().isConfigOutdated()) {
              this.appConfigManager.getClass();
              this.appConfigManager.refresh();
          }

          // Acts only when the folder-pair page (index 2) is current.
          this.updateFabForSyncTab();
          boolean permissionsGranted = PermissionUtils.hasStoragePermission();
          Dialog dialog = this.shownDialog;
          // With storage permission granted, any rationale still showing is dismissed and cleared.
          // Without it, a new rationale is shown only if none is already showing.
          if(permissionsGranted) {
              if(dialog != null && dialog.isShowing()) {
                  Dialog shown = this.shownDialog;
                  shown.getClass();
                  shown.dismiss();
              }

              this.shownDialog = null;
              ActionClickListener onAccepted = new ActionClickListener(this, 5);
              AppAlertDialog notificationDialog;
              // The notification explanation applies only on API 33 and above, where posting
              // notifications needs a runtime permission, and only while notifications are
              // disabled.
              if(Build.VERSION.SDK_INT >= 33) {
                  context = AppContext.context;
                  if(context == null) {
                      AppLog.fail("AppContext.get() should never return null");
                      return;
                  }

                  if(!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                      context = AppContext.context;
                      if(context == null) {
                          AppLog.fail("AppContext.get() should never return null");
                          return;
                      }

                      SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                      defaultPrefs.getClass();
                      // The flag is saved before the dialog shows, so the explanation appears at
                      // most once per install even if the user leaves without answering. In every
                      // path that shows nothing, notificationPermissionDialog ends up null.
                      if(!defaultPrefs.getBoolean("NotificationPermissionRequested", false)) {
                          defaultPrefs.edit().putBoolean("NotificationPermissionRequested", true).apply();
                          notificationDialog = new AppAlertDialog(this);
                          ((TextView)notificationDialog.contentView.findViewById(R.id.message)).setText(R.string.message_notifications_explained);
                          notificationDialog.setCanceledOnTouchOutside(false);
                          notificationDialog.setCancelable(false);
                          notificationDialog.setPositiveButton(R.string.label_ok, new NotificationPromptListener(this, 1, notificationDialog, onAccepted));
                          notificationDialog.show();
                      } else {
                          notificationDialog = null;
                      }
                  } else {
                      notificationDialog = null;
                  }
              } else {
                  notificationDialog = null;
              }

              this.notificationPermissionDialog = notificationDialog;
          } else if(dialog == null || !dialog.isShowing()) {
              StoragePermissionHelper permissions = this.permissionManager;
              permissions.getClass();
              // The returned dialog is kept in shownDialog. While it is set, the auto-sync block
              // below does not run.
              this.shownDialog = permissions.showPermissionRationale();
          }

          context = AppContext.context;
          if(context != null) {
              service = context.getSystemService(Context.NOTIFICATION_SERVICE);
              service.getClass();
              nm = (NotificationManager)service;
              // Clears the notifications with ids 213 and 214 on every resume, like 202 and 203
              // above.
              nm.cancel(213);
              context = AppContext.context;
              if(context != null) {
                  service = context.getSystemService(Context.NOTIFICATION_SERVICE);
                  service.getClass();
                  nm = (NotificationManager)service;
                  nm.cancel(214);
                  locationCheck: {
                  // Location steps run only when reading the WiFi name needs location access.
                  // Background access is treated as required from API 29 on.
                  if(SyncSettings.needsLocationForWifi()) {
                      boolean locationGranted = LocationPermissions.hasLocationPermission();
                      boolean backgroundLocationGranted = LocationPermissions.hasBackgroundLocationPermission();
                      boolean serviceEnabled = LocationPermissions.isLocationServiceEnabled();
                      boolean requestBackgroundPermission = false;
                      if(Build.VERSION.SDK_INT >= 29 && SyncSettings.needsLocationForWifi()) {
                          requestBackgroundPermission = true;
                      }

                      Logger.debug("MainActivity.requestPermissionsToAccessWifiName: location access granted: {}", locationGranted);
                      Logger.debug("MainActivity.requestPermissionsToAccessWifiName: background location access granted: {}", backgroundLocationGranted);
                      Logger.debug("MainActivity.requestPermissionsToAccessWifiName: location service enabled: {}", serviceEnabled);
                      // Once the location service is on, a tracked service prompt is dismissed and
                      // cleared.
                      if(serviceEnabled) {
                          Dialog locationDialog = this.locationServiceDialog;
                          if(locationDialog != null) {
                              locationDialog.dismiss();
                              this.locationServiceDialog = null;
                          }
                      }

                      long now = System.currentTimeMillis();
                      if(serviceEnabled) {
                          // Asks for foreground access first and background access only after
                          // foreground is granted, at most once every six hours. Example:
                          // foreground granted, background missing, nextLocationPromptAt 0 →
                          // background is requested and the next prompt waits until now +
                          // 21,600,000.
                          if((!locationGranted || !backgroundLocationGranted) && now > this.nextLocationPromptAt) {
                              Logger.debug("MainActivity.requestPermissionsToAccessWifiName: request location permission");
                              LocationPermissionRequester requester = this.locationPermissionRequester;
                              if(!locationGranted) {
                                  requester.requestLocationPermission();
                              } else {
                                  requester.requestBackgroundLocationPermission();
                              }

                              // Don't ask again for the next 6 hours
                              this.nextLocationPromptAt = now + 21600000L;
                              // After a request, or after showing the service dialog, the rest of
                              // the location block is skipped, including PermissionQueue.process.
                              break locationCheck;
                          }
                      } else if(this.locationServiceDialog == null && now > this.nextLocationPromptAt) {
                          Logger.debug("MainActivity.requestPermissionsToAccessWifiName: ask user to enable location service");
                          this.locationServiceDialog = new AppAlertDialog(this);
                          ((TextView)this.locationServiceDialog.contentView.findViewById(R.id.message)).setText(R.string.message_access_to_location_service);
                          AppAlertDialog locationDialog = this.locationServiceDialog;
                          locationDialog.getClass();
                          locationDialog.setPositiveButton(R.string.label_enable_location_service, new ActionClickListener(this, 3));
                          locationDialog = this.locationServiceDialog;
                          locationDialog.getClass();
                          CancelLocationPromptListener cancelListener = new CancelLocationPromptListener(this, now);
                          Button button = locationDialog.contentView.findViewById(R.id.cancelButton);
                          button.setText(R.string.label_cancel);
                          button.setVisibility(View.VISIBLE);
                          button.setOnClickListener(cancelListener);
                          Dialog promptDialog = this.locationServiceDialog;
                          promptDialog.getClass();
                          promptDialog.show();
                          break locationCheck;
                      }

                      // PermissionQueue is not processed while background access is needed but
                      // missing; otherwise it runs here.
                      if(requestBackgroundPermission && !backgroundLocationGranted) {
                          Logger.debug("MainActivity.requestPermissionsToAccessWifiName: needs background location permission but doesn't have it");
                      } else {
                          PermissionQueue.process();
                      }
                  } else {
                      Logger.debug("MainActivity.requestPermissionsToAccessWifiName: don't need location access for WiFi name");
                  }
                  }

                  // Only with none of the three tracked dialogs set does this step start a sync,
                  // show the battery snackbar or ask for a review. System permission dialogs
                  // started above are not tracked in these fields.
                  if(this.shownDialog == null && this.notificationPermissionDialog == null && this.locationServiceDialog == null) {
                      // Sync on start runs only when the app has never synced (lastEndTime is 0)
                      // and at least one folder pair exists.
                      if(this.getSyncState().lastEndTime == 0L && !SyncFolderPairRegistry.getFolderPairs().isEmpty() && SyncSettings.isSyncOnStartEnabled()) {
                          Analytics.startSync(this, null, null);
                      } else if(this.batteryOptimizationKilled) {
                          this.batteryOptimizationKilled = false;
                          TabsLayoutViews tabsViews = this.tabLayoutViews;
                          ViewGroup it;
                          if(tabsViews != null) {
                              it = (LinearLayout)tabsViews.rootLayout;
                              it.getClass();
                          } else {
                              NavLayoutViews navViews = this.navLayoutViews;
                              navViews.getClass();
                              it = (CoordinatorLayout)navViews.tabsContent;
                          }

                          Snackbar snackbar = Snackbar.make(it, R.string.message_battery_saving_kills_autosync, Snackbar.LENGTH_LONG);
                          snackbar.setAction(R.string.label_more_info, new ActionClickListener(this, 2));
                          Resources res = this.getResources();
                          // The action text color is set on the snackbar's action view, reached
                          // through the content layout inside the snackbar view.
                          int actionTextColor = res.getColor(R.color.snackbar_action_text_color, null);
                          ((SnackbarContentLayout)((ViewGroup)snackbar.getView()).getChildAt(0)).getActionView().setTextColor(actionTextColor);
                          Snackbar.SnackbarLayout snackbarView = (Snackbar.SnackbarLayout)snackbar.getView();
                          snackbarView.getClass();
                          TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                          if(textView != null) {
                              // Raises the snackbar text line limit to 5 so the longer battery
                              // message is not cut short.
                              textView.setMaxLines(5);
                          }

                          snackbar.show();
                      } else {
                          // Runs only when neither auto-sync nor the battery snackbar applied. A
                          // review is requested only if update info allows it, a week has passed
                          // since lastReviewPromptAt and the failure count is 0.
                          SyncSettings.onMainScreenShown(this);
                          UpdateInfo updateInfo = UpdateInfoProvider.get();
                          // Ask for an in-app review at most once a week
                          if(updateInfo != null && updateInfo.isReviewEnabled() && System.currentTimeMillis() - this.lastReviewPromptAt >= 604800000L
                                  && SyncStateCompanion.getInstance().failureCount == 0) {
                              Logger.debug("Request review flow...");
                              Context applicationContext = this.getApplicationContext();
                              // The review manager prefers the application context and falls back
                              // to this activity if that is null.
                              Context reviewContext = applicationContext == null ? this : applicationContext;
                              ReviewManager reviewManager = ReviewManagerFactory.create(reviewContext);
                              Task task = reviewManager.requestReviewFlow();
                              task.getClass();
                              task.addOnCompleteListener(new MultiTaskHandler(5, reviewManager, this));
                          }
                      }

                      // Runs after any of the three branches above, but only when no tracked
                      // dialog is open.
                      PermissionQueue.process();
                  }

                  this.getStatusFragment().getClass();
                  // Updates the status display through a static call; the getClass() before it
                  // creates the lazy status fragment if needed and checks it is non-null.
                  StatusFragment.updateStatus(this);
                  ItemSelectedListener statusTask = new ItemSelectedListener(this);
                  // Creates the shared AsyncExecutor on first use with double-checked locking. It
                  // runs tasks on a cached thread pool and posts to the default EventBus, which
                  // greenrobot's AsyncExecutor uses to report task failures as events.
                  if(ExecutorHolder.instance == null) {
                      synchronized(ExecutorHolder.class) {
                          if(ExecutorHolder.instance == null) {
                              ExecutorService executorService = Executors.newCachedThreadPool();
                              ExecutorHolder.instance = AsyncExecutor.builder().threadPool(executorService)
                                      .eventBus(EventBus.getDefault()).build();
                          }
                      }
                  }

                  AsyncExecutor jsonExecutor = ExecutorHolder.instance;
                  // The status task runs off the main thread on that executor.
                  jsonExecutor.execute(statusTask);
                  return;
              }

              // Reached when the application context is missing at the second notification lookup;
              // onResume stops without the location, sync and status steps.
              AppLog.fail("AppContext.get() should never return null");
              return;
          }

          AppLog.fail("AppContext.get() should never return null");
          return;
      }

      AppLog.fail("AppContext.get() should never return null");
  }

  /**
   * A change to "PREF_SYNC_FOLDERS" updates the add-folder-pair button. A change to
   * "PREF_SWIPE_TO_SWITCH_TAB" re-reads it and applies it to the pager, in either layout and at
   * any width, but only once the pager exists.
   */
  @Override
  public final void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
      preferences.getClass();
      if(Intrinsics.areEqual(key, "PREF_SYNC_FOLDERS")) {
          this.updateFabForSyncTab();
      } else if(Intrinsics.areEqual(key, "PREF_SWIPE_TO_SWITCH_TAB") && this.fragmentPager != null) {
          SharedPreferences appPrefs = this.prefs;
          if(appPrefs == null) {
              Intrinsics.throwUninitializedPropertyAccessException("prefs");
              throw null;
          }

          boolean swipeEnabled = appPrefs.getBoolean("PREF_SWIPE_TO_SWITCH_TAB", false);
          ViewPager2 pager = this.fragmentPager;
          pager.getClass();
          pager.setUserInputEnabled(swipeEnabled);
      }
  }

  /**
   * Registers on EventBus before routing. A first run goes to SetupActivity and an empty account
   * list goes to the login activity, and this activity finishes in both cases. Otherwise it
   * updates page visibility and buttons and may check for an app update.
   */
  @Override
  public final void onStart() {
      super.onStart();
      EventBus.getDefault().register(this);
      if(this.getSettings().prefs.getBoolean("PREF_FIRST_TIME", true)) {
          this.startActivity(new Intent(this, SetupActivity.class));
          this.finish();
      } else if(AccountRegistry.accountList.getAccounts().size() == 0) {
          Context context = AppContext.context;
          if(context != null) {
              // The login activity class is named in a string resource and loaded by reflection. A
              // missing class is reported through raiseWithCause, and this activity stays open.
              String klass = context.getString(R.string.login_activity_class);
              klass.getClass();
              Class clazz;
              try {
                  clazz = Class.forName(klass);
              } catch (ClassNotFoundException ex) {
                  ViewIdErrorReporter.raiseWithCause("Cannot create login activity " + klass, ex);
                  return;
              }

              this.startActivity(new Intent(this, clazz));
              this.finish();
          } else {
              AppLog.fail("AppContext.get() should never return null");
          }
      } else {
          this.updateSyncEventVisibility();
          this.updateFabVisibility();
          UpdateInfo updateInfo = UpdateInfoProvider.get();
          String version;
          if (updateInfo != null) {
              version = updateInfo.getVersion();
          } else {
              version = null;
          }

          // The update check runs only when update info names a version that differs from the
          // installed one and compares newer; a null installed version is compared as "".
          if(version != null) {
              String installedVersion = AppState.getInstance().version;
              if(!version.equals(installedVersion)) {
                  if(installedVersion == null) {
                      installedVersion = "";
                  }

                  VersionComparator installed = new VersionComparator(installedVersion);
                  VersionComparator latest = new VersionComparator(version);
                  if(installed.compare(latest) < 0) {
                      UpdateInfo info = UpdateInfoProvider.get();
                      // An immediate update skips the decline back-off. A flexible update for the
                      // version stored by onActivityResult is held back while "askAgainAfter" is
                      // negative (never) or still in the future; with no stored value, the default
                      // 0 lets it through. If neither update type is enabled, nothing happens.
                      if(info == null || !info.isImmediateUpdate()) {
                          info = UpdateInfoProvider.get();
                          if(info == null || !info.isFlexibleUpdate()) {
                              return;
                          }

                          info = UpdateInfoProvider.get();
                          String v = null;
                          if(info != null) {
                              v = info.getVersion();
                          }

                          if(v == null) {
                              return;
                          }

                          if(TextUtils.equals(v, this.getSettings().prefs.getString("version", null))) {
                              long askAgainAfter = this.getSettings().prefs.getLong("askAgainAfter", 0L);
                              if(askAgainAfter < 0L || System.currentTimeMillis() <= askAgainAfter) {
                                  return;
                              }
                          }
                      }

                      AppUpdateManager manager = this.appUpdateManager;
                      if(manager == null) {
                          Intrinsics.throwUninitializedPropertyAccessException("appUpdateManager");
                          throw null;
                      }

                      // Requests current update info from Play and hands the successful result to
                      // UpdateCallback.
                      Task updateInfoTask = manager.getAppUpdateInfo();
                      updateInfoTask.getClass();
                      UpdateCallback callback = new UpdateCallback(this, 17);
                      updateInfoTask.addOnSuccessListener(callback);
                  }
              }
          }
      }
  }

  /**
   * Hides the sync event page's content and unregisters from EventBus before the base class stops,
   * matching the registration in onStart.
   */
  @Override
  public final void onStop() {
      this.getSyncEventFragment().setVisible(false);
      EventBus.getDefault().unregister(this);
      super.onStop();
  }

  /**
   * Sync start and stop events are delivered on the main thread and swap the sync and cancel
   * buttons.
   */
  @Subscribe(
          threadMode = ThreadMode.MAIN
  )
  public final void onSyncStartStop(final SyncStartStopEvent e) {
      this.updateFabVisibility();
  }

  /**
   * Shows the same upgrade confirmation that onResume shows for a tab pager still holding the
   * upgrade page.
   */
  @Subscribe(
          threadMode = ThreadMode.MAIN
  )
  public final void onUpgradeDetectedEvent(final UpgradeDetectedEvent e) {
      String message = this.getString(R.string.message_upgrade_confirmation);
      if(message == null) {
          message = this.getString(R.string.message_change_requires_app_relaunch);
          message.getClass();
      }

      MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
      builder.setTitle(R.string.app_name);
      builder.setMessage(message);
      builder.setPositiveButton(R.string.label_ok, new DismissListener(0));
      builder.show();
  }

  /**
   * Returns the shared lazy instance, creating it on the first call, so onCreate and later callers
   * reach the same fragment.
   */
  public final SyncEventFragment getSyncEventFragment() {
    return (SyncEventFragment) syncEventFragment.getValue();
  }

  public final FolderPairsFragment getFolderPairsFragment() {
    return (FolderPairsFragment) folderPairsFragment.getValue();
  }

  public final StatusFragment getStatusFragment() {
    return (StatusFragment) statusFragment.getValue();
  }

  /**
   * Returns the app info object typed as AutomationState.
   */
  public final AutomationState getAdPolicy() {
    return this.getAppInfo();
  }

  /**
   * The upgrade item is hidden once AutomationState reports an upgrade; the menu is rebuilt only
   * when Android asks for it again.
   */
  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    this.getMenuInflater().inflate(R.menu.main_menu, menu);
    menu.findItem(R.id.upgrade).setVisible(!AutomationState.isUpgraded());
    return true;
  }

  /**
   * Reads the injected field and throws UninitializedPropertyAccessException instead of returning
   * null.
   */
  public final SyncState getSyncState() {
    SyncState state = this.syncState;
    if(state == null) {
      Intrinsics.throwUninitializedPropertyAccessException("syncState");
      throw null;
    }

    return state;
  }

  /**
   * Called when an update has finished downloading. An immediate update is completed at once with
   * no snackbar; a flexible one gets an indefinite snackbar with an install action, attached to
   * the root of whichever layout is active.
   */
  public final void showAppUpdateSnackbar() {
    UpdateInfo updateInfo = UpdateInfoProvider.get();
    if(updateInfo != null && updateInfo.isImmediateUpdate()) {
      AppUpdateManager manager = this.appUpdateManager;
      if(manager == null) {
        Intrinsics.throwUninitializedPropertyAccessException("appUpdateManager");
        throw null;
      }

      manager.completeUpdate().getClass();
      return;
    }

    Snackbar appSnackbar;
    TabsLayoutViews tabsLayoutViews = this.tabLayoutViews;
    if(tabsLayoutViews != null) {
      ViewGroup parent = (LinearLayout) tabsLayoutViews.rootLayout;
      parent.getClass();
      appSnackbar = Snackbar.make(parent, R.string.notification_new_app_version_downloaded, Snackbar.LENGTH_INDEFINITE);
    } else {
      NavLayoutViews navLayoutViews = this.navLayoutViews;
      navLayoutViews.getClass();
      ViewGroup parent = (CoordinatorLayout) navLayoutViews.tabsContent;
      appSnackbar = Snackbar.make(parent, R.string.notification_new_app_version_downloaded, Snackbar.LENGTH_INDEFINITE);
    }

    Snackbar snackbar = appSnackbar;
    Snackbar.SnackbarLayout snackbarView = (Snackbar.SnackbarLayout) snackbar.getView();
    ActionClickListener listener = new ActionClickListener(this, 4);
    snackbar.setAction(R.string.label_install, listener);

    Resources res = this.getResources();
    int color = res.getColor(R.color.snackbar_action_text_color, null);
    TextView actionView = ((SnackbarContentLayout) snackbarView.getChildAt(0)).getActionView();
    actionView.setTextColor(color);

    snackbarView.getClass();
    TextView view = snackbarView.findViewById(R.id.snackbar_text);
    if(view != null) {
      view.setMaxLines(5);
    }

    snackbar.show();
  }

  /**
   * Does nothing while a stop is already pending. A running sync is marked as stopping before
   * stopSync is called, so a repeated tap in between is ignored; otherwise a sync is started with
   * a dialog listener.
   */
  public final void toggleSync() {
    if(this.getSyncState().stopRequested) {
      return;
    }

    if(this.getSyncState().isSyncing()) {
      this.getSyncState().stopRequested = true;
      this.getSyncState().stopSync();
    } else {
      DialogActionListener listener = new DialogActionListener(this, 0);
      Analytics.startSync(this, null, listener);
    }
  }

  /**
   * Only the folder-pair page (index 2) is handled. In either layout, the add button is hidden
   * when not upgraded and at least one folder pair exists. Otherwise it is shown and extended
   * unless AppSettingsHelper is restricted and PreferenceUtils.counter is 0 or less. Example:
   * upgraded, restricted, counter 0 → hidden; same with counter 3 → shown.
   */
  public final void updateFabForSyncTab() {
    ViewPager2 pager = this.fragmentPager;
    pager.getClass();
    if(pager.getCurrentItem() != 2) {
      return;
    }

    if(this.tabLayoutViews != null) {
      this.getAppInfo();
      if(!AutomationState.isUpgraded() && !SyncFolderPairRegistry.getFolderPairs().isEmpty()) {
        TabsLayoutViews views = this.tabLayoutViews;
        views.getClass();
        ((ExtendedFloatingActionButton) views.fabAddFolderPair).hide();
      } else if(!AppSettingsHelper.getInstance().isRestricted() || PreferenceUtils.counter > 0L) {
        TabsLayoutViews views = this.tabLayoutViews;
        views.getClass();
        ((ExtendedFloatingActionButton) views.fabAddFolderPair).show();
        views = this.tabLayoutViews;
        views.getClass();
        ((ExtendedFloatingActionButton) views.fabAddFolderPair).extend();
      } else {
        TabsLayoutViews views = this.tabLayoutViews;
        views.getClass();
        ((ExtendedFloatingActionButton) views.fabAddFolderPair).hide();
      }
    } else if(this.navLayoutViews != null) {
      this.getAppInfo();
      if(!AutomationState.isUpgraded() && !SyncFolderPairRegistry.getFolderPairs().isEmpty()) {
        NavLayoutViews views = this.navLayoutViews;
        views.getClass();
        ((ExtendedFloatingActionButton) views.fabAddFolderPair).hide();
      } else if(!AppSettingsHelper.getInstance().isRestricted() || PreferenceUtils.counter > 0L) {
        NavLayoutViews views = this.navLayoutViews;
        views.getClass();
        ((ExtendedFloatingActionButton) views.fabAddFolderPair).show();
        views = this.navLayoutViews;
        views.getClass();
        ((ExtendedFloatingActionButton) views.fabAddFolderPair).extend();
      } else {
        NavLayoutViews views = this.navLayoutViews;
        views.getClass();
        ((ExtendedFloatingActionButton) views.fabAddFolderPair).hide();
      }
    }
  }

  /**
   * Pages 0 and 1 show either the sync or the cancel button, depending on whether a sync is
   * running, and hide the add button. Page 2 hides both sync buttons and leaves the add button to
   * updateFabForSyncTab. Any other page hides all three. Both layouts reach the same result.
   */
  public final void updateFabVisibility() {
    ViewPager2 pager = this.fragmentPager;
    pager.getClass();
    int tab = pager.getCurrentItem();
    if(this.tabLayoutViews != null) {
      if(tab == 0 || tab == 1) {
        if (getSyncState().isSyncing()) {
          TabsLayoutViews views = this.tabLayoutViews;
          views.getClass();
          ((ExtendedFloatingActionButton) views.fabSync).hide();
          views = this.tabLayoutViews;
          views.getClass();
          ((ExtendedFloatingActionButton) views.fabCancelSync).show();
          views = this.tabLayoutViews;
          views.getClass();
          ((ExtendedFloatingActionButton) views.fabCancelSync).extend();
        } else {
          TabsLayoutViews views = this.tabLayoutViews;
          views.getClass();
          ((ExtendedFloatingActionButton) views.fabSync).show();
          views = this.tabLayoutViews;
          views.getClass();
          ((ExtendedFloatingActionButton) views.fabSync).extend();
          views = this.tabLayoutViews;
          views.getClass();
          ((ExtendedFloatingActionButton) views.fabCancelSync).hide();
        }

        TabsLayoutViews views = this.tabLayoutViews;
        views.getClass();
        ((ExtendedFloatingActionButton) views.fabAddFolderPair).hide();
        return;
      }

      TabsLayoutViews views = this.tabLayoutViews;
      ExtendedFloatingActionButton fabSync = (ExtendedFloatingActionButton) views.fabSync;
      fabSync.hide();
      views = this.tabLayoutViews;
      views.getClass();
      ((ExtendedFloatingActionButton) views.fabCancelSync).hide();
      if (tab == 2) {
        updateFabForSyncTab();
        return;
      }
      views = this.tabLayoutViews;
      views.getClass();
      ((ExtendedFloatingActionButton) views.fabAddFolderPair).hide();
    } else if(this.navLayoutViews != null) {
      if(tab == 0 || tab == 1) {
        if (getSyncState().isSyncing()) {
          NavLayoutViews views = this.navLayoutViews;
          views.getClass();
          ((ExtendedFloatingActionButton) views.fabSync).hide();
          views = this.navLayoutViews;
          views.getClass();
          ((ExtendedFloatingActionButton) views.fabCancelSync).show();
          views = this.navLayoutViews;
          views.getClass();
          ((ExtendedFloatingActionButton) views.fabCancelSync).extend();
        } else {
          NavLayoutViews views = this.navLayoutViews;
          views.getClass();
          ((ExtendedFloatingActionButton) views.fabSync).show();
          views = this.navLayoutViews;
          views.getClass();
          ((ExtendedFloatingActionButton) views.fabSync).extend();
          views = this.navLayoutViews;
          views.getClass();
          ((ExtendedFloatingActionButton) views.fabCancelSync).hide();
        }

        NavLayoutViews views = this.navLayoutViews;
        views.getClass();
        ((ExtendedFloatingActionButton) views.fabAddFolderPair).hide();
      } else {
        NavLayoutViews views = this.navLayoutViews;
        ExtendedFloatingActionButton fabSync = (ExtendedFloatingActionButton) views.fabSync;
        fabSync.hide();
        if(tab != 2) {
          views = this.navLayoutViews;
          views.getClass();
          ((ExtendedFloatingActionButton) views.fabCancelSync).hide();
          views = this.navLayoutViews;
          views.getClass();
          ((ExtendedFloatingActionButton) views.fabAddFolderPair).hide();
          return;
        }

        views = this.navLayoutViews;
        views.getClass();
        ((ExtendedFloatingActionButton) views.fabCancelSync).hide();
        this.updateFabForSyncTab();
      }
    }
  }

  /**
   * The sync event fragment is told it is visible only while page 1 is current; onStop sets it to
   * not visible.
   */
  public final void updateSyncEventVisibility() {
    ViewPager2 pager = this.fragmentPager;
    pager.getClass();
    int tab = pager.getCurrentItem();
    SyncEventFragment fragment = this.getSyncEventFragment();
    fragment.setVisible(tab == 1);
  }
}
