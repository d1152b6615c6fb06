/*
 * Starts connecting a RemoteAccount from one of three screens and later reacts on that screen's
 * Handler, choosing the screen by kind. The runInBackground override hands a MultiTaskHandler or
 * AccountTask to a shared AsyncExecutor, which is created on first use with a cached thread pool
 * that posts to the default EventBus. The runOnHandler override logs a failed connect and, for the
 * connect screen and the setup fragment, posts a runnable to that screen's handler.
 */
package app.core;

import android.os.Handler;

import com.cylenex.autosync.app.BaseActivity;
import com.cylenex.autosync.settings.AccountListActivity;
import com.cylenex.autosync.settings.ConnectAccountActivity;
import com.cylenex.autosync.setup.SetupConnectAccountFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.util.AsyncExecutor;

import java.util.concurrent.Executors;
import kotlin.jvm.internal.Intrinsics;

public final class ConnectAccountTask extends Closeables {
    public final int kind;
    public final Object target;
    public final RemoteAccount account;

    /**
     * Callers pass kind 0 with an AccountListActivity or kind 1 with a ConnectAccountActivity. Any
     * other kind reaches the default branches, which cast the target to
     * SetupConnectAccountFragment and would throw ClassCastException.
     */
    public ConnectAccountTask(RemoteAccount account, BaseActivity activity, int kind) {
        this.kind = kind;
        this.account = account;
        this.target = activity;
    }

    /**
     * Kind 2 selects the default branches, the only ones that expect a fragment target.
     */
    public ConnectAccountTask(SetupConnectAccountFragment setupConnectAccountFragment, RemoteAccount account) {
        this.kind = 2;
        this.target = setupConnectAccountFragment;
        this.account = account;
    }

    @Override
    public final void runInBackground() {
        switch (this.kind) {
            case 0: {
                MultiTaskHandler multiTaskHandler = new MultiTaskHandler(1, this.account, (AccountListActivity) this.target);
                // The executor is built lazily under a lock on ExecutorHolder and checked again
                // inside, so two threads racing here build only one instance. All three branches
                // repeat this block.
                if (ExecutorHolder.instance == null) {
                    synchronized (ExecutorHolder.class) {
                        if (ExecutorHolder.instance == null) {
                            ExecutorHolder.instance = AsyncExecutor.builder().threadPool(Executors.newCachedThreadPool()).eventBus(EventBus.getDefault()).build();
                        }
                    }
                }
                ExecutorHolder.instance.execute(multiTaskHandler::run);
                break;
            }
            case 1: {
                MultiTaskHandler multiTaskHandler = new MultiTaskHandler(3, this.account, (ConnectAccountActivity) this.target);
                if (ExecutorHolder.instance == null) {
                    synchronized (ExecutorHolder.class) {
                        if (ExecutorHolder.instance == null) {
                            ExecutorHolder.instance = AsyncExecutor.builder().threadPool(Executors.newCachedThreadPool()).eventBus(EventBus.getDefault()).build();
                        }
                    }
                }
                ExecutorHolder.instance.execute(multiTaskHandler::run);
                break;
            }
            default: {
                SetupConnectAccountFragment setupConnectAccountFragment = (SetupConnectAccountFragment) this.target;
                Handler handler = setupConnectAccountFragment.handler;
                // The handler is a lateinit property: an unset one raises
                // UninitializedPropertyAccessException, and the throw null after it is never
                // reached.
                if (handler == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("handler");
                    throw null;
                }
                // A SetupFragmentRunnable with code 0 is scheduled to run 120000 ms, two minutes,
                // later. It is posted before the AccountTask is handed to the executor.
                handler.postDelayed(new SetupFragmentRunnable(setupConnectAccountFragment, 0), 120000L);
                AccountTask accountTask = new AccountTask(this.account, 1);
                if (ExecutorHolder.instance == null) {
                    synchronized (ExecutorHolder.class) {
                        if (ExecutorHolder.instance == null) {
                            ExecutorHolder.instance = AsyncExecutor.builder().threadPool(Executors.newCachedThreadPool()).eventBus(EventBus.getDefault()).build();
                        }
                    }
                }
                ExecutorHolder.instance.execute(accountTask::run);
                break;
            }
        }
    }

    @Override
    public final void runOnHandler() {
        switch (this.kind) {
            // Kind 0 only logs. Kind 1 logs and posts a ConnectActivityRunnable with code 1, while
            // the default branch posts a SetupFragmentRunnable with code 1 without logging.
            case 0:
                Logger.info("Connect failed");
                break;
            case 1:
                Logger.info("Connect failed");
                ConnectAccountActivity connectAccountActivity = (ConnectAccountActivity) this.target;
                Handler handler = connectAccountActivity.handler;
                if (handler != null) {
                    handler.post(new ConnectActivityRunnable(connectAccountActivity, 1));
                    break;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("handler");
                    throw null;
                }
            default:
                SetupConnectAccountFragment setupConnectAccountFragment = (SetupConnectAccountFragment) this.target;
                Handler fragmentHandler = setupConnectAccountFragment.handler;
                if (fragmentHandler != null) {
                    fragmentHandler.post(new SetupFragmentRunnable(setupConnectAccountFragment, 1));
                    break;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("handler");
                    throw null;
                }
        }
    }
}
