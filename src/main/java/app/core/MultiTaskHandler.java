/*
 * Bundles many unrelated callbacks into one object that holds a kind number and two untyped slots,
 * target and argument. Each callback casts the slots to the types it needs, so an instance works
 * only when it is handed to the callback that matches the objects it was built with; a wrong
 * pairing fails with ClassCastException. Only call and run branch on kind, and the other callbacks
 * ignore it. The two-argument constructor fixes kind at 4 and puts the account in argument and the
 * id in target, which is the layout that run's default branch reads.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.view.View;

import androidx.preference.Preference;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.DirectExecutor;

import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.datatransport.Priority;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.cylenex.autosync.ads.AdCardView;
import com.cylenex.autosync.app.MainActivity;
import com.cylenex.autosync.settings.AccountEditActivity;
import com.cylenex.autosync.settings.AccountListActivity;
import com.cylenex.autosync.settings.ConnectAccountActivity;
import com.cylenex.autosync.settings.SettingsBaseFragment;
import com.cylenex.autosync.settings.SettingsSupportFragment;
import com.cylenex.autosync.sync.FolderPair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;

public final class MultiTaskHandler implements FinishCheck, NativeAd.OnNativeAdLoadedListener, OnCompleteListener, StoreFunction, CallbackToFutureAdapter.Resolver, Preference.OnPreferenceClickListener, Callable, Runnable {
    /**
     * Selects the branch in call, where 10 differs from every other value, and in run, where 0, 1
     * and 3 differ from the rest.
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    public MultiTaskHandler(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    public MultiTaskHandler(RemoteAccount account, String accountId) {
        this.kind = 4;
        this.argument = account;
        this.target = accountId;
    }

    @Override 
    public boolean checkFinished() {
        ChunkedTransfer transfer = (ChunkedTransfer) this.target;
        TransferProgress progress = (TransferProgress) this.argument;
        // Once finished is true there is no further refresh or fill, so later calls just return
        // true.
        if (!transfer.finished) {
            transfer.refresh();
            // The position moves on by what advance reports for the source, and fill is asked for
            // length plus the new position; length 100 with position 40 gives 140.
            progress.position = TransferProgress.advance(transfer.source, progress.position);
            // fill returning false is what marks the transfer as finished.
            transfer.finished = !transfer.fill(transfer.sink, progress.length + progress.position);
        }
        return transfer.finished;
    }

    @Override 
    public Object apply(Object obj) {
        SQLiteEventStore eventStore = (SQLiteEventStore) this.target;
        TransportContext transportKey = (TransportContext) this.argument;
        SQLiteDatabase db = (SQLiteDatabase) obj;
        StoreConfig config = StoreConfig.DEFAULT;
        // Loads up to loadBatchSize events for the context's own priority before trying any other
        // priority.
        ArrayList events = EventStoreQueries.loadEvents(eventStore, transportKey, config.loadBatchSize);
        // Fill the remaining batch with events of the other priorities
        for (Priority priority : Priority.values()) {
            if (priority != transportKey.getPriority()) {
                // With a batch size of 100 and 60 events already loaded, the next priority is
                // asked for 40; once the batch is full, the loop stops early.
                int remaining = config.loadBatchSize - events.size();
                if (remaining > 0) {
                    events.addAll(EventStoreQueries.loadEvents(eventStore, transportKey.withPriority(priority), remaining));
                } else {
                    break;
                }
            }
        }
        HashMap metadataById = new HashMap();
        // Builds a comma-separated id list, so ids 3, 7 and 9 give event_id IN (3,7,9).
        StringBuilder sb = new StringBuilder("event_id IN (");
        for (int i = 0; i < events.size(); i++) {
            sb.append(((PersistedEvent) events.get(i)).getId());
            if (i < events.size() - 1) {
                sb.append(',');
            }
        }
        sb.append(')');
        // CursorCallback fills metadataById, which the loop below reads as a set of MetadataEntry
        // for each event id.
        CursorCallback.tryWithCursor(db.query("event_metadata", new String[]{"event_id", "name", "value"}, sb.toString(), null, null, null, null), new CursorCallback(metadataById, 26));
        ListIterator listIterator = events.listIterator();
        while (listIterator.hasNext()) {
            PersistedEvent event = (PersistedEvent) listIterator.next();
            long eventId = event.getId();
            // Events with no metadata rows keep their original object.
            if (!metadataById.containsKey(eventId)) {
                continue;
            }
            EventInternal.Builder builder = event.getEvent().toBuilder();
            for (MetadataEntry entry : (Set<MetadataEntry>) metadataById.get(eventId)) {
                builder.addMetadata(entry.key, entry.value);
            }
            // Replaces the element in place with an event of the same id and transport context
            // whose payload now carries the metadata, so the list keeps its order and size.
            listIterator.set(PersistedEvent.create(eventId, event.getTransportContext(), builder.build()));
        }
        return events;
    }

    @Override 
    public Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        Executor executor = (Executor) this.target;
        Function0 block = (Function0) this.argument;
        // The same flag goes to both the cancellation listener and the task, which links a cancel
        // to the running block.
        AtomicBoolean cancelled = new AtomicBoolean(false);
        CancelFlagTask cancelTask = new CancelFlagTask(cancelled, 1);
        DirectExecutor directExecutor = DirectExecutor.INSTANCE;
        // The listener is registered before the task is submitted, and DirectExecutor runs it
        // inline rather than on another thread.
        completer.addCancellationListener(cancelTask, directExecutor);
        executor.execute(new CompleterTask(cancelled, completer, block, 1));
        // Unit serves as the tag that the Resolver returns.
        return Unit.INSTANCE;
    }

    @Override 
    public boolean onPreferenceClick(Preference preference) {
        SettingsBaseFragment fragment = (SettingsSupportFragment) this.target;
        Preference targetPreference = (Preference) this.argument;
        Context context = fragment.requireContext();
        Context prefsContext = fragment.requireContext();
        // Prompts for PREF_UNLOCK_CODE in the preferences file named by PreferenceNames, opened in
        // private mode 0. The value prompted for belongs to targetPreference, not to the
        // preference that was clicked.
        Analytics.promptForPreferenceValue(context, targetPreference, prefsContext.getSharedPreferences(PreferenceNames.defaultName(prefsContext), 0), "PREF_UNLOCK_CODE");
        // Returning true marks the click as handled.
        return true;
    }

    @Override 
    public Object call() {
        switch (this.kind) {
            case 10:
                SQLiteEventStore eventStore = (SQLiteEventStore) this.target;
                Iterable iterable = (Iterable) this.argument;
                eventStore.getClass();
                // The store skips an empty id list, which would give an invalid IN clause, and
                // deletes the events with the others' ids.
                eventStore.recordSuccess(iterable);
                return null;
            default:
                // Every kind other than 10 treats argument as a map from a string key to an
                // Integer count. Each pair is recorded as a drop with reason INVALID_PAYLOD, so an
                // empty map records nothing.
                SQLiteEventStore droppedStore = (SQLiteEventStore) this.target;
                for (Map.Entry entry : (Set<Map.Entry>) ((HashMap) this.argument).entrySet()) {
                    droppedStore.recordLogEventDropped(((Integer) entry.getValue()).intValue(), LogEventDropped.Reason.INVALID_PAYLOD, (String) entry.getKey());
                }
                return null;
        }
    }

    @Override 
    public void onComplete(Task task) {
        ReviewManager launcher = (ReviewManager) this.target;
        MainActivity mainActivity = (MainActivity) this.argument;
        int initMarker = MainActivity.INITIAL;
        task.getClass();
        // A failed request is only logged, and no review flow starts.
        if (!task.isSuccessful()) {
            Logger.debug("Cannot get ReviewInfo", task.getException());
            return;
        }
        ReviewInfo reviewInfo = (ReviewInfo) task.getResult();
        Logger.debug("ReviewInfo: {}", reviewInfo);
        // A successful task with a null result also starts nothing.
        if (reviewInfo != null) {
            Task flowTask = launcher.launchReviewFlow(mainActivity, reviewInfo);
            flowTask.getClass();
            // ReviewFlowListener gets the activity so it can handle the end of the flow.
            flowTask.addOnCompleteListener(new ReviewFlowListener(mainActivity));
        }
    }

    @Override 
    public void onNativeAdLoaded(NativeAd nativeAd) {
        AdCardView adCardView = (AdCardView) this.target;
        AdCardBinding binding = (AdCardBinding) this.argument;
        int initMarker = AdCardView.ZERO;
        // Stores the load time in epoch milliseconds before the ad is shown.
        adCardView.loadedAt = System.currentTimeMillis();
        TemplateView templateView = adCardView.templateView;
        templateView.getClass();
        templateView.setNativeAd(nativeAd);
        // Keeps a reference to the ad on the card alongside the template that displays it.
        adCardView.nativeAd = nativeAd;
        View view = adCardView.templateView;
        view.getClass();
        // Shows the ad and hides the placeholder.
        view.setVisibility(View.VISIBLE);
        binding.placeholder.setVisibility(View.GONE);
        Analytics.logEvent("adnative-loaded-native", null);
    }

    @Override 
    public void run() {
        int kind = this.kind;
        switch (kind) {
            case 0:
                String mac = (String) target;
                String ip = (String) argument;
                int editMarker = AccountEditActivity.ZERO;
                try {
                    // Both sends share one try, so an exception from the first skips the second.
                    // Any exception is logged with mac, ip and its message and is not rethrown.
                    WakeOnLanSender.send(7, mac, ip);
                    WakeOnLanSender.send(9, mac, ip);
                } catch (Exception e) {
                    Logger.error("AccountEditActivity.doTestWakeOnLan mac={}, ip={}: {}", mac, ip, e.getMessage(), e);
                }
                return;
            case 1:
                RemoteAccount account = (RemoteAccount) target;
                AccountListActivity accountListActivity = (AccountListActivity) argument;
                // The save and the change event below run whether or not the fetch failed, unless
                // the handler check throws first.
                try {
                    account.fetchAccountInfo();
                } catch (Exception e) {
                    Logger.error("Error fetching account info email={}", account.getEmail(), e);
                    Handler handler = accountListActivity.handler;
                    // If handler was never set, the Kotlin intrinsic throws
                    // UninitializedPropertyAccessException, so the account is neither saved nor
                    // announced.
                    if (handler == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("handler");
                        throw null;
                    }
                    // The error notice goes through the activity's handler, so it runs on that
                    // handler's thread.
                    handler.post(new AccountErrorNotifier(accountListActivity, e, 0));
                }
                account.save();
                EventBus.getDefault().post(new AccountsChangedEvent());
                return;
            case 3:
                RemoteAccount connectedAccount = (RemoteAccount) target;
                ConnectAccountActivity connectAccountActivity = (ConnectAccountActivity) argument;
                try {
                    connectedAccount.fetchAccountInfo();
                } catch (Exception e) {
                    Logger.error("Error fetching account info email={}", connectedAccount.getEmail(), e);
                    Handler connectHandler = connectAccountActivity.handler;
                    if (connectHandler == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("handler");
                        throw null;
                    }
                    // Follows the same flow as case 1, but the error is posted as an
                    // ActivityErrorTask with 5 as its first argument.
                    connectHandler.post(new ActivityErrorTask(5, connectAccountActivity, e));
                }
                connectedAccount.save();
                EventBus.getDefault().post(new AccountsChangedEvent());
                return;
            default:
                // Kind 4 from the two-argument constructor lands here, as does every kind not
                // listed above.
                RemoteAccount accountToRefresh = (RemoteAccount) argument;
                String accountId = (String) target;
                try {
                    accountToRefresh.fetchAccountInfo();
                    int folderPairMarker = FolderPair.ZERO;
                    // Folder pairs hold only the account id, so the new account info is kept with
                    // the account when the fetch succeeded; the fetched event is posted either way.
                    accountToRefresh.save();
                } catch (Exception e) {
                    // The failure is logged without the account's email, unlike cases 1 and 3, and
                    // no handler is involved.
                    Logger.error("Error fetching account info", e);
                }
                EventBus.getDefault().post(new AccountInfoFetchedEvent());
                return;
        }
    }
}
