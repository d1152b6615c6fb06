package app.core;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/** Asks once for the location permission that reading Wi-Fi names needs. */
public final class LocationRequestDelegate {
    private final Activity activity;
    private boolean requested;

    public LocationRequestDelegate(Activity activity) {
        this.activity = activity;
    }

    /** Whether the permission is being asked for: true once, while it is missing. */
    public boolean isRequestingPermission() {
        if (requested || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        // This is set before asking, so a denial is never asked again by this delegate.
        requested = true;
        // Request code 1 is the code the activity's permission result callback receives.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        return true;
    }
}
