/*
 * Shows one referral's name, email and phone in three text views found after inflation.
 * setReferral only sets their text, so it must be called after onFinishInflate has run.
 */
package com.lanromex.petition.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanromex.petition.R;
import com.lanromex.petition.utils.TypeFaceSetter;

/**
 * One referral on the submit screen: the referred person's name, email and phone.
 */
public class ReferralDisplayView extends LinearLayout {

    private TextView nameText;
    private TextView emailText;
    private TextView phoneText;

    public ReferralDisplayView(Context context) {
        super(context);
    }

    public ReferralDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setReferral(String name, String email, String phone) {
        nameText.setText(name);
        emailText.setText(email);
        phoneText.setText(phone);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Fonts are applied here once per inflation, not on each setReferral.
        TypeFaceSetter.setRobotoFont(this.getContext(), this);

        this.nameText = (TextView) findViewById(R.id.referral_name);
        this.emailText = (TextView) findViewById(R.id.referral_email);
        this.phoneText = (TextView) findViewById(R.id.referral_phone);
    }
}
