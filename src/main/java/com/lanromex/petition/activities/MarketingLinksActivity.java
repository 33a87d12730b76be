/*
 * Shows the marketing slide shows stored in GlobalData. With exactly one show, it opens straight
 * away in a full-screen dialog, and cancelling that dialog finishes the activity. Otherwise it
 * adds one inflated button per show, and each button opens its show in a dialog whose cancel
 * leaves the activity open. Back runs the default handling, then clears the global slides.
 */
package com.lanromex.petition.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanromex.petition.GlobalData;
import com.lanromex.petition.R;
import com.lanromex.petition.models.MarketingSlides;
import com.lanromex.petition.views.MarketingView;

import java.util.List;

public class MarketingLinksActivity extends BasePetitionActivity {

    private List<MarketingSlides> slidesList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.marketing_links);

        configureHeader();
        configureSlides();
    }

    private void configureHeader() {
        TextView tv = (TextView) findViewById(R.id.header_title);
        tv.setText(getString(R.string.marketing_slides));

    }

    private void configureSlides() {
        slidesList = GlobalData.getSlides();

        // An empty list goes to the button branch, which adds no buttons.
        if (slidesList.size() == 1) {
            showSingleSlideShow();
        }
        else {
            addButtonsForAvailableSlideShows();
        }
    }

    private void showSingleSlideShow() {
        showSlides(slidesList.get(0).getSlides(), true);
    }

    private void showSlides(List<Bitmap> slides, boolean finishOnCancel) {
        Dialog dialog = createSlideDialog(slides, finishOnCancel);

        dialog.show();
    }

    public Dialog createSlideDialog(List<Bitmap> slides, boolean finishOnCancel) {
        // The marketing layout must inflate to a MarketingView, or this cast fails.
        MarketingView v = (MarketingView) View.inflate(this, R.layout.marketing, null);
        v.setImageBitmaps(slides);

        // Full-screen, untitled theme, so the slides cover the whole display.
        Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(v);

        // Only the single-show path finishes the activity on cancel; otherwise the user returns to
        // the button list.
        if (finishOnCancel) {
            dialog.setOnCancelListener(createOnFinishListener());
        }

        return dialog;
    }

    private DialogInterface.OnCancelListener createOnFinishListener() {
        return new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        };
    }

    private void addButtonsForAvailableSlideShows() {
        LinearLayout container = (LinearLayout) findViewById(R.id.slide_show_button_container);

        for (final MarketingSlides slideShow : slidesList) {
            Button button = createSlideShowButton(slideShow, container);
            button.setOnClickListener(createSlideShowListener(slideShow));

            container.addView(button);
        }
    }

    private Button createSlideShowButton(MarketingSlides slideShow, LinearLayout container) {
        LayoutInflater inflater = getLayoutInflater();
        // The container supplies the layout parameters, but the button is not attached yet;
        // addButtonsForAvailableSlideShows adds it after setting its listener.
        Button button = (Button) inflater.inflate(R.layout.slide_show_button, container, false);
        button.setText(slideShow.getName());

        return button;
    }

    private View.OnClickListener createSlideShowListener(final MarketingSlides slideShow) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSlides(slideShow.getSlides(), false);
            }
        };
    }
    @Override
    public void onBackPressed() {
        Log.e("OnBack Pressed","BackPressed");
        super.onBackPressed();
        // Runs after super.onBackPressed(), which normally finishes the activity.
        GlobalData.clearMarketingSlides();

    }
}
