/*
 * Lets the user enter a shipping address and keeps it as answers whose names end in "_SHIPPING".
 * Each text field is mapped by view id to a base answer name. When the screen opens or reloads, a
 * field shows its shipping answer if one exists, and otherwise the base answer, so the main
 * address prefills it. Next stores every field under its shipping name, then either opens the next
 * screen or, when this screen was started for a result, returns to the caller.
 */
package com.lanromex.petition.activities;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lanromex.petition.R;
import com.lanromex.petition.models.Subject;

import java.util.HashMap;
import java.util.Map;

public class BaseMailingActivity extends BasePetitionActivityWithMenu {
/**
 * Static, so all instances share it. Each constructor call puts the same seven keys again, and
 * since put replaces values, the map keeps seven entries. HashMap order is unspecified, so fields
 * are not visited in screen order.
 */
private static HashMap<Integer, String> idsToVarnamesMap =
                                      new HashMap<Integer, String>();
  public BaseMailingActivity() {
    idsToVarnamesMap.put(R.id.first_name_edit, "FIRST_NAME");
    idsToVarnamesMap.put(R.id.last_name_edit, "LAST_NAME");
    idsToVarnamesMap.put(R.id.street_address_edit, "ADDRESS");
    idsToVarnamesMap.put(R.id.address_2_edit, "APARTMENT");
    idsToVarnamesMap.put(R.id.city_edit, "CITY");
    idsToVarnamesMap.put(R.id.state_edit, "STATE");
    idsToVarnamesMap.put(R.id.zip_edit, "ZIP");
  }

  @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.mailing_activity);

      ImageView headerLogo = (ImageView) findViewById(R.id.header_logo);
      headerLogo.setVisibility(View.GONE);
      getSupportActionBar().setTitle(getString(R.string.mailing_page_title));

    restoreFields();

    Button nextButton = (Button) findViewById(R.id.next_button);
    Button endInterviewButton = (Button) findViewById(R.id.end_interview_button);
    Button marketingButton = (Button) findViewById(R.id.marketing_button);
    // Autofill options stay hidden on this screen even when the layout contains the button.
    Button autofillOptionsButton = (Button) findViewById(R.id.autofill_options);
    Button tallyButton = (Button) findViewById(R.id.tally_button);

    if (autofillOptionsButton != null) {
        autofillOptionsButton.setVisibility(View.GONE);
      }

    if (nextButton != null) {
      nextButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onNext();
        }
      });
    }

      if (endInterviewButton != null) {
          endInterviewButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  onEndInterview();
              }
          });
      }

      if (marketingButton != null) {
          marketingButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  onMarketing();
              }
          });
      }

      if (tallyButton != null) {
          tallyButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  onTally();
              }
          });
      }

      hideMarketingIfHasNoMaterials();
    }

    /**
     * Sets the border color to the color provided for the subject.
     */
    @Override
    public void onReload() {
        super.onReload();
        restoreFields();
        hideMarketingIfHasNoMaterials();
        Subject subject = getSubject();
        // getColor is read only when borders are enabled, because && stops at a false first
        // operand. A colour of "1E90FF" becomes "#1E90FF" for Color.parseColor, which throws
        // IllegalArgumentException on text it cannot parse. The root view's background must be a
        // GradientDrawable or the cast throws, and the stroke is 5 pixels wide.
        if (getGlobalData().isBordersEnabled() && subject.getColor() != null) {
            int color = Color.parseColor("#" + subject.getColor());
            ((GradientDrawable) findViewById(android.R.id.content).getRootView().getBackground()).setStroke(5, color);
        } else {
            // Keeps the same 5-pixel stroke but in the transparent colour, so the border
            // disappears while its width stays the same.
            int color = getResources().getColor(R.color.transparent);
            ((GradientDrawable) findViewById(android.R.id.content).getRootView().getBackground()).setStroke(5, color);
        }
    }

  private void onNext() {
    storeFields();

    // Clears the static flag shared with QuestionsActivity before leaving this screen.
    QuestionsActivity.goBack = false;
    // Reached through the screen order rather than for a result: go on to the next screen.
    if (getCallingActivity() == null) {
      startActivity(getNextActivity());
      return;
    }
    // Hands back the intent this screen was started with as its result.
    setResult(Activity.RESULT_OK, getIntent());
    finish();
  }

  private void storeFields() {
    for (Map.Entry<Integer, String> entry : idsToVarnamesMap.entrySet()) {
      Integer fieldId = entry.getKey();
      String baseVarname = entry.getValue();
      // For the key FIRST_NAME, the field's text is stored as FIRST_NAME_SHIPPING; this loop never
      // writes the base answer.
      String shippingVarname = baseVarname + "_SHIPPING";
      addTextAnswer(fieldId, shippingVarname);
    }
  }

  private void restoreFields() {
    for (Map.Entry<Integer, String> entry : idsToVarnamesMap.entrySet()) {
      String baseVarname = entry.getValue();
      String shippingVarname = baseVarname + "_SHIPPING";

      // Example: once FIRST_NAME_SHIPPING is saved, that value fills the field. Before any
      // shipping answer exists, the FIRST_NAME answer is shown instead, and Next then saves it
      // under the shipping name.
      if (isAnswerExist(shippingVarname)) {
        setTextAnswerToTextField(entry.getKey(), shippingVarname);
      } else {
        setTextAnswerToTextField(entry.getKey(), baseVarname);
      }
    }
  }
}
