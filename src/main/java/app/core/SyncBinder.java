package app.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;

import java.lang.ref.WeakReference;

/** What a screen bound to the sync service gets: the service, while it lives, and the intent it was bound with. */
public final class SyncBinder extends Binder {
    /**
     * Weak, so a screen still bound does not keep a stopped service alive.
     */
    public WeakReference<Service> serviceRef;
    public Intent intent;
}
