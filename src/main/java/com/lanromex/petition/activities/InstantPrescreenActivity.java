package com.lanromex.petition.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.lanromex.petition.R;
import com.lanromex.petition.models.InstantPrescreenRequest;
import com.lanromex.petition.tasks.SendInstantPrescreenRequestTask;

/**
 * Instant prescreen (credit check) screen of the screen order, for a petition with CreditCheck:
 * on opening it sends the current subject's prescreen request and shows the answer; Next goes on.
 */
public class InstantPrescreenActivity extends BasePetitionActivityWithMenu implements SendInstantPrescreenRequestTask.OnClientApprovedListener {

    private TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instant_prescreen);
        message = findViewById(R.id.prescreen_message);
        // Next is active at once. It does not wait for the answer or depend on approval.
        findViewById(R.id.next_button).setOnClickListener(v -> startActivity(getNextActivity()));
        // Sent again each time the screen is created. This activity gets the result through
        // OnClientApproved, OnClientDeclined or onErrorOccurred, and each only shows the message.
        new SendInstantPrescreenRequestTask(this).execute(new InstantPrescreenRequest(getSubject()));
    }

    @Override
    public void OnClientApproved(String message) {
        this.message.setText(message);
    }

    @Override
    public void OnClientDeclined(String message) {
        this.message.setText(message);
    }

    @Override
    public void onErrorOccurred(String message) {
        this.message.setText(message);
    }
}
