package app.core;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

/**
 * Asks for foreground location first, then for background location. The answer comes back as
 * TaskDispatcher kind 16 handles it: a grant goes on to background location, a denial for good
 * opens the app's settings page.
 */
public final class LocationPermissionRequester {
    public final ComponentActivity host;
    public String permission;
    private final ActivityResultLauncher<String> launcher;

    public LocationPermissionRequester(ComponentActivity host) {
        this.host = host;
        this.launcher = host.registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::onResult);
    }

    public void requestLocationPermission() {
        request(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public void requestBackgroundLocationPermission() {
        if (Build.VERSION.SDK_INT >= 29) {
            request(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }
    }

    private void request(String permission) {
        this.permission = permission;
        launcher.launch(permission);
    }

    // TaskDispatcher.onResult kind 16, which stays out of the build for now.
    private void onResult(Boolean granted) {
        Context context = AppContext.context;
        if (!granted && !host.shouldShowRequestPermissionRationale(permission)) {
            // Denied for good: the user can only grant it from the app's system settings page
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                    Uri.fromParts("package", context.getPackageName(), null));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (granted && Build.VERSION.SDK_INT >= 29 && ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION) != 0) {
            requestBackgroundLocationPermission();
        }
    }
}
