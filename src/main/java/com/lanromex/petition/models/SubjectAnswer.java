package com.lanromex.petition.models;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.lanromex.petition.utils.JsonParser;
import com.lanromex.petition.utils.Strings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The subject's answer to one question: a chosen answer id, a text, or a picture file. Sent as
 * {"question": id, "answer": id or text or Base64 picture} (JsonParser).
 */
public class SubjectAnswer {

    /**
     * Answer id meaning "no answer chosen"; 0 is a real id (TRUEFALSE false).
     */
    private static final int NO_ANSWER_ID = -1;

    private int questionId;
    /**
     * A new answer starts with no chosen id, so hasAnswerId is false until one is set.
     */
    private int answerId = NO_ANSWER_ID;
    private String stringAnswer;
    private String pictureLocation;
    /**
     * Base64 of the picture file, set by convertPictureFile.
     */
    private String picture;
    /**
     * Gson skips this transient field; only the Base64 picture field is serialized.
     */
    private transient Bitmap pictureBitmap;

    public SubjectAnswer() {
    }

    public SubjectAnswer(int questionId, String stringAnswer) {
        this.questionId = questionId;
        this.stringAnswer = stringAnswer;
    }

    /**
     * A TRUEFALSE answer: answer id 1 for true, 0 for false.
     */
    public SubjectAnswer(int questionId, boolean answer) {
        this.questionId = questionId;
        // These values match the "True"/"False" fallback in getAnswerString.
        this.answerId = answer ? 1 : 0;
    }

    public SubjectAnswer(QuestionAnswer answer) {
        this.questionId = answer.getQuestionId();
        // The question id comes from the QuestionAnswer, so it must be set there.
        this.answerId = answer.getId();
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public int getAnswerId() {
        return answerId;
    }

    public void setAnswerId(int answerId) {
        this.answerId = answerId;
    }

    public boolean hasAnswerId() {
        return answerId != NO_ANSWER_ID;
    }

    public String getStringAnswer() {
        return stringAnswer;
    }

    public void setStringAnswer(String stringAnswer) {
        this.stringAnswer = stringAnswer;
    }

    public boolean hasStringAnswer() {
        return Strings.isNotEmpty(stringAnswer);
    }

    public boolean hasAnswer() {
        return hasAnswerId() || hasStringAnswer() || hasPictureAnswer();
    }

    /**
     * The text of the chosen answer of the question (of each chosen answer, for a multiple
     * response, stored as a JSON array of ids), or the text answer.
     */
    public String getAnswerString(Question question) {
        if (hasStringAnswer() && question != null && question.is(Question.Type.MULTIPLE_RESPONSE)) {
            java.util.List<String> texts = new java.util.ArrayList<>();
            // Example: "[3,7]" is reduced to "3,7" and gives the values of answers 3 and 7 joined
            // by ", ". Ids the question lacks are skipped. "[]" gives "".
            for (String id : stringAnswer.replaceAll("[^0-9,]", "").split(","))
                if (!id.isEmpty() && question.getAnswerWithId(Integer.parseInt(id)) != null)
                    texts.add(question.getAnswerWithId(Integer.parseInt(id)).getValue());
            return android.text.TextUtils.join(", ", texts);
        }
        if (hasAnswerId() && question != null) {
            QuestionAnswer answer = question.getAnswerWithId(answerId);
            if (answer != null) {
                return answer.getValue();
            }
            // This covers TRUEFALSE answers whose id 0 or 1 has no matching QuestionAnswer.
            if (question.is(Question.Type.TRUEFALSE)) {
                return answerId == 1 ? "True" : "False";
            }
        }
        return stringAnswer;
    }

    /**
     * Records the photo file as the answer; its content is read by convertPictureFile.
     */
    public void setPictureAnswerPlaceholder(String pictureLocation) {
        this.pictureLocation = pictureLocation;
        // Clearing the earlier conversion keeps the Base64 of a previous photo from being sent
        // with the new file.
        this.picture = null;
        this.pictureBitmap = null;
    }

    public String getPictureLocation() {
        return pictureLocation;
    }

    public boolean hasPictureAnswer() {
        // A picture counts when either a file path or converted Base64 is present.
        return Strings.isNotEmpty(pictureLocation) || picture != null;
    }

    /**
     * The picture read by convertPictureFile, null before.
     */
    public Bitmap getPictureBitmap() {
        return pictureBitmap;
    }

    /**
     * Reads the photo file into the answer (Base64 and bitmap). An unreadable file leaves the
     * answer unconverted.
     */
    public void convertPictureFile() {
        if (Strings.isEmpty(pictureLocation)) {
            return;
        }
        try {
            File file = new File(pictureLocation);
            byte[] bytes = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            in.read(bytes);
            in.close();
            picture = Base64.encodeToString(bytes, Base64.NO_WRAP);
            pictureBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The picture as Base64, reading the file first if needed; "" when it cannot be read.
     */
    public String getPictureAsString() {
        if (picture == null) {
            convertPictureFile();
        }
        // This never returns null, so callers can embed the result directly.
        return picture == null ? "" : picture;
    }

    /**
     * A signature answer is the Base64 image of the signature.
     */
    public void setSignatureAnswer(Signature signature) {
        // The image goes into stringAnswer, so hasStringAnswer is true unless the signature had no
        // bitmap and its image is "".
        this.stringAnswer = signature.asBase64EncodedString();
    }

    public String toJson() {
        return JsonParser.getParser().jsonify(this);
    }
}
