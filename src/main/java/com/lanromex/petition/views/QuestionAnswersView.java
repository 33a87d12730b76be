/*
 * Hosts one input widget per question type in a single layout, shows only the widgets for the
 * current question, fills them from the stored answer and reads the user's input back as a
 * SubjectAnswer. After inflation, onFinishInflate finds the child widgets, attaches the app-wide
 * WebView and builds the type-to-views map. setPetitionAnswers must run before setQuestion.
 * setQuestion hides everything, shows the type's containers, rebuilds generated buttons or
 * checkboxes and restores the earlier choice; getAnswer turns the widget state back into an
 * answer. Queue-card questions load HTML or a filled-in URL into the shared WebView, whose client
 * runs petition-configured scripts and saves page values through a JavaScript bridge.
 */
package com.lanromex.petition.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanromex.glibs.utils.StringUtils;
import com.lanromex.petition.GlobalData;
import com.lanromex.petition.R;
import com.lanromex.petition.activities.BasePetitionActivity;
import com.lanromex.petition.activities.QuestionsActivity;
import com.lanromex.petition.models.Petition;
import com.lanromex.petition.models.PetitionAnswers;
import com.lanromex.petition.models.Product;
import com.lanromex.petition.models.ProductOrder;
import com.lanromex.petition.models.Question;
import com.lanromex.petition.models.QuestionAnswer;
import com.lanromex.petition.models.Signature;
import com.lanromex.petition.models.Subject;
import com.lanromex.petition.models.SubjectAnswer;
import com.lanromex.petition.services.LanromexRestClient;
import com.lanromex.petition.tasks.FetchQuestionTallyTask;
import com.lanromex.petition.utils.CustomWebViewClient;
import com.lanromex.petition.utils.DeviceInfoUtils;
import com.lanromex.petition.utils.PetitionUtils;
import com.lanromex.petition.utils.StringValue;
import com.lanromex.petition.utils.Strings;
import com.lanromex.petition.utils.TypeFaceSetter;
import com.manateeworks.cameraDemo.ActivityCapture;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Meant to be inflated from a layout that contains every child id looked up in onFinishInflate.
 * onFinishInflate only runs for inflated views, so a view built in code keeps its widget fields
 * and WebView reference null, and setQuestion then fails on its first WebView call.
 */
public class QuestionAnswersView extends FrameLayout {

    public static final String TAG = QuestionAnswersView.class.getName();
    private static final Logger LOGGER = Logger.getLogger(QuestionAnswersView.class.getName());
    /**
     * Filled once by linkQuestionviewsToType and only read after that. Each type maps to the
     * containers shown for it. The three-column container is listed for MULTIPLE, MULTIPLE_OTHER
     * and LANGUAGE, and the checkbox group for CHECKBOX and MULTIPLE_RESPONSE, so those types
     * share widgets and setQuestion must fully rebuild them. SIGNATURE has no entry because
     * setSignatureQuestion shows its canvas itself.
     */
    private final Map<Question.Type, ArrayList<View>> questionViewsByType = new EnumMap<Question.Type, ArrayList<View>>(
            Question.Type.class);
    /**
     * Question on screen now, set by setQuestion and setSignatureQuestion. getAnswer, displayTally
     * and the barcode button all read it. It is null until the first question is set, and
     * getAnswer then returns an answer with no question id.
     */
    protected Question currentQuestion;
    /**
     * Answers already given for this petition. setQuestion reads stored answers from it and
     * setSignatureQuestion reads stored signatures, so setPetitionAnswers has to be called before
     * either. The web client below keeps its own reference, taken from the activity instead.
     */
    protected PetitionAnswers petitionAnswers;
    /**
     * Field initializers run during construction, before any constructor body, so the hosting
     * context must be a BasePetitionActivity or creating the view throws ClassCastException. The
     * petition below is read once at that point. The TEXT, MULTILINE_TEXT and queue-card code use
     * this copy, while other branches read the petition from the activity again.
     */
    BasePetitionActivity activity = (BasePetitionActivity) getContext();
    Petition petition = activity.getPetition();
    /**
     * Every container registered in questionViewsByType, in registration order; shared containers
     * appear once per type that uses them. setCorrectViewVisible and setSignatureQuestion hide
     * each entry, skipping nulls, before the new type's containers are shown.
     */
    private ArrayList<View> allViews = new ArrayList<View>();
    private TextView answerText;
    private TextView multilineAnswerText;
    private PictureQuestionView pictureQuestionView;
    private CalendarQuestionView calendarQuestionView;
    /**
     * Path of the picture answer for the current question. It comes from the stored answer in
     * setQuestion, or from setPicture after a new photo, and is reset to null whenever a picture
     * question is set. getAnswer reports it as a placeholder.
     */
    private String photoFileLocation;
    private RadioGroup trueFalseGroup;
    /**
     * Kept out of the type map: setCorrectViewVisible hides it and only setSignatureQuestion shows
     * it.
     */
    private SignatureCanvas signatureview;
    private RadioGroup multiChoiceGroup;
    private LinearLayout checkboxGroup;
    private LinearLayout tallyChkboxGroup;
    private TextView tallyDisplay;
    private ImageView btnBarcode;
    /**
     * Links the view id of each generated radio button to the answer it stands for, in the
     * MULTIPLE, MULTIPLE_OTHER and LANGUAGE layouts. setQuestion clears and refills it for each of
     * those questions, and getAnswer looks up the checked id here. An id missing from the map
     * yields no answer id.
     */
    protected Map<Integer, QuestionAnswer> multiChoiceButtonIdsToAnswers = new HashMap<>();
    /**
     * Answers for the checkbox group, in the same order as its children, so index j here belongs
     * to child j of checkboxGroup. For MULTIPLE_RESPONSE each answer is added just before its box,
     * which keeps that alignment. For CHECKBOX only the first entry has a view, and the rest are
     * kept so getAnswer can map an unticked box.
     */
    protected ArrayList<QuestionAnswer> checkboxAnswers = new ArrayList<>();
    private WebView webview;
    private LinearLayout webViewParent;
    private boolean showWebview = false;
    /**
     * JSitems array taken from the petition's CustomJS property by CheckQueueCardJS while mClient
     * is built. Each item is a JSON object that may carry variable, element, url, onload,
     * onfinishset and onfinishsave strings. The queue-card URL builder, the web client callbacks
     * and the bridge all scan it, and each of them ignores an item that lacks variable or element.
     */
    private JSONArray QueueCardJSArray;
    /**
     * All three constructors only pass through to FrameLayout. The field initializers above,
     * including the activity cast and the web client, run before each body.
     */
    public QuestionAnswersView(Context context) {
        super(context);
    }

    public QuestionAnswersView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionAnswersView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shows the given question. It resets the shared WebView, makes the type's containers visible,
     * then fills them per type from the stored answer in petitionAnswers. Types that build widgets
     * at run time first discard the previous question's widgets and id maps, so lookups in
     * getAnswer only resolve to this question's answers. After the switch it starts or restores
     * the tally and shows the barcode button when the question asks for them.
     */
    public void setQuestion(Question question) {
        LOGGER.debug("setQuestion webview stopped and cleared");
        // The WebView is one app-wide instance, so it is stopped and cleared for every question;
        // otherwise a queue-card page could keep running or stay in the back history after the
        // user moves on. The queue-card branch sets showWebview back to true.
        showWebview = false;
        webview.stopLoading();
        webview.clearView();
        webview.clearHistory();
        LinearLayout loadingDisplay = (LinearLayout) this.findViewById(R.id.loading_display);
        loadingDisplay.setVisibility(View.GONE);
        currentQuestion = question;

        SubjectAnswer subjectAnswer = null;
        Question.Type type = null;

        // A null question, or a question with no type, returns here. That happens after the
        // WebView reset but before any container is hidden, so the previous question's widgets
        // stay on screen while currentQuestion already holds the new value.
        if (question != null) {
            subjectAnswer = petitionAnswers.getAnswerTo(question);

            type = currentQuestion.getType();
        }

        if (type == null)
            return;

        // Must run before the switch. For QUEUECARD it fetches the app-wide WebView again and
        // attaches it to this layout, and the settings applied further down go to that instance.
        // It also hides the tally and barcode button, which only the checks after the switch show
        // again.
        setCorrectViewVisible(type);


        switch (type) {
            case TEXT:
                // The INPUT_TYPE question property picks the keyboard, compared without regard to
                // case. Numeric gives digits only and NumericDecimal adds a decimal point; any
                // other value, or no property, gives plain text. For example, a property value of
                // numericdecimal sets TYPE_CLASS_NUMBER combined with TYPE_NUMBER_FLAG_DECIMAL.
                if (PetitionUtils.getQuestionProperty(currentQuestion,PetitionUtils.INPUT_TYPE,petition.getPetitionJSON())!= null) {
                    String propertyValue = PetitionUtils.getQuestionProperty(currentQuestion,PetitionUtils.INPUT_TYPE,petition.getPetitionJSON());
                    if (propertyValue.equalsIgnoreCase("Numeric")) {
                        answerText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    } else if (propertyValue.equalsIgnoreCase("NumericDecimal")) {
                        answerText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    } else {
                        answerText.setInputType(InputType.TYPE_CLASS_TEXT);
                    }
                } else {
                    answerText.setInputType(InputType.TYPE_CLASS_TEXT);
                }

                // Cleared first because the same field serves every text question. Without this, a
                // question with no stored answer would show the previous question's text.
                answerText.setText("");

                if (subjectAnswer != null) {
                    String answer = subjectAnswer.getStringAnswer();
                    if (answer != null && Strings.isNotEmpty(answer)) {
                        answerText.setText(answer);
                    }
                }

                // getMaxAnswers doubles as a character limit here: a value of 10 allows at most 10
                // characters. A value of 0 means no limit, expressed as a LengthFilter of
                // Integer.MAX_VALUE. Setting the filter array each time replaces the limit left by
                // the previous question.
                if (currentQuestion.getMaxAnswers() != 0) {
                    answerText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                            currentQuestion.getMaxAnswers())});
                } else {
                    answerText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                            Integer.MAX_VALUE)});
                }

                break;
            // On tablets the options are spread over three radio groups side by side; on phones
            // everything goes into the first group. Both branches empty all three groups, rebuild
            // the buttons from the question's answers, pre-check the stored answer and size the
            // scroll view to its content.
            case MULTIPLE:
                if (GlobalData.isTablet) {
                    View multipleChoiceGroup3Column = findViewById(R.id.multiple_choice_3_column);
                    subjectAnswer = null;
                    if (question != null) {
                        subjectAnswer = petitionAnswers.getAnswerTo(question);
                    }
                    View question_scrollview = (View) findViewById(R.id.question_scrollview);
                    List<QuestionAnswer> answers = question.getAnswers();
                    RadioGroup multipleGroup1 = (RadioGroup) findViewById(R.id.multiple_choice_1);
                    RadioGroup multipleGroup2 = (RadioGroup) findViewById(R.id.multiple_choice_2);
                    RadioGroup multipleGroup3 = (RadioGroup) findViewById(R.id.multiple_choice_3);

                    // The three groups are shared by MULTIPLE, MULTIPLE_OTHER and LANGUAGE, so
                    // their selection is cleared and they are emptied before rebuilding. Groups
                    // two and three stay hidden until a button is placed in them, which keeps a
                    // one-answer question to a single column.
                    multipleGroup1.clearCheck();
                    multipleGroup1.removeAllViewsInLayout();
                    multipleGroup2.clearCheck();
                    multipleGroup2.removeAllViewsInLayout();
                    multipleGroup3.clearCheck();
                    multipleGroup3.removeAllViewsInLayout();
                    multipleGroup2.setVisibility(View.GONE);
                    multipleGroup3.setVisibility(View.GONE);

                    currentQuestion = question;

                    // -1 means there is no stored answer. It matches no option unless an answer's
                    // id is itself -1.
                    int checkID = -1;

                    if (subjectAnswer != null) {
                        checkID = subjectAnswer.getAnswerId();
                    }

                    // The older single-column group is emptied and hidden, and the id map is
                    // cleared, so a button id from the previous question can no longer resolve to
                    // one of its answers in getAnswer.
                    RadioGroup multipleChoiceGroup = (RadioGroup) this.findViewById(R.id.multiple_choice);
                    multipleChoiceGroup.removeAllViewsInLayout();
                    multiChoiceButtonIdsToAnswers.clear();
                    multipleChoiceGroup.setVisibility(View.GONE);

                    QuestionAnswer answer = null;
                    RadioButton button;

                    for (int i = 0; i < answers.size(); i++) {
                        answer = answers.get(i);

                        // Inflated with no parent so the button can be added to whichever group
                        // the index picks. The tablet branches render the answer value as HTML,
                        // while the phone branches show it as plain text.
                        button = (RadioButton) inflate(getContext(), R.layout.question_radio_button, null);
                        button.setText(Html.fromHtml(answer.getValue()));

                        BasePetitionActivity activity = (BasePetitionActivity) getContext();
                        Petition petition = activity.getPetition();
                        // With a theme color set, the button background is treated as a
                        // StateListDrawable whose first four children are GradientDrawables.
                        // Children 0 to 2 get a 4-pixel stroke and a fill in the theme color;
                        // child 3 gets only the stroke. The color is the stored hex with a #
                        // prefix, so 1A73E8 becomes #1A73E8. Color.parseColor throws
                        // IllegalArgumentException on text it cannot read.
                        if (petition != null && petition.getAppThemeColor() != null) {
                            StateListDrawable sld = (StateListDrawable) button.getBackground();
                            DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) sld.getConstantState();
                            Drawable[] drawableItems = drawableContainerState.getChildren();

                            ((GradientDrawable) drawableItems[3]).setStroke(4, Color.parseColor("#" + petition.getAppThemeColor()));
                            for (int d = 0; d < 3; d++) {
                                ((GradientDrawable) drawableItems[d]).setStroke(4, Color.parseColor("#" + petition.getAppThemeColor()));
                                ((GradientDrawable) drawableItems[d]).setColor(Color.parseColor("#" + petition.getAppThemeColor()));

                            }
                        }

                        // Deals options round-robin across the columns. For five answers, indexes
                        // 0 and 3 go to group 1, indexes 1 and 4 to group 2, and index 2 to group
                        // 3, so the list reads left to right, row by row. A group becomes visible
                        // as soon as it receives a button.
                        int guess = i % 3;
                        if (guess == 0) {
                            multipleGroup1.addView(button);
                        } else if (guess == 1) {
                            multipleGroup2.setVisibility(View.VISIBLE);
                            multipleGroup2.addView(button);
                        } else {
                            multipleGroup3.setVisibility(View.VISIBLE);
                            multipleGroup3.addView(button);
                        }

                        // The id is read only after addView, since a RadioGroup assigns an id to a
                        // child that has none at the moment the child is added.
                        multiChoiceButtonIdsToAnswers.put(button.getId(), answer);
                        LOGGER.warn("multiChoiceButtonIdsToAnswers.put(" +
                                button.getId() + "," +
                                answer.getValue() + ")");

                        // Restores the stored choice by comparing answer ids. With checkID at -1,
                        // every button ends up unchecked.
                        if (answer.getId() == checkID) {
                            button.setChecked(true);
                        } else {
                            button.setChecked(false);
                        }
                    }

                    // When the layout has a scroll view, it is given wrap-content width and height
                    // as LinearLayout parameters once the buttons are in place.
                    if (question_scrollview != null) {
                        LOGGER.warn("In FundQuestionAnswersView question_scrollview is not null");
                        question_scrollview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    } else {
                        LOGGER.warn("In FundQuestionAnswersView question_scrollview is null");
                    }
                    break;
                } else {
                    // Phone layout. The rebuild is the same as in the tablet branch, except that
                    // labels are set as plain text and every button goes into group 1, so groups 2
                    // and 3 stay hidden.
                    View multipleChoiceGroup3Column = findViewById(R.id.multiple_choice_3_column);
                    subjectAnswer = null;
                    if (question != null) {
                        subjectAnswer = petitionAnswers.getAnswerTo(question);
                    }
                    View question_scrollview = (View) findViewById(R.id.question_scrollview);
                    List<QuestionAnswer> answers = question.getAnswers();
                    RadioGroup multipleGroup1 = (RadioGroup) findViewById(R.id.multiple_choice_1);
                    RadioGroup multipleGroup2 = (RadioGroup) findViewById(R.id.multiple_choice_2);
                    RadioGroup multipleGroup3 = (RadioGroup) findViewById(R.id.multiple_choice_3);

                    multipleGroup1.clearCheck();
                    multipleGroup1.removeAllViewsInLayout();
                    multipleGroup2.clearCheck();
                    multipleGroup2.removeAllViewsInLayout();
                    multipleGroup3.clearCheck();
                    multipleGroup3.removeAllViewsInLayout();
                    multipleGroup2.setVisibility(View.GONE);
                    multipleGroup3.setVisibility(View.GONE);

                    currentQuestion = question;

                    int checkID = -1;

                    if (subjectAnswer != null) {
                        checkID = subjectAnswer.getAnswerId();
                    }

                    RadioGroup multipleChoiceGroup = (RadioGroup) this.findViewById(R.id.multiple_choice);
                    multipleChoiceGroup.removeAllViewsInLayout();
                    multiChoiceButtonIdsToAnswers.clear();
                    multipleChoiceGroup.setVisibility(View.GONE);

                    QuestionAnswer answer = null;
                    RadioButton button;

                    for (int i = 0; i < answers.size(); i++) {
                        answer = answers.get(i);

                        button = (RadioButton) inflate(getContext(), R.layout.question_radio_button, null);
                        button.setText(answer.getValue());

                        BasePetitionActivity activity = (BasePetitionActivity) getContext();
                        Petition petition = activity.getPetition();
                        if (petition != null && petition.getAppThemeColor() != null) {
                            StateListDrawable sld = (StateListDrawable) button.getBackground();
                            DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) sld.getConstantState();
                            Drawable[] drawableItems = drawableContainerState.getChildren();

                            ((GradientDrawable) drawableItems[3]).setStroke(4, Color.parseColor("#" + petition.getAppThemeColor()));
                            for (int d = 0; d < 3; d++) {
                                ((GradientDrawable) drawableItems[d]).setStroke(4, Color.parseColor("#" + petition.getAppThemeColor()));
                                ((GradientDrawable) drawableItems[d]).setColor(Color.parseColor("#" + petition.getAppThemeColor()));

                            }
                        }

                        multipleGroup1.addView(button);

                        multiChoiceButtonIdsToAnswers.put(button.getId(), answer);
                        LOGGER.warn("multiChoiceButtonIdsToAnswers.put(" +
                                button.getId() + "," +
                                answer.getValue() + ")");

                        if (answer.getId() == checkID) {
                            button.setChecked(true);
                        } else {
                            button.setChecked(false);
                        }
                    }

                    if (question_scrollview != null) {
                        LOGGER.warn("In FundQuestionAnswersView question_scrollview is not null");
                        question_scrollview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    } else {
                        LOGGER.warn("In FundQuestionAnswersView question_scrollview is null");
                    }
                    break;
                }
            // Yes/no options are plain RadioButtons created in code, without the themed layout.
            // They go in their own group with their own id map, yesNoButtonIdsToAnswers, which
            // getAnswer reads for this type. The group is emptied first so options from an earlier
            // yes/no question do not pile up.
            case YESNO: {
                subjectAnswer = null;
                if (question != null) {
                    subjectAnswer = petitionAnswers.getAnswerTo(question);
                }
                List<QuestionAnswer> answers = question.getAnswers();
                RadioGroup yesnoGroup1 = (RadioGroup) findViewById(R.id.yesno);

                yesnoGroup1.clearCheck();
                yesnoGroup1.removeAllViewsInLayout();
                yesnoGroup1.setVisibility(View.VISIBLE);

                currentQuestion = question;

                int checkID = -1;

                if (subjectAnswer != null) {
                    checkID = subjectAnswer.getAnswerId();
                }


                QuestionAnswer answer = null;
                RadioButton button;
                yesNoButtonIdsToAnswers.clear();
                for (int i = 0; i < answers.size(); i++) {
                    answer = answers.get(i);

                    button = new RadioButton(getContext());
                    button.setText(Html.fromHtml(answer.getValue()));

                    BasePetitionActivity activity = (BasePetitionActivity) getContext();
                    Petition petition = activity.getPetition();
                    yesnoGroup1.addView(button);
                    yesNoButtonIdsToAnswers.put(button.getId(), answer);
                    LOGGER.warn("yesNoButtonIdsToAnswers.put(" +
                            button.getId() + "," +
                            answer.getValue() + ")");

                    if (answer.getId() == checkID) {
                        button.setChecked(true);
                    } else {
                        button.setChecked(false);
                    }
                }

                break;
            }
            // The true and false buttons are fixed in the layout. A stored answer id of 1 checks
            // true and 0 checks false; any other id, or no answer, leaves both clear. getAnswer
            // writes the same 1 and 0 back.
            case TRUEFALSE:
                trueFalseGroup.clearCheck();

                if (subjectAnswer != null) {
                    int answerId = subjectAnswer.getAnswerId();
                    if (1 == answerId) {
                        RadioButton trueradio = (RadioButton) trueFalseGroup.findViewById(R.id.true_radio);
                        trueradio.setChecked(true);
                    } else if (answerId == 0) {
                        RadioButton falseradio = (RadioButton) trueFalseGroup.findViewById(R.id.false_radio);
                        falseradio.setChecked(true);
                    }
                }

                break;
            // A stored answer is a JSON array of option ids as strings, as getAnswer writes it,
            // for example ["12","15"]. A box is ticked when that text contains its id wrapped in
            // quotes. So ids 12 and 15 are ticked, while id 2 is not, because "2" with its quotes
            // does not occur in the text.
            case MULTIPLE_RESPONSE:
                checkboxGroup.removeAllViewsInLayout();
                checkboxAnswers.clear();
                checkboxGroup.setVisibility(View.VISIBLE);

                for (QuestionAnswer qa : question.getAnswers()) {
                    LOGGER.debug("Adding checkboxes for all listed answers");
                    CheckBox checkbox = new CheckBox(getContext());
                    checkboxAnswers.add(qa);
                    checkbox.setText(qa.getValue());
                    if (subjectAnswer != null && subjectAnswer.getStringAnswer() != null) {
                        checkbox.setChecked(subjectAnswer.getStringAnswer().contains("\"" + qa.getId() + "\""));
                    }
                    checkboxGroup.addView(checkbox);
                }

                break;

            // Radio options plus an other text box, laid out like MULTIPLE on tablets and phones.
            // Touch listeners keep the two inputs apart: touching the text box clears every
            // option, and touching an option empties the text box.
            case MULTIPLE_OTHER: {

                EditText ed = (EditText) ((LinearLayout) findViewById(R.id.standard_other_text))
                        .findViewById(R.id.standard_other_edittext);
                if (GlobalData.isTablet) {
                    View multipleChoiceGroup3Column = findViewById(R.id.multiple_choice_3_column);
                    subjectAnswer = null;
                    if (question != null) {
                        subjectAnswer = petitionAnswers.getAnswerTo(question);
                    }
                    View question_scrollview = (View) findViewById(R.id.question_scrollview);
                    List<QuestionAnswer> answers = question.getAnswers();
                    RadioGroup multipleGroup1 = (RadioGroup) findViewById(R.id.multiple_choice_1);
                    RadioGroup multipleGroup2 = (RadioGroup) findViewById(R.id.multiple_choice_2);
                    RadioGroup multipleGroup3 = (RadioGroup) findViewById(R.id.multiple_choice_3);

                    multipleGroup1.clearCheck();
                    multipleGroup1.removeAllViewsInLayout();
                    multipleGroup2.clearCheck();
                    multipleGroup2.removeAllViewsInLayout();
                    multipleGroup3.clearCheck();
                    multipleGroup3.removeAllViewsInLayout();
                    multipleGroup2.setVisibility(View.GONE);
                    multipleGroup3.setVisibility(View.GONE);

                    RadioGroup finalMultipleGroup1 = multipleGroup1;
                    RadioGroup finalMultipleGroup2 = multipleGroup2;
                    RadioGroup finalMultipleGroup3 = multipleGroup3;
                    // On ACTION_DOWN the three groups are cleared and the keyboard is requested
                    // for the text box. The listener returns true for every event, so the
                    // EditText's own touch handling never runs and focus comes only from the
                    // requestFocus call here.
                    ed.setOnTouchListener(new OnTouchListener()
                    {
                        public boolean onTouch(View v, MotionEvent event)
                        {
                            if (event.getAction() == MotionEvent.ACTION_DOWN){
                                finalMultipleGroup1.clearCheck();
                                finalMultipleGroup2.clearCheck();
                                finalMultipleGroup3.clearCheck();
                                ed.requestFocus();
                                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(ed, InputMethodManager.SHOW_IMPLICIT);
                            }

                            return true;
                        }
                    });

                    currentQuestion = question;

                    int checkID = -1;

                    if (subjectAnswer != null) {
                        checkID = subjectAnswer.getAnswerId();
                    }

                    RadioGroup multipleChoiceGroup = (RadioGroup) this.findViewById(R.id.multiple_choice);
                    multipleChoiceGroup.removeAllViewsInLayout();
                    multiChoiceButtonIdsToAnswers.clear();
                    multipleChoiceGroup.setVisibility(View.GONE);

                    QuestionAnswer answer = null;

                    for (int i = 0; i < answers.size(); i++) {
                        answer = answers.get(i);

                        RadioButton button = (RadioButton) inflate(getContext(), R.layout.question_radio_button, null);
                        button.setText(Html.fromHtml(answer.getValue()));

                        RadioGroup finalMultipleGroup11 = multipleGroup2;
                        RadioGroup finalMultipleGroup31 = multipleGroup3;
                        // Any touch on an option empties the text box and takes focus from it.
                        // Pressing an option that is already checked clears all three groups and
                        // consumes the event, so a second tap deselects it; otherwise returning
                        // false lets the normal click check the button. For example, tapping
                        // option B twice leaves nothing selected, and getAnswer then finds empty
                        // other text too.
                        button.setOnTouchListener(new OnTouchListener()
                        {
                            @Override
                            public boolean onTouch(View v, MotionEvent event)
                            {
                                ed.getText().clear();
                                ed.clearFocus();

                                if(button.isChecked() && event.getAction() == MotionEvent.ACTION_DOWN){
                                    finalMultipleGroup1.clearCheck();
                                    finalMultipleGroup11.clearCheck();
                                    finalMultipleGroup31.clearCheck();
                                    return true;
                                }
                                return false;
                            }
                        });

                        BasePetitionActivity activity = (BasePetitionActivity) getContext();
                        Petition petition = activity.getPetition();
                        if(petition != null && petition.getAppThemeColor()!=null){
                            StateListDrawable sld = (StateListDrawable) button.getBackground();
                            DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) sld.getConstantState();
                            Drawable[] drawableItems = drawableContainerState.getChildren();

                            ((GradientDrawable) drawableItems[3]).setStroke(4,Color.parseColor("#" + petition.getAppThemeColor()));
                            for(int d=0;d<3;d++){
                                ((GradientDrawable) drawableItems[d]).setStroke(4,Color.parseColor("#" + petition.getAppThemeColor()));
                                ((GradientDrawable) drawableItems[d]).setColor(Color.parseColor("#" + petition.getAppThemeColor()));

                            }
                        }

                        int guess = i % 3;
                        if (guess == 0) {
                            multipleGroup1.addView(button);
                        }
                        else if (guess == 1) {
                                multipleGroup2.setVisibility(View.VISIBLE);
                                multipleGroup2.addView(button);
                        } else {
                                    multipleGroup3.setVisibility(View.VISIBLE);
                                    multipleGroup3.addView(button);
                        }

                        multiChoiceButtonIdsToAnswers.put(button.getId(), answer);
                        LOGGER.warn("multiChoiceButtonIdsToAnswers.put(" +
                                button.getId() + "," +
                                answer.getValue() + ")");

                        if (answer.getId() == checkID) {
                            button.setChecked(true);
                        } else {
                            button.setChecked(false);
                        }
                    }

                    if (question_scrollview != null) {
                        LOGGER.warn("In FundQuestionAnswersView question_scrollview is not null");
                        question_scrollview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    } else {
                        LOGGER.warn("In FundQuestionAnswersView question_scrollview is null");
                    }
                    break;
                } else {
                    View multipleChoiceGroup3Column = findViewById(R.id.multiple_choice_3_column);
                    subjectAnswer = null;
                    if (question != null) {
                        subjectAnswer = petitionAnswers.getAnswerTo(question);
                    }
                    View question_scrollview = (View) findViewById(R.id.question_scrollview);
                    List<QuestionAnswer> answers = question.getAnswers();
                    RadioGroup multipleGroup1 = (RadioGroup) findViewById(R.id.multiple_choice_1);
                    RadioGroup multipleGroup2 = (RadioGroup) findViewById(R.id.multiple_choice_2);
                    RadioGroup multipleGroup3 = (RadioGroup) findViewById(R.id.multiple_choice_3);

                    multipleGroup1.clearCheck();
                    multipleGroup1.removeAllViewsInLayout();
                    multipleGroup2.clearCheck();
                    multipleGroup2.removeAllViewsInLayout();
                    multipleGroup3.clearCheck();
                    multipleGroup3.removeAllViewsInLayout();
                    multipleGroup2.setVisibility(View.GONE);
                    multipleGroup3.setVisibility(View.GONE);

                    currentQuestion = question;

                    int checkID = -1;

                    if (subjectAnswer != null) {
                        checkID = subjectAnswer.getAnswerId();
                    }

                    RadioGroup multipleChoiceGroup = (RadioGroup) this.findViewById(R.id.multiple_choice);
                    multipleChoiceGroup.removeAllViewsInLayout();
                    multiChoiceButtonIdsToAnswers.clear();
                    multipleChoiceGroup.setVisibility(View.GONE);

                    QuestionAnswer answer = null;

                    for (int i = 0; i < answers.size(); i++) {
                        answer = answers.get(i);

                        RadioButton button = (RadioButton) inflate(getContext(), R.layout.question_radio_button, null);
                        button.setText(answer.getValue());

                        RadioGroup multipleGroup11 = multipleGroup1;
                        RadioGroup finalMultipleGroup = multipleGroup2;
                        RadioGroup finalMultipleGroup111 = multipleGroup3;
                        android.view.View.OnTouchListener listener1;
                        listener1 = new OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                ed.getText().clear();
                                ed.clearFocus();

                                if(button.isChecked() && event.getAction() == MotionEvent.ACTION_DOWN){
                                    multipleGroup11.clearCheck();
                                    finalMultipleGroup.clearCheck();
                                    finalMultipleGroup111.clearCheck();
                                    return true;
                                }
                                return false;
                            }
                        };

                        button.setOnTouchListener(listener1);

                        BasePetitionActivity activity = (BasePetitionActivity) getContext();
                        Petition petition = activity.getPetition();
                        if(petition != null && petition.getAppThemeColor()!=null){
                            StateListDrawable sld = (StateListDrawable) button.getBackground();
                            DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) sld.getConstantState();
                            Drawable[] drawableItems = drawableContainerState.getChildren();

                            ((GradientDrawable) drawableItems[3]).setStroke(4,Color.parseColor("#" + petition.getAppThemeColor()));
                            for(int d=0;d<3;d++){
                                ((GradientDrawable) drawableItems[d]).setStroke(4,Color.parseColor("#" + petition.getAppThemeColor()));
                                ((GradientDrawable) drawableItems[d]).setColor(Color.parseColor("#" + petition.getAppThemeColor()));

                            }
                        }

                        multipleGroup1.addView(button);

                        multiChoiceButtonIdsToAnswers.put(button.getId(), answer);
                        LOGGER.warn("multiChoiceButtonIdsToAnswers.put(" +
                                button.getId() + "," +
                                answer.getValue() + ")");

                        if (answer.getId() == checkID) {
                            button.setChecked(true);
                        } else {
                            button.setChecked(false);
                        }
                    }

                    if (question_scrollview != null) {
                        LOGGER.warn("In FundQuestionAnswersView question_scrollview is not null");
                        question_scrollview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    } else {
                        LOGGER.warn("In FundQuestionAnswersView question_scrollview is null");
                    }
                    break;
                }
            }
            // Uses the same INPUT_TYPE property rules as TEXT. No length filter is set here.
            case MULTILINE_TEXT:
                if (PetitionUtils.getQuestionProperty(currentQuestion,PetitionUtils.INPUT_TYPE,petition.getPetitionJSON())!= null) {
                    String propertyValue = PetitionUtils.getQuestionProperty(currentQuestion,PetitionUtils.INPUT_TYPE,petition.getPetitionJSON());
                    if (propertyValue.equalsIgnoreCase("Numeric")) {
                        multilineAnswerText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    } else if (propertyValue.equalsIgnoreCase("NumericDecimal")) {
                        multilineAnswerText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    } else {
                        multilineAnswerText.setInputType(InputType.TYPE_CLASS_TEXT);
                    }
                } else {
                    multilineAnswerText.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                multilineAnswerText.setText("");
                if (subjectAnswer != null) {
                    String answer = subjectAnswer.getStringAnswer();
                    if (answer != null && Strings.isNotEmpty(answer)) {
                        multilineAnswerText.setText(answer);
                    }
                }

                break;
            // The picture view is reset and the stored path is reloaded through the activity's
            // readScaledPhoto. If the path is set but no bitmap comes back, the view stays empty
            // while photoFileLocation still holds the path, so getAnswer still reports it.
            case PICTURE:
                pictureQuestionView.reset();
                photoFileLocation = null;
                LOGGER.debug("SUBJECTANSWER subjectAnswer picture " + subjectAnswer);
                if (subjectAnswer != null) {
                    photoFileLocation = subjectAnswer.getPictureLocation();

                    if (Strings.isNotEmpty(photoFileLocation)) {
                        BasePetitionActivity activity = (BasePetitionActivity) getContext();
                        Bitmap photo = activity.readScaledPhoto(photoFileLocation);
                        if (photo != null) {
                            pictureQuestionView.setPicture(photo);
                        }
                    }
                }

                break;
            // Signature questions have no container in the type map. setSignatureQuestion hides
            // every container again, loads any stored signature for this question and shows the
            // canvas.
            case SIGNATURE:
                setSignatureQuestion(question);

                break;
            // The first answer's value carries comma-separated label: value pairs, read by
            // position: 0 the appointment window id, 1 the display text, 2 the maximum, 3 the
            // minimum and 4 the suggested reservation time. For example, the piece " Max: 60"
            // yields 60. A comma inside a value, or a missing pair, shifts or drops fields and
            // ends in an array index or number format exception.
            case CALENDAR:
                if (question.getAnswers().size() > 0) {
                    Petition petition = ((BasePetitionActivity) getContext()).getPetition();
                    String apptwindowsid = question.getAnswers().get(0).getValue().split(",")[0].split(": ")[1];
                    String maxReserveTime = question.getAnswers().get(0).getValue().split(",")[2].split(": ")[1];
                    String minReserveTime = question.getAnswers().get(0).getValue().split(",")[3].split(": ")[1];
                    String suggestReserveTime = question.getAnswers().get(0).getValue().split(",")[4].split(": ")[1];
                    petition.setMaximumReservationTime(Integer.parseInt(maxReserveTime));
                    petition.setMinimumReservationTime(Integer.parseInt(minReserveTime));
                    petition.setSuggestedReservationTime(Integer.parseInt(suggestReserveTime));

                    // Stores the window id on the shared REST client. A separate
                    // CalendarQuestionView, not the one in this layout, is then created to refresh
                    // the calendar, and the display text goes to the calendar_text label.
                    LanromexRestClient.getClient().setAppointmentWindowsEndpointId(apptwindowsid);
                    CalendarQuestionView updateCalendar = new CalendarQuestionView(getContext());
                    updateCalendar.updateCalendar();
                    String displayText = question.getAnswers().get(0).getValue().split(",")[1].split(": ")[1];
                    ((TextView) this.findViewById(R.id.calendar_text)).setText(displayText);
                }
                break;
            // Each answer describes one product as comma-separated label: value pairs, by
            // position: SKU, name, description, cost, recurring. A pair with nothing after the
            // colon gives an empty description or a cost of 0. For example, " Description: "
            // splits into a single part, so the description is empty. The SKU, name and recurring
            // pairs need a value, or the split indexing throws.
            case DONATION: {
                Petition petition = ((BasePetitionActivity) getContext()).getPetition();
                if (question.getAnswers().size() > 0) {
                    DonationQuestionView productList = (DonationQuestionView) findViewById(R.id.donation);
                    List<Product> products = new ArrayList<Product>();

                    // The branding background and its opacity come from script-level properties in
                    // the petition JSON, and are applied only when EnableDonationBranding is true.
                    if (PetitionUtils.getBooleanScriptProperty("EnableDonationBranding",petition.getPetitionJSON())){
                        productList.setBackgroundMarketing(PetitionUtils.getIntegerScriptProperty("DonationBrandingOpacity",petition.getPetitionJSON()));
                    }

                    for (QuestionAnswer qa : question.getAnswers()) {
                        String[] values = qa.getValue().split(",");
                        String skuid = values[0] != null ? values[0].split(": ")[1] : "";
                        String sku_name = values[1] != null ? values[1].split(": ")[1] : "";
                        String description = values.length > 1 && values[2] != null && values[2].split(": ").length > 1 ? values[2].split(": ")[1] : "";
                        String cost = values.length > 2 && values[3] != null && values[3].split(": ").length != 1 && values[3].split(": ").length > 1 ? values[3].split(": ")[1] : "0";
                        String recurring = values[4].split(": ")[1];

                        Product product = new Product();
                        product.setSKU(skuid);
                        product.setName(sku_name);
                        product.setDescription(description);
                        product.setCost(cost);
                        product.setRecurring(recurring);
                        products.add(product);

                    }
                    productList.init(products);
                }
                break;
            }
            // The first answer's value is either an HTML page, loaded as inline data, or a URL
            // wrapped in LIVE_LINK tags. The URL's bracketed placeholders are filled from the
            // signer's data before loading. The WebView is configured on every pass because the
            // instance is shared across the app.
            case QUEUECARD:
                showWebview = true;
                if (question.getAnswers().size() > 0) {
                    String webviewHTML = question.getAnswers().get(0).getValue();
                    LOGGER.debug("QUEUECARD HTML: " + webviewHTML);

                    // Looks up the installed system WebView package only to log its version. A
                    // missing package, or any other failure, is logged and loading continues.
                    try {
                        PackageInfo pInfo = getContext().getPackageManager().getPackageInfo("com.google.android.webview", 0);
                        String version = "Version: " + pInfo.versionName;
                        String build_num = " Build: " + pInfo.versionCode;
                        LOGGER.error("QUEUECARD webview " + "com.google.android.webview" + ": " + version + " " + "Build: " + build_num);
                    } catch (PackageManager.NameNotFoundException e) {
                        LOGGER.error("Error in setting QUEUECARD webview PackageManager.NameNotFoundException com.google.android.webview: " + e.getMessage());
                    } catch (Exception e) {
                        LOGGER.error("Error in setting QUEUECARD webview full exception com.google.android.webview: " + e.getMessage());
                    }

                    webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                    webview.getSettings().setJavaScriptEnabled(true);

                    // Grants every resource a page requests through a permission request, without
                    // asking the user. PermissionRequest exists only from Lollipop on, hence the
                    // version check.
                    webview.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public void onPermissionRequest(PermissionRequest request) {
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                                request.grant(request.getResources());
                            }
                        }
                    });

                    // mClient is the field built when this view was constructed. It replaces the
                    // app-wide client set in onFinishInflate, so from here on navigation and
                    // page-finish scripting run through it.
                    webview.setWebViewClient(mClient);

                    webview.getSettings().setDomStorageEnabled(true);
                    webview.getSettings().setLoadWithOverviewMode(true);

                    webview.getSettings().setUseWideViewPort(true);
                    // Caching is turned off, so every load goes to the network instead of a stored
                    // copy.
                    webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

                    webview.getSettings().setAllowFileAccess(true);
                    webview.getSettings().setPluginState(WebSettings.PluginState.ON);

                    // Without the LIVE_LINK tag, the value is handed to loadData as HTML with no
                    // encoding given.
                    if (!webviewHTML.contains("<LIVE_LINK>")) {
                        webview.loadData(webviewHTML, "text/html", null);
                    } else {
                        // Strips the tags, leaving the URL text, then replaces placeholders such
                        // as [USERNAME], [FIRSTNAME] or [FINALAMOUNT] with URL-encoded values.
                        // URLEncoder turns a space into a plus sign, so the user name ann lee is
                        // inserted as ann+lee. A placeholder whose value is missing stays in the
                        // URL unchanged.
                        String url = webviewHTML.replace("<LIVE_LINK>", "").replace("</LIVE_LINK>", "");
                        try {
                            // Takes the REST client's user name, falling back to the Username
                            // entry in the default shared preferences. When both are empty, the
                            // [USERNAME] placeholder is left as is.
                            String username = LanromexRestClient.getClient().getUsername();
                            if (StringUtils.isNullOrEmpty(username)){
                                Context context = GlobalData.getContext();
                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences((context));
                                if (prefs != null) {  //if we have shared prefs, try to get the default username
                                    username = prefs.getString("Username", "");
                                }
                            }
                            if (!StringUtils.isNullOrEmpty(username)){
                                url = url.replace("[USERNAME]", URLEncoder.encode(username, "utf-8"));
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        // Cart placeholders need a cart. The survey id needs only petitionAnswers,
                        // and the contact placeholders need a subject as well; with
                        // petitionAnswers null, all of them stay in the URL.
                        if (petitionAnswers != null) {
                            if (petitionAnswers.getCart() != null) {
                                try {
                                    String recurring = petitionAnswers.getCart().getRecurring();
                                    int recurringIndex =-1;
                                    // Maps the cart's recurring label to the token placed in
                                    // [RECURRINGTYPE]: Once, Monthly, Quarterly, Semiannually and
                                    // Annual become ONCE, MONTHLY, QUARTERLY, SEMIANNUAL and
                                    // ANNUAL. An unlisted label keeps the index at -1 and so
                                    // yields ONCE. A null label throws inside the string switch;
                                    // the empty catch swallows it and the placeholder stays.
                                    switch (recurring) {
                                        case "Once":
                                            recurringIndex = 0;
                                            break;
                                        case "Monthly":
                                            recurringIndex = 1;
                                            break;
                                        case "Quarterly":
                                            recurringIndex = 2;
                                            break;
                                        case "Semiannually":
                                            recurringIndex = 3;
                                            break;
                                        case "Annual":
                                            recurringIndex = 4;
                                            break;
                                    }
                                    String recurringType = "ONCE";
                                    switch (recurringIndex) {
                                        case (0):  recurringType = "ONCE"; break;
                                        case (1): recurringType = "MONTHLY"; break;
                                        case (2): recurringType = "QUARTERLY"; break;
                                        case (3): recurringType = "SEMIANNUAL"; break;
                                        case (4): recurringType = "ANNUAL"; break;
                                    }
                                    url = url.replace("[RECURRINGTYPE]", URLEncoder.encode(recurringType, "utf-8"));
                                }
                                catch (Exception e) {}

                                // [FINALAMOUNT] is the first cart item's cost, plus the answers to
                                // the ADDITIONAL_CONTRIBUTION and CC_PROCESSING_FEE questions when
                                // they exist, written with two decimals. For example, a cost of
                                // 25, a contribution of 5 and a fee of 0.9 give 30.90. An
                                // unparsable contribution or fee is simply left out. An empty cart
                                // or an unparsable cost throws before the replace and leaves the
                                // placeholder.
                                try {
                                    double total = 0.0d;
                                    ProductOrder prodOrder = petitionAnswers.getCart().getItems().get(0);
                                    String cost = prodOrder.getCost();
                                    total = total + Double.parseDouble(cost);
                                    Question donationQuestion = petition.getQuestionWithVarName("ADDITIONAL_CONTRIBUTION");
                                    if (donationQuestion != null) {
                                        String addamt = petitionAnswers.getStringAnswerTo(donationQuestion);
                                        if (!StringUtils.isNullOrEmpty(addamt)) {
                                            try {
                                                total = total + Double.parseDouble(addamt);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    Question percentageQuestion = petition.getQuestionWithVarName("CC_PROCESSING_FEE");
                                    if (percentageQuestion != null) {
                                        String anspercent = petitionAnswers.getStringAnswerTo(percentageQuestion);
                                        if (!StringUtils.isNullOrEmpty(anspercent)) {
                                            try {
                                                total = total + Double.parseDouble(anspercent);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    url = url.replace("[FINALAMOUNT]", URLEncoder.encode(String.format("%.2f", total), "utf-8"));
                                } catch (Exception e){}
                                try {
                                    url = url.replace("[LOCALTOKENID]", URLEncoder.encode(petitionAnswers.getCart().getMobileId(), "utf-8"));
                                } catch (Exception e) {}
                            }
                            // Each replacement has its own try because URLEncoder.encode throws on
                            // a null value. A missing phone or email therefore leaves only that
                            // placeholder in place while the rest are still filled. [ADDRESS] does
                            // not occur inside [ADDRESS2], so the two address lines are filled
                            // independently.
                            try {
                                url = url.replace("[MOBILESURVEYID]", URLEncoder.encode(petitionAnswers.getMobileSurveyId(), "utf-8"));
                            } catch (Exception e){}
                            Subject subject = petitionAnswers.getSubject();
                            if (subject != null) {
                                try {
                                    url = url.replace("[PHONE]", URLEncoder.encode(subject.getAnyPhone(), "utf-8"));
                                } catch (Exception e){}
                                try {
                                    url = url.replace("[ADDRESS]", URLEncoder.encode(subject.getAddressLine1(), "utf-8"));
                                } catch (Exception e){}
                                try {
                                    url = url.replace("[ADDRESS2]", URLEncoder.encode(subject.getAddressLine2(), "utf-8"));
                                } catch (Exception e){}
                                try {
                                    url = url.replace("[FIRSTNAME]", URLEncoder.encode(subject.getFirstName(), "utf-8"));
                                } catch (Exception e){}
                                try {
                                    url = url.replace("[LASTNAME]", URLEncoder.encode(subject.getLastName(), "utf-8"));
                                } catch (Exception e){}
                                try {
                                    url = url.replace("[CITY]", URLEncoder.encode(subject.getCity(), "utf-8"));
                                } catch (Exception e){}
                                try {
                                    url = url.replace("[STATE]", URLEncoder.encode(subject.getState(), "utf-8"));
                                } catch (Exception e){}
                                try {
                                    url = url.replace("[ZIP]", URLEncoder.encode(subject.getZip(), "utf-8"));
                                } catch (Exception e){}
                                try {
                                    url = url.replace("[EMAIL]", URLEncoder.encode(subject.getEmail(), "utf-8"));
                                } catch (Exception e){}
                            }
                        }
                        LOGGER.debug("QUEUECARD URL: " + url);

                        // CustomJS items whose url text occurs in the lowercased URL add their
                        // element name, paired with the answer to their variable's question, as
                        // extra query parameters. The match is against the lowercased URL, so an
                        // item's url must be written in lower case; empty answers are skipped.
                        HashMap<String, String> HashMap_DATA = new HashMap<String, String>();
                        if (QueueCardJSArray != null) {
                            for (int js_index = 0; js_index < QueueCardJSArray.length(); js_index++) {
                                try {
                                    String variablename = null;
                                    String elementname = null;
                                    String url_value = null;
                                    if (((JSONObject) QueueCardJSArray.get(js_index)).has("variable"))
                                        variablename = ((JSONObject) QueueCardJSArray.get(js_index)).getString("variable");
                                    if (((JSONObject) QueueCardJSArray.get(js_index)).has("element"))
                                        elementname = ((JSONObject) QueueCardJSArray.get(js_index)).getString("element");
                                    if (((JSONObject) QueueCardJSArray.get(js_index)).has("url"))
                                        url_value = ((JSONObject) QueueCardJSArray.get(js_index)).getString("url");
                                    if (variablename != null && elementname != null && url_value != null && url.toLowerCase().contains(url_value)) {
                                        Question questiontwo = petition.getQuestionWithVarName(variablename);
                                        if (questiontwo != null && !StringUtils.isNullOrEmpty(petitionAnswers.getStringAnswerTo(questiontwo))) {
                                            HashMap_DATA.put(elementname, petitionAnswers.getStringAnswerTo(questiontwo));
                                        }
                                    }
                                } catch (Exception error) { error.printStackTrace(); }
                            }
                        }
                        LOGGER.debug("shouldOverrideUrlLoading queuecard old initial url: " + url);
                        // Appends the collected pairs, each encoded. The first pair starts with ?
                        // when the URL has none; every other pair starts with &. For example, page
                        // with amt=10 and who=ann lee becomes page?amt=10&who=ann+lee, though
                        // HashMap iteration order decides which pair comes first.
                        if (HashMap_DATA.size() > 0) {
                            String newUrl = url;
                            try {
                                int paramIndex = 0;
                                for (Map.Entry<String, String> entry : HashMap_DATA.entrySet()) {
                                    String post_key = entry.getKey();
                                    String post_value = entry.getValue();
                                    if (paramIndex == 0 && newUrl != null && !newUrl.contains("?")) {
                                        newUrl += "?" + URLEncoder.encode(post_key, "utf-8") + "=" + URLEncoder.encode(post_value, "utf-8");
                                    }
                                    else {
                                        newUrl += "&" + URLEncoder.encode(post_key, "utf-8") + "=" + URLEncoder.encode(post_value, "utf-8");
                                    }
                                    paramIndex++;
                                }
                            } catch (Exception e) {e.printStackTrace();}
                            url = newUrl;
                            LOGGER.debug("shouldOverrideUrlLoading queuecard new initial url: " + url);
                        }

                        webview.loadUrl(url);
                    }
                }
                break;
            // Only looks the date picker up. It is neither reset nor filled from the stored
            // answer, so it keeps the date it showed last.
            case DATEPICKER:
                DatePickerQuestionView datepicker = (DatePickerQuestionView) findViewById(R.id.datepicker);
                break;

            // A single checkbox labelled with the question text. It is ticked when the stored
            // answer id equals the first answer's id. Every answer is still kept in
            // checkboxAnswers, so getAnswer can map an unticked box to the second one. For
            // example, with answers 5 and 6, stored id 5 gives a ticked box and stored id 6 an
            // unticked one.
            case CHECKBOX: {
                int checkID = -1;
                if (subjectAnswer != null && subjectAnswer.getAnswerId() == question.getAnswers().get(0).getId()) {
                    checkID = subjectAnswer.getAnswerId();
                }
                checkboxGroup.removeAllViewsInLayout();
                checkboxAnswers.clear();

                CheckBox checkbox = (CheckBox) inflate(getContext(), R.layout.question_checkbox_button, null);

                for (QuestionAnswer qa : question.getAnswers()) {
                    LOGGER.debug("HERE CHK");
                    checkboxAnswers.add(qa);


                    if (qa.getId() == checkID) {
                        checkbox.setChecked(true);
                    }

                }
                checkbox.setText(currentQuestion.getText());
                checkboxGroup.addView(checkbox);
                break;
            }
            // LANGUAGE options are built exactly like MULTIPLE, into the same groups and the same
            // id map.
            case LANGUAGE:
                if (GlobalData.isTablet) {
                    View multipleChoiceGroup3Column = findViewById(R.id.multiple_choice_3_column);
                    subjectAnswer = null;
                    if (question != null) {
                        subjectAnswer = petitionAnswers.getAnswerTo(question);
                    }
                    View question_scrollview = (View) findViewById(R.id.question_scrollview);
                    List<QuestionAnswer> answers = question.getAnswers();
                    RadioGroup multipleGroup1 = (RadioGroup) findViewById(R.id.multiple_choice_1);
                    RadioGroup multipleGroup2 = (RadioGroup) findViewById(R.id.multiple_choice_2);
                    RadioGroup multipleGroup3 = (RadioGroup) findViewById(R.id.multiple_choice_3);

                    multipleGroup1.clearCheck();
                    multipleGroup1.removeAllViewsInLayout();
                    multipleGroup2.clearCheck();
                    multipleGroup2.removeAllViewsInLayout();
                    multipleGroup3.clearCheck();
                    multipleGroup3.removeAllViewsInLayout();
                    multipleGroup2.setVisibility(View.GONE);
                    multipleGroup3.setVisibility(View.GONE);

                    currentQuestion = question;

                    int checkID = -1;

                    if (subjectAnswer != null) {
                        checkID = subjectAnswer.getAnswerId();
                    }

                    RadioGroup multipleChoiceGroup = (RadioGroup) this.findViewById(R.id.multiple_choice);
                    multipleChoiceGroup.removeAllViewsInLayout();
                    multiChoiceButtonIdsToAnswers.clear();
                    multipleChoiceGroup.setVisibility(View.GONE);

                    QuestionAnswer answer = null;
                    RadioButton button;

                    for (int i = 0; i < answers.size(); i++) {
                        answer = answers.get(i);

                        button = (RadioButton) inflate(getContext(), R.layout.question_radio_button, null);
                        button.setText(Html.fromHtml(answer.getValue()));

                        BasePetitionActivity activity = (BasePetitionActivity) getContext();
                        Petition petition = activity.getPetition();
                        if (petition != null && petition.getAppThemeColor() != null) {
                            StateListDrawable sld = (StateListDrawable) button.getBackground();
                            DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) sld.getConstantState();
                            Drawable[] drawableItems = drawableContainerState.getChildren();

                            ((GradientDrawable) drawableItems[3]).setStroke(4, Color.parseColor("#" + petition.getAppThemeColor()));
                            for (int d = 0; d < 3; d++) {
                                ((GradientDrawable) drawableItems[d]).setStroke(4, Color.parseColor("#" + petition.getAppThemeColor()));
                                ((GradientDrawable) drawableItems[d]).setColor(Color.parseColor("#" + petition.getAppThemeColor()));

                            }
                        }

                        int guess = i % 3;
                        if (guess == 0) {
                            multipleGroup1.addView(button);
                        } else if (guess == 1) {
                            multipleGroup2.setVisibility(View.VISIBLE);
                            multipleGroup2.addView(button);
                        } else {
                            multipleGroup3.setVisibility(View.VISIBLE);
                            multipleGroup3.addView(button);
                        }

                        multiChoiceButtonIdsToAnswers.put(button.getId(), answer);
                        LOGGER.warn("multiChoiceButtonIdsToAnswers.put(" +
                                button.getId() + "," +
                                answer.getValue() + ")");

                        if (answer.getId() == checkID) {
                            button.setChecked(true);
                        } else {
                            button.setChecked(false);
                        }
                    }

                    if (question_scrollview != null) {
                        LOGGER.warn("In FundQuestionAnswersView question_scrollview is not null");
                        question_scrollview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    } else {
                        LOGGER.warn("In FundQuestionAnswersView question_scrollview is null");
                    }
                    break;
                } else {
                    View multipleChoiceGroup3Column = findViewById(R.id.multiple_choice_3_column);
                    subjectAnswer = null;
                    if (question != null) {
                        subjectAnswer = petitionAnswers.getAnswerTo(question);
                    }
                    View question_scrollview = (View) findViewById(R.id.question_scrollview);
                    List<QuestionAnswer> answers = question.getAnswers();
                    RadioGroup multipleGroup1 = (RadioGroup) findViewById(R.id.multiple_choice_1);
                    RadioGroup multipleGroup2 = (RadioGroup) findViewById(R.id.multiple_choice_2);
                    RadioGroup multipleGroup3 = (RadioGroup) findViewById(R.id.multiple_choice_3);

                    multipleGroup1.clearCheck();
                    multipleGroup1.removeAllViewsInLayout();
                    multipleGroup2.clearCheck();
                    multipleGroup2.removeAllViewsInLayout();
                    multipleGroup3.clearCheck();
                    multipleGroup3.removeAllViewsInLayout();
                    multipleGroup2.setVisibility(View.GONE);
                    multipleGroup3.setVisibility(View.GONE);

                    currentQuestion = question;

                    int checkID = -1;

                    if (subjectAnswer != null) {
                        checkID = subjectAnswer.getAnswerId();
                    }

                    RadioGroup multipleChoiceGroup = (RadioGroup) this.findViewById(R.id.multiple_choice);
                    multipleChoiceGroup.removeAllViewsInLayout();
                    multiChoiceButtonIdsToAnswers.clear();
                    multipleChoiceGroup.setVisibility(View.GONE);

                    QuestionAnswer answer = null;
                    RadioButton button;

                    for (int i = 0; i < answers.size(); i++) {
                        answer = answers.get(i);

                        button = (RadioButton) inflate(getContext(), R.layout.question_radio_button, null);
                        button.setText(answer.getValue());

                        BasePetitionActivity activity = (BasePetitionActivity) getContext();
                        Petition petition = activity.getPetition();
                        if (petition != null && petition.getAppThemeColor() != null) {
                            StateListDrawable sld = (StateListDrawable) button.getBackground();
                            DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) sld.getConstantState();
                            Drawable[] drawableItems = drawableContainerState.getChildren();

                            ((GradientDrawable) drawableItems[3]).setStroke(4, Color.parseColor("#" + petition.getAppThemeColor()));
                            for (int d = 0; d < 3; d++) {
                                ((GradientDrawable) drawableItems[d]).setStroke(4, Color.parseColor("#" + petition.getAppThemeColor()));
                                ((GradientDrawable) drawableItems[d]).setColor(Color.parseColor("#" + petition.getAppThemeColor()));

                            }
                        }

                        multipleGroup1.addView(button);

                        multiChoiceButtonIdsToAnswers.put(button.getId(), answer);
                        LOGGER.warn("multiChoiceButtonIdsToAnswers.put(" +
                                button.getId() + "," +
                                answer.getValue() + ")");

                        if (answer.getId() == checkID) {
                            button.setChecked(true);
                        } else {
                            button.setChecked(false);
                        }
                    }

                    if (question_scrollview != null) {
                        LOGGER.warn("In FundQuestionAnswersView question_scrollview is not null");
                        question_scrollview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    } else {
                        LOGGER.warn("In FundQuestionAnswersView question_scrollview is null");
                    }
                    break;
                }
        }

        // setCorrectViewVisible hid the tally line; it is shown again only for questions that have
        // a tally.
        if (question.hasTally()) {
            LOGGER.debug("QuestionAnswersView question.hasTally()");
            tallyDisplay.setVisibility(View.VISIBLE);

            GlobalData global = (GlobalData) GlobalData.getContext();

            StringValue value = null;
            String key = String.valueOf(question.getName() + question.getId());
            // The cache key is the question name followed by its id, so a question named Vote with
            // id 7 uses Vote7. A fresh fetch runs whenever the network is up or nothing is cached;
            // otherwise a notice appears and the cached text is shown.
            value = ((GlobalData) GlobalData.getContext()).getLruCache().get(key);

            // if no connectivity display from cache
            if (global.isNetworkAvailable() || value == null) {
                displayTally();
            } else {
                Toast.makeText(global, "Loading from cache due to no internet connectivity, contents may be outdated", Toast.LENGTH_SHORT).show();
                tallyDisplay.setText(value.toString());
            }
        }
        // The barcode button, hidden for every question, comes back only when the question enables
        // it.
        if (question.enableBarcode()) {
            btnBarcode.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Forwards the flag to the donation view when the layout has one. Any exception is swallowed,
     * so this call never throws.
     */
    public void setShowPaypal(boolean show) {
        try {
            DonationQuestionView donation = (DonationQuestionView) this.findViewById(R.id.donation);
            if (donation != null) {
                donation.showPaypal(show);
            }
        } catch (Exception error) {}
    }

    /**
     * Needs onFinishInflate to have run first, since that is where pictureQuestionView is found.
     */
    public void setViewListener(PictureQuestionView.ViewListener listener) {
        pictureQuestionView.setViewListener(listener);
    }

    /**
     * Called with a new photo. getAnswer reads only the stored path, not the bitmap, so keeping
     * the path here is what makes the picture part of the answer.
     */
    public void setPicture(Bitmap image, String photoFileLocation) {
        pictureQuestionView.setPicture(image);
        this.photoFileLocation = photoFileLocation;
    }

    /**
     * Hides every registered container and the signature canvas, then shows the containers mapped
     * to the given type; a type with no entry, such as SIGNATURE, is left with nothing shown. For
     * QUEUECARD it also moves the app-wide WebView into this layout. The tally and barcode button
     * are always hidden at the end, for setQuestion to show again.
     */
    private void setCorrectViewVisible(Question.Type currentQuestionType) {
        if (questionViewsByType != null) {
            for (View view : allViews) {
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
        }
        if (signatureview != null) {
            signatureview.setVisibility(View.GONE);
        }

        if (questionViewsByType != null && questionViewsByType.get(currentQuestionType) != null) {
            for (View view : questionViewsByType.get(currentQuestionType)) {
                view.setVisibility(View.VISIBLE);
            }
        }

        // Re-fetches the app-wide WebView and clears the history kept by the app-wide
        // CustomWebViewClient. The local mClient here is that client, not the field of the same
        // name.
        if (currentQuestionType == Question.Type.QUEUECARD) {
            webViewParent = (LinearLayout) this.findViewById(R.id.webviewParent);
            webview = ((GlobalData) GlobalData.getContext()).getWebview();
            CustomWebViewClient mClient = ((GlobalData) GlobalData.getContext()).getWebViewClient();
            LOGGER.debug("webviewclient history cleared");
            mClient.clearHistory();

            try {
                PackageInfo pInfo = getContext().getPackageManager().getPackageInfo("com.google.android.webview", 0);
                String version = "Version: " + pInfo.versionName;
                String build_num = " Build: " + pInfo.versionCode;
                LOGGER.error("QUEUECARD webview " + "com.google.android.webview" + ": " + version + " " + "Build: " + build_num);
            } catch (PackageManager.NameNotFoundException e) {
                LOGGER.error("Error in creating QUEUECARD webview PackageManager.NameNotFoundException com.google.android.webview: " + e.getMessage());
            } catch (Exception e) {
                LOGGER.error("Error in creating QUEUECARD webview full exception com.google.android.webview: " + e.getMessage());
            }

            // A view can have only one parent, and addView throws IllegalStateException otherwise,
            // so the WebView is detached first. removeAllViews empties the old parent completely,
            // not only of the WebView.
            if (webview.getParent() != null) {
                ((ViewGroup) webview.getParent()).removeAllViews();
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

            webViewParent.addView(webview, layoutParams);
            webViewParent.setVisibility(VISIBLE);
        }

        tallyDisplay.setVisibility(View.GONE);
        btnBarcode.setVisibility(View.GONE);
    }

    public void setPetitionAnswers(PetitionAnswers pa) {
        petitionAnswers = pa;
    }

    /**
     * Builds a SubjectAnswer for the current question from the widget state. Free text and dates
     * become a string answer, single choices an answer id, multiple responses a JSON array of ids,
     * pictures a path placeholder, and signatures both an object and Base64 text. When nothing is
     * chosen, the answer carries only the question id. For CALENDAR it can return null, so callers
     * must check.
     */
    public SubjectAnswer getAnswer() {

        SubjectAnswer answer = new SubjectAnswer();

        if (currentQuestion != null && currentQuestion.getType() != null) {
            answer.setQuestionId(currentQuestion.getId());

            switch (currentQuestion.getType()) {
                case TEXT:
                    answer.setStringAnswer(answerText.getText().toString());
                    break;
                case MULTILINE_TEXT:
                    answer.setStringAnswer(multilineAnswerText.getText().toString());
                    break;
                case MULTIPLE:
                    RadioGroup multipleGroup1 = (RadioGroup) findViewById(R.id.multiple_choice_1);
                    RadioGroup multipleGroup2 = (RadioGroup) findViewById(R.id.multiple_choice_2);
                    RadioGroup multipleGroup3 = (RadioGroup) findViewById(R.id.multiple_choice_3);
                    int checked = -1;

                    answer = new SubjectAnswer();
                    answer.setQuestionId(currentQuestion.getId());

                    // Takes the checked button of the first group that has one, trying groups 1, 2
                    // and 3 in turn; -1 from getCheckedRadioButtonId means none is checked. If
                    // buttons in two groups are both checked, the lower-numbered group wins. The
                    // id is then mapped back to its answer through multiChoiceButtonIdsToAnswers.
                    checked = multipleGroup1.getCheckedRadioButtonId();
                    if (checked == -1) {
                        checked = multipleGroup2.getCheckedRadioButtonId();
                        if (checked == -1) {
                            checked = multipleGroup3.getCheckedRadioButtonId();
                        }
                    }
                    LOGGER.warn("In FundQuestionAnswersView:getAnswer() checked = " + checked);
                    QuestionAnswer questionAnswer = multiChoiceButtonIdsToAnswers.get(checked);
                    if (questionAnswer != null) {
                        answer.setAnswerId(questionAnswer.getId());
                    } else {
                        LOGGER.warn("In FundQuestionAnswersView:getAnswer() questionAnswer is null");
                    }
                    break;
                case MULTIPLE_RESPONSE:

                    // Walks checkboxAnswers and the group's children by the same index and
                    // collects the ids of ticked boxes as strings. Ticking ids 12 and 15 stores
                    // ["12","15"], and ticking none stores []. setQuestion parses this same form
                    // to restore the boxes.
                    ArrayList<String> answers = new ArrayList<>();
                    for (int j = 0; j < checkboxAnswers.size(); j++) {
                        if (((CheckBox) checkboxGroup.getChildAt(j)).isChecked()) {
                            answers.add(String.valueOf(checkboxAnswers.get(j).getId()));
                        }
                    }
                    answer.setStringAnswer(new JSONArray(answers).toString());
                    break;
                // A selected option wins. Only when none is checked does non-empty other text
                // become the string answer; with neither, the answer holds only the question id.
                case MULTIPLE_OTHER:
                    multipleGroup1 = (RadioGroup) findViewById(R.id.multiple_choice_1);
                    multipleGroup2 = (RadioGroup) findViewById(R.id.multiple_choice_2);
                    multipleGroup3 = (RadioGroup) findViewById(R.id.multiple_choice_3);

                    EditText otherText = (EditText) findViewById(R.id.standard_other_edittext);

                    answer = new SubjectAnswer();
                    answer.setQuestionId(currentQuestion.getId());

                    checked = multipleGroup1.getCheckedRadioButtonId();
                    if (checked == -1) {
                        checked = multipleGroup2.getCheckedRadioButtonId();
                        if (checked == -1) {
                            checked = multipleGroup3.getCheckedRadioButtonId();
                        }
                    }
                    LOGGER.warn("In QuestionAnswersView:getAnswer() checked = " + checked);
                    QuestionAnswer questionAnswer2 = multiChoiceButtonIdsToAnswers.get(checked);
                    if (questionAnswer2 != null) {
                        answer.setAnswerId(questionAnswer2.getId());
                    } else {
                        if(otherText.getText().toString().length() > 0) {
                            answer.setStringAnswer(otherText.getText().toString());
                        }
                        else {
                            LOGGER.warn("In QuestionAnswersView:getAnswer() questionAnswer is null");
                        }
                    }
                    break;
                // Reads the yes/no group through its own id map, which the YESNO branch of
                // setQuestion fills.
                case YESNO:
                    RadioGroup yesnoGroup1 = (RadioGroup) findViewById(R.id.yesno);
                    int checkedYesNo = -1;

                    answer = new SubjectAnswer();
                    answer.setQuestionId(currentQuestion.getId());

                    checkedYesNo = yesnoGroup1.getCheckedRadioButtonId();
                    LOGGER.warn("In yesno:getAnswer() checked = " + checkedYesNo);
                    QuestionAnswer questionAnswer1 = yesNoButtonIdsToAnswers.get(checkedYesNo);
                    if (questionAnswer1 != null) {
                        answer.setAnswerId(questionAnswer1.getId());
                    } else {
                        LOGGER.warn("In FundQuestionAnswersView:getAnswer() questionAnswer is null");
                    }
                    break;
                // Written as MM/DD/YYYY with zero padding. DatePicker months count from 0, hence
                // the +1: month index 0 becomes 01, and day 9 becomes 09.
                case DATEPICKER:
                    DatePickerQuestionView datepicker = (DatePickerQuestionView) findViewById(R.id.datepicker);
                    DatePicker dp = (DatePicker) datepicker.findViewById(R.id.dp);

                    int day = dp.getDayOfMonth();
                    int month = dp.getMonth() + 1;
                    int year = dp.getYear();
                    String birthday_month = this.checkDigit(month);
                    String birthday_day = this.checkDigit(day);
                    String birthday_year = String.valueOf(year);
                    String dateStringValue = birthday_month + "/" + birthday_day + "/" + birthday_year;

                    answer.setStringAnswer(dateStringValue);
                    break;
                // A queue-card answer is only the first answer's id. Values gathered from the page
                // are saved separately by the JavaScript bridge into the activity's
                // PetitionAnswers.
                case QUEUECARD:
                    LOGGER.debug("QUEUECARD QuestionAnswersView getAnswer()");
                    if (currentQuestion.getAnswers() != null && currentQuestion.getAnswers().size() > 0) {
                        answer.setAnswerId((currentQuestion.getAnswers().get(0).getId()));
                    }
                    break;
                // The window id is parsed from the first answer the same way setQuestion does. If
                // a fresh CalendarQuestionView reports the calendar as not yet updated, an update
                // is started and null is returned instead of an answer.
                case CALENDAR:
                    String apptwindowsid = currentQuestion.getAnswers().get(0).getValue().split(",")[0].split(": ")[1];
                    CalendarQuestionView updateCalendar = new CalendarQuestionView(getContext());
                    if (updateCalendar.isCalendarUpdated()) {
                        answer.setStringAnswer(apptwindowsid);
                    } else {
                        updateCalendar.updateCalendar();
                        answer = null;
                    }
                    break;
                // A ready donation yields whatever handlePayment returns; otherwise the answer
                // text is the literal word invalid.
                case DONATION:
                    DonationQuestionView productList = (DonationQuestionView) findViewById(R.id.donation);
                    if (productList.productReady()) {
                        answer.setStringAnswer(productList.handlePayment());
                    } else {
                        answer.setStringAnswer("invalid");
                    }
                    break;
                // Only a canvas with signature data produces an answer. The signature is then
                // stored both as the object and as its Base64 text, tagged with the question id.
                case SIGNATURE:
                    if (signatureview.hasSignatureData()) {
                        answer.setSignatureAnswer(signatureview.getSignature(currentQuestion.getId()));
                        answer.setStringAnswer(signatureview.getSignature(currentQuestion.getId()).asBase64EncodedString());
                    }
                    break;

                // Ticked maps to the first answer and unticked to the second, following the
                // CHECKBOX branch of setQuestion. With only one answer, an unticked box gives no
                // answer id. The Log calls only record which case was taken.
                case CHECKBOX:
                    QuestionAnswer checkboxAns = null;
                    if (checkboxAnswers.size() > 0) {
                        if (((CheckBox) checkboxGroup.getChildAt(0)).isChecked()) {
                            checkboxAns = checkboxAnswers.get(0);
                            Log.e("sk", "sk child at 0 checked");
                        } else if (checkboxAnswers.size() > 1) {
                            checkboxAns = checkboxAnswers.get(1);
                            Log.e("sk", "sk child at 1 checked");
                        }
                    }

                    if (checkboxAns != null) {
                        answer.setAnswerId(checkboxAns.getId());
                    }

                    break;

                // 1 for true and 0 for false, matching the restore logic in setQuestion. No
                // selection leaves the answer id unset.
                case TRUEFALSE:
                    checked = trueFalseGroup.getCheckedRadioButtonId();
                    int ansId = -1;

                    if (checked == R.id.true_radio) {
                        ansId = 1;
                    } else if (checked == R.id.false_radio) {
                        ansId = 0;
                    }
                    if (ansId != -1) {
                        answer.setAnswerId(ansId);
                    }
                    break;

                // The picture is recorded only as its file path placeholder, and only when a path
                // is present.
                case PICTURE:
                    if (Strings.isNotEmpty(photoFileLocation)) {
                        answer.setPictureAnswerPlaceholder(photoFileLocation);
                    }
                    break;
                // Same lookup as MULTIPLE, since LANGUAGE buttons are built into the same groups
                // and the same id map.
                case LANGUAGE:
                    multipleGroup1 = (RadioGroup) findViewById(R.id.multiple_choice_1);
                    multipleGroup2 = (RadioGroup) findViewById(R.id.multiple_choice_2);
                    multipleGroup3 = (RadioGroup) findViewById(R.id.multiple_choice_3);
                    checked = -1;

                    answer = new SubjectAnswer();
                    answer.setQuestionId(currentQuestion.getId());

                    checked = multipleGroup1.getCheckedRadioButtonId();
                    if (checked == -1) {
                        checked = multipleGroup2.getCheckedRadioButtonId();
                        if (checked == -1) {
                            checked = multipleGroup3.getCheckedRadioButtonId();
                        }
                    }
                    LOGGER.warn("In FundQuestionAnswersView:getAnswer() checked = " + checked);
                    QuestionAnswer questionAnswer3 = multiChoiceButtonIdsToAnswers.get(checked);
                    if (questionAnswer3 != null) {
                        answer.setAnswerId(questionAnswer3.getId());
                    } else {
                        LOGGER.warn("In FundQuestionAnswersView:getAnswer() questionAnswer is null");
                    }
                    break;
            }
        }
        return answer;
    }


    /**
     * Reads the recurring amount text straight from the donation view's field. A missing or
     * differently typed view throws, and the method then returns null.
     */
    public String getRecurring() {
        try {
            return ((DonationQuestionView) findViewById(R.id.donation)).donationRecurringAmntString;
        } catch (Exception error) {
            return null;
        }
    }

    /**
     * Left-pads with one zero: 7 gives 07 and 12 gives 12. Any value up to 9, including negative
     * ones, gets the prefix.
     */
    public String checkDigit(int number) {
        return number <= 9 ? "0" + number : String.valueOf(number);
    }

    /**
     * Runs once the children exist. It sets the font, finds each widget, places the app-wide
     * WebView in this layout and wires the barcode button. linkQuestionviewsToType comes last
     * because it reads pictureQuestionView, which is assigned above.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        TypeFaceSetter.setRobotoFont(getContext(), this);

        signatureview = (SignatureCanvas) this.findViewById(R.id.signature_canvas);

        signatureview.setVisibility(View.GONE);
        answerText = (TextView) this.findViewById(R.id.answer_single_line);
        multilineAnswerText = (TextView) this.findViewById(R.id.answer_multi_line);
        pictureQuestionView = (PictureQuestionView) this.findViewById(R.id.picture);
        trueFalseGroup = (RadioGroup) this.findViewById(R.id.true_false);

        multiChoiceGroup = (RadioGroup) this.findViewById(R.id.multiple_choice);
        checkboxGroup = (LinearLayout) this.findViewById(R.id.checkbox_group);
        webViewParent = (LinearLayout) this.findViewById(R.id.webviewParent);
        // The WebView comes from the application object, so one instance is shared across the app.
        // It is detached from any earlier parent before being added here. The app-wide client is
        // set on it until a queue-card question installs mClient.
        webview = ((GlobalData) GlobalData.getContext()).getWebview();

        if (webview.getParent() != null) {
            ((ViewGroup) webview.getParent()).removeAllViews();
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webViewParent.addView(webview, layoutParams);
        webview.setWebViewClient(((GlobalData) GlobalData.getContext()).getWebViewClient());

        tallyDisplay = (TextView) this.findViewById(R.id.tally_display);

        btnBarcode = (ImageView) this.findViewById(R.id.btn_barcode);
        // On devices flagged by checkForBarcodeFailure, only a toast appears. Otherwise the
        // capture activity starts with the current question's id. Its result arrives at the
        // hosting activity under BARCODE_REQUEST, so the context must be an Activity.
        btnBarcode.setOnClickListener(v -> {
            if (DeviceInfoUtils.checkForBarcodeFailure()) {
                try {
                    String message = ((GlobalData) GlobalData.getContext()).getString(R.string.msg_camera_barcode_bug);
                    Toast.makeText(((GlobalData) GlobalData.getContext()), message, Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                }
                return;
            }
            Intent intent = new Intent(getContext(), ActivityCapture.class);
            intent.putExtra("questionId", currentQuestion.getId());
            ((Activity) getContext()).startActivityForResult(intent, QuestionsActivity.BARCODE_REQUEST);
        });
        linkQuestionviewsToType();
    }

    /**
     * Registers the containers for each type. The three-column container and the checkbox group
     * are listed under several types, so they appear several times in allViews. findViewById
     * returns null for an id missing from the layout, and such entries are skipped when views are
     * hidden.
     */
    private void linkQuestionviewsToType() {
        ArrayList<View> views = new ArrayList<View>();
        views.add(this.findViewById(R.id.answer_single_line));
        allViews.addAll(views);
        this.questionViewsByType.put(Question.Type.TEXT, views);

        views = new ArrayList<View>();
        views.add(this.findViewById(R.id.answer_multi_line));
        allViews.addAll(views);
        this.questionViewsByType.put(Question.Type.MULTILINE_TEXT, views);

        views = new ArrayList<View>();
        views.add(this.findViewById(R.id.multiple_choice_3_column));
        allViews.addAll(views);
        this.questionViewsByType.put(Question.Type.MULTIPLE, views);

        views = new ArrayList<View>();
        views.add(this.findViewById(R.id.checkbox_group));
        allViews.addAll(views);
        this.questionViewsByType.put(Question.Type.CHECKBOX, views);

        views = new ArrayList<View>();
        views.add(this.findViewById(R.id.checkbox_group));
        allViews.addAll(views);
        this.questionViewsByType.put(Question.Type.MULTIPLE_RESPONSE, views);

        views = new ArrayList<View>();
        views.add(this.findViewById(R.id.multiple_choice_3_column));
        views.add(this.findViewById(R.id.standard_other_text));
        allViews.addAll(views);
        this.questionViewsByType.put(Question.Type.MULTIPLE_OTHER, views);

        views = new ArrayList<View>();
        views.add(this.findViewById(R.id.true_false));
        allViews.addAll(views);
        this.questionViewsByType.put(Question.Type.TRUEFALSE, views);

        views = new ArrayList<View>();
        views.add(this.pictureQuestionView);
        allViews.addAll(views);
        this.questionViewsByType.put(Question.Type.PICTURE, views);

        views = new ArrayList<View>();
        views.add(this.findViewById(R.id.calendar));
        allViews.addAll(views);
        this.questionViewsByType.put(Question.Type.CALENDAR, views);

        views = new ArrayList<View>();
        views.add(this.findViewById(R.id.donation));
        allViews.addAll(views);
        this.questionViewsByType.put(Question.Type.DONATION, views);

        views = new ArrayList<View>();
        views.add(this.findViewById(R.id.webviewParent));
        allViews.addAll(views);
        this.questionViewsByType.put(Question.Type.QUEUECARD, views);

        views = new ArrayList<View>();
        views.add(this.findViewById(R.id.datepicker));
        allViews.addAll(views);
        this.questionViewsByType.put(Question.Type.DATEPICKER, views);

        views = new ArrayList<View>();
        views.add(this.findViewById(R.id.yesno));
        allViews.addAll(views);
        this.questionViewsByType.put(Question.Type.YESNO, views);

        views = new ArrayList<View>();
        views.add(this.findViewById(R.id.multiple_choice_3_column));
        allViews.addAll(views);
        this.questionViewsByType.put(Question.Type.LANGUAGE, views);
    }

    /**
     * Shows the signature canvas for the question and loads a stored signature whose question id
     * matches. The loop does not stop at the first match, so the last matching signature is the
     * one shown. With no match the canvas is cleared, so strokes from an earlier question do not
     * remain.
     */
    public void setSignatureQuestion(Question question) {
        currentQuestion = question;
        for (View view : allViews) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }

        List<Signature> signatures;
        boolean previouslySigned = false;
        if (question != null) {
            signatures = petitionAnswers.getSignatures();
            for (int s = 0; s < signatures.size(); s++) {
                if (signatures.get(s).getQuestionID() == question.getId()) {
                    signatureview.setSignature(signatures.get(s));
                    previouslySigned = true;
                }
            }
        }

        signatureview.setVisibility(View.VISIBLE);

        if (!previouslySigned) {
            signatureview.clearSignature();
        }
    }

    /**
     * Does nothing when the canvas has not been found yet.
     */
    public void clearSignature() {
        if (signatureview != null) {
            signatureview.clearSignature();
        }
    }

    public Signature getSignature() {
        return signatureview.getSignature();
    }

    public Signature getSignature(int questionId) {
        return signatureview.getSignature(questionId);
    }

    /**
     * Fetches the tally for the current question in the background and writes it into
     * tallyDisplay. A result of Unsuccessful shows an error line. Otherwise each object in the
     * returned JSON array fills its Tallytemplate by replacing <QUESTIONTALLYCOUNT> and
     * <QUESTIONTALLYRESPONSE>, and the entries are joined with HTML line breaks. For example, the
     * template <QUESTIONTALLYCOUNT> chose <QUESTIONTALLYRESPONSE> with 12 and Yes gives 12 chose
     * Yes.
     */
    private void displayTally() {
        LOGGER.debug("displayTally() started");

        // The tally is shown when the task finishes.
        FetchQuestionTallyTask fetchQuestionTallyTask = new FetchQuestionTallyTask() {
            @Override
            protected void onPostExecute(String result) {
                String tallyText = "";

                //get returns Unsuccessful if not work
                if (result.equals("Unsuccessful")) {
                    tallyText = "Error: Could Not Get Tally";
                }
                else {
                    try {
                        JSONArray response_JSON_array = new JSONArray(result);
                        for (int i = 0; i < response_JSON_array.length(); i++) {
                            String count = response_JSON_array.getJSONObject(i).getString("Questiontallycount");
                            String response = response_JSON_array.getJSONObject(i).getString("Questiontallyresponse");
                            String template = response_JSON_array.getJSONObject(i).getString("Tallytemplate");
                            String tempMsg = template.replace("<QUESTIONTALLYCOUNT>", count).replace("<QUESTIONTALLYRESPONSE>", response);
                            if (!tallyText.isEmpty()) {
                                tallyText += "<br></br>" + tempMsg;
                            }
                            else {
                                tallyText = tempMsg;
                            }
                        }
                    } catch (JSONException e) {
                        // Malformed JSON stops the loop, and whatever text was built so far is
                        // still displayed.
                        e.printStackTrace();
                    }
                }

                tallyDisplay.setText(Html.fromHtml("<html><body>"+tallyText+"</body></html>"));
            }
        };
        // The question id is read when the task starts and is passed as its single string
        // argument.
        fetchQuestionTallyTask.execute(new String[]{String.valueOf(currentQuestion.getId())});
    }


    /**
     * Built as a field initializer, so it runs while the view is constructed, before
     * onFinishInflate and before any question is set. Its own activity, petitionAnswers and
     * petition fields capture the activity's objects at that moment and shadow the outer fields.
     * The bridge therefore writes into what the activity returned, not necessarily the object
     * passed to setPetitionAnswers. Computing activated also fills QueueCardJSArray through
     * CheckQueueCardJS.
     */
    public WebViewClient mClient=new WebViewClient() {
        BasePetitionActivity activity = (BasePetitionActivity) getContext();
        PetitionAnswers petitionAnswers =  activity.getPetitionAnswers();
        Petition petition = activity.getPetition();
        boolean activated = CheckQueueCardJS(petition, currentQuestion);

        // pages, images and videos cached for offline use are served by the app's web view client
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Returning the app-wide client's response keeps its request handling in effect, while
            // this client takes over navigation and scripting.
            return ((GlobalData) GlobalData.getContext()).getWebViewClient().shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String newurl = url;
            if(url != null)
            {
                LOGGER.debug("shouldOverrideUrlLoading url: "+url);
                String stringurl = "string url: "+url;
                Log.d("string url", stringurl);
                if(url.toLowerCase().contains("about:blank") && url.toLowerCase().contains("avl")){
                    final String mime = "text/html";
                    final String encoding = "UTF-8";
                    view.loadData("<html><body>AVL successful, please press next.</body></html>", mime, encoding);
                    return true;
                }
            }
            else {
                LOGGER.debug("shouldOverrideUrlLoading url: null");
            }
            HashMap<String, String> HashMap_DATA = new HashMap<String, String>();
            if (QueueCardJSArray != null) {
                LOGGER.debug("executing shouldOverrideUrlLoading javascripts size: " + String.valueOf(QueueCardJSArray.length()));
                String logmsg = null;
                for (int js_index = 0; js_index < QueueCardJSArray.length(); js_index++) {
                    try {
                        String variablename = null;
                        String elementname = null;
                        String onloadtext = null;
                        String url_value = null;
                        if (((JSONObject) QueueCardJSArray.get(js_index)).has("variable"))
                            variablename = ((JSONObject) QueueCardJSArray.get(js_index)).getString("variable");
                        if (((JSONObject) QueueCardJSArray.get(js_index)).has("element"))
                            elementname = ((JSONObject) QueueCardJSArray.get(js_index)).getString("element");
                        if (((JSONObject) QueueCardJSArray.get(js_index)).has("onload"))
                            onloadtext = ((JSONObject) QueueCardJSArray.get(js_index)).getString("onload");
                        if (((JSONObject) QueueCardJSArray.get(js_index)).has("url"))
                            url_value = ((JSONObject) QueueCardJSArray.get(js_index)).getString("url");
                        if (variablename != null && elementname != null && url_value != null && url.toLowerCase().contains(url_value)) {
                            Question questiontwo = petition.getQuestionWithVarName(variablename);
                            if (questiontwo != null && !StringUtils.isNullOrEmpty(petitionAnswers.getStringAnswerTo(questiontwo)))
                                HashMap_DATA.put(elementname, petitionAnswers.getStringAnswerTo(questiontwo));
                        }
                        // An onload script runs whenever its variable names an existing question,
                        // whatever the URL. Its text is a format string: the first %s gets the
                        // variable name and the second the element name, so setup('%s','%s') with
                        // AMOUNT and amt runs setup('AMOUNT','amt').
                        if (variablename != null && elementname != null && onloadtext != null && petition.getQuestionWithVarName(variablename) != null) {
                            logmsg += "variable:" + variablename + " ,onload; ";
                            executeJavascript(view, String.format(onloadtext, variablename, elementname));
                        }
                    } catch (Exception error) {
                        error.printStackTrace();
                    }
                }
                if (logmsg != null)
                    LOGGER.debug(logmsg);
            }
            String oldurl = url;
            LOGGER.debug("shouldOverrideUrlLoading oldurl: " + url);
            // Same parameter appending as in setQuestion. Loading the new URL and returning true
            // stops the original navigation from loading in its place.
            if(HashMap_DATA.size() > 0) {
                newurl = oldurl;
                try {
                    int paramIndex = 0;
                    for (Map.Entry<String, String> entry : HashMap_DATA.entrySet()) {
                        String post_key = entry.getKey();
                        String post_value = entry.getValue();
                        if (paramIndex == 0 && newurl != null && !newurl.contains("?"))
                            newurl += "?" + URLEncoder.encode(post_key, "utf-8") + "=" + URLEncoder.encode(post_value, "utf-8");
                        else
                            newurl += "&" + URLEncoder.encode(post_key, "utf-8") + "=" + URLEncoder.encode(post_value, "utf-8");
                        paramIndex++;
                    }
                } catch (Exception e) {e.printStackTrace();}
                LOGGER.debug("shouldOverrideUrlLoading newurl: " + newurl);
                view.loadUrl(newurl);
                return true;
            } else {
                return false;
            }
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            if (QueueCardJSArray != null) {
                LOGGER.debug("executing onPageFinished javascripts size: " + String.valueOf(QueueCardJSArray.length()));
                String logmsg = null;
                for(int js_index=0; js_index<QueueCardJSArray.length(); js_index++)
                {
                    try {
                        String variablename = null;
                        String elementname = null;
                        String onfinishsetext = null;
                        String onfinishsavetext = null;
                        if(((JSONObject)QueueCardJSArray.get(js_index)).has("variable"))
                            variablename = ((JSONObject)QueueCardJSArray.get(js_index)).getString("variable");
                        if(((JSONObject)QueueCardJSArray.get(js_index)).has("element"))
                            elementname = ((JSONObject)QueueCardJSArray.get(js_index)).getString("element");
                        if(((JSONObject)QueueCardJSArray.get(js_index)).has("onfinishset"))
                            onfinishsetext = ((JSONObject)QueueCardJSArray.get(js_index)).getString("onfinishset");
                        if(((JSONObject)QueueCardJSArray.get(js_index)).has("onfinishsave"))
                            onfinishsavetext = ((JSONObject)QueueCardJSArray.get(js_index)).getString("onfinishsave");
                        if(variablename != null && elementname != null)
                        {
                            Question questiontwo = petition.getQuestionWithVarName(variablename);
                            if(questiontwo != null)
                            {
                                if(onfinishsetext != null) {
                                    logmsg += "variable:" + variablename + " ," + "onfinishset; ";
                                    executeJavascript(view, String.format(onfinishsetext, elementname, petitionAnswers.getStringAnswerTo(questiontwo)));
                                }
                                if(onfinishsavetext != null) {
                                    logmsg += "variable:" + variablename + " ," + "onfinishsave; ";
                                    executeJavascript(view, String.format(onfinishsavetext, variablename));
                                }
                            }
                        }
                    } catch (Exception error) {error.printStackTrace();}
                }
                if(logmsg != null)
                    LOGGER.debug(logmsg);
            }

        }
        // runs the script and registers the BRIDGE interface on the page
        public void executeJavascript(WebView view, String code) {
            // The null callback discards the script's result. Registering BRIDGE on every run
            // replaces any earlier object under that name.
            view.evaluateJavascript(code,null);
            view.addJavascriptInterface( new myJavaScriptInterface(), "BRIDGE" );
        }
        // Object exposed to page scripts as BRIDGE. Only methods marked with @JavascriptInterface,
        // here storeElement, can be called from JavaScript.
        class myJavaScriptInterface
        {
            @JavascriptInterface
            public void storeElement(String varname, String elcontent)
            {
                // Both arguments must be non-null. Every item whose variable equals varname and
                // that defines onfinishsave overwrites the answer of the matching question with
                // elcontent, so a page call storeElement('AMOUNT','25') sets that question's
                // answer to 25. Names with no matching item are ignored.
                if(varname != null && elcontent != null && QueueCardJSArray != null) {
                    // iterate json array to find matching variable
                    // save elcontent as option in questionanswers
                    for (int js_index = 0; js_index < QueueCardJSArray.length(); js_index++) {
                        try {
                            String variablename = null;
                            String elementname = null;
                            String onfinishsetext = null;
                            String onfinishsavetext = null;
                            if (((JSONObject) QueueCardJSArray.get(js_index)).has("variable"))
                                variablename = ((JSONObject) QueueCardJSArray.get(js_index)).getString("variable");
                            if (((JSONObject) QueueCardJSArray.get(js_index)).has("element"))
                                elementname = ((JSONObject) QueueCardJSArray.get(js_index)).getString("element");
                            if (((JSONObject) QueueCardJSArray.get(js_index)).has("onfinishset"))
                                onfinishsetext = ((JSONObject) QueueCardJSArray.get(js_index)).getString("onfinishset");
                            if (((JSONObject) QueueCardJSArray.get(js_index)).has("onfinishsave"))
                                onfinishsavetext = ((JSONObject) QueueCardJSArray.get(js_index)).getString("onfinishsave");
                            if (variablename != null && elementname != null && variablename.equals(varname)) {
                                Question questiontwo = petition.getQuestionWithVarName(variablename);
                                if (questiontwo != null) {
                                    if (onfinishsavetext != null) {
                                        petitionAnswers.overwriteAnswer(new SubjectAnswer(questiontwo.getId(), elcontent));
                                    }
                                }
                            }
                        } catch (Exception error) {
                            error.printStackTrace();
                        }
                    }
                }
            }
        }
    };

    /**
     * Runs the page-finished scripts again against the current page. onPageFinished does not read
     * the URL argument.
     */
    public void executeJavascriptLocal() {
        mClient.onPageFinished(webview,"about:blank");
    }

    /**
     * Stops the shared WebView and sends it to about:blank so the previous page no longer shows,
     * then hides the loading indicator. Any failure is only logged.
     */
    public void clearWebView()
    {
        try {
            showWebview = false;
            webview.stopLoading();
            webview.loadUrl("about:blank");
            LinearLayout loadingDisplay = (LinearLayout) this.findViewById(R.id.loading_display);
            loadingDisplay.setVisibility(View.GONE);
        } catch(Exception error) {
            LOGGER.error("Error in clearing webview: " + error.getMessage());
            error.printStackTrace();
        }
    }

    /**
     * Finds the first entry named CustomJS, ignoring case, in the petition JSON's
     * QuestionProperties array, parses its Value as a JSON object and stores that object's JSitems
     * array in QueueCardJSArray. The question argument is not read, so the result applies to the
     * whole petition. For example, a Value of {"JSitems":[{"variable":"AMOUNT","element":"amt"}]}
     * yields a one-item array. Missing keys or malformed JSON are printed and give false, leaving
     * the array as it was.
     */
    private boolean CheckQueueCardJS(Petition petition, Question question) {
        try {
            JSONObject petitionJSON = petition.getPetitionJSON();
            JSONArray jsitems = new JSONArray();
            JSONArray qproperties = petitionJSON.getJSONArray("QuestionProperties");
            for(int i=0; i<qproperties.length(); i++)
            {
                if(qproperties.getJSONObject(i).getString("Name").equalsIgnoreCase("CustomJS"))
                {
                    String cjson = qproperties.getJSONObject(i).getString("Value");
                    if(cjson != null)
                    {
                        jsitems = new JSONObject(qproperties.getJSONObject(i).getString("Value")).getJSONArray("JSitems");
                        QueueCardJSArray = jsitems;
                        return true;
                    }
                }
            }
        }
        catch (Exception er) {
            er.printStackTrace();
        }
        return false;
    }

    /**
     * Id map for the YESNO group, the counterpart of multiChoiceButtonIdsToAnswers. Though
     * declared last, it is initialized during construction like every other field, before any
     * setQuestion call.
     */
    protected Map<Integer, QuestionAnswer> yesNoButtonIdsToAnswers = new HashMap<>();
}
