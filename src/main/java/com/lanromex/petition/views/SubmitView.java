/*
 * Shows a read-only review of a filled-in petition before it is sent: canvasser name, subject
 * details, signatures, question answers, referrals, the first cart product and an appointment.
 * onFinishInflate must run first, because it looks up every child view the fill methods write to
 * and wires the submit button. setSubject and setPetitionAnswers then fill the sections, each of
 * which is cleared and rebuilt or simply hidden. Taps on the submit button, on questions with no
 * answer and on missing subject info are passed to the ViewListener, which must be set before any
 * tap because the click handlers call it without a null check.
 */
package com.lanromex.petition.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanromex.petition.R;
import com.lanromex.petition.models.Cart;
import com.lanromex.petition.models.Petition;
import com.lanromex.petition.models.PetitionAnswers;
import com.lanromex.petition.models.ProductOrder;
import com.lanromex.petition.models.Question;
import com.lanromex.petition.models.Subject;
import com.lanromex.petition.models.SubjectAnswer;
import com.lanromex.petition.utils.Strings;
import com.lanromex.petition.utils.TypeFaceSetter;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.examples.HtmlToPlainText;
import org.jsoup.nodes.Document;

public class SubmitView extends RelativeLayout
{
    /**
     * Dereferenced directly by every click handler built in this class, so setViewListener has to
     * be called before the user can tap anything.
     */
    private ViewListener listener;
    private LinearLayout extraQuestionsContainer;
    private LinearLayout magicQuestionsContainer;
    private TextView canvasserNameText;
    private SubjectInfoDisplayView subjectInfoDisplayView;
    public static final String TAG = "SubmitView";
    private LinearLayout signatureContainer;
    private ImageView signatureImage;
    private TextView signatureTitle;
    private ViewGroup referrerContainer;
    private View referrerLayout;
    private AppointmentSummaryView appointmentView;
    private View appointmentContainer;
    private ProductDisplayView productView;
    private View productContainer;

    /**
     * Callbacks the host gets from taps: onNext from the submit button, and the two missing-data
     * callbacks from rows that show an absent answer or subject detail.
     */
    public interface ViewListener
    {
        void onNext();

        void onMissingQuestionAnswer(Question question);

        void onMissingSubjectInfo(Subject subject);
    }

    public SubmitView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SubmitView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void setViewListener(ViewListener listener)
    {
        this.listener = listener;
    }

    /**
     * Passes the petition's subject-information questions along so the child view can show them
     * against the subject; the child is only looked up in onFinishInflate.
     */
    public void setSubject(Subject subject, Petition petition)
    {
        subjectInfoDisplayView.setSubject(subject, petition.getSubjectInformationQuestions());
    }

    private void setCanvasserName(Petition petition)
    {
        String first = petition.getCanvasserFirstName();
        String last = petition.getCanvasserLastName();
        canvasserNameText.setText(first + " " + last);
    }

    /**
     * Each step below fills or hides its own section and clears any rows it added before, so
     * calling this again with new answers rebuilds the review instead of adding to it.
     */
    public void setPetitionAnswers(PetitionAnswers petitionAnswers, Petition petition)
    {
        setCanvasserName(petition);
        setSignature(petitionAnswers, petition);
        addExtraAnswersToView(petitionAnswers, petition);
        addMagicQuestionsAnswersToView(petitionAnswers, petition);
        addReferrerAnswersToView(petitionAnswers, petition);
        setCart(petitionAnswers, petition);
        setAppointment(petitionAnswers, petition);
    }

    private void setCart(PetitionAnswers petitionAnswers, Petition petition)
    {
        // The product section shows only when the petition has products, the answers hold a cart,
        // and the cart has at least one item; only the first item is displayed, though the whole
        // cart is passed along.
        if (petition.hasProducts())
        {
            Cart cart = petitionAnswers.getCart();
            if (cart != null)
            {
                List<ProductOrder> items = cart.getItems();
                if (items.size() > 0)
                {
                    ProductOrder item = items.get(0);
                    productView.setProduct(item, petition, petitionAnswers.getCart());
                    productContainer.setVisibility(VISIBLE);
                    return;
                }
            }
        }
        productContainer.setVisibility(GONE);
    }

    private void setSignature(PetitionAnswers petitionAnswers, Petition petition)
    {
        // The ImageView from the layout is always hidden; signatures are shown in new ImageViews
        // added to the container below.
        signatureImage.setVisibility(GONE);
        boolean signature = petition.isSignature();
        if (!signature)
        {
            signatureTitle.setVisibility(GONE);
            signatureContainer.setVisibility(GONE);
            return;
        }
        // Clears images from an earlier call so signatures are not shown twice.
        if (signatureContainer.getChildCount() > 0)
        {
            signatureContainer.removeAllViews();
        }
        List<Bitmap> signatureBitmaps = petitionAnswers.getSignatureBitmaps(false);
        for (int i = 0; i < signatureBitmaps.size(); i++)
        {
            ImageView signatureImage = new ImageView(getContext());
            signatureImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            signatureImage.setPadding(0, 0, 0, 10);
            Bitmap sigBitmap = signatureBitmaps.get(i);
            signatureImage.setImageBitmap(sigBitmap);
            signatureImage.setVisibility(VISIBLE);
            signatureContainer.addView(signatureImage);
        }
        // With one signature, the header keeps the text set in the layout; only two or more change
        // it to the plural.
        if (signatureBitmaps.size() > 1)
        {
            signatureTitle.setText("Signatures");
        }
        // With no bitmaps, the header and the container are hidden even though the petition asks
        // for a signature.
        if (signatureBitmaps.size() > 0)
        {
            signatureContainer.setVisibility(VISIBLE);
            signatureTitle.setVisibility(VISIBLE);
        }
        else
        {
            signatureContainer.setVisibility(GONE);
            signatureTitle.setVisibility(GONE);
        }
    }

    private void setAppointment(PetitionAnswers petitionAnswers, Petition petition)
    {
        // Both conditions are needed: the petition must support reservations and the answers must
        // hold an appointment.
        boolean showAppointment = petition.isSupportReservation() && petitionAnswers.getAppointment() != null;
        if (!showAppointment)
        {
            appointmentContainer.setVisibility(GONE);
            return;
        }
        appointmentContainer.setVisibility(VISIBLE);
        appointmentView.setAppointment(petitionAnswers.getAppointment());
    }

    private void addReferrerAnswersToView(PetitionAnswers petitionAnswers, Petition petition)
    {
        if (!petition.hasReferrerQuestions())
        {
            referrerLayout.setVisibility(GONE);
            return;
        }
        referrerLayout.setVisibility(VISIBLE);
        // Removes the referral rows from the last call; the addView calls below then request a new
        // layout.
        referrerContainer.removeAllViewsInLayout();
        Map<Integer, List<Question>> refQuestions = petition.getReferrerQuestions();
        Collection<List<Question>> referrersForThisPetition = refQuestions.values();
        // Each map value is the question group for one referrer, so one ReferralDisplayView is
        // added per group, even when nothing was answered and all three fields stay empty strings.
        for (List<Question> referrerGroup : referrersForThisPetition)
        {
            String name = "";
            String phone = "";
            String email = "";
            for (Question question : referrerGroup)
            {
                String postscript = question.getReferrerPostScript();
                SubjectAnswer answer = petitionAnswers.getAnswerTo(question);
                if (answer == null)
                {
                    continue;
                }
                String answerString = answer.getStringAnswer();
                // The postscript chooses the field an answer fills; questions with any other
                // postscript are ignored, and a later answer with the same postscript overwrites
                // an earlier one.
                if ("_email".equals(postscript))
                {
                    email = answerString;
                }
                else if ("_name".equals(postscript))
                {
                    name = answerString;
                }
                else if ("_phone".equals(postscript))
                {
                    phone = answerString;
                }
            }
            ReferralDisplayView referralView = (ReferralDisplayView) View.inflate(getContext(), R.layout.referral_display, null);
            referralView.setReferral(name, email, phone);
            referrerContainer.addView(referralView);
        }
    }

    private void addExtraAnswersToView(PetitionAnswers petitionAnswers, Petition petition)
    {
        extraQuestionsContainer.removeAllViewsInLayout();
        List<Question> questions = petition.getNonMagicQuestions();
        for (Question question : questions)
        {
            // Signature-type questions are skipped in this list; the magic-question list passes
            // them through addAnyQuestionToContainer instead.
            if (question.getType() != Question.Type.SIGNATURE)
            {
                addAnyQuestionToContainer(extraQuestionsContainer, question, petitionAnswers);
            }
        }
    }

    private void addMagicQuestionsAnswersToView(PetitionAnswers petitionAnswers, Petition petition)
    {
        magicQuestionsContainer.removeAllViewsInLayout();
        List<Question> magicQuestions = petition.getMagicQuestionsWithSig();
        for (Question question : magicQuestions)
        {
            addAnyQuestionToContainer(magicQuestionsContainer, question, petitionAnswers);
        }
    }

    private void addAnyQuestionToContainer(ViewGroup viewContainer, final Question question, PetitionAnswers petitionAnswers)
    {
        View view;
        String text = question.getText();
        SubjectAnswer answer = petitionAnswers.getAnswerTo(question);
        // The picture check comes before the type checks, so a picture question gets a picture
        // view whatever its type. Signature questions get a row only when SignatureExists is false
        // for them and the answer has a string; QUEUECARD questions never get a row.
        if (question.isPicture())
        {
            view = createPictureView(question, answer);
        }
        else if (question.getType() == Question.Type.SIGNATURE)
        {
            if (!petitionAnswers.SignatureExists(question) && answer != null && answer.hasStringAnswer())
            {
                view = createSignatureView(question, answer);
            }
            else
            {
                view = null;
            }
        }
        else if (question.getType() == Question.Type.QUEUECARD)
        {
            view = null;
        }
        else
        {
            view = createQuestionAnswerView(question, answer, text);
        }
        // A null from any branch, including a failed or unlabeled text row, means nothing is added
        // for this question.
        if (view == null)
        {
            return;
        }
        viewContainer.addView(view);
    }

    /**
     * Builds a plain-text label by stripping HTML from the question text with jsoup, falls back to
     * the question name, then shortens long labels. An empty answer gives a tappable row in the
     * missing-data color. Returns null when there is no label at all, or when any exception is
     * thrown.
     */
    private TextView createQuestionAnswerView(final Question question, SubjectAnswer answer, String text)
    {
        TextView questionAnswerText;
        try
        {
            String singleAnswer = null;
            if (answer != null)
            {
                singleAnswer = answer.getAnswerString(question);
            }
            Log.d(TAG, "Question name = " + question.getName() + "\ttext =" + text);
            String singleText = "";
            if (text == null)
            {
                Log.d(TAG, "Question text was null");
            }
            else
            {
                HtmlToPlainText formatter = new HtmlToPlainText();
                Document doc = Jsoup.parse(text);
                singleText = formatter.getPlainText(doc);
            }
            if (Strings.isEmpty(singleText))
            {
                singleText = question.getName();
            }
            if (Strings.isEmpty(singleText))
            {
                return null;
            }
            int maxStringLength = getResources().getInteger(R.integer.truncation_length);
            // Labels as long as the limit or longer are cut. With a limit of 50, a 60-character
            // label keeps its first 49 characters plus "...", giving 52; a label of exactly 50 is
            // cut the same way.
            if (singleText.length() >= maxStringLength)
            {
                singleText = singleText.substring(0, maxStringLength - 1) + "...";
                Log.d(TAG, "Long string trimmed: " + singleText);
            }
            questionAnswerText = new TextView(getContext());
            int fontSize = getResources().getInteger(R.integer.submit_detail_text_height);
            questionAnswerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
            // The label alone is shown in the missing-data color, and a tap reports the question
            // to the listener so the host can ask for an answer.
            if (Strings.isEmpty(singleAnswer))
            {
                questionAnswerText.setText(singleText);
                questionAnswerText.setTextColor(getResources().getColor(R.color.missing_data));
                questionAnswerText.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        listener.onMissingQuestionAnswer(question);
                    }
                });
            }
            else
            {
                // The answer is parsed as HTML, but joining it to a String keeps only its text, so
                // any styling is lost.
                Spanned spannedAnswer = Html.fromHtml(singleAnswer);
                questionAnswerText.setText(singleText + " : " + spannedAnswer);
            }
        }
        catch (Exception e)
        {
            // An exception while building this row drops the row and does not stop the rest of the
            // review.
            e.printStackTrace();
            return null;
        }
        return questionAnswerText;
    }

    /**
     * Holds the question label and, when there is a picture answer, the photo. The bitmap kept in
     * memory is used first, then the file at the picture location, read at reduced size. If
     * neither gives a bitmap, only the label is shown, in its normal color.
     */
    private LinearLayout createPictureView(final Question question, SubjectAnswer answer)
    {
        LinearLayout cameraQuestionView = new LinearLayout(getContext());
        TextView cameraLabel = generateCameraLabelView(question);
        cameraQuestionView.addView(cameraLabel);
        if (answer != null && answer.hasPictureAnswer())
        {
            ImageView photoImage = new ImageView(getContext());
            Bitmap bitmap = answer.getPictureBitmap();
            if (bitmap == null)
            {
                String pictureLocation = answer.getPictureLocation();
                if (pictureLocation != null)
                {
                    bitmap = readScaledPhoto(pictureLocation);
                }
            }
            if (bitmap != null)
            {
                photoImage.setImageBitmap(bitmap);
                cameraQuestionView.addView(photoImage);
            }
        }
        else
        {
            cameraLabel.setTextColor(getResources().getColor(R.color.missing_data));
        }
        return cameraQuestionView;
    }

    /**
     * The string answer holds the signature image as Base64; it is decoded to bytes and then to a
     * bitmap. If the bytes don't decode to an image, only the label is shown.
     */
    private LinearLayout createSignatureView(final Question question, SubjectAnswer answer)
    {
        LinearLayout sigQuestionView = new LinearLayout(getContext());
        TextView cameraLabel = generateCameraLabelView(question);
        sigQuestionView.addView(cameraLabel);
        if (answer != null && answer.hasStringAnswer())
        {
            ImageView photoImage = new ImageView(getContext());
            byte[] data = Base64.decode(answer.getStringAnswer().getBytes(), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap != null)
            {
                photoImage.setImageBitmap(bitmap);
                sigQuestionView.addView(photoImage);
            }
        }
        else
        {
            cameraLabel.setTextColor(getResources().getColor(R.color.missing_data));
        }
        return sigQuestionView;
    }

    /**
     * Uses the question name when the text is empty. The click handler is attached whether or not
     * the question was answered, so tapping a label with a photo still reports it to the listener
     * as missing.
     */
    private TextView generateCameraLabelView(final Question question)
    {
        TextView cameraLabel = new TextView(getContext());
        String cameraText = question.getText();
        if (cameraText == null || TextUtils.isEmpty(cameraText))
        {
            Log.d(TAG, "Question text is empty");
            cameraLabel.setText(question.getName());
        }
        else
        {
            cameraLabel.setText(cameraText);
        }
        cameraLabel.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                listener.onMissingQuestionAnswer(question);
            }
        });
        return cameraLabel;
    }

    /**
     * Public so other code can load a stored photo at reduced size; returns null for an empty
     * path.
     */
    public Bitmap readScaledPhoto(String path)
    {
        if(Strings.isEmpty(path))
        {
            return null;
        }
        // Read the image bounds first, then decode downsampled toward 320x240
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile returns no bitmap and only fills outWidth and
        // outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;
        int reqWidth = 320;
        int reqHeight = 240;

        // The smaller of the two ratios is used so neither side falls below the target. For
        // 1280x960 it is min(4, 4) = 4, giving 320x240; for 2000x1000 it is min(6, 4) = 4, giving
        // 500x250. Images smaller than 320x240 give 0, which BitmapFactory treats as 1, so they
        // are decoded at full size.
        int inSampleSize = Math.min(imageWidth / reqWidth, imageHeight / reqHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        options.inPurgeable = true;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    protected void onFinishInflate()
    {
        // Every lookup below needs the inflated children, so the fields stay null and the fill
        // methods can't be used until this has run.
        super.onFinishInflate();
        TypeFaceSetter.setRobotoFont(getContext(), this);
        subjectInfoDisplayView = (SubjectInfoDisplayView) findViewById(R.id.subject_info);
        // Passes taps on missing subject details from the child view to this view's listener.
        subjectInfoDisplayView.setViewListener(new SubjectInfoDisplayView.ViewListener()
        {
            @Override
            public void onMissingSubjectInformation(Subject subject)
            {
                listener.onMissingSubjectInfo(subject);
            }
        });
        extraQuestionsContainer = (LinearLayout) findViewById(R.id.question_answers_container);
        magicQuestionsContainer = (LinearLayout) findViewById(R.id.magic_question_answers_container);
        canvasserNameText = (TextView) findViewById(R.id.canvasser_name);
        signatureContainer = (LinearLayout) findViewById(R.id.signature_container);
        signatureTitle = (TextView) findViewById(R.id.submit_signature_header);
        signatureImage = (ImageView) findViewById(R.id.signature_img);

        // The submit button only tells the listener; sending the petition is left to the host.
        View submitButton = findViewById(R.id.submit_button);
        submitButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onNext();
            }
        });

        referrerContainer = (ViewGroup) findViewById(R.id.referral_listing);
        referrerLayout = findViewById(R.id.referral_layout);

        productView = (ProductDisplayView) findViewById(R.id.product_display);
        productContainer = findViewById(R.id.product_display_layout);

        appointmentView = (AppointmentSummaryView) findViewById(R.id.appointment_display);
        appointmentContainer = findViewById(R.id.appointment_display_layout);
    }
}
