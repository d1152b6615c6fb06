package app.core;

import android.content.Intent;
import android.os.Binder;

import com.cylenex.autosync.app.SyncService;

import java.lang.ref.WeakReference;

/** What a screen bound to the sync service gets: the service, while it lives, and the intent it was bound with. */
public final class SyncBinder extends Binder {
    public WeakReference<SyncService> serviceRef;
    public Intent intent;
}
