/*
 * Builds and checks a donation form from a list of products: frequency radio buttons made from
 * each product's recurring string, amount buttons spread over three radio-group rows with an
 * optional free-entry amount, and a payment-method group. init must run after inflation; it builds
 * the frequency buttons, and any frequency change makes configureDonationDisplay rebuild the
 * amount rows from the cost list of that frequency. Every amount click, frequency click or text
 * edit ends in updateAmountAndRecurring, which sets donationAmount and the summary label.
 * productReady checks that state against script-property minimums, subject data and the chosen
 * method. handlePayment then fills the activity's cart and returns a method string. State shared
 * by these steps is donationAmount, the static id-to-frequency map and the cost and description
 * maps keyed by frequency string.
 */
package com.lanromex.petition.views;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanromex.glibs.utils.StringUtils;
import com.lanromex.petition.GlobalData;
import com.lanromex.petition.R;
import com.lanromex.petition.activities.BaseActivity;
import com.lanromex.petition.activities.BasePetitionActivity;
import com.lanromex.petition.models.ACHData;
import com.lanromex.petition.models.CardData;
import com.lanromex.petition.models.Cart;
import com.lanromex.petition.models.Product;
import com.lanromex.petition.models.Question;
import com.lanromex.petition.models.Subject;
import com.lanromex.petition.models.SubjectAnswer;
import com.lanromex.petition.utils.PetitionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * UI for donation and membership dues questions.
 * 
 */

public class DonationQuestionView extends RelativeLayout {

    /**
     * Frequency words. productReady requires an analog payment to carry exactly RECURRING_NO, and
     * it compares the selected type, ignoring case, with the same words as the monthly, quarterly
     * and annual values.
     */
    public final static String RECURRING_NO = "Once";
    public final static String RECURRING_WEEKLY = "RECURRING_WEEKLY";
    public final static String RECURRING_MONTHLY = "MONTHLY";
    public final static String RECURRING_QUARTERLY = "QUARTERLY";
    public final static String RECURRING_ANNUAL = "ANNUAL";

    private final static String TAG = DonationQuestionView.class.getName();
    private final static Logger LOGGER = Logger.getLogger(DonationQuestionView.class.getName());

    /**
     * At most one dialog is tracked; showProgress dismisses the previous one before it stores a
     * new one here.
     */
    protected Dialog activeDialog = null;
    private TextView amountAndRecurringTextView;

    /**
     * Amount currently chosen, recomputed by updateAmountAndRecurring; 0 means no usable amount.
     * productReady, getProductFromString and configureCartWithProduct all read it.
     */
    protected float donationAmount;

    protected RadioGroup recurringRadioGroup;
    protected RadioGroup methodRadioGroup;
    private EditText amountEditText;

    /**
     * Static, so every instance of this view shares it. It maps a frequency button's view id to
     * its recurring string, and both the selected frequency's costs and the cart product are found
     * through it.
     */
    protected static final HashMap<Integer, String> recurringIdsToTypesMap = new HashMap<>();
    static {
        // Seed entries for the layout's own frequency buttons; populateDonationMap removes them
        // again while those buttons are still children of the group.
        recurringIdsToTypesMap.put(R.id.radiobutton_payment_recurring_single, RECURRING_NO);
        recurringIdsToTypesMap.put(R.id.radiobutton_payment_recurring_weekly, RECURRING_WEEKLY);
        recurringIdsToTypesMap.put(R.id.radiobutton_payment_recurring_monthly, RECURRING_MONTHLY);
    }

    /**
     * Constructor
     * 
     * @param context
     *            Context in which the View is running.
     */

    public DonationQuestionView(Context context) {
        super(context);
    }

    public DonationQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DonationQuestionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Shows the logo only when the layout gave it a drawable; a layout without the logo view
        // is left as is.
        ImageView logo = (ImageView) this.findViewById(R.id.image_view_donation_logo);
        if (logo != null) {
            if (logo.getDrawable() != null)
                logo.setVisibility(View.VISIBLE);
            else
                logo.setVisibility(View.GONE);
        }
    }

    /**
     * Initialize donation question view with product information.
     * 
     * @param productList
     *            Product information that is displayed in UI.
     */
    protected void init(List<Product> productList) {
        // The same list object is kept for getProductFromString, and populateDonationMap sorts it
        // in place.
        this.productList = productList;

        recurringRadioGroup = (RadioGroup) this.findViewById(R.id.radiogroup_payment_recurring);

        // Frequency buttons are built before the change listener is attached, so adding them runs
        // no amount rebuild.
        populateDonationMap(productList);
        // Any change of the checked frequency rebuilds the amount rows; the frequency buttons also
        // carry click listeners that do the same rebuild and refresh.
        recurringRadioGroup.setOnCheckedChangeListener(
                (RadioGroup group, int checkedId) -> configureDonationDisplay(checkedId));

        paymentAmountRadioGroup = (RadioGroup) this.findViewById(R.id.radiogroup_payment_amount);
        paymentAmountRadioGroup2 = (RadioGroup) this.findViewById(R.id.radiogroup_payment_amount_row2);
        paymentAmountRadioGroup3 = (RadioGroup) this.findViewById(R.id.radiogroup_payment_amount_row3);

        amountEditText = (EditText) this.findViewById(R.id.edit_text_payment_amount);
        // Each edit of the free-entry amount recomputes donationAmount and the label; the field is
        // only read while a zero-tagged amount button is checked.
        amountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
                updateAmountAndRecurring();
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

        });

        amountAndRecurringTextView = (TextView) this.findViewById(R.id.amount_and_recurring_title);

        methodRadioGroup = (RadioGroup) this.findViewById(R.id.radiogroup_payment_method);

        // Selecting a default frequency below fires configureDonationDisplay and
        // updateAmountAndRecurring, so the amount rows, the text field, the label and the method
        // group must all be looked up before this point.
        donationAmount = 0;

        // Select the "Once" radio button for recurring frequency selection
        boolean onceFound = false;
        // Picks the first frequency button whose text contains "once" in any case, else the first
        // button. An empty group leaves nothing selected.
        int childcount = recurringRadioGroup.getChildCount();
        if (childcount > 0) {
            for (int icount = 0; icount < childcount; icount++) {
                RadioButton rb = (RadioButton) recurringRadioGroup.getChildAt(icount);
                if ((rb != null) && (rb.getText() != null)) {
                    String txt = rb.getText().toString();
                    if ((txt != null) && (txt.toLowerCase().contains("once"))) {
                        rb.setChecked(true);
                        // setChecked fires the group's change listener, and performClick also runs
                        // the button's own click listener, so the rows are rebuilt and the label
                        // refreshed for the default frequency.
                        rb.performClick();
                        onceFound = true;
                        break;
                    }
                }
            }
            if (!onceFound) {
                RadioButton rb = (RadioButton) recurringRadioGroup.getChildAt(0);
                rb.setChecked(true);
                rb.performClick();
            }
        }
    }

    /**
     * Update the state of the donation questions UI based on whether we support
     * PayPal in this configuration.
     * 
     * @param paypalEnabled
     *            Boolean whether to display PayPal button.
     */
    public void showPaypal(boolean paypalEnabled) {
        // PayPal is shown alone, or card and checking are shown without PayPal; cash and paper
        // check are never changed here.
        final RadioButton paypal = (RadioButton) this.findViewById(R.id.radiobutton_payment_method_paypal);
        final RadioButton card = (RadioButton) this.findViewById(R.id.radiobutton_payment_method_card);
        final RadioButton checking = (RadioButton) this.findViewById(R.id.radiobutton_payment_method_checking);
        // A missing button throws NullPointerException, caught below; every visibility set before
        // the missing button stays applied.
        try {
            paypal.setVisibility(paypalEnabled ? View.VISIBLE : View.GONE);
            card.setVisibility(paypalEnabled ? View.GONE : View.VISIBLE);
            checking.setVisibility(paypalEnabled ? View.GONE : View.VISIBLE);
        } catch (Exception ex) {
            // buttons may be missing from the layout; ignore
        }
    }

    /**
     * Create a map of donation products based on frequency and product costs and descriptions.
     * 
     * @param productList
     *            Product information that is displayed in UI.
     */
    private void populateDonationMap(final List<Product> productList) {

        // Rebuilds the frequency buttons from the product list, so every earlier button, cost
        // list, description list and id mapping is dropped first. Only the ids of this group's
        // current buttons, the layout's own radio buttons among them, are removed from the static
        // id map, so another donation view's entries stay. Any button id that is not added back
        // below then maps to null.
        for (int i = 0; i < this.recurringRadioGroup.getChildCount(); i++) {
            recurringIdsToTypesMap.remove(this.recurringRadioGroup.getChildAt(i).getId());
        }
        this.recurringRadioGroup.removeAllViews();
        recurringCostMap.clear();
        recurringDescriptionMap.clear();

        // Sorted in place with Product.priceComparator, so the caller's list and the stored
        // productList both change order.
        Collections.sort(productList, Product.priceComparator);
        // The list must be non-empty, since get(0) throws IndexOutOfBoundsException on an empty
        // list.
        LOGGER.debug("Product List: " + productList.get(0).getRecurring());
        for (Product thisProduct : productList) {
            String cost = thisProduct.getCost();
            String description = thisProduct.getDescription();
            // The first product seen for a recurring string creates its cost and description lists
            // and one frequency button; later products with that string only append. Example:
            // (Once,10), (Once,25), (MONTHLY,5) give {Once:[10,25], MONTHLY:[5]} and two buttons.
            if (!recurringCostMap.containsKey(thisProduct.getRecurring())) {
                ArrayList<Float> recurringCostsList = new ArrayList<>();
                ArrayList<String> recurringDescriptionList = new ArrayList<>();
                // A null cost or the literal text "null" becomes 0, which configureDonationDisplay
                // later turns into the single "Other" free-entry option. A non-numeric cost throws
                // NumberFormatException, which is not caught.
                if ((cost == null) || (cost.equals("null"))) {
                    cost = "0";
                }
                recurringCostsList.add((float) Double.parseDouble(cost));
                recurringDescriptionList.add(description);
                this.recurringCostMap.put(thisProduct.getRecurring(), recurringCostsList);
                this.recurringDescriptionMap.put(thisProduct.getRecurring(), recurringDescriptionList);
                RadioButton freqButton = (RadioButton) ((Activity) this.getContext()).getLayoutInflater().inflate(R.layout.donation_radio_button,
                        null);
                // The button's label is the raw recurring string, and updateAmountAndRecurring
                // shows that label as the chosen frequency.
                freqButton.setText(thisProduct.getRecurring());
                freqButton.setOnClickListener((View v) -> {
                    configureDonationDisplay(v.getId());
                    updateAmountAndRecurring();
                });
                // RadioGroup gives a child without an id a generated one when it is added, so the
                // id read for the map below must be taken after addView.
                this.recurringRadioGroup.addView(freqButton);

                // Links the button's id to its frequency so that a checked id can be turned back
                // into the cost list and the product.
                recurringIdsToTypesMap.put(freqButton.getId(), thisProduct.getRecurring());
                LOGGER.debug("Product List did not add???: " + productList.get(0).getRecurring());
            } else {
                if ((cost == null) || (cost.equals("null"))) {
                    cost = "0";
                }
                // Adds this product's cost to the existing list, with null or "null" counted as 0
                // just as for the first product.
                this.recurringCostMap.get(thisProduct.getRecurring()).add((float) Double.parseDouble(cost));
                this.recurringDescriptionMap.get(thisProduct.getRecurring()).add(description);
                // Re-sorts the cost list into ascending natural order after each addition.
                Collections.sort((this.recurringCostMap.get(thisProduct.getRecurring())));
            }
        }
    }

    /**
     * Clear out and recreate the buttons that are displayed in the UI ~ to accommodate currency.
     * 
     * @param id Selected button ID.
     */
    private void configureDonationDisplay(final int id) {
        // Checks are cleared before views are removed, so no amount button stays checked across a
        // rebuild.
        paymentAmountRadioGroup.clearCheck();
        paymentAmountRadioGroup.removeAllViews();
        paymentAmountRadioGroup2.clearCheck();
        paymentAmountRadioGroup2.removeAllViews();
        paymentAmountRadioGroup3.clearCheck();
        paymentAmountRadioGroup3.removeAllViews();

        // if the flag is set, lay out the donation product rows vertically
        if (PetitionUtils.getBooleanScriptProperty("AlignProductsVertically",
                ((BasePetitionActivity) getContext()).getPetition().getPetitionJSON())) {
            if (paymentAmountRadioGroup != null) {
                paymentAmountRadioGroup.setOrientation(LinearLayout.VERTICAL);
            }
            if (paymentAmountRadioGroup2 != null) {
                paymentAmountRadioGroup2.setOrientation(LinearLayout.VERTICAL);
            }
            if (paymentAmountRadioGroup3 != null) {
                paymentAmountRadioGroup3.setOrientation(LinearLayout.VERTICAL);
            }
        }

        // The amount is reset because every check was just cleared; the final
        // updateAmountAndRecurring recomputes it.
        donationAmount = 0;
        // count is one more than the number of priced buttons placed so far, and it picks the row
        // for the next button.
        int count = 1;
        boolean foundOther = false;
        // Advanced for every cost, zero ones included, so it stays the index of the current cost
        // within the frequency's cost list.
        int descriptionIndex = 0;
        // The id must map to a frequency present in recurringCostMap; an unknown id yields a null
        // list and the loop throws NullPointerException.
        for (float thisCost : this.recurringCostMap.get(recurringIdsToTypesMap.get(id))) {
            // Logs both maps at error level on every pass; the state is not changed.
            for (Map.Entry<String, ArrayList<Float>> entry : this.recurringCostMap.entrySet()) {
                String key = entry.getKey();
                ArrayList<Float> value = entry.getValue();
                Log.e("Values : ", "Cost Values : " + value);
            }
            for (Map.Entry<String, ArrayList<String>> entry : this.recurringDescriptionMap.entrySet()) {
                String key = entry.getKey();
                ArrayList<String> value = entry.getValue();
                Log.e("Values : ", "Description Values : " + value);
            }
            final RadioButton rb = (RadioButton) ((Activity) this.getContext()).getLayoutInflater().inflate(R.layout.donation_radio_button,
                    null);
            int left = rb.getPaddingLeft();
            int right = rb.getPaddingRight();
            int top = rb.getPaddingTop();
            int bottom = rb.getPaddingBottom();

            if (thisCost > 0) {
                String description = this.recurringDescriptionMap.get(recurringIdsToTypesMap.get(id)).get(descriptionIndex);
                Log.e("going to add desc", "going to add desc : " + description);
                // The default label is the currency sign plus the cost with two decimals, with
                // Locale.US fixing a dot separator, e.g. 25 becomes the sign followed by "25.00".
                // A non-empty description replaces that label.
                rb.setText(this.getContext().getString(R.string.DONATION_DEFAULT_CURRENCY_SIGN)
                        + String.format(Locale.US, "%.2f", thisCost));
                if (description != null) {
                    if (!description.isEmpty()) {
                        rb.setText(description);
                    }
                }
                rb.setPadding(left, top, right, bottom);
                // The Float tag is the amount updateAmountAndRecurring reads when this button is
                // checked.
                rb.setTag(thisCost);
                rb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateAmountAndRecurring();
                    }
                });

                // Priced buttons 1–2 go to row one, 3–4 to row two and 5 onward to row three.
                // Example: costs [0,10,25,50,100,250] place 10 and 25 in row one, 50 and 100 in
                // row two and 250 in row three.
                if (count > 4)
                    paymentAmountRadioGroup3.addView(rb);
                else if (count > 2)
                    paymentAmountRadioGroup2.addView(rb);
                else
                    paymentAmountRadioGroup.addView(rb);

                // All three listeners are rebuilt and reattached for each priced button; they make
                // the three rows act as one choice. A real check in one row clears the other two,
                // and their listeners are detached first so those clearCheck calls fire no
                // callbacks, then reattached.
                checkedchangeListener2 = new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Avoid recursive listeners
                        if (checkedId != -1 && isChecking) {
                            isChecking = false;
                            paymentAmountRadioGroup.setOnCheckedChangeListener(null);
                            paymentAmountRadioGroup3.setOnCheckedChangeListener(null);
                            paymentAmountRadioGroup.clearCheck();
                            paymentAmountRadioGroup3.clearCheck();
                            // now add it back on.
                            paymentAmountRadioGroup.setOnCheckedChangeListener(checkedchangeListener1);
                            paymentAmountRadioGroup3.setOnCheckedChangeListener(checkedchangeListener3);
                        }
                        isChecking = true;
                    }
                };

                checkedchangeListener3 = (RadioGroup group, int checkedId) -> {
                    // Avoid recursive listeners
                    if (checkedId != -1 && isChecking) {
                        isChecking = false;
                        paymentAmountRadioGroup.setOnCheckedChangeListener(null);
                        paymentAmountRadioGroup2.setOnCheckedChangeListener(null);
                        paymentAmountRadioGroup.clearCheck();
                        paymentAmountRadioGroup2.clearCheck();
                        // now add it back on.
                        paymentAmountRadioGroup.setOnCheckedChangeListener(checkedchangeListener1);
                        paymentAmountRadioGroup2.setOnCheckedChangeListener(checkedchangeListener2);
                    }
                    isChecking = true;
                };

                checkedchangeListener1 = (RadioGroup group, int checkedId) -> {
                    // Avoid recursive listeners
                    if (checkedId != -1 && isChecking) {
                        isChecking = false;
                        paymentAmountRadioGroup2.setOnCheckedChangeListener(null);
                        paymentAmountRadioGroup3.setOnCheckedChangeListener(null);
                        paymentAmountRadioGroup2.clearCheck();
                        paymentAmountRadioGroup3.clearCheck();
                        // now add it back on.
                        paymentAmountRadioGroup2.setOnCheckedChangeListener(checkedchangeListener2);
                        paymentAmountRadioGroup3.setOnCheckedChangeListener(checkedchangeListener3);
                    }
                    isChecking = true;
                };

                paymentAmountRadioGroup.setOnCheckedChangeListener(checkedchangeListener1);
                paymentAmountRadioGroup2.setOnCheckedChangeListener(checkedchangeListener2);
                paymentAmountRadioGroup3.setOnCheckedChangeListener(checkedchangeListener3);

                count++;
                descriptionIndex++;
            } else {
                // A zero cost adds no button of its own, but any number of zero costs yields the
                // one "Other" option added after the loop.
                foundOther = true;
                descriptionIndex++;
            }
        }
        // The "Other" button's tag of 0f is how updateAmountAndRecurring knows to read the typed
        // amount instead.
        if (foundOther) {
            final RadioButton rb = (RadioButton) ((Activity) this.getContext()).getLayoutInflater().inflate(R.layout.donation_radio_button,
                    null);
            int left = rb.getPaddingLeft();
            int right = rb.getPaddingRight();
            int top = rb.getPaddingTop();
            int bottom = rb.getPaddingBottom();

            rb.setText(this.getContext().getString(R.string.DONATION_PAYMENT_AMOUNT_OTHER));
            // Right padding is fixed at 10 pixels while the layout's other paddings are kept.
            rb.setPadding(left, top, 10, bottom);

            rb.setTag(0f);

            rb.setOnClickListener(
                    (View v) -> updateAmountAndRecurring());

            // count here is the priced-button total plus one: 1–2 priced buttons put "Other" in
            // row two, 5 or more in row three, and 0, 3 or 4 in row one.
            if (count >= 2 && count < 4)
                paymentAmountRadioGroup2.addView(rb);
            else if (count >= 6)
                paymentAmountRadioGroup3.addView(rb);
            else
                paymentAmountRadioGroup.addView(rb);

            // The text field is shown only when an "Other" option exists; updateAmountAndRecurring
            // decides whether it is enabled.
            amountEditText.setVisibility(View.VISIBLE);
        } else {
            amountEditText.setVisibility(View.GONE);
        }

        // With no amount checked this leaves donationAmount at 0, disables the field and shows the
        // select-amount prompt beside the frequency.
        updateAmountAndRecurring();
    }

    /**
     * Update the label showing the amount and recurring frequency questions based on user input and selection.
     * 
     */
    private void updateAmountAndRecurring() {
        // The rows are read in order and only the first with a checked button counts; the
        // cross-row listeners keep at most one checked. getCheckedRadioButtonId returns -1 when
        // none is checked.
        String amountString = this.getContext().getString(R.string.DONATION_SELECT_AMOUNT_MESSAGE);

        int selectedDonation = paymentAmountRadioGroup.getCheckedRadioButtonId();
        int selectedDonation2 = paymentAmountRadioGroup2.getCheckedRadioButtonId();
        int selectedDonation3 = paymentAmountRadioGroup3.getCheckedRadioButtonId();

        if (selectedDonation > 0) {
            RadioButton rb = (RadioButton) paymentAmountRadioGroup.findViewById(selectedDonation);
            // Each tag is a Float set by configureDonationDisplay; 0 marks the "Other" option.
            donationAmount = (Float) rb.getTag();
            LOGGER.debug("RADIOBUTTON: " + rb.getTag());
            amountString = this.getContext().getString(R.string.DONATION_ENTER_AMOUNT_MESSAGE);
            // For "Other" the typed text is parsed; empty or non-numeric text throws
            // NumberFormatException, caught as 0. Example: "12.5" gives 12.5 and the label shows
            // the sign followed by "12.50".
            if (0.0f == donationAmount) {
                amountEditText.setEnabled(true);
                try {
                    donationAmount = (float) Double.parseDouble(amountEditText.getText().toString());
                } catch (NumberFormatException nfe) {
                    donationAmount = 0;
                }
            } else {
                amountEditText.setEnabled(false);
            }

            // The amount replaces the enter-amount prompt only when positive, so a zero or
            // unparsable typed amount leaves the prompt.
            if (donationAmount > 0) {
                amountString = this.getContext().getString(R.string.DONATION_DEFAULT_CURRENCY_SIGN)
                        + String.format(Locale.US, "%.2f", donationAmount);
            }
        } else if (selectedDonation2 > 0) {
            RadioButton rb = (RadioButton) paymentAmountRadioGroup2.findViewById(selectedDonation2);
            donationAmount = (Float) rb.getTag();
            amountString = this.getContext().getString(R.string.DONATION_ENTER_AMOUNT_MESSAGE);
            if (0.0f == donationAmount) {
                amountEditText.setEnabled(true);
                try {
                    donationAmount = (float) Double.parseDouble(amountEditText.getText().toString());
                } catch (NumberFormatException nfe) {
                    donationAmount = 0;
                }
            } else {
                amountEditText.setEnabled(false);
            }

            if (donationAmount > 0) {
                amountString = this.getContext().getString(R.string.DONATION_DEFAULT_CURRENCY_SIGN)
                        + String.format(Locale.US, "%.2f", donationAmount);
            }
        } else if (selectedDonation3 > 0) {
            RadioButton rb = (RadioButton) paymentAmountRadioGroup3.findViewById(selectedDonation3);
            donationAmount = (Float) rb.getTag();
            amountString = this.getContext().getString(R.string.DONATION_ENTER_AMOUNT_MESSAGE);
            if (0.0f == donationAmount) {
                amountEditText.setEnabled(true);
                try {
                    donationAmount = (float) Double.parseDouble(amountEditText.getText().toString());
                } catch (NumberFormatException nfe) {
                    donationAmount = 0;
                }
            } else {
                amountEditText.setEnabled(false);
            }

            if (donationAmount > 0) {
                amountString = this.getContext().getString(R.string.DONATION_DEFAULT_CURRENCY_SIGN)
                        + String.format(Locale.US, "%.2f", donationAmount);
            }
        } else {
            // No amount is checked, so the free-entry field cannot be edited.
            amountEditText.setEnabled(false);
        }

        String recurringString = this.getContext().getString(R.string.DONATION_SELECT_RECURRING_MESSAGE);
        final int selectedFrequency = recurringRadioGroup.getCheckedRadioButtonId();

        // findViewById with -1 returns null, so with no frequency chosen the prompt text is kept.
        RadioButton rb = (RadioButton) recurringRadioGroup.findViewById(selectedFrequency);
        if (rb != null) {
            recurringString = rb.getText().toString();
        }
        // Public copy of the frequency label for other code to read.
        donationRecurringAmntString = recurringString;
        // The label joins the amount part and the frequency part with a fixed run of spaces.
        amountAndRecurringTextView.setText(amountString + "             " + recurringString);
    }

    /**
     * Check whether the user has properly answered donation and membership question input.
     * 
     * @return boolean Whether the product information has been saved to the cart.
     */
    public boolean productReady() {
        // Digital payments require subject information
        if (isDigitalPaymentType() && missingSubjectInformation()) {
            // Checks run in a fixed order and the first failure shows a message and returns false.
            // No method selected also counts as digital, so subject data is required before a
            // method is picked.
            Toast.makeText(getContext(), this.getContext().getString(R.string.INVALID_SUBJECT_INFO_NOTIFICATION),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        // If no donation amt is selected
        if (0 == donationAmount) {
            Toast.makeText(getContext(), this.getContext().getString(R.string.DONATION_ENTER_AMOUNT_MESSAGE),
                    Toast.LENGTH_LONG).show();
            return false;
        }

        final BasePetitionActivity activity = (BasePetitionActivity) getContext();
        try {
            // Any exception while reading or parsing MinimumDonationAmount rejects with "Invalid
            // format". Example: a property of "5" and an amount of 3 show "The minimum product
            // cost is $5.0", since Float prints as 5.0.
            if (!StringUtils.isNullOrEmpty(PetitionUtils.getStringScriptProperty("MinimumDonationAmount",
                    activity.getPetition().getPetitionJSON()))) {
                final Float minProductCost = Float.valueOf
                        (PetitionUtils.getStringScriptProperty("MinimumDonationAmount",
                        activity.getPetition().getPetitionJSON()));
                if (donationAmount < minProductCost) {
                    activity.notifyUser("The minimum product cost is $" + minProductCost);
                    return false;
                }
            }
        }
        catch (Exception ex) {
            Toast.makeText(getContext(), "Invalid format", Toast.LENGTH_LONG).show();
            return false;
        }

        int id = recurringRadioGroup.getCheckedRadioButtonId();
        // Null when no frequency is checked or the checked id has no map entry.
        final String type = recurringIdsToTypesMap.get(id);

        // Each per-frequency minimum applies only when its property is non-empty and the selected
        // type matches its word ignoring case. A parse failure is only printed and that minimum is
        // skipped, unlike the overall minimum, which rejects.
        if (!StringUtils.isNullOrEmpty(PetitionUtils.getStringScriptProperty("MinimumOneTimeDonation",
                activity.getPetition().getPetitionJSON())) && type.equalsIgnoreCase("Once")) {
            try {
                final float minDonationAmount =
                        Float.valueOf(PetitionUtils.getStringScriptProperty("MinimumOneTimeDonation",
                        activity.getPetition().getPetitionJSON()));
                if (donationAmount < minDonationAmount) {
                    activity.notifyUser("The minimum one-time donation amount is $" + minDonationAmount);
                    return false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (!StringUtils.isNullOrEmpty(PetitionUtils.getStringScriptProperty("MinimumMonthlyDonation",
                activity.getPetition().getPetitionJSON())) && type.equalsIgnoreCase("MONTHLY")) {
            try {
                final float minMonthlyDonationAmount =
                        Float.valueOf(PetitionUtils.getStringScriptProperty("MinimumMonthlyDonation",
                        activity.getPetition().getPetitionJSON()));
                if (donationAmount < minMonthlyDonationAmount) {
                    activity.notifyUser("The minimum monthly donation amount is $" + minMonthlyDonationAmount);
                    return false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (!StringUtils.isNullOrEmpty(PetitionUtils.getStringScriptProperty("MinimumQuarterlyDonation",
                activity.getPetition().getPetitionJSON())) && type.equalsIgnoreCase("QUARTERLY")) {
            try {
                final float minMonthlyDonationAmount =
                        Float.valueOf(PetitionUtils.getStringScriptProperty("MinimumQuarterlyDonation",
                        activity.getPetition().getPetitionJSON()));
                if (donationAmount < minMonthlyDonationAmount) {
                    activity.notifyUser("The minimum quarterly donation amount is $" + minMonthlyDonationAmount);
                    return false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (!StringUtils.isNullOrEmpty(PetitionUtils.getStringScriptProperty("MinimumAnnualDonation",
                activity.getPetition().getPetitionJSON())) && type.equalsIgnoreCase("ANNUAL")) {
            try {
                final float minMonthlyDonationAmount =
                        Float.valueOf(PetitionUtils.getStringScriptProperty("MinimumAnnualDonation",
                        activity.getPetition().getPetitionJSON()));
                if (donationAmount < minMonthlyDonationAmount) {
                    activity.notifyUser("The minimum annual donation amount is $" + minMonthlyDonationAmount);
                    return false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // If no frequency is selected or it matches no product type
        int checkedId = recurringRadioGroup.getCheckedRadioButtonId();
        final String recurringType = recurringIdsToTypesMap.get(checkedId);
        if (missingFrequency(checkedId, recurringType)) {
            Toast.makeText(getContext(), this.getContext().getString(R.string.DONATION_SELECT_RECURRING_MESSAGE),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        // Cash and paper check may only be one-time: the type must equal RECURRING_NO exactly,
        // case included.
        if (isAnalogPaymentType() && !recurringType.equals(RECURRING_NO)) {
            Toast.makeText(getContext(), this.getContext().getString(R.string.DONATION_RECURRING_WITH_ANALOG_PAYMENT),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        // -1 means no payment method is checked.
        if (methodRadioGroup.getCheckedRadioButtonId() == -1) {
            ((BaseActivity) getContext()).notifyUser(((BasePetitionActivity) getContext()).getString(
                    R.string.DONATION_SELECT_PAYMENT_METHOD_MESSAGE));
            return false;
        }
        return true;
    }

    /**
     * Check whether user has provided contact information to identify the user,
     * unless anonymous donations are enabled.
     * 
     * @return boolean Whether the subject object is missing information.
     */
    protected boolean missingSubjectInformation() {
        // With anonymous donations enabled no subject data is needed; otherwise the activity's
        // subject must exist and report itself valid.
        boolean anonymousDonationEnabled = PetitionUtils.getBooleanScriptProperty("EnableAnonymousDonation",
                ((BasePetitionActivity) getContext()).getPetition().getPetitionJSON());
        if (anonymousDonationEnabled) {
            return false;
        }
        Subject subject = ((BasePetitionActivity) getContext()).getSubject();
        return (subject == null || !subject.isValid());
    }

    /**
     * Check whether the user has selected an analog-type payment method.
     * 
     * @return boolean Whether the user has selected an analog payment method.
     */
    protected boolean isAnalogPaymentType() {
        // Only cash and paper check count as analog; every other id, -1 included, counts as
        // digital.
        int typeid = methodRadioGroup.getCheckedRadioButtonId();
        return (typeid == R.id.radiobutton_payment_method_cash || typeid == R.id.radiobutton_payment_method_paper_check);
    }

    /**
     * Check whether the user has selected a digital-type payment method.
     * 
     * @return boolean Whether the user has selected a digital payment method.
     */
    protected boolean isDigitalPaymentType() {
        return !isAnalogPaymentType();
    }

    /**
     * Check if user has provided mailing address information.
     * 
     * @return boolean Whether the user has shared mailing address information.
     */
    private boolean missingMailingInformation() {
        // Every shipping question except APARTMENT_SHIPPING must have an answer; the first
        // unanswered one returns true.
        for (String shippingInfo : Question.SHIPPING_INFORMATION_NAMES) {
            if ("APARTMENT_SHIPPING".equals(shippingInfo)) {
                continue;
            }
            if (!questionHasBeenAnswered(shippingInfo)) {
                return true;
            }

        }
        return false;
    }

    /**
     * Check whether user has answered a particular question that stores contact information.
     * 
     * @param varName
     *            Variable name of question to look for an answer.
     * @return boolean Whether the user has answered a provided question.
     */
    protected boolean questionHasBeenAnswered(String varName) {
        // A variable name with no question in the petition counts as unanswered and logs a
        // warning.
        Question question = ((BasePetitionActivity) getContext()).getPetition().getQuestionWithVarName(
                varName);
        if (question != null) {
            SubjectAnswer answer = ((BasePetitionActivity) getContext()).getPetitionAnswers().getAnswerTo(
                    question);
            return (answer != null && answer.hasAnswer());
        }
        LOGGER.warn("No question in petition with varname: " + varName);
        return false;
    }

    /**
     * Check if the frequency type was selected and that it matches a particular product type.
     * 
     * @param checkedId RadioButton ID that was selected
     * @param recurringType Frequency type of the product.
     * @return boolean Whether user has selected an appropriate product.
     */
    protected boolean missingFrequency(int checkedId, String recurringType) {
        // A negative id means no frequency is checked; a null type means the checked button has no
        // entry in the id map.
        if (checkedId < 0) {
            return true;
        } else if (recurringType == null) { // Save this error in case we need to know about something gone wrong
            LOGGER.error("No corresponded donation product was found for recurring type " + recurringType);
            return true;
        }
        return false;
    }

    /**
     * Take the appropriate action based on how the user has decided to make a payment.
     * 
     * @return String Payment method type.
     */
    protected String handlePayment() {
        // Each payment method saves the cart with its own flags and returns the method string;
        // with no method checked the cart is left untouched and null is returned.
        int checkedRecurringId = recurringRadioGroup.getCheckedRadioButtonId();
        String productInfo = recurringIdsToTypesMap.get(checkedRecurringId);
        int checkedId = methodRadioGroup.getCheckedRadioButtonId();

        if (checkedId == R.id.radiobutton_payment_method_checking) {
            // The checking path sets every cart flag to false.
            saveProductToCart(productInfo, false, false, false, false);
            // Only when the petition's processor id is 3 is a payment-data object attached to the
            // activity's cart.
            if (((BasePetitionActivity) getContext()).getPetition().getPaymentProcessorId() == 3) {
                ((BasePetitionActivity) getContext()).getCart().setPaymentData(new ACHData("123456789", "1", "Checking"));
            }
            return "echeck";
        } else if (checkedId == R.id.radiobutton_payment_method_paper_check) {
            saveProductToCart(productInfo, false, true, false, false);
            return "non-electronic";
        } else if (checkedId == R.id.radiobutton_payment_method_card) {
            saveProductToCart(productInfo, true, false, false, false);
            if (((BasePetitionActivity) getContext()).getPetition().getPaymentProcessorId() == 3) {
                ((BasePetitionActivity) getContext()).getCart().setPaymentData(new CardData());
            }
            // The processor check runs after the card data is attached; a processor id equal to
            // SPREEDLY_ID returns "spreedly", any other card path "credit".
            if (((BasePetitionActivity) getContext()).getPetition().getPaymentProcessorId() == PetitionUtils.SPREEDLY_ID) {
                return "spreedly";
            }
            return "credit";
        } else if (checkedId == R.id.radiobutton_payment_method_cash) {
            saveProductToCart(productInfo, false, false, true, false);
            return "non-electronic";
        } else if (checkedId == R.id.radiobutton_payment_method_paypal) {
            saveProductToCart(productInfo, false, false, false, true);
            return "paypal";
        }
        return null;
    }

    /**
     * Save the selected product to the cart.
     * 
     * @param product Recurring type of the selected product.
     * @param isCreditCard Whether user has selected to pay via credit/debit card.
     * @param isPaperCheck Whether user has selected to pay via paper check.
     * @param isCash Whether user has selected to pay in cash.
     * @param isPaypal Whether user has selected to pay via PayPal.
     */
    protected void saveProductToCart(String product, final boolean isCreditCard, final boolean isPaperCheck,
            final boolean isCash, final boolean isPaypal) {
        LOGGER.debug("PRODUCT INFO: " + product);
        // May yield null when no product matches the frequency and amount; that value goes to the
        // cart as is.
        Product desiredProduct = getProductFromString(product);
        ((BasePetitionActivity) getContext()).getPetitionAnswers().setCart(
                configureCartWithProduct(isCreditCard, isPaperCheck, isCash, isPaypal, desiredProduct));
        // Update variables for GRU string
        ((BasePetitionActivity) getContext()).setGruDonationAmount();
        ((BasePetitionActivity) getContext()).setGruDonationRecurring(product);
        // A donation type is recorded only for cash or paper check; other methods leave the
        // activity's value as it was.
        if (isCash) {
            ((BasePetitionActivity) getContext()).setGruDonationType("cash");
        } else if (isPaperCheck) {
            ((BasePetitionActivity) getContext()).setGruDonationType("paper check");
        }
    }

    /**
     * Searches through the list of products to find the product that matches the argument given.
     * 
     * @param info String of product information.
     * @return Product Product that was selected.
     */
    private Product getProductFromString(String info) {
        // Returns the first product, in the sorted list order, whose recurring string equals info
        // ignoring case and whose cost equals donationAmount exactly, or whose cost is 0 while the
        // free-entry field is enabled. A null info or no match returns null. Example: with Once
        // products at 10 and 25 and one null-cost product, an amount of 25 picks the 25 product,
        // and 12.5 typed into "Other" picks the null-cost one.
        for (Product thisProduct : productList) {
            String cost = thisProduct.getCost();
            if ((cost == null) || (cost.equals("null"))) {
                cost = "0";
            }
            if (thisProduct.getRecurring().equalsIgnoreCase(info)) {
                if ((donationAmount == Float.parseFloat(cost)) || (cost.equals("0") && amountEditText.isEnabled())) {
                    return thisProduct;
                }
            }
        }

        return null;
    }

    /**
     * Configure the cart with the selected product and relevant payment information.
     * 
     * @param isCreditCard Whether user has selected to pay via credit/debit card.
     * @param isPaperCheck Whether user has selected to pay via paper check.
     * @param isCash Whether user has selected to pay in cash.
     * @param isPaypal Whether user has selected to pay via PayPal.
     * @param product Product that was selected.
     * @returns Cart Cart object that was populated with product information.
     */
    private Cart configureCartWithProduct(final boolean isCreditCard, final boolean isPaperCheck,
            final boolean isCash, final boolean isPaypal, Product product) {
        // The activity's existing cart object is emptied and reused, not replaced.
        Cart cart = ((BasePetitionActivity) getContext()).getCart();
        // Remove existing items.
        cart.removeAllProducts();

        // The amount is stored as Float text, e.g. 25 becomes "25.0".
        cart.AddProduct(product, Float.toString(donationAmount));

        cart.setCash(isCash);
        cart.setPaperCheck(isPaperCheck);
        cart.setPaypal(isPaypal);
        cart.setCreditCard(isCreditCard);
        return cart;
    }

    /**
     * Display the indeterminate progress bar
     */
    public void showProgress(String message) {
        // The dialog cannot be cancelled by the user, so it stays up until hideActiveDialog or
        // another showProgress dismisses it.
        hideActiveDialog();
        ProgressDialog pd = new ProgressDialog(getContext());
        activeDialog = pd;
        pd.setMessage(message);
        pd.setCancelable(false);
        pd.show();
    }

    /**
     * Hide the active dialog.
     */
    public void hideActiveDialog() {
        if (activeDialog != null) {
            activeDialog.dismiss();
            activeDialog = null;
        }
    }
    /*
     * Sets the view background from the donation background image with the given alpha
     */
    public void setBackgroundMarketing(int backgroundTransparancy) {
        // Default the implementation just selects the background
        int alphaIntToUse = backgroundTransparancy;
        // An alpha of 0 is taken as "not set" and replaced by 50 on Drawable's 0–255 scale.
        if (backgroundTransparancy == 0)
            // default to a semi transparent background
            alphaIntToUse = 50;

        Drawable bg_purchase = getResources().getDrawable(R.drawable.donation_background);
        // A donation_background.png under the temp logos directory overrides the bundled drawable;
        // if it cannot be decoded, createFromPath gives null and the background is cleared.
        File logoFile = new File(GlobalData.TMP_DIRECTORY + File.separator + "logos"
                + File.separator + "donation_background.png");
        if (logoFile.exists())
            bg_purchase = Drawable.createFromPath(logoFile.getPath());
        if (bg_purchase != null)
            bg_purchase.setAlpha(alphaIntToUse);

        this.setBackground(bg_purchase);
    }

    /**
     * Stores the recurring strings as the key for the map, and then stores a list of amounts associated with
     * that
     * recurring string k-V pair.
     */
    private HashMap<String, ArrayList<Float>> recurringCostMap = new HashMap<String, ArrayList<Float>>();
    /**
     * Keyed by the same recurring strings as recurringCostMap, with one description appended for
     * each cost appended there.
     */
    private HashMap<String, ArrayList<String>> recurringDescriptionMap = new HashMap<String, ArrayList<String>>();
    private List<Product> productList = new ArrayList<Product>();
    /**
     * Three rows of amount buttons; configureDonationDisplay and the cross-row listeners keep at
     * most one button checked across them.
     */
    private RadioGroup paymentAmountRadioGroup;
    private RadioGroup paymentAmountRadioGroup2;
    private RadioGroup paymentAmountRadioGroup3;
    /**
     * Each listener reattaches the other two after clearing their rows, so all three must be
     * assigned before any of them runs.
     */
    private RadioGroup.OnCheckedChangeListener checkedchangeListener1;
    private RadioGroup.OnCheckedChangeListener checkedchangeListener2;
    private RadioGroup.OnCheckedChangeListener checkedchangeListener3;
    /**
     * Gate for the cross-row listeners: cleared while a listener clears the other rows and set
     * again at the end of every callback.
     */
    boolean isChecking = false;

    /**
     * Last frequency label computed by updateAmountAndRecurring, or the select-frequency prompt
     * when none is chosen.
     */
    public String donationRecurringAmntString = "";
}
