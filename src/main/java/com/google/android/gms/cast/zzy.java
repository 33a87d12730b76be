/*
 * A Runnable that captures a service and its NotificationSettings when built, so the access$11600
 * call with both can run later on whatever executes it.
 */
package com.google.android.gms.cast;

final class zzy implements Runnable {
  private CastRemoteDisplayLocalService zzevk;

  private CastRemoteDisplayLocalService.NotificationSettings zzevn;

  zzy(
      CastRemoteDisplayLocalService service,
      CastRemoteDisplayLocalService.NotificationSettings settings) {
    this.zzevk = service;
    this.zzevn = settings;
  }

  @Override
  public final void run() {
    CastRemoteDisplayLocalService.access$11600(this.zzevk, this.zzevn);
  }
}
