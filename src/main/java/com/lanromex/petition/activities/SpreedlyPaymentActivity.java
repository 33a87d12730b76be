/*
 * Shows a hosted payment form in a WebView and turns the page the form redirects to into an
 * activity result. onCreate reads the recurrence and payment type from the launching intent,
 * stores a fresh random sale token in the preference and in global data, builds the request URL
 * with getPaymentUrl, and loads it with a Basic Authorization header. The WebViewClient hands each
 * navigated URL to onPaymentResults, which matches cancel, error, success and no-connection
 * markers, records the processor and donation type on the cart on success, then sets
 * SPREEDLY_RESULT and finishes. onResume reports no connection when the network is down, and a
 * one-minute timer dismisses the progress dialog with a toast if no page has finished.
 */
package com.lanromex.petition.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lanromex.glibs.preferences.StringPreference;
import com.lanromex.glibs.qualifiers.SaleTokenPreference;
import com.lanromex.glibs.utils.DeviceInfoUtils;
import com.lanromex.glibs.utils.DeviceStateUtils;
import com.lanromex.glibs.utils.StringUtils;
import com.lanromex.petition.GlobalData;
import com.lanromex.petition.R;
import com.lanromex.petition.models.PaymentProcessors;
import com.lanromex.petition.models.ProductOrder;
import com.lanromex.petition.models.Question;
import com.lanromex.petition.models.SubjectAnswer;
import com.lanromex.petition.services.LanromexRestClient;
import com.lanromex.petition.utils.PetitionUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import javax.inject.Inject;

import org.apache.log4j.Logger;

public class SpreedlyPaymentActivity extends BasePetitionActivity {
    /**
     * Key of the int extra on the returned intent; its value is one of the four codes below.
     */
    public static final String SPREEDLY_RESULT = "SPREEDLY_RESULT";

    /**
     * All four codes are returned with RESULT_OK, so the caller tells outcomes apart only through
     * the SPREEDLY_RESULT extra.
     */
    public static final int SPREEDLY_CANCEL_CODE = 62;
    public static final int SPREEDLY_ERROR_CODE = 63;
    public static final int SPREEDLY_SUCCESS_CODE = 64;
    public static final int SPREEDLY_NO_CONNECTION_CODE = 65;
    /**
     * These markers are matched by substring in onPaymentResults; SPREEDLY_NO_CONNECTION is not a
     * URL and is passed in directly by onResume.
     */
    public static final String SPREEDLY_CANCEL = "PaymentResult.aspx?action=cancel";
    public static final String SPREEDLY_ERROR = "PaymentResult.aspx?error=true";
    public static final String SPREEDLY_SUCCESS = "PaymentResult.aspx?localToken=";
    public static final String SPREEDLY_NO_CONNECTION = "NO_CONNECTION";
    /**
     * The two markers are matched against the lowercased URL, and both must appear for a success.
     */
    public static final String MVC_SUCCESS = "thankyou";
    public static final String MVC_SUCCESS2 = "localtoken=";
    private static final String SPREEDLY_URL_KEY = "SPREEDLY_URL_KEY";
    private static Logger LOGGER = Logger.getLogger(QuestionsActivity.class);
    private static final String defaultUrl = "http://staging.payments.example/PaymentRequest.aspx?amount=50&currency=USD&scriptId=476&paymentMethodType=1&paymentToken=blablablatoken&title=Title&name=JaneSample";
    /**
     * Set once in onCreate; it is the empty string when getPaymentUrl failed.
     */
    String paymentUrl = null;
    /**
     * Taken from the RECURRING_TYPE extra with "Once" rewritten as "ONE-TIME", then put into the
     * URL unencoded.
     */
    String recurring = "";
    /**
     * 0 selects the short request URL and anything above 0 the payment-method URL; above 1, a
     * success is also recorded as a bank account donation.
     */
    int paymentType = 0;
    ProgressDialog progressBar;
    WebView webview;
    @SaleTokenPreference
    @Inject
    protected StringPreference saleTokenPreference;
    /**
     * Written by onPageFinished and read by LoaderTask on the timer's thread.
     */
    private boolean isPageLoadedComplete = false;

    /**
     * Sends no extras, so onCreate falls back for both RECURRING_TYPE and paymentType.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, SpreedlyPaymentActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, the first one after onCreate included, so a device that is offline
        // when the screen opens finishes at once with SPREEDLY_NO_CONNECTION_CODE.
        if (!DeviceStateUtils.isNetworkAvailable(this)) {
            onPaymentResults(SPREEDLY_NO_CONNECTION);
        }

    }

    /**
     * The processor id starts as SPREEDLY_ID and becomes the petition's id when that is IATS_ID,
     * 99, STRIPE_ID or WORLDPAY_ID. A backup-only WORLDPAY_ID configuration in global data then
     * overrides whichever was picked. Any exception while building, such as an empty cart or a
     * failing encode, reports an error result and returns "".
     */
    String getPaymentUrl() {
        try {
            String scriptBaseUrl = getResources().getString(R.string.base_url);
            String baseUrl = scriptBaseUrl.substring(0, scriptBaseUrl.lastIndexOf('/') + 1);
            int paymentProcessorTypeId = PetitionUtils.SPREEDLY_ID;
            if (petition.getPaymentProcessorId() == PetitionUtils.IATS_ID) {
                paymentProcessorTypeId = PetitionUtils.IATS_ID;
            } else if (petition.getPaymentProcessorId() == 99) {
                paymentProcessorTypeId = 99;
            } else if (petition.getPaymentProcessorId() == PetitionUtils.STRIPE_ID) {
                paymentProcessorTypeId = PetitionUtils.STRIPE_ID;
            } else if (petition.getPaymentProcessorId() == PetitionUtils.WORLDPAY_ID) {
                paymentProcessorTypeId = PetitionUtils.WORLDPAY_ID;
            }
            PaymentProcessors paymentProcessors = getGlobalData().getPaymentProcessors();
            if (paymentProcessors != null && paymentProcessors.isBackupOnly() &&
                    paymentProcessors.getProcessorTypeId() == PetitionUtils.WORLDPAY_ID) {
                paymentProcessorTypeId = PetitionUtils.WORLDPAY_ID;
            }
            String url;
            if (paymentType > 0) {
                // A subject without an email gets an address built from the mobile survey id, but
                // only when petition answers exist.
                String subjectEmail = getSubject().getEmail();
                if (StringUtils.isNullOrEmpty(subjectEmail) && getPetitionAnswers() != null) {
                    subjectEmail = getPetitionAnswers().getMobileSurveyId() + "@payments.example";
                }
                // payment method requests always go through processor type 99
                url = baseUrl + String.format("PaymentRequest.aspx?scriptId=%d&localToken=%s" +
                                "&amount=%s&currency=USD&imei=%s&recurringPattern=%s&" +
                                "Address1=%s&Address2=%s&City=%s&StateProvince=%s&PostalCode=%s&" +
                                "PaymentProcessorTypeId=%d&name=%s&paymentMethodType=%d&email=%s" +
                                "&firstname=%s&lastname=%s",
                        petition.getId(),
                        saleTokenPreference.get(),
                        getCart().getItems().get(0).getCost(),
                        DeviceInfoUtils.getImei(this),
                        recurring,
                        URLEncoder.encode(getSubject().getAddressLine1(), "UTF-8"),
                        URLEncoder.encode(getSubject().getAddressLine2(), "UTF-8"),
                        URLEncoder.encode(getSubject().getCity(), "UTF-8"),
                        getSubject().getState(),
                        getSubject().getZip(),
                        99,
                        getSubject().getFirstName() + "+" + getSubject().getLastName(),
                        paymentType,
                        URLEncoder.encode(subjectEmail, "UTF-8"),
                        getSubject().getFirstName(),
                        getSubject().getLastName());

            } else {
                // Unlike the payment-method variant, this one sends the processor id worked out
                // above. Only the first cart item's cost is used as the amount. Address lines and
                // city are URL-encoded while state and zip are not, and the name is joined with
                // '+', which a query decodes as a space.
                url = baseUrl + String.format("PaymentRequest.aspx?scriptId=%d&localToken=%s" +
                                "&amount=%s&currency=USD&imei=%s&recurringPattern=%s&" +
                                "Address1=%s&Address2=%s&City=%s&StateProvince=%s&PostalCode=%s&" +
                                "PaymentProcessorTypeId=%d&name=%s",
                        petition.getId(),
                        saleTokenPreference.get(),
                        getCart().getItems().get(0).getCost(),
                        DeviceInfoUtils.getImei(this),
                        recurring,
                        URLEncoder.encode(getSubject().getAddressLine1(), "UTF-8"),
                        URLEncoder.encode(getSubject().getAddressLine2(), "UTF-8"),
                        URLEncoder.encode(getSubject().getCity(), "UTF-8"),
                        getSubject().getState(),
                        getSubject().getZip(),
                        paymentProcessorTypeId,
                        getSubject().getFirstName() + "+" + getSubject().getLastName());
            }
            // The logged URL contains the sale token and the subject's address.
            Log.d("paymentUrl", url);
            return url;
        } catch (Exception e) {
            onPaymentResults(SPREEDLY_ERROR);
            return "";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isSubjectInfo = true;
        super.onCreate(savedInstanceState);
        ((GlobalData) getApplication()).getApplicationComponent().inject(this);
        setContentView(R.layout.report_detail_webview);

        // When the extra is missing, getStringExtra returns null and the call on it throws; the
        // exception is swallowed and recurring stays null.
        try {
            recurring = getIntent().getStringExtra("RECURRING_TYPE");
            if (recurring.equalsIgnoreCase("Once")) {
                recurring = "ONE-TIME";
            }
        } catch (Exception e) {

        }

        try {
            paymentType = getIntent().getIntExtra("paymentType", 0);
        } catch (Exception e) {

        }

        // Every run of onCreate makes a new token; the same value is sent as localToken in the URL
        // and kept in global data.
        saleTokenPreference.set(UUID.randomUUID().toString());
        getGlobalData().setSaleTokenPrefGlobalData(saleTokenPreference.get());
        // Must follow the token assignment, because the URL embeds saleTokenPreference.get().
        paymentUrl = getPaymentUrl();
        Log.e("report url", "sk payment urll: " + paymentUrl);
        webview = (WebView) findViewById(R.id.webview);

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("IsMobileApp", "true");
        // Credentials come from the REST client; NO_WRAP keeps the value on one line and URL_SAFE
        // swaps '+' and '/' for '-' and '_'. These headers go only with this first loadUrl, not
        // with later navigations.
        headers.put("Authorization", "Basic " + Base64.encodeToString((LanromexRestClient.getClient().getUsername() + ":" + LanromexRestClient.getClient().getPassword()).getBytes(), Base64.NO_WRAP | Base64.URL_SAFE));
        webview.getSettings().setJavaScriptEnabled(true);

        // The same dialog is shown again by the AppWebViewClients constructor.
        progressBar = ProgressDialog.show(this, "Please wait", "Loading...");
        Timer t = new Timer();
        // One-shot timer of 60000 ms, that is one minute, running LoaderTask on the Timer's own
        // thread.
        t.schedule(new LoaderTask(), 60000);

        webview.setWebViewClient(new AppWebViewClients(progressBar));
        webview.loadUrl(paymentUrl, headers);

        // Chooses the title from the same processor ids, but without the backup-only override or
        // the paymentType case used for the URL.
        TextView headerTitle = (TextView) findViewById(R.id.header_title);
        if (headerTitle != null) {
            if (petition != null && petition.getPaymentProcessorId() == PetitionUtils.IATS_ID) {
                headerTitle.setText("IATs Web Form");
            } else if (petition != null && petition.getPaymentProcessorId() == PetitionUtils.STRIPE_ID) {
                headerTitle.setText("Stripe");
            } else if (petition != null && petition.getPaymentProcessorId() == 99) {
                headerTitle.setText("Springboard");
            } else if (petition != null && petition.getPaymentProcessorId() == PetitionUtils.WORLDPAY_ID) {
                headerTitle.setText("Worldpay");
            } else {
                headerTitle.setText("Spreedly");
            }
        }

        final Button backButton = (Button) findViewById(R.id.back_button);
        final Button nextButton = (Button) findViewById(R.id.next_button);
        // Both buttons finish without setting a result, so unless onPaymentResults already set
        // one, the caller receives Android's default RESULT_CANCELED.
        nextButton.setOnClickListener(v -> {

            finish();
        });
        backButton.setOnClickListener(v -> finish());

        if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        nextButton.setVisibility(View.INVISIBLE);
    }


    /**
     * Checks run in order cancel, error, success, no connection; a URL matching none leaves the
     * screen open. Because && binds tighter than ||, success means either SPREEDLY_SUCCESS is
     * present or both lowercase markers are; for example ".../Thankyou?LocalToken=abc" lowercases
     * to contain "thankyou" and "localtoken=".
     */
    public void onPaymentResults(String newUrl) {
        // The launching intent is reused as the result, so its original extras go back to the
        // caller as well.
        Intent petitionResults = getIntent();
        Log.d("paymentUrl newUrl", newUrl);

        if (newUrl.contains(SPREEDLY_CANCEL)) {
            petitionResults.putExtra(SPREEDLY_RESULT, SPREEDLY_CANCEL_CODE);
            setResult(Activity.RESULT_OK, petitionResults);
            finish();
        } else if (newUrl.contains(SPREEDLY_ERROR)) {
            petitionResults.putExtra(SPREEDLY_RESULT, SPREEDLY_ERROR_CODE);
            setResult(Activity.RESULT_OK, petitionResults);
            finish();
        } else if (newUrl.contains(SPREEDLY_SUCCESS) || newUrl.toLowerCase().contains(MVC_SUCCESS) && newUrl.toLowerCase().contains(MVC_SUCCESS2)) {
            getCart().setPaymentDataToCard();
            if (petition.getPaymentProcessorId() == 99) {//Springboard gateway
                getCart().setPaymentProcessorId(99);
                try {
                    // For processor 99, a non-empty localToken query value (name matched in any
                    // case) overwrites the answer of the GRU_SUBMISSION_ID question. A parse
                    // failure is only printed, and success is still reported.
                    Uri parsedUri = Uri.parse(newUrl); //<--newUrl is the result string
                    Set<String> args = parsedUri.getQueryParameterNames();
                    for (String argName : args) {
                        if (argName.equalsIgnoreCase("localToken") && !StringUtils.isNullOrEmpty(parsedUri.getQueryParameter(argName))) {
                            Question q = getPetition().getQuestionWithVarName("GRU_SUBMISSION_ID");
                            if (q != null) {
                                getPetitionAnswers().overwriteAnswer(new SubjectAnswer(q.getId(), parsedUri.getQueryParameter(argName)));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // paymentType 2 and above counts as a bank account, while 0 and 1 count as card.
                if (paymentType > 1) {
                    setGruDonationType("bank account");
                } else {
                    setGruDonationType("credit/debit card");
                }
            } else if (petition.getPaymentProcessorId() == PetitionUtils.IATS_ID) {
                getCart().setPaymentProcessorId(PetitionUtils.IATS_ID);
                setGruDonationType("credit/debit card");
            } else if (petition.getPaymentProcessorId() == PetitionUtils.STRIPE_ID) {
                getCart().setPaymentProcessorId(PetitionUtils.STRIPE_ID);
                setGruDonationType("credit/debit card");
            } else if (petition.getPaymentProcessorId() == PetitionUtils.WORLDPAY_ID) {
                getCart().setPaymentProcessorId(PetitionUtils.WORLDPAY_ID);
                setGruDonationType("credit/debit card");
            } else {
                // Repeats the backup-only override from getPaymentUrl, so the cart records the
                // processor the request URL was built with.
                PaymentProcessors paymentProcessors = getGlobalData().getPaymentProcessors();
                if (paymentProcessors != null && paymentProcessors.isBackupOnly() &&
                        paymentProcessors.getProcessorTypeId() == PetitionUtils.WORLDPAY_ID) {
                    getCart().setPaymentProcessorId(PetitionUtils.WORLDPAY_ID);
                    setGruDonationType("credit/debit card");
                } else {
                    getCart().setPaymentProcessorId(PetitionUtils.SPREEDLY_ID);
                    setGruDonationType("credit/debit card");
                }
            }
            // Set for every processor, not only SPREEDLY_ID.
            getCart().setSpreedly(true);
            petitionResults.putExtra(SPREEDLY_RESULT, SPREEDLY_SUCCESS_CODE);
            setResult(Activity.RESULT_OK, petitionResults);
            finish();
        } else if (newUrl.contains(SPREEDLY_NO_CONNECTION)) {
            petitionResults.putExtra(SPREEDLY_RESULT, SPREEDLY_NO_CONNECTION_CODE);
            setResult(Activity.RESULT_OK, petitionResults);
            finish();
        }
    }

    private class AppWebViewClients extends WebViewClient {
        private ProgressDialog progressBar;

        /**
         * Shows the dialog that onCreate already showed through ProgressDialog.show.
         */
        public AppWebViewClients(ProgressDialog progressBar) {
            this.progressBar = progressBar;
            progressBar.show();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only logs and defers to the default; no result is reported, so the screen stays
            // open.
            LOGGER.debug("Spreedly onReceivedError: Could be internet connection.");
            super.onReceivedError(view, request, error);

        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            LOGGER.debug("Spreedly onReceivedHttpError");
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
            Log.e("Webview", String.valueOf(error.getPrimaryError()));
            // Cancels the load on every certificate error without reporting a result, so the page
            // stays blank until the timer fires.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("URL", url);
            if (url.contains("localToken")) {
                onPaymentResults(url);
                view.loadUrl(url);
            } else {
                onPaymentResults(url);
                // A cancel or error result finishes the screen; any other page loads as usual.
                return isFinishing();
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides rather than dismisses; the flag set next stops LoaderTask from showing its
            // timeout toast.
            progressBar.hide();
            isPageLoadedComplete = true;
        }

    }

    /**
     * Fires once, a minute after onCreate. If no page has finished, it dismisses the dialog,
     * clears the activity's reference, enables the WebView and posts a toast to the UI thread.
     * AppWebViewClients keeps its own reference to the dialog, so a later onPageFinished still
     * reaches it.
     */
    private class LoaderTask extends TimerTask {

        @Override
        public void run() {
            System.out.println("Times Up");
            if (!isPageLoadedComplete) {
                if (progressBar.isShowing()) {
                    progressBar.dismiss();
                    progressBar = null;
                    webview.setEnabled(true);
                }
                runOnUiThread(() -> {
                    Toast.makeText(SpreedlyPaymentActivity.this, "The request is timed out", Toast.LENGTH_LONG).show();
                });
            }
        }
    }
}
