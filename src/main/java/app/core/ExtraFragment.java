/*
 * Inflates the upgrade layout as the page's whole view, with attachToRoot false because the
 * fragment manager adds the view to the container itself.
 */
package app.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.cylenex.drivesync.R;

/** The "more" page of the bottom-navigation layout. */
public final class ExtraFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.upgrade_fragment, container, false);
    }
}
