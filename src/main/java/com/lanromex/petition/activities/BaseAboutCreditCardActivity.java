/*
 * Shows the credit card safety screen with its header title and strokes the root view's
 * background: in the subject's color when borders are enabled and a color is set, else
 * transparent.
 */
package com.lanromex.petition.activities;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanromex.petition.R;
import com.lanromex.petition.models.Subject;

public class BaseAboutCreditCardActivity extends BasePetitionActivityWithMenu {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_card_safety);

        // setup title
        TextView title = ((TextView) findViewById(R.id.header_title));
        title.setText(getString(R.string.about_credit_card_safety_title));

        Subject subject = getSubject();

        // color the border
        View mainView = findViewById(R.id.parent);
        if (getGlobalData().isBordersEnabled() && subject.getColor() != null) {
            // The stored color lacks the leading '#', so one is added: "1A2B3C" becomes "#1A2B3C".
            int color = Color.parseColor('#'+subject.getColor());
            int border = 5;
            // The cast requires the parent's background to be a GradientDrawable.
            GradientDrawable gd = (GradientDrawable) mainView.getBackground();
            gd.setStroke(border, color);
        }
        else {
            // Same width, transparent color, so the border hides without resizing.
            int color = getResources().getColor(R.color.transparent);
            int border = 5;
            GradientDrawable gd = (GradientDrawable) mainView.getBackground();
            gd.setStroke(border, color);
        }
    }
}
