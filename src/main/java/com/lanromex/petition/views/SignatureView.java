/*
 * A signature screen with a drawing canvas and buttons to clear, continue, end the interview or
 * open marketing. onFinishInflate wires only the buttons the layout contains. Clearing is handled
 * locally on the canvas. The other buttons go to the ViewListener, and next hands it the canvas's
 * current signature.
 */
package com.lanromex.petition.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.lanromex.petition.R;
import com.lanromex.petition.models.Signature;

public class SignatureView extends BaseRelativeLayout {

    public interface ViewListener {
        void onNext(Signature signature);

        void onEndInterview();

        void onMarketing();
    }

    private SignatureCanvas signatureCanvas;

    private ViewListener listener;

    public SignatureView(Context context) {
        super(context);
    }

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SignatureView(Context context, AttributeSet attrs,
                         int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Adds no behaviour of its own; touch handling is left to the parent class.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setViewListener(ViewListener listener) {
        this.listener = listener;
    }

    /**
     * Requires inflation first, since signatureCanvas is assigned in onFinishInflate.
     */
    public void clearSignature() {
        signatureCanvas.clearSignature();
    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        this.signatureCanvas = (SignatureCanvas)findViewById(R.id.signature_canvas);

        Button clearSignatureButton = (Button)findViewById(R.id.clear_signature_button);
        if (clearSignatureButton != null) {
            // Clearing acts directly on the canvas and does not notify the listener.
            clearSignatureButton.setOnClickListener(view -> signatureCanvas.clearSignature());
        }

        Button endInterviewButton = (Button)findViewById(R.id.end_interview_button);
        if (endInterviewButton != null) {
            endInterviewButton.setOnClickListener(view -> listener.onEndInterview());
        }

        Button nextButton = (Button)findViewById(R.id.next_button);
        if (nextButton != null) {
            // The signature is taken from the canvas at the moment of the tap.
            nextButton.setOnClickListener(view -> listener.onNext(signatureCanvas.getSignature()));
        }

        Button marketingButton = (Button)findViewById(R.id.marketing_button);
        if (marketingButton != null) {
            marketingButton.setOnClickListener(view -> listener.onMarketing());
        }
    }

}
