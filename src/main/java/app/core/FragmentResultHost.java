package app.core;

import androidx.fragment.app.Fragment;

import java.util.ArrayDeque;

/** Routes activity results back to the fragments that launched the requests. */
public abstract class FragmentResultHost {
    /** Requests launched for a result, newest last. */
    public final ArrayDeque<PendingFragmentResult> launchedFragments = new ArrayDeque<>();

    /** The fragment with this internal id, or null when there is none. */
    public abstract Fragment findFragmentByWho(String who);
}
