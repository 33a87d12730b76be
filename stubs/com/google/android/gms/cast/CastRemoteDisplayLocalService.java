// Stand-in for Play Services Cast's CastRemoteDisplayLocalService (play-services-cast is not in
// the build): only the members that the vendored com.google.android.gms.cast.zzaa / zzy call.
package com.google.android.gms.cast;

import android.app.Service;
import android.util.Log;
import android.view.Display;

import com.google.android.gms.common.api.Status;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A service that shows content on a Cast remote display and keeps a notification while it does.
 */
public abstract class CastRemoteDisplayLocalService extends Service {

    private static final String TAG = "CastRemoteDisplay";

    public interface Callbacks {
        void onRemoteDisplaySessionError(Status errorReason);
    }

    /** Settings of the notification shown while the remote display runs. */
    public static class NotificationSettings {
    }

    /** The callbacks errors are reported to, when some are registered. */
    final AtomicReference<Callbacks> zzeuw = new AtomicReference<>();

    private Display mDisplay;
    private NotificationSettings mNotificationSettings;

    /** Logs a step of the remote display session. */
    void zzeb(String message) {
        Log.d(TAG, message);
    }

    /** Keeps the display the service draws on; null once the remote display has stopped. */
    static void access$12500(CastRemoteDisplayLocalService service, Display display) {
        service.mDisplay = display;
    }

    /** Applies the notification settings handed over by a deferred update. */
    static void access$11600(CastRemoteDisplayLocalService service, NotificationSettings settings) {
        service.mNotificationSettings = settings;
    }
}
