package com.lanromex.petition.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.reflect.TypeToken;
import com.lanromex.petition.utils.JsonParser;
import com.lanromex.petition.utils.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One question of the petition, read from the petition JSON by JsonParser (UPPER_CAMEL_CASE
 * names, e.g. "Id", "VarName", "Type", "Answers"). A var name starting with '$' marks a magic
 * question, one shown by a dedicated screen (subject info, signature, mailing, ...) instead of
 * the questions screen. Questions are compared by identity.
 */
public class Question implements Parcelable {

    /**
     * Var names of the mailing (shipping) address questions.
     */
    public static final List<String> SHIPPING_INFORMATION_NAMES = Arrays.asList("FIRST_NAME_SHIPPING",
            "LAST_NAME_SHIPPING", "ADDRESS_SHIPPING", "APARTMENT_SHIPPING", "CITY_SHIPPING", "STATE_SHIPPING",
            "ZIP_SHIPPING");

    /**
     * Var names of the subject information questions (the contact screen's fields).
     */
    private static final List<String> SUBJECT_INFORMATION_NAMES = Arrays.asList("SALUTATION", "SUFFIX",
            "FIRST_NAME", "LAST_NAME", "ADDRESS", "APARTMENT", "CITY", "STATE", "ZIP", "COUNTRY", "LOCATION",
            "HOME", "CELL", "PHONE");

    /**
     * Both prefixes are matched against the upper-cased var name without its '$', so
     * "$referrer1_name" matches.
     */
    private static final String REFERRER_PREFIX = "REFERRER";
    private static final String TERMINATE_PREFIX = "TERMINATE";

    /**
     * Parcels carry the constant name, not getJsonType. Renaming a constant changes what
     * createFromParcel's valueOf accepts.
     */
    public enum Type {
        TEXT("Text"),
        MULTILINE_TEXT("MultilineText"),
        MULTIPLE("Multiple"),
        MULTIPLE_RESPONSE("MultipleResponse"),
        MULTIPLE_OTHER("MultipleOther"),
        YESNO("YesNo"),
        TRUEFALSE("TrueFalse"),
        CHECKBOX("Checkbox"),
        LANGUAGE("Language"),
        PICTURE("Picture"),
        SIGNATURE("Signature"),
        CALENDAR("Calendar"),
        DONATION("Donation"),
        QUEUECARD("QueueCard"),
        DATEPICKER("DatePicker"),
        CONTACTINFO("ContactInfo"),
        PDF("PDF"),
        SCREEN("Screen"),
        RANDOMIZER("Randomizer"),
        NEARESTLOCATION("NearestLocation"),
        KICKER("Kicker");

        private final String jsonType;

        Type(String jsonType) {
            this.jsonType = jsonType;
        }

        /**
         * The type's name in the petition JSON.
         */
        public String getJsonType() {
            return jsonType;
        }
    }

    public enum Language {
        en, es, fr
    }

    private int id;
    private String name;
    /**
     * The description; "" when the JSON has none, as the questions screen reads it unchecked.
     */
    private String text = "";
    private String varName;
    private Type type;
    private int order;
    private int branch;
    private boolean required;
    private int maxAnswers;
    private boolean tally;
    private boolean enableBarcode;
    /**
     * JSON array text of restriction objects ({"Type","Criteria","Operator"}).
     */
    private String restrictions;
    private List<QuestionAnswer> answers;
    /**
     * Gson skips transient fields, so this list is not read from the JSON. It is rebuilt from
     * restrictions by setRestrictionList.
     */
    private transient List<Restriction> restrictionList;
    /**
     * This is not part of the petition JSON; it is carried across parcels explicitly in
     * writeToParcel.
     */
    private transient boolean protectedAnswer;

    public Question() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getVarName() {
        return varName;
    }

    public void setVarName(String varName) {
        this.varName = varName;
    }

    /**
     * The var name without the leading '$' of magic questions; "" when there is none.
     */
    public String getVarNameNo$() {
        if (varName == null) {
            return "";
        }
        // Only one leading '$' is dropped: "$$X" gives "$X".
        return isMagic() ? varName.substring(1) : varName;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public boolean is(Type type) {
        return this.type == type;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Id of the question that follows this one; 0 for none.
     */
    public int getBranch() {
        return branch;
    }

    public void setBranch(int branch) {
        this.branch = branch;
    }

    public boolean hasBranch() {
        // Negative values also count as no branch.
        return branch > 0;
    }

    public boolean isRequired() {
        return required;
    }

    /**
     * Longest answer text accepted; 0 for no limit.
     */
    public int getMaxAnswers() {
        return maxAnswers;
    }

    public boolean hasTally() {
        return tally;
    }

    public boolean enableBarcode() {
        return enableBarcode;
    }

    public String getRestrictions() {
        return restrictions;
    }

    public void setRestrictions(String restrictions) {
        this.restrictions = restrictions;
    }

    /**
     * Parses the raw restrictions into the list getRestrictionList returns; text that does not
     * parse gives no restrictions.
     */
    public void setRestrictionList() {
        // The list is replaced on every call, so calling twice does not duplicate entries. After
        // any call it is non-null, even when empty.
        restrictionList = new ArrayList<Restriction>();
        if (Strings.isEmpty(restrictions)) {
            return;
        }
        try {
            List<Restriction> parsed = JsonParser.getParser().toRequestedType(restrictions,
                    new TypeToken<List<Restriction>>() {
                    }.getType());
            if (parsed != null) {
                restrictionList.addAll(parsed);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null until setRestrictionList has run.
     */
    public List<Restriction> getRestrictionList() {
        return restrictionList;
    }

    /**
     * The stored list itself, created empty when the JSON has none.
     */
    public List<QuestionAnswer> getAnswers() {
        // The list is created lazily so callers and writeToParcel never see null.
        if (answers == null) {
            answers = new ArrayList<QuestionAnswer>();
        }
        return answers;
    }

    public void setAnswers(List<QuestionAnswer> answers) {
        this.answers = answers;
    }

    /**
     * Null when no answer has the id.
     */
    public QuestionAnswer getAnswerWithId(int answerId) {
        for (QuestionAnswer answer : getAnswers()) {
            if (answer.getId() == answerId) {
                return answer;
            }
        }
        return null;
    }

    /**
     * Set once a protected question is answered, so the field is locked when shown again.
     */
    public boolean isProtected() {
        return protectedAnswer;
    }

    public void setProtected(boolean protectedAnswer) {
        this.protectedAnswer = protectedAnswer;
    }

    public boolean isMagic() {
        // A null var name is never magic, so the isSubjectInfo, isShipping, isTerminated and
        // isReferrer checks are false for it.
        return varName != null && varName.startsWith("$");
    }

    public boolean isSubjectInfo() {
        // The comparison is case-insensitive: "$first_name" matches FIRST_NAME.
        return isMagic() && SUBJECT_INFORMATION_NAMES.contains(getVarNameNo$().toUpperCase());
    }

    public boolean isShipping() {
        return isMagic() && SHIPPING_INFORMATION_NAMES.contains(getVarNameNo$().toUpperCase());
    }

    public boolean isTerminated() {
        return isMagic() && getVarNameNo$().toUpperCase().startsWith(TERMINATE_PREFIX);
    }

    /**
     * Referrer questions are named REFERRER&lt;number&gt;_name, _email or _phone.
     */
    public boolean isReferrer() {
        return isMagic() && getVarNameNo$().toUpperCase().startsWith(REFERRER_PREFIX);
    }

    /**
     * The referrer group number, -1 when the var name has none.
     */
    public int getReferrerNumber() {
        // This is meaningful only after isReferrer, because the first eight characters are skipped
        // without being checked. Examples: "$REFERRER2_email" gives rest "2_email", so 2;
        // "$REFERRER_email" gives "", so -1.
        String rest = getVarNameNo$().substring(REFERRER_PREFIX.length());
        int end = rest.indexOf('_');
        try {
            return Integer.parseInt(end < 0 ? rest : rest.substring(0, end));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The part of the var name from the last '_' on, e.g. "_email".
     */
    public String getReferrerPostScript() {
        String varNameNo$ = getVarNameNo$();
        int index = varNameNo$.lastIndexOf('_');
        // Example: "$REFERRER2_Email" gives "_email". The result is lower-cased, so the suffix
        // compares without regard to case.
        return index < 0 ? "" : varNameNo$.substring(index).toLowerCase();
    }

    public boolean isSignature() {
        return type == Type.SIGNATURE;
    }

    public boolean isPicture() {
        return type == Type.PICTURE;
    }

    public boolean isDonation() {
        return type == Type.DONATION;
    }

    public boolean isQueueCard() {
        return type == Type.QUEUECARD;
    }

    public boolean isCalendar() {
        return type == Type.CALENDAR;
    }

    public boolean isPDF() {
        return type == Type.PDF;
    }

    public boolean isNearestLocation() {
        return type == Type.NEARESTLOCATION;
    }

    public boolean isContactInfo() {
        return type == Type.CONTACTINFO;
    }

    public boolean isScreen() {
        return type == Type.SCREEN;
    }

    public boolean isRandomizer() {
        return type == Type.RANDOMIZER;
    }

    public boolean isKickerQuestion() {
        return type == Type.KICKER;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match createFromParcel field for field; any insertion here must be
        // mirrored there.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(text);
        dest.writeString(varName);
        // A null type is written as a null string and read back as null.
        dest.writeString(type == null ? null : type.name());
        dest.writeInt(order);
        dest.writeInt(branch);
        // Booleans travel as ints: 1 for true, 0 for false.
        dest.writeInt(required ? 1 : 0);
        dest.writeInt(maxAnswers);
        dest.writeInt(tally ? 1 : 0);
        dest.writeInt(enableBarcode ? 1 : 0);
        dest.writeString(restrictions);
        dest.writeInt(protectedAnswer ? 1 : 0);
        // getAnswers never returns null, so a list is always written and createFromParcel always
        // reads one back.
        dest.writeTypedList(getAnswers());
    }

    public static final Creator<Question> CREATOR = new Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel in) {
            Question q = new Question();
            q.id = in.readInt();
            q.name = in.readString();
            q.text = in.readString();
            q.varName = in.readString();
            String typeName = in.readString();
            // valueOf throws IllegalArgumentException for a name that no constant has.
            q.type = typeName == null ? null : Type.valueOf(typeName);
            q.order = in.readInt();
            q.branch = in.readInt();
            q.required = in.readInt() == 1;
            q.maxAnswers = in.readInt();
            q.tally = in.readInt() == 1;
            q.enableBarcode = in.readInt() == 1;
            q.restrictions = in.readString();
            q.protectedAnswer = in.readInt() == 1;
            q.answers = in.createTypedArrayList(QuestionAnswer.CREATOR);
            // The restriction list is rebuilt from the raw text instead of being parceled.
            q.setRestrictionList();
            return q;
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };
}
