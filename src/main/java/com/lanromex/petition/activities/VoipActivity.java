/*
 * Connects an outgoing Twilio Voice call when started with a number, and otherwise only shows the
 * call already held in GlobalData. The activity listens to the call's events. After each event or
 * button press it redraws the status text and mute label from GlobalData's active call, so the
 * screen reflects that shared call rather than a field of its own. Hang-up and connect failure
 * clear the shared call, and the survey button returns a result code to the caller.
 */
package com.lanromex.petition.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanromex.petition.GlobalData;
import com.lanromex.petition.R;
import com.lanromex.petition.models.Subject;
import com.twilio.voice.Call;
import com.twilio.voice.CallException;
import com.twilio.voice.ConnectOptions;
import com.twilio.voice.Voice;

import java.util.HashMap;
import java.util.Map;

/**
 * Call screen for the VOIP (Twilio Voice) call with GlobalData's VOIP subject. Started from the
 * walklist with the number to call in SHOULD_START_CALL_NUMBER, or without a number to show the
 * active call (also from the survey screens, with FROM_SURVEY). The call stays in GlobalData after
 * the screen closes. "Start Survey" returns START_SURVEY_RESULT, on which the walklist starts a
 * survey for the VOIP subject; it is hidden when the screen is opened from a survey.
 */
public class VoipActivity extends BaseActivity implements Call.Listener {

    /**
     * Must stay equal to WalklistDetailsActivity's request code, because that screen compares the
     * result code with its own constant 8.
     */
    public static final int START_SURVEY_RESULT = 8;

    private GlobalData globalData;
    private TextView statusText;
    private Button muteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voip_activity);
        globalData = (GlobalData) getApplication();
        statusText = findViewById(R.id.voip_status_text);
        muteButton = findViewById(R.id.voip_mute_button);

        Subject subject = globalData.getVoipSubject();
        if (subject != null) {
            ((TextView) findViewById(R.id.voip_subject_text)).setText(subject.getFirstName() + " " + subject.getLastName());
        }

        // A null number means no new call: the screen then only displays whatever call GlobalData
        // already holds.
        String number = getIntent().getStringExtra(BaseWalklistActivity.SHOULD_START_CALL_NUMBER);
        if (number != null) {
            Map<String, String> params = new HashMap<>();
            params.put("To", number);
            ConnectOptions options = new ConnectOptions.Builder(globalData.getAccessToken()).params(params).build();
            // The new call is stored in GlobalData, so the hang-up and mute buttons and other
            // screens act on it even after this activity closes.
            globalData.setActiveCall(Voice.connect(this, options, this));
        }

        findViewById(R.id.voip_hangup_button).setOnClickListener(v -> {
            Call call = globalData.getActiveCall();
            if (call != null) {
                call.disconnect();
                // Clearing the shared call lets showState report no active call and keeps later
                // presses from acting on a finished call.
                globalData.setActiveCall(null);
            }
            showState();
        });
        muteButton.setOnClickListener(v -> {
            Call call = globalData.getActiveCall();
            if (call != null) {
                // Toggles the current mute state; showState then swaps the button label between
                // mute and unmute.
                call.mute(!call.isMuted());
            }
            showState();
        });
        Button surveyButton = findViewById(R.id.voip_start_survey_button);
        if (getIntent().getBooleanExtra("FROM_SURVEY", false)) {
            surveyButton.setVisibility(View.GONE);
        } else {
            // Without FROM_SURVEY, the button finishes with START_SURVEY_RESULT so that the
            // calling screen can begin the survey.
            surveyButton.setOnClickListener(v -> {
                setResult(START_SURVEY_RESULT);
                finish();
            });
        }
        showState();
    }

    private void showState() {
        Call call = globalData.getActiveCall();
        if (call == null) {
            statusText.setText(R.string.voip_no_active_call);
            muteButton.setText(R.string.voip_mute);
        } else {
            // The call state's enum name is shown as it is.
            statusText.setText(call.getState().name());
            muteButton.setText(call.isMuted() ? R.string.voip_unmute : R.string.voip_mute);
        }
    }

    @Override
    public void onConnectFailure(Call call, CallException e) {
        globalData.setActiveCall(null);
        notifyUser("Call failed: " + e.getMessage());
        showState();
    }

    @Override
    public void onRinging(Call call) {
        showState();
    }

    @Override
    public void onConnected(Call call) {
        showState();
    }

    @Override
    public void onReconnecting(Call call, CallException e) {
        showState();
    }

    @Override
    public void onReconnected(Call call) {
        showState();
    }

    @Override
    public void onDisconnected(Call call, CallException e) {
        // Clears the shared call only if it is still this one. WalklistDetailsActivity may have
        // replaced it with a new call, and a late disconnect of the old call must not remove that
        // entry.
        if (globalData.getActiveCall() == call) {
            globalData.setActiveCall(null);
        }
        showState();
    }
}
