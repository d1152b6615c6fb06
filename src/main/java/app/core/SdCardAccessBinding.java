/*
 * Looks up the SD card access screen's message text and grant button once in the given root view,
 * so callers reach them without further lookups.
 */
package app.core;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cylenex.drivesync.R;

/** The views of the SD card access screen. */
public final class SdCardAccessBinding {
    public final View root;
    public final TextView noMatchMessage;
    public final Button grantAccess;

    public SdCardAccessBinding(View root) {
        this.root = root;
        this.noMatchMessage = root.findViewById(R.id.noMatchMessage);
        this.grantAccess = root.findViewById(R.id.grantAccess);
    }
}
