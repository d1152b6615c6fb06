package app.core;

import android.Manifest;
import android.os.Build;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

/**
 * Asks for foreground location first, then for background location. TaskDispatcher kind 16 hears
 * the answer: a grant goes on to background location, a denial for good opens the app's settings
 * page.
 */
public final class LocationPermissionRequester {
    public final ComponentActivity host;
    /**
     * Keeps the permission last asked for, so the result handler knows which request was answered.
     */
    public String permission;
    private final ActivityResultLauncher<String> launcher;

    public LocationPermissionRequester(ComponentActivity host) {
        this.host = host;
        // registerForActivityResult must run before the activity starts, so build this while the
        // host is being created.
        this.launcher = host.registerForActivityResult(new ActivityResultContracts.RequestPermission(), new TaskDispatcher(this, 16)::onResult);
    }

    public void requestLocationPermission() {
        request(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public void requestBackgroundLocationPermission() {
        // Background location is a separate permission only from Android 10. Below that, nothing
        // is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            request(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }
    }

    private void request(String permission) {
        this.permission = permission;
        launcher.launch(permission);
    }
}
