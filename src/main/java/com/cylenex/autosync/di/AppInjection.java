/*
 * Wires up Toothpick dependency injection. setup opens the scope keyed by the application object,
 * installs the Smoothie application module and an AppModule with the app-wide bindings, and then
 * injects the application itself. inject later opens a short-lived child scope under that same
 * application scope for any object. For an Activity, or a Fragment attached to one, that is a
 * BaseActivity, it also adds activity bindings; it then injects and closes the child scope again.
 * setup must run first, since inject relies on the bindings it installs in the application scope.
 */
package com.cylenex.autosync.di;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.cylenex.autosync.app.BaseActivity;
import com.cylenex.autosync.app.SyncApp;

import toothpick.Scope;
import toothpick.Toothpick;
import toothpick.config.Binding;
import toothpick.config.Module;
import toothpick.configuration.Configuration;
import toothpick.smoothie.module.SmoothieApplicationModule;

import app.core.ActivityModule;
import app.core.AppContext;
import app.core.AppLog;
import app.core.AppModule;
import app.core.AutomationState;
import app.core.ContextProvider;
import app.core.AppSettings;
import app.core.ProviderInstance;
import app.core.SyncState;

public abstract class AppInjection {

  public static void setup(SyncApp application) {
    // This sets up the injector for the application Scope
    Toothpick.setConfiguration(Configuration.forProduction());
    Scope appScope = Toothpick.openScope(application);

    SmoothieApplicationModule smoothieModule = new SmoothieApplicationModule(application);
    Module appModule = new AppModule();
    // At app level Context resolves through ContextProvider; inject rebinds Context to the
    // activity inside its child scope, and that binding takes precedence there.
    appModule.bind(Context.class).toProviderInstance(new ContextProvider());
    appModule.bind(SyncApp.class).toInstance(application);
    // AutomationState, AppSettings and SyncState are each bound to a ProviderInstance that wraps a
    // factory built from the type's Companion, each with a different second argument.
    Binding.CanBeBound stateBinding = appModule.bind(AutomationState.class);
    AutomationStateFactory stateFactory = new AutomationStateFactory(AutomationState.Companion);
    stateBinding.toProviderInstance(new ProviderInstance(stateFactory, 0));
    Binding.CanBeBound appSettingsBinding = appModule.bind(AppSettings.class);
    AppSettingsFactory appSettingsFactory = new AppSettingsFactory(AppSettings.Companion);
    appSettingsBinding.toProviderInstance(new ProviderInstance(appSettingsFactory, 1));
    Binding.CanBeBound syncStateBinding = appModule.bind(SyncState.class);
    SyncStateFactory syncStateFactory = new SyncStateFactory(SyncState.Companion);
    syncStateBinding.toProviderInstance(new ProviderInstance(syncStateFactory, 2));

    // The modules must be installed before the inject call below, or the application's injected
    // members could not be resolved.
    appScope.installModules(
        smoothieModule,
        appModule
    );
    Toothpick.inject(application, appScope);
  }

  /**
   * Injects the members of the given object; an Activity or Fragment of a BaseActivity also gets the
   * activity bound as Context and Activity.
   */
  public static void inject(Object objectToInjectInto) {
    SyncApp app = AppContext.app;
    if (app != null) {
      Scope scope = Toothpick.openScopes(app, objectToInjectInto);
      Activity activity = null;

      if (objectToInjectInto instanceof Activity) {
        activity = (Activity) objectToInjectInto;
      } else if (objectToInjectInto instanceof Fragment) {
        activity = ((Fragment) objectToInjectInto).getActivity();
      }
      if (activity instanceof BaseActivity) {
        Module module = new ActivityModule();
        module.bind(android.content.Context.class).toInstance(activity);
        module.bind(android.app.Activity.class).toInstance(activity);
        scope.installModules(module);
      }

      Toothpick.inject(objectToInjectInto, scope);
      Toothpick.closeScope(objectToInjectInto);
    } else {
      AppLog.error("AppContext.app() should never return null");
    }
  }
}
