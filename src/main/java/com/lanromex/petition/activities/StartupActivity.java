/*
 * Serves as a launch entry point that shows nothing and finishes in every path. On create it adds
 * a home-screen shortcut once, using a flag kept in shared preferences. It then locks the
 * orientation, to landscape on screens larger than normal and to portrait otherwise. It opens the
 * login activity only when the app's task holds just this one activity.
 */
package com.lanromex.petition.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.lanromex.petition.R;
import com.lanromex.petition.utils.ClassRetriever;

import java.util.List;

public class StartupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addShortcut();

        // The masked screenLayout gives the size class, whose constants rise from small through
        // normal and large to xlarge. So only large or xlarge screens take the landscape branch.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            Log.d("orientation changecheck", "setOrientation StartupActivity.java:" + String.valueOf(this.getRequestedOrientation()));
            // The current request is checked first, so the orientation is only requested when it
            // would actually change.
            if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                Log.d("orientation change set", "setOrientation StartupActivity.java:" + String.valueOf(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            Log.d("orientation changecheck", "setOrientation StartupActivity.java:" + String.valueOf(this.getRequestedOrientation()));
            if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                Log.d("orientation change set", "setOrientation StartupActivity.java:" + String.valueOf(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        // If the app's task already holds other activities, nothing new is started, and finishing
        // returns the user to that existing stack.
        if (needStartApp()) {
            Intent i = new Intent(this, ClassRetriever.getLoginActivity(this));
            startActivity(i);
        }
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Walks up to 1024 running tasks, and the first task whose base activity belongs to this
     * package decides the result. For example, a task holding the login activity plus this one has
     * numActivities 2, which gives false. An empty list, or no matching task, gives true.
     */
    private boolean needStartApp() {
        boolean needToStart = true;
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1024);
        if (taskInfo.isEmpty())
            return true;
        String packageName = getPackageName();
        int listSize = taskInfo.size();

        for (int i = 0; i < listSize; i++) {
            ActivityManager.RunningTaskInfo task = taskInfo.get(i);
            if (packageName.equals(task.baseActivity.getPackageName())) {
                needToStart = task.numActivities == 1;
                break;
            }
        }
        return needToStart;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void addShortcut() {
        //Adding shortcut on Home screen
        SharedPreferences preferences = getSharedPreferences("shortcut_created", MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = preferences.edit();

        // The same string names both the preferences file and the key inside it.
        boolean shortCutWasAlreadyCreated = preferences.getBoolean("shortcut_created", false);

        if (!shortCutWasAlreadyCreated) {
            Intent shortcutIntent = new Intent(getApplicationContext(), StartupActivity.class);
            shortcutIntent.setAction(Intent.ACTION_MAIN);

            Intent addIntent = new Intent();
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.launcher));
            // Passing false asks the launcher not to add a second copy of an icon that is already
            // there.
            addIntent.putExtra("duplicate", false);
            addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            getApplicationContext().sendBroadcast(addIntent);

            // The flag is written right after the broadcast whether or not a launcher acted on it,
            // so the broadcast is never sent again. commit() writes the flag synchronously.
            sharedPreferencesEditor.putBoolean("shortcut_created", true);
            sharedPreferencesEditor.commit();
        }
    }

}
