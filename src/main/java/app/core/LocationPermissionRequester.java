package app.core;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

/** Asks for foreground location first, then for background location. */
public final class LocationPermissionRequester {
    private final Activity activity;

    public LocationPermissionRequester(Activity activity) {
        this.activity = activity;
    }

    public void requestLocationPermission() {
        activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, 16);
    }

    public void requestBackgroundLocationPermission() {
        if (Build.VERSION.SDK_INT >= 29) {
            activity.requestPermissions(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 16);
        }
    }
}
