/*
 * Collects a referrer's name, phone and email from three text fields found after inflation, and
 * can clear them again. getReferrerInformation and clearReferralData both need onFinishInflate to
 * have run first.
 */
package com.lanromex.petition.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lanromex.petition.R;
import com.lanromex.petition.utils.TypeFaceSetter;

import java.util.HashMap;
import java.util.Map;

public class ReferralPageView extends LinearLayout {

    private EditText fullNameText;
    private EditText phoneText;
    private EditText emailText;

    public ReferralPageView(Context context) {
        super(context);
    }

    public ReferralPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds a new map on each call with the keys _name, _phone and _email; fields left empty come
     * back as empty strings, not as missing keys.
     */
    public Map<String, String> getReferrerInformation() {
        Map<String, String> referrerInformation = new HashMap<>();
        referrerInformation.put("_name", fullNameText.getText().toString());
        referrerInformation.put("_phone", phoneText.getText().toString());
        referrerInformation.put("_email", emailText.getText().toString());
        return referrerInformation;
    }

    /**
     * Resets all three fields so the form can be used again for the next entry.
     */
    public void clearReferralData() {
        fullNameText.setText("");
        phoneText.setText("");
        emailText.setText("");
    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        TypeFaceSetter.setRobotoFont(this.getContext(), this);

        this.fullNameText = (EditText)findViewById(R.id.full_name);
        this.phoneText = (EditText)findViewById(R.id.phone);
        this.emailText = (EditText)findViewById(R.id.email);
    }

}
