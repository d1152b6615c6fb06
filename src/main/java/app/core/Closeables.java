package app.core;

/**
 * Hears how connecting an account went: when it is ready the background part runs, when it failed
 * the part that goes to the screen's handler.
 */
public abstract class Closeables {
    public abstract void runInBackground();

    public abstract void runOnHandler();

    public final void onAccountReady() {
        runInBackground();
    }

    /**
     * Both hooks run on the caller's thread; nothing here moves them to another thread.
     */
    public final void onAccountFailed() {
        runOnHandler();
    }
}
