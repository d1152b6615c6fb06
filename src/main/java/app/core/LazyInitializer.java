/*
 * Builds a new fragment for one page of the main screen each time invoke runs, choosing it by the
 * page number fixed at construction.
 */
package app.core;

import com.cylenex.autosync.app.MainActivity;
import com.cylenex.autosync.folderpair.FolderPairsFragment;
import com.cylenex.autosync.status.StatusFragment;
import com.cylenex.autosync.syncevent.SyncEventFragment;

import kotlin.jvm.functions.Function0;

/** Makes one of the main screen's pages: 0 status, 1 sync history, 2 folder pairs, 3 more. */
public final class LazyInitializer implements Function0<Object> {
    private final MainActivity activity;
    private final int page;

    public LazyInitializer(MainActivity activity, int page) {
        this.activity = activity;
        this.page = page;
    }

    @Override
    public Object invoke() {
        // Any page other than 0, 1 or 2, negatives included, yields the extras page, which covers
        // navigation page 3.
        switch (page) {
            case 0:
                return new StatusFragment();
            case 1:
                return new SyncEventFragment();
            case 2:
                return new FolderPairsFragment();
            default:
                return new ExtraFragment();
        }
    }
}
