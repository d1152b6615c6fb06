/*
 * Static checks of what reading the Wi-Fi name needs: fine location granted, background location
 * granted where the platform has that permission, and the location service switched on. Each check
 * reads the app context's current state without asking the user.
 */
package app.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

/** Whether the app may read the Wi-Fi name: location permissions and the location service. */
public final class LocationPermissions {
    private LocationPermissions() {
    }

    public static boolean hasLocationPermission() {
        return AppContext.context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasBackgroundLocationPermission() {
        // Before Android 10 (API 29) background location is not a separate permission, so the
        // check passes there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || AppContext.context.checkSelfPermission(
                Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isLocationServiceEnabled() {
        LocationManager manager = (LocationManager) AppContext.context.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as disabled.
        return manager != null && manager.isLocationEnabled();
    }
}
