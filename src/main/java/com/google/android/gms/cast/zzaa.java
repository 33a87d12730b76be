/*
 * Reports the outcome of a stop-remote-display task through the held service, passing Callbacks a
 * status 2202 error on failure, then calls access$12500 with null in either case.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class zzaa implements OnCompleteListener<Void> {
  private CastRemoteDisplayLocalService zzevk;

  zzaa(CastRemoteDisplayLocalService service) {
    this.zzevk = service;
  }

  @Override
  public final void onComplete(Task<Void> task) {
    if (!task.isSuccessful()) {
      this.zzevk.zzeb("Unable to stop the remote display, result unsuccessful");
      // zzeuw.get() can return null, so the error is only reported when it holds Callbacks.
      if (this.zzevk.zzeuw.get() != null) {
        ((CastRemoteDisplayLocalService.Callbacks) this.zzevk.zzeuw.get())
            .onRemoteDisplaySessionError(new Status(2202));
      }
    } else {
      this.zzevk.zzeb("remote display stopped");
    }

    CastRemoteDisplayLocalService.access$12500(this.zzevk, null);
  }
}
