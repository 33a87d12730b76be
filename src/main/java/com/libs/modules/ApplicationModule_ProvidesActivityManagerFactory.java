/*
 * Supplies the ActivityManager by calling the module's providesActivityManager, which takes no
 * arguments, and rejects a null result.
 */
package com.libs.modules;

import android.app.ActivityManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvidesActivityManagerFactory implements Factory<ActivityManager> {
  private final ApplicationModule module;

  /**
   * The module is the only dependency, and this factory has no provider.
   */
  public ApplicationModule_ProvidesActivityManagerFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public ActivityManager get() {
    // Each call goes straight to the module, because the factory holds no result.
    return providesActivityManager(module);
  }

  public static ApplicationModule_ProvidesActivityManagerFactory create(ApplicationModule module) {
    return new ApplicationModule_ProvidesActivityManagerFactory(module);
  }

  public static ActivityManager providesActivityManager(ApplicationModule instance) {
    // If the module returns null, this throws a NullPointerException with the message below.
    return Preconditions.checkNotNull(
        instance.providesActivityManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
