package app.core;

/** Work run on its own. */
public interface BackgroundAction extends Runnable {
}
