package com.lanromex.petition.models;

import android.content.Context;
import android.graphics.Bitmap;

import com.lanromex.petition.utils.JsonParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Everything collected for one subject in one survey: the subject, the answers, the cart, the
 * appointment, signatures, survey times and the survey's mobile id. Sent to petition/answers as
 * JSON (JsonParser.PetitionAnswersSerializer keeps only answered questions).
 */
public class PetitionAnswers implements Json {

    /**
     * The petition id.
     */
    private int id;
    /**
     * This id is fixed when the object is built. Each PetitionAnswers gets its own random id, and
     * nothing changes it later.
     */
    private final String mobileSurveyId = UUID.randomUUID().toString();
    private Subject subject = new Subject();
    /**
     * One question may have several answers here. Their order matters because getAnswerTo returns
     * the last one added.
     */
    private List<SubjectAnswer> answers = new ArrayList<SubjectAnswer>();
    private Cart cart = new Cart();
    private Appointment appointment;
    private String surveyStart;
    private String surveyEnd;
    private GpsLocation gpsLocation;
    private String paymentResponse;
    private List<Signature> signatures = new ArrayList<Signature>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Identifies this survey to the payment pages and the server.
     */
    public String getMobileSurveyId() {
        return mobileSurveyId;
    }

    public Subject getSubject() {
        return subject;
    }

    public void setSubject(Subject subject) {
        this.subject = subject;
    }

    public List<SubjectAnswer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<SubjectAnswer> answers) {
        this.answers = answers;
    }

    /**
     * Adds the answer; when the question already has one, the newer one is what getAnswerTo
     * returns.
     */
    public void addAnswer(SubjectAnswer answer) {
        // Null answers are dropped, so the list never holds null and the loops below need no null
        // checks.
        if (answer != null) {
            answers.add(answer);
        }
    }

    /**
     * newAnswers itself must not be null; null elements in it are skipped by addAnswer.
     */
    public void addAnswers(Collection<SubjectAnswer> newAnswers) {
        for (SubjectAnswer answer : newAnswers) {
            addAnswer(answer);
        }
    }

    /**
     * Replaces every answer to the answer's question; null is ignored.
     */
    public void overwriteAnswer(SubjectAnswer answer) {
        if (answer == null) {
            return;
        }
        // Removing first leaves the new answer as the only one for its question, and it sits at
        // the end of the list.
        removeAnswer(answer.getQuestionId());
        answers.add(answer);
    }

    public void overwriteAnswers(Collection<SubjectAnswer> newAnswers) {
        for (SubjectAnswer answer : newAnswers) {
            overwriteAnswer(answer);
        }
    }

    public void removeAnswer(Question question) {
        removeAnswer(question.getId());
    }

    private void removeAnswer(int questionId) {
        // Removing through the iterator is what allows removal while iterating. A for-each loop
        // with answers.remove would throw ConcurrentModificationException.
        Iterator<SubjectAnswer> iterator = answers.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getQuestionId() == questionId) {
                iterator.remove();
            }
        }
    }

    /**
     * The latest answer to the question; null when there is none or the question is null.
     */
    public SubjectAnswer getAnswerTo(Question question) {
        if (question == null) {
            return null;
        }
        // The scan runs backwards so that the most recently added answer wins when a question has
        // more than one.
        for (int i = answers.size() - 1; i >= 0; i--) {
            if (answers.get(i).getQuestionId() == question.getId()) {
                return answers.get(i);
            }
        }
        return null;
    }

    public String getStringAnswerTo(Question question) {
        SubjectAnswer answer = getAnswerTo(question);
        return answer == null ? null : answer.getStringAnswer();
    }

    /**
     * Writes the subject's values into the answers of the subject information questions and keeps
     * the subject, whose ids identify whom the answers are for.
     */
    public void mergeInAnswersAndSetIdFields(List<Question> subjectInformationQuestions, Subject subject) {
        // A null subject leaves both the answers and the stored subject unchanged.
        if (subject == null) {
            return;
        }
        // This overwrites rather than adds, so earlier subject-info answers are dropped instead of
        // only being shadowed.
        overwriteAnswers(subject.toSubjectAnswers(subjectInformationQuestions));
        this.subject = subject;
    }

    /**
     * Reads every photo answer's file into the answer, for sending.
     */
    public void convertPhotoFilesToAnswers(Context context) {
        for (SubjectAnswer answer : answers) {
            if (answer.hasPictureAnswer()) {
                answer.convertPictureFile();
            }
        }
    }

    public Cart getCart() {
        return cart;
    }

    public void setCart(Cart cart) {
        this.cart = cart;
    }

    public Appointment getAppointment() {
        return appointment;
    }

    public void setAppointment(Appointment appointment) {
        this.appointment = appointment;
    }

    public String getSurveyStart() {
        return surveyStart;
    }

    public void setSurveyStart(String surveyStart) {
        this.surveyStart = surveyStart;
    }

    public void setSurveyEnd(String surveyEnd) {
        this.surveyEnd = surveyEnd;
    }

    public void setGpsLocation(GpsLocation gpsLocation) {
        this.gpsLocation = gpsLocation;
    }

    public void setPaymentResponse(String paymentResponse) {
        this.paymentResponse = paymentResponse;
    }

    /**
     * Keeps one signature per question: a signature replaces the earlier one for its question.
     */
    public void setSignature(Signature signature) {
        if (signature == null) {
            return;
        }
        // A replacement keeps the slot of the first signature for that question, so
        // getSignatureBitmaps keeps the original signing order.
        for (int i = 0; i < signatures.size(); i++) {
            if (signatures.get(i).getQuestionID() == signature.getQuestionID()) {
                signatures.set(i, signature);
                return;
            }
        }
        signatures.add(signature);
    }

    /**
     * The stored list itself.
     */
    public List<Signature> getSignatures() {
        return signatures;
    }

    /**
     * True when a signature with strokes is kept for the question.
     */
    public boolean SignatureExists(Question question) {
        for (Signature signature : signatures) {
            if (signature.getQuestionID() == question.getId() && !signature.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The signature images in signing order; cleared (empty) signatures only when includeEmpty.
     */
    public List<Bitmap> getSignatureBitmaps(boolean includeEmpty) {
        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        for (Signature signature : signatures) {
            if (includeEmpty || !signature.isEmpty()) {
                bitmaps.add(signature.getBitmap());
            }
        }
        return bitmaps;
    }

    @Override
    public String toJson() {
        return JsonParser.getParser().jsonify(this);
    }
}
