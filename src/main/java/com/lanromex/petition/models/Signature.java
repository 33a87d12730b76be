package com.lanromex.petition.models;

import android.graphics.Bitmap;
import android.graphics.Path;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * A captured signature: its image, the strokes drawn (an empty path means nothing was signed or
 * the signature was cleared) and the question it answers (-1 for the petition's own signature).
 * Sent with the answers as {"QuestionID", "Image" (Base64 PNG)}.
 */
public class Signature {

    private static final int NO_QUESTION = -1;

    /**
     * Gson skips transient fields, so only questionID and image go into the JSON.
     */
    private transient Bitmap bitmap;
    private transient Path signaturePath;
    private final int questionID;
    private final String image;

    public Signature(Bitmap bitmap) {
        this(bitmap, null, NO_QUESTION);
    }

    public Signature(Bitmap bitmap, Path signaturePath, int questionID) {
        this.bitmap = bitmap;
        this.signaturePath = signaturePath;
        this.questionID = questionID;
        // The image is encoded once, here. Later changes to the path are not reflected in it.
        this.image = encode(bitmap);
    }

    private static String encode(Bitmap bitmap) {
        if (bitmap == null) {
            // A null bitmap gives an empty image string instead of failing.
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // NO_WRAP keeps the Base64 text on a single line, so it can be embedded as one JSON
        // string.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getQuestionID() {
        return questionID;
    }

    public Path getSignaturePath() {
        return signaturePath;
    }

    public void setsignaturePath(Path signaturePath) {
        this.signaturePath = signaturePath;
    }

    /**
     * True when no stroke was drawn. A signature made from an image alone counts as signed.
     */
    public boolean isEmpty() {
        // Example: Signature(bitmap) has a null path and a non-null bitmap, so it is not empty.
        return signaturePath == null ? bitmap == null : signaturePath.isEmpty();
    }

    /**
     * The image as a Base64 PNG.
     */
    public String asBase64EncodedString() {
        return image;
    }
}
