package app.core;

import toothpick.config.Module;

/** The application scope's bindings. */
public final class AppModule extends Module {
}
