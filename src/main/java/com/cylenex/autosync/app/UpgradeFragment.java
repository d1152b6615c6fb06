package com.cylenex.autosync.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.cylenex.drivesync.R;

/** The premium upgrade offer, as a page of the main screen. */
public final class UpgradeFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.upgrade_fragment, container, false);
    }
}
