/*
 * Records finger strokes into a Path and draws them in black over an optional earlier signature
 * image. setSignature loads a stored Signature, copying its path and keeping its bitmap, while
 * clearSignature empties both. getSignature renders the current state into a new white bitmap
 * sized to the view and returns it with a copy of the path. Touch events extend the path and
 * trigger a redraw, which paints the bitmap first and the strokes over it.
 */
package com.lanromex.petition.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lanromex.petition.models.Signature;

/**
 * The area the subject signs on with a finger. The strokes are kept as a path; a signature shown
 * again (setSignature) is drawn from its image and can be signed over.
 */
public class SignatureCanvas extends View {

    /**
     * Question id of a signature that answers no question (the petition's signature).
     */
    private static final int NO_QUESTION = -1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path path = new Path();
    private Bitmap shownSignature;

    public SignatureCanvas(Context context) {
        super(context);
        setUpPaint();
    }

    public SignatureCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpPaint();
    }

    public SignatureCanvas(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setUpPaint();
    }

    private void setUpPaint() {
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(5f);
    }

    public void clearSignature() {
        path = new Path();
        shownSignature = null;
        invalidate();
    }

    public void setSignature(Signature signature) {
        // The stored path is copied, so new strokes never change the Signature passed in; a
        // signature without a path starts an empty one.
        path = signature.getSignaturePath() == null ? new Path() : new Path(signature.getSignaturePath());
        shownSignature = signature.getBitmap();
        invalidate();
    }

    public boolean hasSignatureData() {
        // Only strokes count, so a signature shown from its bitmap alone, with no path, reports no
        // data.
        return !path.isEmpty();
    }

    public Signature getSignature() {
        return getSignature(NO_QUESTION);
    }

    /**
     * The signature as drawn now, as the answer to the question.
     */
    public Signature getSignature(int questionId) {
        // A view not yet laid out has a width or height of 0, which createBitmap rejects, so each
        // side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        drawSignature(canvas);
        return new Signature(bitmap, new Path(path), questionId);
    }

    private void drawSignature(Canvas canvas) {
        if (shownSignature != null) {
            // The earlier image is stretched over the whole canvas, so on a view of another size
            // it is scaled, not cropped.
            canvas.drawBitmap(shownSignature, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
        }
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawSignature(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keep a surrounding scroll view from taking the stroke.
                getParent().requestDisallowInterceptTouchEvent(true);
                path.moveTo(x, y);
                break;
            // A move and the final up both extend the line; any other action, such as a cancel, is
            // left unconsumed.
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }
}
