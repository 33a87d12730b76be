/*
 * Collects card details for a petition payment: a swipe through the SwipeView reader fills
 * cardData, and optional expiration and card-type spinners add answers before the cart receives
 * the payment data and the flow moves on. The reader is opened in onResume and onReload and closed
 * in onPause, onDestroy and before leaving the screen. Two broadcast receivers track headset-jack
 * plug and unplug events to flag the readers and open or close them. When no card was swiped,
 * onNext can send the user to SpreedlyPaymentActivity, and onActivityResult handles that screen's
 * result code. Shared state is cardData, which the swipe listener sets and the reset, reload and
 * create paths clear, and selectedCreditCardType, which the spinner listener sets.
 */
package com.lanromex.petition.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanromex.glibs.preferences.StringPreference;
import com.lanromex.glibs.qualifiers.SaleTokenPreference;
import com.lanromex.petition.GlobalData;
import com.lanromex.petition.R;
import com.lanromex.petition.models.CardData;
import com.lanromex.petition.models.Cart;
import com.lanromex.petition.models.PaymentProcessors;
import com.lanromex.petition.models.Question;
import com.lanromex.petition.models.Subject;
import com.lanromex.petition.models.SubjectAnswer;
import com.lanromex.petition.utils.DeviceInfoUtils;
import com.lanromex.petition.utils.PetitionUtils;
import com.lanromex.petition.utils.Strings;
import com.lanromex.petition.utils.Tracker;
import com.lanromex.petition.views.SwipeView;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

import org.apache.log4j.Logger;

/**
 * Activity used to process the card swipe when completing the petition.
 */
public class BaseCreditCardSwipeActivity extends BasePetitionActivityWithMenu {
	private static final Logger LOGGER = Logger.getLogger(BaseCreditCardSwipeActivity.class.getName());
	private static final String TAG = BaseCreditCardSwipeActivity.class.getName();

	protected SwipeView swipeView;
	protected Button nextButton;
	protected Button resetButton;
	protected Button aboutButton;
	protected Button endInterviewButton;
	/**
	 * Null means no swipe has been received yet; onNext takes null as "no card" and takes the
	 * fallback path instead of building a payment.
	 */
	protected CardData cardData;
	protected ImageView creditCardImageView;

	/**
	 * Injected in onCreate; onNext writes a new random UUID into it each time a cart with items
	 * proceeds, and copies it into GlobalData.
	 */
	@SaleTokenPreference @Inject protected StringPreference saleTokenPreference;

	private Spinner creditCardExpYearSpinner;
	private Spinner creditCardExpMonthSpinner;
	protected Spinner creditCardTypeSpinner;
    private String types[];
    /**
     * Holds the text of the currently selected card-type item, as set by
     * CustomOnItemSelectedListener; it is null after onNothingSelected.
     */
    protected String selectedCreditCardType;
	protected EditText cardExpiration;

	/**
	 * Both receivers are registered in onResume and unregistered in onDestroy.
	 */
	final headSetBroadCastReceiver mHeadsetReceiver = new headSetBroadCastReceiver();
	final NoisyAudioStreamReceiver mNoisyAudioStreamReceiver = new NoisyAudioStreamReceiver();

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((GlobalData)this.getApplication()).getApplicationComponent().inject(this);
		GlobalData.clearMarketingSlides();
		setContentView(getLayout());
		LOGGER.debug("onCreate()");
		// Starts with no card data, so Next asks for a swipe until the reader delivers one.
		cardData = null;

		TextView title = findViewById(R.id.question_page_header_title);
		title.setText(R.string.credit_card_data_header_title);

		nextButton = findViewById(R.id.next_button);

		endInterviewButton = findViewById(R.id.terminate_button);
		if (endInterviewButton != null) {
			endInterviewButton.setVisibility(View.GONE);	// we do not want to display this;
		}

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				onNext();
			}
		});

		endInterviewButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				onEndInterview();
			}
		});

		aboutButton = findViewById(R.id.about_card_safety_button);
		aboutButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				onAbout();
			}
		});

		resetButton = findViewById(R.id.card_reset_swipe_button);
		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				onResetSwipe();
			}
		});

		swipeView = findViewById(R.id.swipe_view);
		// The listener sends decoded card data back to onReceiveCardData, and it forwards
		// end-interview requests from the view.
		swipeView.setViewListener(swipeViewListener);
		swipeView.setActivity(this);

		creditCardImageView = findViewById(R.id.credit_card_instructions_imageView);
		if (creditCardImageView != null){
			// The instruction image depends on which reader mode the SwipeView reports through
			// isStripe.
			if(swipeView.isStripe){
				creditCardImageView.setImageResource(R.drawable.card_swipe_stripe);
			}else{
				creditCardImageView.setImageResource(R.drawable.swipe);
			}
		}
		swipeView.resetReader();

		Subject subject = getSubject();
		View parent = findViewById(R.id.parent);

		// The stroke is 5 wide in both branches. The subject colour is stored without a leading
		// hash, so a value of FF0000 becomes "#FF0000" before parsing. The cast requires the
		// parent background to be a GradientDrawable.
		if (getGlobalData().isBordersEnabled() && subject.getColor() != null) {
			//get the color
			int subjectColor = Color.parseColor("#" + subject.getColor());

			//change the border color of the parent view
			GradientDrawable gradientDrawableParent = (GradientDrawable)parent.getBackground();
			gradientDrawableParent.setStroke(5, subjectColor); //set the color and the width

		} else {
			//transparent
			int subjectColor = getResources().getColor(R.color.transparent);

			//change the border color of the parent view
			GradientDrawable gradientDrawableParent = (GradientDrawable)parent.getBackground();
			gradientDrawableParent.setStroke(5, subjectColor); //set the color and the width

		}

		//***CARD TYPE
		creditCardTypeSpinner = findViewById(R.id.credit_card_type);
		// The first entry, at position 0, acts as the placeholder, and onNext rejects it.
		types = getResources().getStringArray(R.array.credit_card_types);
		ArrayAdapter<String> cardTypeAdapter = new ArrayAdapter<>(this, R.layout.spinner_layout,types);
		cardTypeAdapter.setDropDownViewResource(R.layout.spinner_layout);

		if(creditCardTypeSpinner != null){
			//Setting the ArrayAdapter data on the Spinner
			creditCardTypeSpinner.setAdapter(cardTypeAdapter);
			creditCardTypeSpinner.setOnItemSelectedListener(new CustomOnItemSelectedListener());
		}

		//***EXPIRATION MONTH SPINNER SETUP
		creditCardExpMonthSpinner = findViewById(R.id.credit_card_exp_month_spinner);
		//***EXPIRATION YEAR SPINNER SETUP
		creditCardExpYearSpinner = findViewById(R.id.credit_card_exp_year_spinner);

		TextView creditCardExpirationView = findViewById(R.id.credit_card_expiration);

		//CONTROLS IF CC EXP DATE IS SHOWING OR NOT
		if (petition.getQuestionWithVarName("CREDIT_CARD_EXPIRATION_DATE") == null){

			if(creditCardExpMonthSpinner != null){
				creditCardExpMonthSpinner.setVisibility(View.GONE);
			}

			if(creditCardExpYearSpinner != null){
				creditCardExpYearSpinner.setVisibility(View.GONE);
			}

			if(creditCardExpirationView != null){
				creditCardExpirationView.setVisibility(View.GONE);
			}

		}
		else {
			//EXPIRATION MONTH & YEAR FORM DIRECTIONS QUESTION
			if(creditCardExpMonthSpinner != null){
				creditCardExpMonthSpinner.setVisibility(View.VISIBLE);
			}

			if(creditCardExpYearSpinner != null){
				creditCardExpYearSpinner.setVisibility(View.VISIBLE);
			}

			if(creditCardExpirationView != null){
				creditCardExpirationView.setVisibility(View.VISIBLE);
			}
		}

		//CONTROLS IF CC TYPE IS SHOWING OR NOT
		if(petition.getQuestionWithVarName("CREDIT_CARD_TYPE") == null){
			if(creditCardTypeSpinner != null){
				creditCardTypeSpinner.setVisibility(View.GONE);
			}
		}
		//CREDIT CARD TYPE
		else {
			if(creditCardTypeSpinner != null){
				creditCardTypeSpinner.setVisibility(View.VISIBLE);
			}
		}

		// Fills the month and year spinners. It runs after the visibility is set, so hidden
		// spinners still get adapters.
		setCreditCardExpirationView();

	}

	/**
	 * Determines which layout to use.
	 *
	 * @return The layout ID
	 */
	protected int getLayout() {
		return R.layout.default_credit_card_swipe;
	}

	/**
	 * It is important to close the reader to release resources when you are done with the app.
	 */
	@Override public void onPause() {
		// Releases the reader while the screen is not in the foreground; onResume opens it again.
		super.onPause();

		if (swipeView != null) {
			swipeView.closeReader();
		}
	}

	@Override public void onReload() {
		super.onReload();
		// A reload discards any earlier swipe and reattaches this activity to the reader before
		// reopening it.
		cardData = null;
		if(swipeView != null) {
			swipeView.setActivity(this);
			swipeView.openReader();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		LOGGER.debug("BaseCreditCardSwipeActivity onResume()");
		// These registrations pair with the unregisterReceiver calls in onDestroy.
		this.registerReceiver(mHeadsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
		this.registerReceiver(mNoisyAudioStreamReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));

		if(swipeView != null) {
			swipeView.setActivity(this);
		}
		// Processor ids 8 and 9 do not open the reader here. For id 8 the headset receiver opens
		// it when a plug event arrives.
		if (getPetition().getPaymentProcessorId() != 8 && getPetition().getPaymentProcessorId() != 9){
			if(swipeView != null) {
				swipeView.openReader();
			}
		}
		LOGGER.debug("CART INFO: " + (getCart().getPaymentData() != null ? "payment data present" : "no payment data"));
	}

	/**
	 * As part of the SwipeView.ViewListener interface, this method will be triggered once the card has been successfully
	 * read.
	 *
	 * @param cardData The data read from the credit card
	 */
	public void onReceiveCardData(CardData cardData) {
		// Called through swipeViewListener. The stored value stays until a reset, a reload or the
		// next swipe replaces it.
		this.cardData = cardData;
	}

	@Override public void onDestroy() {
		LOGGER.debug("BaseCreditCardSwipeActivity onDestroy()");

		// The receivers are unregistered before the reader is closed, so no plug event can reopen
		// it during teardown.
		unregisterReceiver(mHeadsetReceiver);
		unregisterReceiver(mNoisyAudioStreamReceiver);

		// release the card reader
		if (swipeView != null) {
			swipeView.closeReader();
		}

		super.onDestroy();
	}

	public void onNext() {

	    LOGGER.debug("BaseCreditCardSwipeActivity onNext");

	    //NO CARD SWIPED: fall back to the Spreedly payment screen where configured
	    if (cardData == null) {
	        // Processor 99 always goes to the card-entry screen. Otherwise the backup screen is
	        // used only when the script enables backup payments and the global processors are
	        // backup-only with one of four types. Backup-only with any other type returns with no
	        // message, and every other case asks for a swipe.
	        if (petition.getPaymentProcessorId() == 99) {
	            Intent intent = new Intent(this, SpreedlyPaymentActivity.class);
	            // An empty recurring value defaults to "ONE-TIME" before it is passed as the
	            // RECURRING_TYPE extra.
	            if (getCart().getRecurring().isEmpty()) {
	                getCart().recurring = "ONE-TIME";
	            }
	            intent.putExtra("RECURRING_TYPE", getCart().recurring);
	            startActivityForResult(intent, QuestionsActivity.SPREEDLY_REQUEST);
	        } else if (PetitionUtils.getBooleanScriptProperty(PetitionUtils.ENABLE_BACKUP_PAYMENTS, petition.getPetitionJSON())) {
	            PaymentProcessors paymentProcessors = getGlobalData().getPaymentProcessors();
	            if (paymentProcessors != null && paymentProcessors.isBackupOnly()) {
	                if (paymentProcessors.getProcessorTypeId() == PetitionUtils.SPREEDLY_ID
	                        || paymentProcessors.getProcessorTypeId() == PetitionUtils.IATS_ID
	                        || paymentProcessors.getProcessorTypeId() == PetitionUtils.STRIPE_ID
	                        || paymentProcessors.getProcessorTypeId() == PetitionUtils.WORLDPAY_ID) {
	                    Intent intent = new Intent(this, SpreedlyPaymentActivity.class);
	                    if (getCart().getRecurring().isEmpty()) {
	                        getCart().recurring = "ONE-TIME";
	                    }
	                    intent.putExtra("RECURRING_TYPE", getCart().recurring);
	                    startActivityForResult(intent, QuestionsActivity.SPREEDLY_REQUEST);
	                    return;
	                }
	            } else {
	                notifyUser(getString(R.string.SWIPE_YOUR_CREDIT_CARD_MESSAGE));
	            }
	        } else {
	            notifyUser(getString(R.string.SWIPE_YOUR_CREDIT_CARD_MESSAGE));
	        }
	        return;
	    }

	    //CREDIT CARD EXPIRATION DATE VALIDATION
        if (creditCardExpMonthSpinner != null && creditCardExpMonthSpinner.getVisibility() == View.VISIBLE) {

            int currMonth = 0;
            // Spinner months are two-digit strings. If the current month is 3 and the selected
            // year is the current one, month 02 is rejected by the check below and month 03
            // passes. Months in later years are never compared.
            currMonth = Integer.parseInt(creditCardExpMonthSpinner.getSelectedItem().toString());
            Calendar calendar = Calendar.getInstance();
            int Month = calendar.get(Calendar.MONTH) + 1;          //gets current month int value

            if (Calendar.getInstance().get(Calendar.YEAR) == Integer.parseInt(creditCardExpYearSpinner.getSelectedItem().toString()) && currMonth < Month) {
                notifyUser("Please input a valid credit card expiration date");
                return;
            }

            // Month and year are joined into the MMyyyy shape that isLegalExpirationDate parses,
            // for example "03" plus a four-digit year.
            String creditCardExp = creditCardExpMonthSpinner.getSelectedItem().toString() + creditCardExpYearSpinner.getSelectedItem().toString();

            if (creditCardExp == null || Strings.isEmpty(creditCardExp)) {
                notifyUser("Please input the Credit Card Expiration Date");
                return;
            }
            if (!isLegalExpirationDate(creditCardExp)) {
                notifyUser("Please input the Credit Card Expiration Date");
                return;
            }

            Question expCreditQuestion = petition.getQuestionWithVarName("CREDIT_CARD_EXPIRATION_DATE");
            // The answer is stored under the id of the CREDIT_CARD_EXPIRATION_DATE question; that
            // question exists here because the spinner is only visible when it does.
            SubjectAnswer answer = new SubjectAnswer(expCreditQuestion.getId(), creditCardExp);
            petitionAnswers.overwriteAnswer(answer);
        }

	    //CREDIT CARD TYPE
		if(creditCardTypeSpinner != null && creditCardTypeSpinner.getVisibility() == View.VISIBLE){
			// The type is rejected when nothing is selected, when the text contains "No
			// Selection", or when the placeholder at position 0 is chosen.
			if( selectedCreditCardType == null || selectedCreditCardType.contains("No Selection") || creditCardTypeSpinner.getSelectedItemPosition() == 0 ){
				notifyUser("Please select a type of credit card from the dropdown.");
				return;
			}
			Question expCreditQuestion = petition.getQuestionWithVarName("CREDIT_CARD_TYPE");
			SubjectAnswer answer = new SubjectAnswer(expCreditQuestion.getId(), selectedCreditCardType);
			petitionAnswers.overwriteAnswer(answer);
		}

		final Cart cart = getCart();
		// With an empty or missing cart, the user gets a message and cardData is kept, so Next can
		// be retried without swiping again.
		if ( cart != null && cart.getItems().size() != 0 ) {
			//generate a new sale token
			saleTokenPreference.set(UUID.randomUUID().toString());
			getGlobalData().setSaleTokenPrefGlobalData(saleTokenPreference.get());
			// The reader is closed before navigating, and the swiped data becomes the cart's
			// payment data.
			swipeView.closeReader();
			cart.setPaymentData(cardData);
			setGruDonationType("credit/debit card");
			// A true "requestCode" extra means this screen was started for a result, so it returns
			// RESULT_OK with its own intent. Otherwise a paymentRedoStatus of 1 is reset to 0 and
			// the existing SubmitActivity is brought to the front. In any other case the normal
			// next activity is started.
			if (getIntent().getBooleanExtra("requestCode",false)){
				setResult(RESULT_OK,getIntent());
				finish();
			}else if(SubmitActivity.paymentRedoStatus == 1) {
				SubmitActivity.paymentRedoStatus = 0;
				startActivity(new Intent(this, SubmitActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			}else {
				startActivity(getNextActivity());
			}

		} else {
			notifyUser(getString(R.string.NO_PRODUCT_WAS_SELECTED_MESSAGE));
		}
	}


	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only results of the Spreedly screen are handled. A cancel is only logged, an error or no
		// connection is shown, and success advances like onNext.
		if(requestCode == QuestionsActivity.SPREEDLY_REQUEST && data != null){
			// A missing SPREEDLY_RESULT extra reads as 0. The chain below matches only the four
			// named result codes, so any other value does nothing.
			int resultVal = data.getIntExtra("SPREEDLY_RESULT",0);
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
				if(resultVal == SpreedlyPaymentActivity.SPREEDLY_CANCEL_CODE){
					LOGGER.debug("Spreedly Transaction Cancelled by user.");
				}else if(resultVal == SpreedlyPaymentActivity.SPREEDLY_ERROR_CODE){
					alert.setTitle("Oops");
					alert.setMessage("An error encountered while processing the payment. Please try again or select another payment method");

					alert.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					});

					AlertDialog dialog = alert.create();
					dialog.show();
				}else if(resultVal == SpreedlyPaymentActivity.SPREEDLY_SUCCESS_CODE){
					// Success uses the same navigation as onNext except the paymentRedoStatus
					// branch. No sale token is generated and no card data is put on the cart here.
					if (getIntent().getBooleanExtra("requestCode",false)){
						setResult(RESULT_OK,getIntent());
						finish();
					}else {
						startActivity(getNextActivity());
					}
				}else if(resultVal == SpreedlyPaymentActivity.SPREEDLY_NO_CONNECTION_CODE){
					alert.setTitle("Oops");
					alert.setMessage("Cannot process card payment without internet. Please, try  again when a connection has been established, or use another payment method");

					alert.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					});

					AlertDialog dialog = alert.create();
					dialog.show();
				}

		}

	}

	@Override public void onEndInterview() {
		LOGGER.debug("onEndInterview");

		if (swipeView != null) {
			// The reader is released before the base class ends the interview.
			swipeView.closeReader();
		}

		super.onEndInterview();

	}

	protected void onAbout() {
		if (swipeView != null) {
			// Closed before the about screen opens; onResume reopens it on return unless the
			// processor id is 8 or 9.
			swipeView.closeReader();
		}

		startActivity(BaseAboutCreditCardActivity.class);
	}

	protected void onResetSwipe() {
		// Clearing cardData means Next requires a fresh swipe after a reset.
		cardData = null;
		if (swipeView != null) {
			swipeView.resetReader();
		}
	}

	@Override public void onBackPressed() {
		// In payment-redo mode, Back returns straight to SubmitActivity and clears the flag.
		// Otherwise the user must confirm, because confirming empties the cart of payment data and
		// products before the default back action.
		if(SubmitActivity.paymentRedoStatus == 1) {
			SubmitActivity.paymentRedoStatus = 0;
			startActivity(new Intent(this, SubmitActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
		}else {
			new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.go_back))
					.setMessage(getResources().getString(R.string.info_erased))
					.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (swipeView != null) {
								swipeView.closeReader();
							}
							// Strip the Cart object of all data
							Cart cart = getCart();
							cart.clearPaymentData();
							cart.removeAllProducts();
							BaseCreditCardSwipeActivity.super.onBackPressed();
						}
					})
					.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					})
					.setIcon(android.R.drawable.ic_dialog_alert)
					.show();
		}
	}

	/**
	 * Reads the "state" and "microphone" extras of the plug broadcast, both defaulting to 0, and
	 * chooses one of three cases: plugged with a microphone, plugged without one, or anything
	 * else, which is treated as unplugged.
	 */
	private class headSetBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LOGGER.debug("headSetBroadCastReceiver onReceive");
			try {
				String action = intent.getAction();
				LOGGER.info("action=" + action);

				if(action.compareTo(Intent.ACTION_HEADSET_PLUG) == 0) {
					int state = intent.getIntExtra("state", 0);
					int microphone = intent.getIntExtra("microphone", 0);

					// A jack with a microphone line is treated as a reader: each reader field that
					// exists is flagged as plugged in, and the reader is opened.
					if ((state == 1) && (microphone == 1)) {
						LOGGER.info("Headset is plugged in");

						if (swipeView.cardSwipeReaderMagtek != null) {
							swipeView.cardSwipeReaderMagtek.setHeadsetPluggedIn(true);
						} if (swipeView.cardSwipeReaderIDTech != null) {
							swipeView.cardSwipeReaderIDTech.setHeadsetPluggedIn(true);
						}
						swipeView.openReader();
					} else if ((state == 1) && (microphone == 0)) {
						// Stays "None" when getPaymentProcessor throws. The status text below uses
						// this to choose between a configuration hint and an unsupported-device
						// message.
						String curCardReader = "None";

						try{
							curCardReader = petition.getPaymentProcessor();
						}catch (Exception e){

						}
						LOGGER.debug("Headset is plugged without microphone connection(microphone is in use or card reader is not supported or script is configured to a different card reader) with device: " + DeviceInfoUtils.getDeviceName() + " with processor:" + curCardReader);
						Tracker.appendLog("Headset is plugged without microphone connection(microphone is in use or card reader is not supported or script is configured to a different card reader) with device: " + DeviceInfoUtils.getDeviceName() + " with processor:" + curCardReader);
						if (swipeView.cardSwipeReaderMagtek != null) {
							swipeView.cardSwipeReaderMagtek.setHeadsetPluggedIn(false);
						}if (swipeView.cardSwipeReaderIDTech != null) {
							swipeView.cardSwipeReaderIDTech.setHeadsetPluggedIn(false);
						}

						// For processors other than the STRIPE_ID one, id 8 still opens the reader
						// without a microphone line and every other id closes it. The STRIPE_ID
						// processor leaves the reader state unchanged.
						if(getPetition().getPaymentProcessorId() != PetitionUtils.STRIPE_ID){
							if(getPetition().getPaymentProcessorId() == 8){
								swipeView.openReader();
							}else{
								swipeView.closeReader();
							}
						}

						if (curCardReader.equalsIgnoreCase("None")){

							swipeView.setStatus("Please verify payment processor configuration.");
						}else {
							swipeView.setStatus("Plugged in card reader is not supported on device " + DeviceInfoUtils.getDeviceName() + " or "+"microphone may be in use.");
						}
					} else {
						// On unplug, the STRIPE_ID processor only prompts for a reset swipe, id 8
						// reopens the reader, and every other id closes it and asks for the reader
						// to be plugged in.
						LOGGER.info("Nothing is plugged into the headset");
						if (swipeView.cardSwipeReaderMagtek != null) {
							swipeView.cardSwipeReaderMagtek.setHeadsetPluggedIn(false);
						}
						if (swipeView.cardSwipeReaderIDTech != null) {
							swipeView.cardSwipeReaderIDTech.setHeadsetPluggedIn(false);
						}
						if(getPetition().getPaymentProcessorId() == PetitionUtils.STRIPE_ID) {
							swipeView.setStatus("Press reset swipe below.");
						} else if (getPetition().getPaymentProcessorId() == 8){
							swipeView.openReader();
						}
						else {
							swipeView.closeReader();
							swipeView.setStatus(getString(R.string.PLUG_IN_READER));
						}
					}
				}
			} catch (Exception e){
				LOGGER.error("Unable to receive something something",e);
			}

		}
	}
	private class NoisyAudioStreamReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Logged for every intent delivered here, before the action is checked.
			LOGGER.warn("Reader unplugged");
			if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
				LOGGER.warn("Noisy audio detected");

				//Disable the cardReader after unplugging it.
				if (swipeView != null && swipeView.isMagtek) {
					swipeView.cardSwipeReaderMagtek.setHeadsetPluggedIn(false);
				}
				if (swipeView != null && swipeView.isIDTech) {
					swipeView.cardSwipeReaderIDTech.setHeadsetPluggedIn(false);
				}
				if (swipeView != null) {
					swipeView.closeReader();
					swipeView.setStatus(getString(R.string.CARD_READER_IS_UNPLUGGED_MESSAGE));
				}
			}
		}
	};

	/**
	 * Forwards reader events to the activity; onMarketing is ignored on this screen.
	 */
	protected SwipeView.ViewListener swipeViewListener = new SwipeView.ViewListener() {
		@Override public void onReceiveCardData(CardData cardData) {
			BaseCreditCardSwipeActivity.this.onReceiveCardData(cardData);
		}

		@Override public void onEndInterview() {
			BaseCreditCardSwipeActivity.this.onEndInterview();
		}

        @Override
        public void onMarketing() {
            //do nothing
        }
    };

	private void setCreditCardExpirationView(){
		//MM CC EXP
		months = new String[] {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};

		//YY CC EXP
		formatYears();
		ArrayAdapter<String> monthAdapter = new ArrayAdapter<>(this,R.layout.spinner_layout,months);
		ArrayAdapter<String> yearAdapter = new ArrayAdapter<>(this,R.layout.spinner_layout,years);

		monthAdapter.setDropDownViewResource(R.layout.spinner_layout);
		yearAdapter.setDropDownViewResource(R.layout.spinner_layout);

		//Setting the ArrayAdapter data on the Spinner
		if(creditCardExpMonthSpinner != null){
			creditCardExpMonthSpinner.setAdapter(monthAdapter);
		}

		if(creditCardExpYearSpinner != null){
			creditCardExpYearSpinner.setAdapter(yearAdapter);
		}

	}

	/**
	 * Both arrays are filled by setCreditCardExpirationView and used only as the spinner data.
	 */
	private String months[];
	private String years[];

	public class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // Stores the item's text rather than its position; onNext uses both the text and the
            // spinner's own selected position.
            selectedCreditCardType = parent.getItemAtPosition(pos).toString();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
			selectedCreditCardType = null;
		}

    }

	/**
	 * Builds ten consecutive years starting with the current year Y, so the choices run from Y to
	 * Y+9 as strings.
	 */
	private void formatYears(){
		int year = Calendar.getInstance().get(Calendar.YEAR);
		List<String> myList = new ArrayList<>();

		for (int i=0; i<10 ; i++){
			myList.add(year+"");
			year++;
		}

		this.years = new String[myList.size()];
		this.years = myList.toArray(this.years);
	}

    /**
     * Parses with a non-lenient MMyyyy format from position 0. This parse overload returns null
     * instead of throwing, so a month such as 13 yields null and the message "Could not parse date
     * entered". A parsed year is formatted back and must lie from 1900 to 2100. An
     * IllegalArgumentException returns false with no message.
     */
    private boolean isLegalExpirationDate(String creditCardExpDate) {

        SimpleDateFormat retFormat;
        Date exp;
        int realYear = 0;
        int minYear = 1900;
        int maxYear = 2100;

        try {

            retFormat = new SimpleDateFormat("MMyyyy");
            retFormat.setLenient(false);
            exp = retFormat.parse(creditCardExpDate, new ParsePosition(0));
            if (exp == null) {
                notifyUser("Could not parse date entered.");
                return false;
            }
            SimpleDateFormat year = new SimpleDateFormat("yyyy");
            String strYear = year.format(exp);
            realYear = Integer.parseInt(strYear);
            if (realYear < minYear || realYear > maxYear) {
                notifyUser("Invalid year " + realYear + " year cannot be greater than 2100 or less than 1900");
                return false;
            }
        }
        catch (IllegalArgumentException e){
            return false;
        }
        return true;
    }

}
