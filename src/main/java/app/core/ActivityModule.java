package app.core;

import toothpick.config.Module;

/** An activity scope's bindings. */
public final class ActivityModule extends Module {
}
