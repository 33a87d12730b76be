/*
 * Checks the launch path. StartupActivity is expected to start the login screen and to broadcast a
 * home-screen shortcut install, and a second launch must not broadcast it again. The login screen
 * is then built from the same intent the startup screen produced, so the test also shows that this
 * intent is enough to show the username and password fields and a login button labelled with the
 * app's login string.
 */
package com.lanromex.petition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;

import org.robolectric.RuntimeEnvironment;

import com.lanromex.petition.activities.BaseLoginActivity;
import com.lanromex.petition.activities.StartupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void startOpensLoginAndAddsShortcutOnce() {
        Application app = RuntimeEnvironment.getApplication();
        StartupActivity start = Robolectric.buildActivity(StartupActivity.class).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(BaseLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, countShortcutBroadcasts(app));

        // A second launch in the same application. The count staying at 1 shows that the shortcut
        // is added once, not on every launch.
        Robolectric.buildActivity(StartupActivity.class).setup();
        assertEquals(1, countShortcutBroadcasts(app));

        BaseLoginActivity login = Robolectric.buildActivity(BaseLoginActivity.class, next).setup().get();
        assertNotNull(login.findViewById(R.id.username));
        assertNotNull(login.findViewById(R.id.password));
        assertEquals(app.getString(R.string.login), ((Button) login.findViewById(R.id.btnLogin)).getText().toString());
    }

    /**
     * Counts only the recorded broadcasts whose action is the launcher's install-shortcut action.
     * With no broadcasts it returns 0.
     */
    private static int countShortcutBroadcasts(Application app) {
        int n = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) n++;
        }
        return n;
    }
}
