/*
 * Shows one petition question, either as HTML in a WebView or as a styled TextView, and hands the
 * answer area to QuestionAnswersView. onFinishInflate finds the title, the height-capped scroll
 * view and the answers view. Every setter below depends on those lookups. Each question load
 * empties the scroll view and picks a branch through CheckWebViewEnabled, which reads the petition
 * JSON held by the application's GlobalData. The WebView is created once and reused for later
 * questions. Answer, photo, signature and PayPal calls are forwarded to answersView.
 */
package com.lanromex.petition.views;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanromex.petition.GlobalData;
import com.lanromex.petition.R;
import com.lanromex.petition.models.Petition;
import com.lanromex.petition.models.PetitionAnswers;
import com.lanromex.petition.models.Question;
import com.lanromex.petition.models.Signature;
import com.lanromex.petition.models.SubjectAnswer;
import com.lanromex.petition.utils.TypeFaceSetter;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionView extends LinearLayout {
    public static final String TAG = "com.lanromex.petition.views.QuestionView";
    private static final Logger LOGGER = Logger.getLogger(QuestionView.class.getName());
    /**
     * Kept here and also passed to answersView in setPetitionAnswers.
     */
    PetitionAnswers petitionAnswers;
    private BoundedScrollView questionScrollView;
    private TextView title;
    private WebView formattedQuestionWebview;
    /**
     * HTML_BEGIN and HTML_END surround question text with centred bold markup before the WebView
     * loads it.
     */
    public static final String HTML_BEGIN = "<html><body><center><b>";
    public static final String HTML_END = "</b></center></body></html>";
    public static final String HTML_MIME_TYPE = "text/html";

    private QuestionAnswersView answersView;

    public QuestionView(Context context) {
        super(context);
    }

    public QuestionView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public QuestionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The null branch only changes the log message; the lines that follow still call methods on
     * the question.
     */
    public void setQuestion(final Question question) {

        if (question != null)
            LOGGER.debug("setQuestion (Question question): " + question.getVarName());
        else
            LOGGER.debug("setQuestion (Question question): null");

        title.setText(Html.fromHtml(question.getName()));
        title.setVisibility(View.GONE); // no longer using this item
        loadHtmlFormattedQuestion(question.getText(), question);

        answersView.setQuestion(question);
    }

    /**
     * Overrides the default cap of half the screen height that onFinishInflate sets.
     */
    public void setMaxQuestionHeight(int maxQuestionHeightPix){
        questionScrollView.setMaxHeight(maxQuestionHeightPix);
    }

    public void showQuestionView() {
        if (formattedQuestionWebview != null) {
            formattedQuestionWebview.setVisibility(View.VISIBLE);
        }
    }

    public void hideQuestionView() {
        if (formattedQuestionWebview != null) {
            formattedQuestionWebview.setVisibility(View.GONE);
        }
    }


    /**
     * Any exception from answersView is caught and ignored, so a failed PayPal toggle leaves the
     * screen unchanged and gives no sign of the failure.
     */
    public void setPaypal(boolean _paypalCheckbox) {
        try {
            answersView.setShowPaypal(_paypalCheckbox);
        } catch (Exception ex) {

        }
    }

    /**
     * Both branches start by emptying the scroll view, so exactly one question view (WebView or
     * TextView) is in it afterwards.
     */
    private void loadHtmlFormattedQuestion(String questionText, Question questionQ) {

        // first remove any existing views
        questionScrollView.removeAllViews();

        // show question that is formatted via html
        if (CheckWebViewEnabled(((GlobalData) getContext().getApplicationContext()).getPetition(), questionQ)) {
            // The WebView is built lazily once and then reused; removeAllViews above detaches it
            // so it can be added again without already having a parent.
            if (formattedQuestionWebview == null) {
                try {
                    // Only logs the version of the system WebView package; a missing package or
                    // other error is logged and the WebView is still created.
                    PackageInfo packageInfoGOOGLE = getContext().getPackageManager().getPackageInfo("com.google.android.webview", 0);
                        String packageInfoGOOGLE_VersionName = "Version: " + packageInfoGOOGLE.versionName;

                        String packageInfoGOOGLE_VersionCode = " Build: " + packageInfoGOOGLE.versionCode;

                        LOGGER.error("formattedQuestionWebview com.google.android.webview: " + packageInfoGOOGLE_VersionName + " Build: " + packageInfoGOOGLE_VersionCode);
                } catch (PackageManager.NameNotFoundException e) {
                    LOGGER.error("Error in creating formattedQuestionWebview PackageManager.NameNotFoundException com.google.android.webview: " + e.getMessage());
                } catch (Exception ex) {
                    LOGGER.error("Error in creating formattedQuestionWebview full exception com.google.android.webview: " + ex.getMessage());
                }

                formattedQuestionWebview = new WebView(this.getContext());
            }

            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            formattedQuestionWebview.setLayoutParams(layoutParams);

            // A new client is set on every load, replacing the previous one on the reused WebView.
            formattedQuestionWebview.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Runs an empty script, then makes the view visible once the page has
                    // rendered.
                    view.loadUrl("javascript:(function() { })()");

                    view.setVisibility(VISIBLE);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true means links open inside this same WebView rather than being
                    // handed to another app.
                    view.setVisibility(VISIBLE);
                    view.loadUrl(url);
                    return true;    //shouldOverrideUrlLoading : override all loads
                }
            });

            // A transparent background lets the layout's own background show behind the HTML.
            setWebViewBackgroundColor();
            formattedQuestionWebview.getSettings().setJavaScriptEnabled(true);

            formattedQuestionWebview.getSettings().setDefaultTextEncodingName("utf-8");
            formattedQuestionWebview.loadUrl("about:blank");
            // Two loads run in a row; the later loadDataWithBaseURL call is the one whose content
            // ends up displayed.
            formattedQuestionWebview.loadData(wrapQuestionInHtml(questionText), "text/html; charset=UTF-8;", null);

            formattedQuestionWebview.loadDataWithBaseURL(
                    wrapQuestionInHtml("Title"),
                    wrapQuestionInHtml(questionText),
                    "text/html",
                    "utf-8",
                    null);

                showQuestionView();

            questionScrollView.addView(formattedQuestionWebview);
        } else {
            // Plain-text branch: the WebView is hidden and a new TextView is built for each
            // question.
            hideQuestionView();
            TextView textView = new TextView(getContext());

            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(layoutParams);

            textView.setTypeface(Typeface.DEFAULT_BOLD);
            textView.setPadding(0,10,0,10);

            if ((questionText != null) && (!questionText.isEmpty())) {
                textView.setText(Html.fromHtml(questionText), TextView.BufferType.SPANNABLE);

                // Matches the colour style with or without a space after the colon, because all
                // whitespace is removed before parsing.
                if ((questionText.contains("\"color: #") || (questionText.contains("\"color:#")))) {
                    // parse the hex-code from the HTML body
                    try {
                        String questionTextNoSpaces = questionText.replaceAll("\\s+", "");
                        // Offset 7 from the quote lands on '#', and seven characters are taken.
                        // For example, <span style="color: #FF0000"> becomes
                        // ...style="color:#FF0000"> and yields "#FF0000". A malformed or shorter
                        // code throws and falls back to subtitle_color.
                        int parseColor = Color.parseColor(questionTextNoSpaces.substring(questionTextNoSpaces.indexOf("\"color:#") + 7, questionTextNoSpaces.indexOf("\"color:#") + 14));
                        textView.setTextColor(parseColor);
                    } catch (Exception ex) {
                        textView.setTextColor(this.getResources().getColor(R.color.subtitle_color));
                        ex.printStackTrace();
                    }
                } else {
                    textView.setTextColor(this.getResources().getColor(R.color.subtitle_color));
                }

                if (questionText.contains("\"font-size:")) {
                    try {
                        // parse the fontSize from the HTML body
                        String questionTextNoSpaces = questionText.replaceAll("\\s+", "");
                        // Offset 11 skips the quoted "font-size: prefix, and the text up to the
                        // first pt;" is parsed as an integer in sp. For example, style="font-size:
                        // 14pt;" yields 14. Anything unparseable falls back to the header size.
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(
                                questionTextNoSpaces.substring(questionTextNoSpaces.indexOf("\"font-size:") + 11, questionTextNoSpaces.indexOf("pt;\""))));
                    } catch (Exception ex) {
                        // getDimension returns pixels, so it is applied as a pixel value here.
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.header_text_size));
                        ex.printStackTrace();
                    }
                } else {
                    // getDimension returns pixels, so it is applied as a pixel value here too.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.header_text_size));
                }
            } else
                textView.setText("");
            // Centred the same way as the WebView markup, so both branches place the question
            // alike.
            textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            textView.setVisibility(VISIBLE);

            // add a view
            questionScrollView.addView(textView);
        }
    }

    private String wrapQuestionInHtml(String question) {
        return HTML_BEGIN + question + HTML_END;
    }

    private void setWebViewBackgroundColor() {
        if (formattedQuestionWebview != null) {
            formattedQuestionWebview.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * For CHECKBOX questions the question area is not reloaded and keeps whatever it showed
     * before; only the answers view gets the new question.
     */
    public void setQuestion(Question question, int questionNumber) {
        String questionText =  question.getText();
        if (question.getType() != Question.Type.CHECKBOX)
            loadHtmlFormattedQuestion(questionText, question);

        answersView.setQuestion(question);
    }

    public SubjectAnswer getAnswer() {
        return answersView.getAnswer();
    }

    public void setPhoto(Bitmap bitmap, String imageFileName) {
        answersView.setPicture(bitmap, imageFileName);
    }

    /**
     * The same object is stored here and shared with answersView.
     */
    public void setPetitionAnswers(PetitionAnswers petitionAnswers) {
        this.petitionAnswers = petitionAnswers;
        answersView.setPetitionAnswers(petitionAnswers);
    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        TypeFaceSetter.setRobotoFont(this.getContext(), this);

        this.title = (TextView)findViewById(R.id.header_title);
        this.questionScrollView = (BoundedScrollView)findViewById(R.id.question_scrollview);

        // For example, a 1920-pixel-tall screen caps the question area at 960 pixels until
        // setMaxQuestionHeight changes it.
        int totalHeight = getContext().getResources().getDisplayMetrics().heightPixels;

        questionScrollView.setMaxHeight((int) (totalHeight * 0.5));

        this.answersView = (QuestionAnswersView)findViewById(R.id.question_answers);
    }

    /**
     * Looks the picture view up anew on each call; R.id.picture must exist somewhere under this
     * view.
     */
    public void setPhotoViewListener(PictureQuestionView.ViewListener pictureViewListener) {
        PictureQuestionView pictureView = (PictureQuestionView)findViewById(R.id.picture);
        pictureView.setViewListener(pictureViewListener);
    }

    /**
     * Same flow as setQuestion(Question), but the answers view is switched to signature mode.
     */
    public void setSignatureQuestion(Question question) {
        this.title.setText(question.getName());
        this.title.setVisibility(View.GONE);
        loadHtmlFormattedQuestion(question.getText(), question);

        answersView.setSignatureQuestion(question);
    }

    public QuestionAnswersView getQuestionAnswersView() {
        return answersView;
    }

    /**
     * Guarded so it does nothing if called before inflation has set answersView.
     */
    public void clearSignatureAnswer() {
        if (answersView != null)
            answersView.clearSignature();
    }

    public Signature getSignature() {
        return answersView.getSignature();
    }

    public Signature getSignature(int signaturePixelsCount) {
        return answersView.getSignature(signaturePixelsCount);
    }

    /**
     * Returns true only when a QuestionProperties entry named CustomFormatting (case-insensitive)
     * has this question's id, and its Value parses as JSON with a non-empty Title or Description.
     * For example, Value {"Title":"Hi"} yields true, while {"Title":""} with no Description yields
     * false.
     */
    private boolean CheckWebViewEnabled(Petition petition, Question question) {
        try {
            JSONObject petitionJSON = petition.getPetitionJSON();
            JSONArray questionProperties = new JSONArray();
            questionProperties = petitionJSON.getJSONArray("QuestionProperties");
            // The first matching entry with a non-empty field decides the result; entries that
            // don't match are skipped.
            for (int qp_ctr = 0; qp_ctr < questionProperties.length(); qp_ctr++) {
                // check for CustomFormatting section
                if (questionProperties.getJSONObject(qp_ctr).getString("Name").equalsIgnoreCase("CustomFormatting")) {
                    // check if there is a form for the question
                    if (questionProperties.getJSONObject(qp_ctr).getInt("QuestionId") == question.getId()) {
                        if (questionProperties.getJSONObject(qp_ctr).getString("Value") != null) {
                            JSONObject customFormatting = new JSONObject(questionProperties.getJSONObject(qp_ctr).getString("Value"));
                            if ((customFormatting.has("Title")) && (!customFormatting.get("Title").toString().isEmpty()))
                                return true;
                            else if ((customFormatting.has("Description")) && (!customFormatting.get("Description").toString().isEmpty()))
                                return true;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure, such as a missing key, a malformed Value or a missing petition, is
            // printed and treated as false, so the question falls back to the TextView branch.
            ex.printStackTrace();
        }
        return false;
    }
}
