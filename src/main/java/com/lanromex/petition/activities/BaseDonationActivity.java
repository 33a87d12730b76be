/*
 * Shows the donation question as a screen of its own, then on Next fills the shared cart and picks
 * a route from the method string the view returns and the petition's payment processor id. PayPal
 * is set up, and its service started, in onCreate only when the petition offers it; the same
 * configuration is later passed to the future-payment screen. The Spreedly and PayPal screens are
 * started for a result, and onActivityResult moves on only on the Spreedly success code or, for
 * PayPal, once the server's local token has been put in the cart by onPaypalToken. The card swipe,
 * e-check and non-electronic routes start their screen directly.
 */
package com.lanromex.petition.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanromex.glibs.api.LanromexApiService;
import com.lanromex.glibs.models.LocalTokenPaypal;
import com.lanromex.glibs.preferences.StringPreference;
import com.lanromex.glibs.qualifiers.AuthenticationHeaderPreference;
import com.lanromex.glibs.qualifiers.OAuthTokenPreference;
import com.lanromex.glibs.qualifiers.SaleTokenPreference;
import com.lanromex.glibs.utils.DeviceInfoUtils;
import com.lanromex.petition.GlobalData;
import com.lanromex.petition.R;
import com.lanromex.petition.models.Cart;
import com.lanromex.petition.models.Product;
import com.lanromex.petition.utils.ClassRetriever;
import com.lanromex.petition.utils.PetitionUtils;
import com.lanromex.petition.views.DonationQuestionView;
import com.paypal.android.sdk.payments.PayPalAuthorization;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalFuturePaymentActivity;
import com.paypal.android.sdk.payments.PayPalService;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.apache.log4j.Logger;

/**
 * Donation screen of the screen order: the donation question's amount, frequency and payment
 * method choice as a screen of its own. Next fills the cart and goes on to the payment screen of
 * the chosen method (card swipe, e-check, hosted page or PayPal), or straight to the next screen
 * for cash and paper check. The card and e-check screens continue after this screen's slot.
 */
public class BaseDonationActivity extends BasePetitionActivityWithMenu {
    private static final Logger LOGGER = Logger.getLogger(BaseDonationActivity.class.getName());
    /**
     * Request codes that onActivityResult uses to tell the Spreedly result from the PayPal one, so
     * the two must stay distinct.
     */
    private static final int SPREEDLY_REQUEST = 17;
    private static final int REQUEST_CODE_FUTURE_PAYMENT = 99;

    @SaleTokenPreference
    @Inject
    StringPreference saleTokenPreference;
    @AuthenticationHeaderPreference
    @Inject
    StringPreference authenticationHeaderPreference;
    /**
     * Holds the token type and access token joined by a space, as the login screen stores them
     * (type "Bearer" and token "xyz" give "Bearer xyz"); it is sent with the PayPal authorization
     * code.
     */
    @OAuthTokenPreference
    @Inject
    StringPreference oAuthTokenPreference;
    /**
     * Used only for the PayPal token exchange in onActivityResult.
     */
    @Inject
    LanromexApiService lanromexApiService;

    /**
     * Set in onCreate from the layout; onNext reads its readiness, payment method and recurring
     * amount.
     */
    protected DonationView donationView;
    /**
     * Built in onCreate only when PayPal is offered, and null otherwise; onNext hands this same
     * object to the future-payment screen.
     */
    private PayPalConfiguration paypalConfig;

    /**
     * The donation question's form, with its product set-up and payment step opened to this screen.
     */
    public static class DonationView extends DonationQuestionView {
        public DonationView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        void setProducts(List<Product> products) {
            init(products);
        }

        /**
         * Puts the chosen product and method in the cart; returns "credit", "echeck", "spreedly",
         * "paypal" or "non-electronic".
         */
        String pay() {
            return handlePayment();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((GlobalData) getApplication()).getApplicationComponent().inject(this);
        setContentView(R.layout.donation);

        ((TextView) findViewById(R.id.question_page_header_title)).setText(R.string.donation_header_title);

        // Looked up only after setContentView, which is what creates the view.
        donationView = findViewById(R.id.donation);
        // init sorts the list it is given, so the petition's own list is left as it is.
        donationView.setProducts(new ArrayList<>(petition.getProducts()));
        // Branding is applied only when the script enables it, at the opacity the script gives.
        if (PetitionUtils.getBooleanScriptProperty("EnableDonationBranding", petition.getPetitionJSON())) {
            donationView.setBackgroundMarketing(PetitionUtils.getIntegerScriptProperty("DonationBrandingOpacity", petition.getPetitionJSON()));
        }

        // PayPal is offered only for processor 4 with a client id, as in the question flow.
        boolean paypal = petition.getPaymentProcessorClientId() != null && petition.getPaymentProcessorId() == 4;
        // Called with false as well, so the view is told whether to offer PayPal either way.
        donationView.showPaypal(paypal);
        if (paypal) {
            paypalConfig = new PayPalConfiguration()
                    .environment(PayPalConfiguration.ENVIRONMENT_SANDBOX)
                    .clientId(petition.getPaymentProcessorClientId())
                    .merchantName(petition.getPaymentProcessorMerchantName())
                    .merchantPrivacyPolicyUri(Uri.parse(petition.getPaymentProcessorPrivacyPolicyUrl()))
                    .merchantUserAgreementUri(Uri.parse(petition.getPaymentProcessorUserAgreementUrl()));
            // The service gets the same configuration that onNext later passes to
            // PayPalFuturePaymentActivity.
            Intent intent = new Intent(this, PayPalService.class);
            intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, paypalConfig);
            startService(intent);
        }

        findViewById(R.id.next_button).setOnClickListener(v -> onNext());
        findViewById(R.id.end_interview_button).setOnClickListener(v -> onEndInterview());
        findViewById(R.id.marketing_button).setOnClickListener(v -> onMarketing());
        hideMarketingIfHasNoMaterials();
    }

    /**
     * Does nothing until the view reports a product ready. It then resets the Spreedly flag and
     * processor id on the shared cart, lets the view put the product and method in the cart,
     * copies the recurring choice and routes. Branch order matters: the non-electronic or
     * processor 3 test comes first, so processor 3 never opens a payment screen, and the Spreedly
     * test comes before the plain credit and e-check ones. Example: "echeck" with processor 99
     * opens the Spreedly screen with paymentType 2, while with processor 2 it opens the ACH
     * screen. A method matching no branch leaves the user here.
     */
    protected void onNext() {
        if (!donationView.productReady()) {
            return;
        }
        Cart cart = getCart();
        cart.setSpreedly(false);
        cart.setPaymentProcessorId(petition.getPaymentProcessorId());
        String method = donationView.pay();
        // Set before routing, because the Spreedly intent below takes RECURRING_TYPE from the
        // cart.
        cart.setRecurring(donationView.donationRecurringAmntString);
        int processorId = petition.getPaymentProcessorId();
        LOGGER.debug("Donation payment method: " + method + " processor: " + processorId);

        if ("non-electronic".equals(method) || processorId == 3) {
            // Cash, paper check, or a processor that takes no payment.
            startActivity(getNextActivity());
        } else if ("spreedly".equals(method) || (processorId == 99 && ("credit".equals(method) || "echeck".equals(method)))) {
            Intent intent = new Intent(this, SpreedlyPaymentActivity.class);
            if (processorId == 99) {
                // Only processor 99 gets a paymentType extra, 2 for "echeck" and 1 for "credit"; a
                // plain "spreedly" method under any other processor sends none.
                intent.putExtra("paymentType", "echeck".equals(method) ? 2 : 1);
            }
            intent.putExtra("RECURRING_TYPE", cart.getRecurring());
            startActivityForResult(intent, SPREEDLY_REQUEST);
        } else if ("credit".equals(method)) {
            startActivity(ClassRetriever.getCardSwipeActivity(this));
        } else if ("echeck".equals(method)) {
            startActivity(ClassRetriever.getACHActivity(this));
        } else if ("paypal".equals(method)) {
            // Relies on paypalConfig from onCreate; the result comes back under
            // REQUEST_CODE_FUTURE_PAYMENT.
            Intent intent = new Intent(this, PayPalFuturePaymentActivity.class);
            intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, paypalConfig);
            startActivityForResult(intent, REQUEST_CODE_FUTURE_PAYMENT);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A Spreedly result is judged by the SPREEDLY_RESULT extra, whatever the resultCode, and a
        // missing extra reads as 0. A value matching none of the three codes leaves the user on
        // this screen with no message.
        if (requestCode == SPREEDLY_REQUEST && data != null) {
            int result = data.getIntExtra(SpreedlyPaymentActivity.SPREEDLY_RESULT, 0);
            if (result == SpreedlyPaymentActivity.SPREEDLY_SUCCESS_CODE) {
                startActivity(getNextActivity());
            } else if (result == SpreedlyPaymentActivity.SPREEDLY_ERROR_CODE) {
                notifyUser("An error encountered while processing the payment. Please try again or select another payment method");
            } else if (result == SpreedlyPaymentActivity.SPREEDLY_NO_CONNECTION_CODE) {
                notifyUser("Cannot process card payment without internet. Please, try again when a connection has been established, or use another payment method");
            }
        } else if (requestCode == REQUEST_CODE_FUTURE_PAYMENT && resultCode == Activity.RESULT_OK && data != null) {
            // Reached only on RESULT_OK with data, so a cancelled PayPal screen just returns here.
            PayPalAuthorization auth = data.getParcelableExtra(PayPalFuturePaymentActivity.EXTRA_RESULT_AUTHORIZATION);
            // Without an authorization there is nothing to exchange, and nothing happens.
            if (auth != null) {
                // The authorization code is exchanged for the local sale token on the server.
                lanromexApiService.getPaypalToken(DeviceInfoUtils.getImei(this), oAuthTokenPreference.get(), auth.getAuthorizationCode())
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onPaypalToken, error -> {
                            // On failure the cart keeps no PayPal token and the user stays on this
                            // screen to choose again.
                            LOGGER.error("PayPal token request failed", error);
                            notifyUser("Unable to complete the PayPal payment. Please try again or select another payment method");
                        });
            }
        }
    }

    /**
     * Runs on the main thread because of observeOn. It stores the server's local token and
     * PayPal's client metadata id in the cart for the later charge, then advances to the next
     * screen.
     */
    private void onPaypalToken(LocalTokenPaypal paypalToken) {
        Cart cart = getCart();
        cart.setLocalPayPalToken(paypalToken.getLocalToken());
        cart.setPayPalClientMetadataId(PayPalConfiguration.getClientMetadataId(this));
        startActivity(getNextActivity());
    }
}
