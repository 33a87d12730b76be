/*
 * Shows a logout prompt that ends the session when Logout is pressed, after a 30-second timeout,
 * or when the screen is paused, unless Cancel or Back was used first. The flag shouldLogoutOnPause
 * decides the pause case. Each path that logs out or leaves on purpose clears the flag first, so
 * the onPause that follows does not log out a second time.
 */
package com.lanromex.petition.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lanromex.petition.R;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

public class BaseLogoutPromptActivity extends BaseActivity {
  private static final String TAG =
      "com.lanromex.petition.activities.BaseLogoutPromptActivity";
  private static final Logger LOGGER = Logger.getLogger(BaseLogoutPromptActivity.class.getName());
  /**
   * Milliseconds, so 30000 means 30 seconds before the timer logs the user out.
   */
  private static final int TIMEOUT = 30000;
  private Button logoutButton;
  private Button cancelButton;
  private boolean shouldLogoutOnPause;
  private Timer timer;

  /**
   * Subclasses can return another layout, but it must still contain btnLogout and btnCancel;
   * otherwise those buttons stay unwired and an error is logged.
   */
  protected int getLayout() {
    return R.layout.logout_promt;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    shouldLogoutOnPause = true;

    setContentView(getLayout());

    logoutButton = (Button) findViewById(R.id.btnLogout);
    cancelButton = (Button) findViewById(R.id.btnCancel);

    if (logoutButton != null) {
      logoutButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          logoutUser();
          finish();
        }
      });
    } else {
      LOGGER.error("Had null logoutButton");
    }

    if (cancelButton != null) {
      cancelButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          shouldLogoutOnPause = false;
          finish();
        }
      });
    } else {
      LOGGER.error("Had null cancelButton");
    }

    startTimer();
  }

  @Override
  public void onPause() {
    // Stopped first so the timeout cannot fire after the screen has gone.
    stopTimer();

    if (shouldLogoutOnPause) {
      logoutUser();
    }

    super.onPause();
  }

  @Override
  public void onBackPressed() {
    shouldLogoutOnPause = false;
    super.onBackPressed();
  }

  private void startTimer() {
    // Cancels any earlier timer before scheduling, so only one countdown runs at a time.
    stopTimer();
    timer = new Timer();
    timer.schedule(new TimerTask() {
      @Override
      public void run() {
        // Runs on the Timer's own thread; cancelling here ends that thread once this task returns.
        timer.cancel();
        logoutUser();
        finish();
      }
    }, TIMEOUT);
  }

  private void stopTimer() {
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
  }

  private void logoutUser() {
    shouldLogoutOnPause = false;
    // ends the session (logout event, preferences, petition) and returns to the login screen
    logout();
  }
}
