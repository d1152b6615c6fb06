/*
 * Routes many unrelated callback interfaces through one small object: kind picks a behaviour, and
 * target is the object that behaviour acts on, cast to whatever type that branch expects. The
 * switch-based methods (onResult, handle, run, apply, construct and then) read kind. The other
 * methods use target alone, so a dispatcher must be built with a kind that matches the interface
 * it is handed out as. The flows include activity and permission results for the account, Wi-Fi
 * and SD card screens, Drive account checks, shutdown of the local file monitor, Gson instance
 * creation, event-store upkeep, IME content insertion and gzip-compressed log uploads over HTTP.
 */
package app.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import com.android.billingclient.api.Purchase;
import com.google.android.datatransport.cct.internal.BatchedLogRequest;
import com.google.android.datatransport.runtime.logging.Logging;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy;
import com.google.firebase.crashlytics.internal.CrashlyticsRemoteConfigListener;
import com.google.firebase.crashlytics.internal.RemoteConfigDeferredProxy;
import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator;
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorker;
import com.google.firebase.encoders.EncodingException;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import com.google.firebase.sessions.EventGDTLogger;
import com.google.firebase.sessions.SessionEvent;
import com.google.firebase.sessions.SessionEvents;
import com.google.gson.internal.UnsafeAllocator;
import com.google.firebase.remoteconfig.interop.FirebaseRemoteConfigInterop;
import com.cylenex.autosync.app.BaseActivity;
import com.cylenex.autosync.app.DriveLoginActivity;
import com.cylenex.autosync.app.MainActivity;
import com.cylenex.autosync.dirchooser.LocalDirChooser;
import com.cylenex.autosync.monitor.MonitoringService;
import com.cylenex.autosync.settings.AccountEditActivity;
import com.cylenex.autosync.settings.ConnectAccountActivity;
import com.cylenex.autosync.settings.SdCardAccessActivity;
import com.cylenex.autosync.settings.SettingsSecurityFragment;
import com.cylenex.autosync.setup.SetupConnectAccountFragment;
import com.cylenex.autosync.sync.remote.RemoteException;
import com.cylenex.drive.DriveConnection;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;

public final class TaskDispatcher implements ActivityResultHandler, InstanceFactory, Deferred.DeferredHandler, Continuation, ClickHandler, RequestInitializer, BackgroundAction, ValueFunction, OnSuccessListener, EntryTransformer, ValueMapper, CommitContentHandler {

    /**
     * Branch selector; the same number can fall into different default branches in different
     * methods, so it only has meaning together with the interface being called.
     */
    public final int kind;

    /**
     * Cast to a different type in each branch; a kind paired with the wrong target fails with
     * ClassCastException at the cast.
     */
    public final Object target;

    /**
     * The argument order is the target object first and then the kind, which is the reverse of the
     * field order.
     */
    public TaskDispatcher(Object instance, int i) {
        kind = i;
        target = instance;
    }


    @Override
    public void initialize(HttpRequestConfig pg) {
        ((CredentialRequestInitializer) target).initialize(pg);
        // Set after delegating, so it overrides any timeout the wrapped initializer chose; 120000
        // ms is two minutes.
        pg.timeoutMillis = 120000;
    }

    @Override
    public void onResult(Object result) {
        int i = kind;
        Object instance = target;

        switch (i) {
            case 1:
                ActivityOutcome outcome = (ActivityOutcome) result;
                // -1 is Activity.RESULT_OK; a cancelled or failed pick leaves the stored allowlist
                // untouched.
                if (outcome.resultCode == -1) {
                    Intent intent = outcome.data;
                    // A missing intent and a missing extra both end up as null here.
                    String[] stringArrayExtra = intent != null ? intent.getStringArrayExtra("com.cylenex.selectedWifis") : null;


                    AccountEditActivity.EditViewModel viewModel = ((AccountEditActivity) instance).viewModel;
                    // A lateinit-style check: reaching this before the view model is assigned
                    // throws instead of continuing with null.
                    if (viewModel == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                        throw null;
                    }
                    AccountEditActivity.Values values = viewModel.values;
                    values.getClass();
                    // An OK result that carries no list is stored as an empty allowlist rather
                    // than as null.
                    if (stringArrayExtra == null) {
                        stringArrayExtra = new String[0];
                    }



                    // The values are stored first and the screen is redrawn afterwards, so the
                    // views show the new list.
                    values.setWifiAllowlist(stringArrayExtra);


                    ((AccountEditActivity) instance).updateViews();
                    return;
                }
                return;
            case 3:
                // If no authenticator is set, the result is dropped silently; the login screen in
                // kind 11 throws instead.
                ActivityOutcome connectOutcome = (ActivityOutcome) result;
                DriveAuthenticator authenticator = ((ConnectAccountActivity) instance).authenticator;
                if (authenticator != null) {
                    authenticator.handleActivityResult(connectOutcome.data, connectOutcome.resultCode);
                    return;
                }
                return;
            case 11:
                ActivityOutcome loginOutcome = (ActivityOutcome) result;
                DriveAuthenticator loginAuthenticator = ((DriveLoginActivity) instance).authenticator;
                if (loginAuthenticator != null) {
                    loginAuthenticator.handleActivityResult(loginOutcome.data, loginOutcome.resultCode);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("authenticator");
                    throw null;
                }

            case 15:
                LocalDirChooser.onDirectoryResult((LocalDirChooser) instance, (ActivityOutcome) result);
                return;

            case 16:
                // For this kind the result is the granted flag from a permission request, not an
                // ActivityOutcome.
                boolean booleanValue = ((Boolean) result).booleanValue();
                LocationPermissionRequester requester = (LocationPermissionRequester) instance;


                // The rationale flag is read after the answer arrives; a denial with rationale
                // still available does nothing, so the app can ask again later.
                boolean shouldShowRequestPermissionRationale = requester.host.shouldShowRequestPermissionRationale(requester.permission);

                if (!booleanValue && !shouldShowRequestPermissionRationale) {
                    // Denied for good: the user can only grant it from the app's system settings page
                    Context applicationContext = AppContext.context;
                    if (applicationContext != null) {


                        Intent intent = new Intent(
                                "android.settings.APPLICATION_DETAILS_SETTINGS",
                                Uri.fromParts("package", applicationContext.getPackageName(), null));
                        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a
                        // non-activity context.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        applicationContext.startActivity(intent);

                    } else {


                        AppLog.reportError("AppContext.get() should never return null");
                    }
                } else if (booleanValue) {
                    // ACCESS_BACKGROUND_LOCATION exists only from API 29, so on older releases a
                    // foreground grant is the end of the flow.
                    if (Build.VERSION.SDK_INT >= 29) {
                        Context applicationContext = AppContext.context;
                        if (applicationContext != null) {
                            // 0 means PERMISSION_GRANTED, so the background request is made only
                            // when that permission is not yet held.
                            if (ContextCompat.checkSelfPermission(applicationContext, "android.permission.ACCESS_BACKGROUND_LOCATION") != 0 && Build.VERSION.SDK_INT >= 29) {
                                requester.requestBackgroundLocationPermission();
                            }
                        } else {


                            AppLog.reportError("AppContext.get() should never return null");
                        }
                    }
                }
                return;

            default:
                // SD card picker result: the chosen tree URI is matched against each candidate
                // mount path in turn.
                ActivityOutcome sdCardOutcome = (ActivityOutcome) result;
                if (sdCardOutcome.resultCode == Activity.RESULT_OK) {
                    Intent resultIntent = sdCardOutcome.data;
                    Uri data = resultIntent != null ? resultIntent.getData() : null;

                    Logger.debug("SD card treeUri = {}", data);
                    if (data != null) {
                        Iterator it = PreferenceUtils.possibleSdCardPaths().iterator();
                        while (it.hasNext()) {
                            String path = (String) it.next();
                            Logger.debug("Testing possible SD card path: {}", path);
                            // The first matching path wins: it takes a persistable grant on the
                            // URI, records the path on the activity and in the store, and finishes
                            // setup with success. Any later candidates are not tested.
                            if (StorageUris.matchesTree(path, data)) {
                                ((SdCardAccessActivity) instance).getContentResolver().takePersistableUriPermission(data, 3);
                                ((SdCardAccessActivity) instance).sdCardPath = path;
                                Logger.debug("SD card path matched: {}", path);
                                ((SdCardAccessActivity) instance).sdCardStore().save(path, data);
                                ((SdCardAccessActivity) instance).finishSetup(true);
                                return;
                            }
                        }

                    }
                    // No candidate path matched the chosen tree
                    SdCardAccessBinding binding = ((SdCardAccessActivity) instance).binding;
                    if (binding != null) {
                        // This is shown both when the URI is null and when no path matched.
                        binding.noMatchMessage.setVisibility(View.VISIBLE);
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                }
                // A non-OK result does nothing, and the no-match message stays hidden.
                return;
        }
    }

    @Override
    public void handle(Provider provider) {
        int i = kind;
        Object instance = target;
        switch (i) {
            case 6:
                // The proxy keeps the native component in a private field that only its own
                // callback sets, so there is nothing to forward to from here.
                return;
            // Runs once the remote config component is available and subscribes the Crashlytics
            // listener to rollout changes under the "firebase" namespace.
            default:
                ((FirebaseRemoteConfigInterop) provider.get()).registerRolloutsStateSubscriber("firebase", (CrashlyticsRemoteConfigListener) instance);
                return;
        }
    }

    @Override
    public void run() {
        int i = kind;
        Object instance = target;
        switch (i) {
            case 9:
                // Account check: fetch account info, reschedule autosync, then tell the listener.
                // A missing listener just means nobody is told.
                DriveAuthenticator authenticator = (DriveAuthenticator) instance;
                try {
                    ((DriveConnection) authenticator.connection).driveAccount.fetchAccountInfo();
                    // Rescheduling happens only after a successful fetch; any RemoteException
                    // skips it.
                    SyncScheduler.updateAutosyncScheduleAsync();
                    Closeables closeablesCallback = (Closeables) authenticator.listener;
                    if (closeablesCallback != null) {
                        closeablesCallback.onAccountReady();
                        return;
                    }
                    return;
                } catch (RemoteException e) {
                    Throwable cause = e.getCause();
                    // A user-recoverable auth error is handled by launching the consent intent it
                    // carries, with request code 2, instead of reporting failure.
                    if (cause instanceof UserRecoverableAuthIOException) {
                        UserRecoverableAuthIOException userRecoverableAuthIOException = (UserRecoverableAuthIOException) e.getCause();
                        userRecoverableAuthIOException.getClass();
                        Intent intent = userRecoverableAuthIOException.getIntent();
                        Logger.debug("Start intent to authorize", intent.getClass().getCanonicalName());
                        try {
                            BaseActivity mActivityProvider = (BaseActivity) authenticator.activity;
                            Fragment mFragmentProvider = (SetupConnectAccountFragment) authenticator.fragment;

                            // The activity is preferred over the fragment. The fragment is used
                            // only while it is attached, meaning getContext is non-null. With
                            // neither, nothing is launched and the listener is not told.
                            if (mActivityProvider != null) {
                                mActivityProvider.startActivityForResult(intent, 2);
                            } else if ((mFragmentProvider != null ? mFragmentProvider.getContext() : null) != null) {

                                mFragmentProvider.startActivityForResult(intent, 2);
                            }
                            return;
                        } catch (ActivityNotFoundException notFound) {
                            // The outer RemoteException is logged, not the
                            // ActivityNotFoundException.
                            Logger.error("Can't find Google Play activity to ask for authorization", e);
                            Closeables closeablesCallback2 = (Closeables) authenticator.listener;
                            if (closeablesCallback2 != null) {
                                closeablesCallback2.onAccountFailed();
                                return;
                            }
                            return;
                        }
                    }
                    Logger.error("Failed to access account info", e);
                    String message = null;
                    String localizedMessage = e.getMessage();
                    // For a JSON error response the message is rebuilt from its details, e.g.
                    // message "Forbidden" with code 403 gives "Forbidden (403)". Without details,
                    // the exception's own message is used.
                    if (cause instanceof GoogleJsonResponseException) {
                        GoogleJsonResponseException googleJsonResponseException = (GoogleJsonResponseException) cause;
                        GoogleJsonError details = googleJsonResponseException.getDetails();
                        if (details != null) {
                            message = details.getMessage() + " (" + details.getCode() + ")";
                        } else {
                            message = localizedMessage;
                        }
                    } else {
                        message = localizedMessage;
                    }
                    // A null message only skips the event; the listener below is still told that
                    // the account failed.
                    if (message != null) {
                        EventBus.getDefault().post(new AccountErrorEvent(message));
                    }
                    Closeables closeablesCallback3 = (Closeables) authenticator.listener;
                    if (closeablesCallback3 != null) {
                        closeablesCallback3.onAccountFailed();
                        return;
                    }
                    return;
                }
            default:
                // Shutdown of the local file monitor runs under the monitor's own lock so it
                // cannot interleave with other code synchronized on it.
                LocalFsMonitor localFsMonitor = ((MonitoringService) instance).localFsMonitor;
                synchronized (localFsMonitor) {
                    Logger.info("LocalFsMonitor.stop");
                    Context applicationContext = AppContext.context;
                    if (applicationContext == null) {
                        // The preference listener is unregistered through the application context,
                        // so a missing context is fatal here.
                        throw new IllegalStateException("AppContext.get() should never return null");
                    }
                    SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
                    defaultSharedPreferences.getClass();
                    // Order of teardown: the preference listener, then every directory watcher,
                    // then the event bus, and the running flag is cleared last.
                    defaultSharedPreferences.unregisterOnSharedPreferenceChangeListener(localFsMonitor);
                    Iterator it = localFsMonitor.observers.iterator();
                    while (it.hasNext()) {
                        ((DirectoryWatcher) it.next()).stopWatching();
                    }
                    // Clearing the list means a later start begins with no stale watchers.
                    localFsMonitor.observers.clear();
                    EventBus.getDefault().unregister(localFsMonitor);
                    localFsMonitor.running.set(false);
                }
                return;
        }
    }

    @Override
    public Object map(Object obj) {
        // Ignores kind and simply forwards to the target's apply.
        return ((ValueFunction) target).apply(obj);
    }

    @Override
    public Object apply(Object t) {
        Object obj = target;
        switch (kind) {
            case 12:
                // Encodes the session event to a string and returns its bytes in the platform
                // default charset.
                return SessionEvents.INSTANCE.getSESSION_EVENT_ENCODER$com_google_firebase_firebase_sessions().encode((SessionEvent) t).getBytes();
            case 14:
                ((ValueForwarder) obj).receiver.accept(t);
                return t;
            case 19:
                EntryTransformer transformer = (EntryTransformer) obj;
                Map.Entry entry = (Map.Entry) t;
                // Both getClass calls act as null checks that throw before a TransformedEntry is
                // built.
                transformer.getClass();
                entry.getClass();
                return new TransformedEntry(entry, transformer);
            case 22:
                return ((LookupTable) obj).get(t);
            case 25:
                SQLiteEventStore sQLiteEventStore = (SQLiteEventStore) obj;
                SQLiteDatabase sQLiteDatabase = (SQLiteDatabase) t;
                sQLiteEventStore.getClass();
                // Clears the dropped-event table first, then stamps the metrics upload time.
                // Nothing is returned, and the effect is on the database only.
                sQLiteDatabase.compileStatement("DELETE FROM log_event_dropped").execute();
                // d is the store's wall clock, so d.b() is the current time in milliseconds.
                sQLiteDatabase.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + System.currentTimeMillis()).execute();
                return null;
            default:
                // Groups cursor rows by the long in column 0 into sets of MetadataPair built from
                // columns 1 and 2. For example, rows (5,a,b), (5,c,d) and (7,e,f) give 5 ->
                // {(a,b),(c,d)} and 7 -> {(e,f)}. The result is left in the shared map, and null
                // is returned.
                HashMap map = (HashMap) obj;
                Cursor cursor = (Cursor) t;
                while (cursor.moveToNext()) {
                    long j = cursor.getLong(0);
                    Set set = (Set) map.get(Long.valueOf(j));
                    if (set == null) {
                        set = new HashSet();
                        map.put(Long.valueOf(j), set);
                    }
                    set.add(new MetadataPair(cursor.getString(1), cursor.getString(2)));
                }
                return null;
        }
    }

    @Override
    public Object construct() {
        Object obj = target;
        switch (kind) {
            case 4:
                Class rawType = (Class) obj;
                try {
                    // Allocates the object without running any constructor, so its fields keep
                    // default values. Any failure is rethrown with advice on how to register a
                    // creator.
                    return UnsafeAllocator.INSTANCE.newInstance(rawType);
                } catch (Exception e) {
                    throw new RuntimeException("Unable to create instance of " + rawType + ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.", e);
                }
            default:
                Constructor constructor = (Constructor) obj;
                try {
                    // A null varargs array means the constructor is called with no arguments.
                    return constructor.newInstance(null);
                } catch (InstantiationException e2) {
                    throw new RuntimeException("Failed to invoke constructor '" + com.google.gson.internal.reflect.ReflectionHelper.constructorToString(constructor) + "' with no args", e2);
                } catch (InvocationTargetException e3) {
                    // The exception thrown inside the constructor is reported through getCause,
                    // not the reflective wrapper.
                    ViewIdErrorReporter.fail("Failed to invoke constructor '" + com.google.gson.internal.reflect.ReflectionHelper.constructorToString(constructor) + "' with no args", e3.getCause());
                    return null;
                } catch (IllegalAccessException e4) {
                    Closeables closeables = ReflectionHelper.accessor;


                    ViewIdErrorReporter.fail("Unexpected IllegalAccessException occurred (Gson 2.13.2). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.", e4);
                    return null;
                }
        }
    }

    @Override
    public void onSuccess(Object obj) {
        SuccessCallback callback = (SuccessCallback) target;
        int i = MainActivity.INITIAL;
        // Forwards the task's success value straight to the wrapped callback.
        callback.invoke(obj);
    }

    public boolean commitImageContent(RemoteEntryStore remoteEntryStore, int i, Bundle bundle) {
        Object obj = target;
        // On API 25 and up, when the lowest flag bit is set, URI permission is requested first; if
        // that fails, nothing is inserted and false is returned.
        if (Build.VERSION.SDK_INT >= 25 && (i & 1) != 0) {
            try {
                ((InputContentWrapper) remoteEntryStore.contentInfo).requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return false;
            }
            Parcelable inputContentInfo = (Parcelable) ((InputContentWrapper) remoteEntryStore.contentInfo).unwrap();
            // The caller's bundle is copied rather than modified, and a null bundle becomes a
            // fresh one before the content info is added.
            bundle = bundle == null ? new Bundle() : new Bundle(bundle);
            bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfo);
        }
        InputContentWrapper contentWrapper = (InputContentWrapper) remoteEntryStore.contentInfo;
        ClipData clipData = new ClipData(contentWrapper.getDescription(), new ClipData.Item(contentWrapper.getContentUri()));

        ContentBuilder contentBuilder;
        // API 31 and up builds platform ContentInfo, while older releases use the compat builder;
        // both record the same clip and source value 2.
        if (Build.VERSION.SDK_INT >= 31) {
            contentBuilder = new PlatformContentBuilder(clipData, 2);
        } else {
            LegacyContentBuilder legacyBuilder = new LegacyContentBuilder();
            legacyBuilder.clip = clipData;
            legacyBuilder.source = 2;
            contentBuilder = legacyBuilder;
        }



        contentBuilder.setLinkUri(contentWrapper.getLinkUri());
        contentBuilder.setExtras(bundle);

        // performReceiveContent returns whatever was not consumed, so null means the view took
        // everything and the commit counts as handled.
        if (ViewCompat.performReceiveContent((View) obj, contentBuilder.build()) == null) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {


        ((SettingsSecurityFragment) target).setSecurityEnabled(false);
        // Returning true marks the click as handled after security is switched off.
        return true;
    }

    public void onAcknowledgeResponse(BillingResponse billingResponse) {
        Purchase purchase = (Purchase) target;
        int responseCode = billingResponse.responseCode;
        // Response code 0 is the billing OK code; anything else is only logged, with no retry.
        if (responseCode == 0) {
            Logger.debug("Purchase {} acknowledged", purchase);
            return;
        }
        Logger.warn("Failed to acknowledge purchase {}, response code = {}", purchase, responseCode);
    }

    public TransportResponse send(TransportRequest request) throws IOException {
        Object obj = target;
        CctBackend cctTransportBackend2 = (CctBackend) obj;
        URL url = (URL) request.url;
        String tag = TransportLogging.tag("CctTransportBackend");
        if (Log.isLoggable(tag, 4)) {
            Log.i(tag, String.format("Making request to: %s", url));
        }
        HttpURLConnection cast = (HttpURLConnection) url.openConnection();
        // 30 s to connect; the read timeout comes from the backend's configuration.
        cast.setConnectTimeout(30000);
        cast.setReadTimeout(cctTransportBackend2.readTimeout);
        cast.setDoOutput(true);
        // Redirects are not followed automatically, so the 3xx branch below can hand the new
        // Location back to the caller.
        cast.setInstanceFollowRedirects(false);
        cast.setRequestMethod("POST");
        cast.setRequestProperty("User-Agent", String.format("datatransport/%s android/", "3.3.0"));
        cast.setRequestProperty("Content-Encoding", "gzip");
        cast.setRequestProperty("Content-Type", "application/json");
        cast.setRequestProperty("Accept-Encoding", "gzip");
        String str = (String) request.apiKey;
        // The API key header is sent only when the request carries a key.
        if (str != null) {
            cast.setRequestProperty("X-Goog-Api-Key", str);
        }
        // Try-with-resources closes the gzip stream and then the connection's output before the
        // response code is read.
        try (OutputStream outputStream = cast.getOutputStream();
             GZIPOutputStream gZIPOutputStream = new GZIPOutputStream(outputStream)) {
            cctTransportBackend2.dataEncoder.encode((BatchedLogRequest) request.payload, new BufferedWriter(new OutputStreamWriter(gZIPOutputStream)));
        } catch (ConnectException | UnknownHostException e) {
            Logging.e("CctTransportBackend", "Couldn't open connection, returning with 500", e);
            return new TransportResponse(500, null, 0L);
        } catch (EncodingException | IOException e) {
            Logging.e("CctTransportBackend", "Couldn't encode request, returning with 400", e);
            return new TransportResponse(400, null, 0L);
        }
        // Errors from here on are not caught and propagate as IOException.
        int responseCode = cast.getResponseCode();
        Object statusCode = Integer.valueOf(responseCode);
        String tag3 = TransportLogging.tag("CctTransportBackend");
        if (Log.isLoggable(tag3, 4)) {
            Log.i(tag3, String.format("Status Code: %d", statusCode));
        }
        String contentType = cast.getHeaderField("Content-Type");

        Logging.d("CctTransportBackend", "Content-Type: %s", contentType);
        String headerField = cast.getHeaderField("Content-Encoding");

        Logging.d("CctTransportBackend", "Content-Encoding: %s", headerField);

        switch (responseCode) {
            case 200:
                // Only a 200 response body is parsed; the stream is gunzipped when the server says
                // so, and the server's requested wait before the next upload is returned.
                try (InputStream inputStream = cast.getInputStream();
                     InputStream inputStream2 = "gzip".equals(cast.getHeaderField("Content-Encoding"))
                             ? new GZIPInputStream(inputStream) : inputStream) {
                    long nextRequestWaitMillis = LogResponse.fromJson(new BufferedReader(new InputStreamReader(inputStream2))).nextRequestWaitMillis;
                    return new TransportResponse(responseCode, null, nextRequestWaitMillis);
                }
            case 301:
            case 302:
            case 307:
                // Redirects carry the new endpoint in the Location header
                return new TransportResponse(responseCode, new URL(cast.getHeaderField("Location")), 0L);
            default:
                // Every other status is returned as is, with no redirect and zero wait.
                return new TransportResponse(responseCode, null, 0L);
        }
    }

    @Override
    public Object then(Task task) {
        switch (kind) {
            case 7:
                // Runs the callable on the calling thread via the Runnable::run executor, ignoring
                // the incoming task.
                return Tasks.call(Runnable::run, (Callable) target);
            case 8:
                // Executors.callable wraps the runnable so the resulting task completes with null.
                return Tasks.call(Runnable::run, Executors.callable((Runnable) target));
            default:
                // Autoboxed Boolean telling whether the previous task succeeded.
                return task.isSuccessful();
        }
    }
}
