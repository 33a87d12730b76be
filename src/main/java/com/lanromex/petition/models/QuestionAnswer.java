package com.lanromex.petition.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One possible answer of a question (a choice, or for queue card, PDF, calendar and donation
 * questions the content the question shows), read from the petition JSON ("Id", "Value", "Name",
 * "Branch", "QuestionId").
 */
public class QuestionAnswer implements Parcelable {

    private int id;
    private String value;
    private String name;
    private int branch;
    /**
     * SubjectAnswer(QuestionAnswer) copies this id. It must be set for the resulting answer to be
     * found by PetitionAnswers.getAnswerTo.
     */
    private int questionId;

    public QuestionAnswer() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Id of the question that follows when this answer is chosen; 0 for none.
     */
    public int getBranch() {
        return branch;
    }

    public void setBranch(int branch) {
        this.branch = branch;
    }

    /**
     * Zero and negative values both mean no branch.
     */
    public boolean hasBranch() {
        return branch > 0;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match createFromParcel exactly; both sides read and write these
        // five fields in the same sequence.
        dest.writeInt(id);
        dest.writeString(value);
        dest.writeString(name);
        dest.writeInt(branch);
        dest.writeInt(questionId);
    }

    public static final Creator<QuestionAnswer> CREATOR = new Creator<QuestionAnswer>() {
        @Override
        public QuestionAnswer createFromParcel(Parcel in) {
            QuestionAnswer answer = new QuestionAnswer();
            answer.id = in.readInt();
            answer.value = in.readString();
            answer.name = in.readString();
            answer.branch = in.readInt();
            answer.questionId = in.readInt();
            return answer;
        }

        @Override
        public QuestionAnswer[] newArray(int size) {
            return new QuestionAnswer[size];
        }
    };
}
