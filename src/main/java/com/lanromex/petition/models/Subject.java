/*
 * Subject holds one person's name, contact details, address and extra key/value variables, and its
 * field names match incoming data through Gson @SerializedName annotations. House number, street
 * name, house-number parity and map coordinates are derived from the raw address and coordinate
 * strings, and street name, parity and coordinates are cached after they are first worked out.
 * ADDRESS_COMPARATOR sorts subjects by street, house number and apartment, comparing digit runs by
 * numeric value. Subjects prefill question answers by matching variable names and can merge in
 * non-empty fields from another Subject. They travel between Android components as Parcelables,
 * and knock status is resolved through the shared static GlobalData.IdKnockStatusMap, which
 * isKnocked fills lazily from the application's petition.
 */
package com.lanromex.petition.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.google.gson.annotations.SerializedName;
import com.lanromex.glibs.utils.StringUtils;
import com.lanromex.petition.GlobalData;
import com.lanromex.petition.utils.Strings;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.osmdroid.util.GeoPoint;

public class Subject implements Parcelable {
    public final static int NOT_KNOCKED = -1;

    private static final String TAG = Subject.class.getName();
    private static final Logger LOGGER = Logger.getLogger(Subject.class.getName());

    public enum Gender {
        M,
        F
    }

    /**
     * Matches the first run of digits, so an address line "123B Main St" yields house number
     * "123".
     */
    private static final Pattern NUMBER_PATTERN = Pattern.compile("(\\d+)");
    private static final Pattern NUMBER_PATTERN_WITH_HYPHEN = Pattern.compile("(\\d+-\\d+)");

    public static final String ACCOUNT_NUMBER = "AccountNumber";

    /**
     * Extra variables keyed by question variable name, kept in insertion order; they are parceled
     * as a Bundle, overwritten key by key in merge, and matched exactly against question variable
     * names for autofill.
     */
    private LinkedHashMap<String, String> other = new LinkedHashMap<>();
    @SerializedName("Status")
    private KnockStatus knockStatus = new KnockStatus("Not Knocked", 0, 1, "Do-Over");
    @SerializedName("Hid")
    private String hid;
    @SerializedName("ExternalId1")
    private String externalId1;
    @SerializedName("ExternalId2")
    private String externalId2;
    @SerializedName("ExternalId3")
    private String externalId3;
    @SerializedName("SubjectId")
    private int subjectId;
    @SerializedName("SubjectStatus")
    private String subjectStatus;

    private String houseNumber = null;
    /**
     * Null means parity has not been worked out yet; isHouseNumberEven stores the result only when
     * the house number parses.
     */
    private Boolean isHouseNumberEven = null;
    private String streetName = null;
    /**
     * Cache for getGeoPoint, holding either the parsed point or DEFAULT_MISSING_LAT_LNG;
     * setLatitude and setLongitude do not reset it, so coordinates must be set before the first
     * call.
     */
    private GeoPoint geoPoint = null;

    @SerializedName("Salutation")
    private String salutation;
    @SerializedName("Suffix")
    private String suffix;
    @SerializedName("FirstName")
    private String firstName;
    @SerializedName("LastName")
    private String lastName;
    private String middleName;
    @SerializedName("Address")
    private String addressLine1;
    @SerializedName("Apartment")
    private String addressLine2;
    @SerializedName("City")
    private String city;
    @SerializedName("State")
    private String state;
    private String employer;
    private String employerState;
    private String emploerCity;
    private String occupation;
    private String dob;
    private String age;
    private Gender gender;
    @SerializedName("Zip")
    private String zip;
    @SerializedName("Latitude")
    private String latitude;
    @SerializedName("Longitude")
    private String longitude;

    private String color;

    private String licenseNumber;

    public static final String SUBJECT_KEY = "subject";
    @SerializedName("Cell")
    private String cellPhone;
    @SerializedName("Phone")
    private String phone;
    @SerializedName("Email")
    private String email;
    @SerializedName("Location")
    private String location;

    private String product;

    /**
     * Integer flag read and written only through isEven and setEven; it takes part in equals and
     * hashCode and is unrelated to the cached house-number parity.
     */
    private int isEven;

    /**
     * Builds a sort key "street houseNumber apartment" for each subject and compares the keys
     * chunk by chunk, so subjects on the same street group together and house numbers sort by
     * value, with "9" before "10".
     */
    public static final Comparator<Subject> ADDRESS_COMPARATOR = new Comparator<Subject>() {
        @Override
        public int compare(Subject a1, Subject a2) {
            // None of these getters returns null, so a subject with no address gives the key "  "
            // (two spaces) and sorts by that key's length.
            String s1 = a1.getStreetName() + " " + a1.getHouseNumber() + " " + a1.getAddressLine2();
            String s2 = a2.getStreetName() + " " + a2.getHouseNumber() + " " + a2.getAddressLine2();
            return compareAddresses(s1, s2);
        }

        // Returns the longest run of only digits or only non-digits that starts at marker, and
        // always at least one character; the caller must pass marker < slength.
        private final String getChunk(String s, int slength, int marker) {
            StringBuilder chunk = new StringBuilder();
            char c = s.charAt(marker);
            chunk.append(c);
            marker++;
            if (isDigit(c)) {
                while (marker < slength) {
                    c = s.charAt(marker);
                    if (!isDigit(c)) {
                        break;
                    }
                    chunk.append(c);
                    marker++;
                }
            } else {
                while (marker < slength) {
                    c = s.charAt(marker);
                    if (isDigit(c)) {
                        break;
                    }

                    chunk.append(c);
                    marker++;
                }
            }
            return chunk.toString();
        }

        // Only ASCII '0' to '9' count as digits; any other character, including non-ASCII digits,
        // lands in a text chunk.
        private final boolean isDigit(char ch) {
            return ch >= 48 && ch <= 57;
        }

        // Walks both strings in step, taking one chunk from each per round. Two digit chunks
        // compare by length and then digit by digit, so "Main St 9" vs "Main St 10" reaches "9" vs
        // "10" and returns 1 - 2 = -1. Any other pair of chunks uses String.compareTo, which is
        // case-sensitive. The first non-zero result is returned.
        public int compareAddresses(String s1, String s2) {
            int thisMarker = 0;
            int thatMarker = 0;
            int s1Length = s1.length();
            int s2Length = s2.length();

            while (thisMarker < s1Length && thatMarker < s2Length) {
                String thisChunk = getChunk(s1, s1Length, thisMarker);
                thisMarker += thisChunk.length();

                String thatChunk = getChunk(s2, s2Length, thatMarker);
                thatMarker += thatChunk.length();

                // If both chunks contain numeric characters, sort them numerically
                int result = 0;
                // Both chunks are non-empty because getChunk always returns at least one
                // character, so charAt(0) is in range.
                if (isDigit(thisChunk.charAt(0)) && isDigit(thatChunk.charAt(0))) {
                    // Simple chunk comparison by length.
                    int thisChunkLength = thisChunk.length();
                    // A longer digit run means a larger number, except with leading zeros: "010"
                    // has length 3 against "9" at length 1, so it sorts after "9".
                    result = thisChunkLength - thatChunk.length();
                    // If equal, the first different number counts
                    if (result == 0) {
                        // With equal lengths, the first differing digit decides, e.g. "123" vs
                        // "129" gives '3' - '9' = -6.
                        for (int i = 0; i < thisChunkLength; i++) {
                            result = thisChunk.charAt(i) - thatChunk.charAt(i);
                            if (result != 0) {
                                return result;
                            }
                        }
                    }
                } else {
                    result = thisChunk.compareTo(thatChunk);
                }

                if (result != 0) {
                    return result;
                }
            }

            // Reached when one string runs out with every chunk so far equal, so the shorter
            // string sorts first, and equal lengths give 0.
            return s1Length - s2Length;
        }
    };

    /**
     * Static and shared by all instances; each no-argument construction takes the next value, 0,
     * 1, 2 and so on, while the explicit-id and Parcel constructors do not advance it.
     */
    private static int idCounter = 0;

    /**
     * Identity carried through parceling and toStreetAddressSubject; equals and hashCode ignore
     * it.
     */
    private final int id;

    public Subject() {
        id = idCounter++;
    }

    public Subject(int id) {
        this.id = id;
    }

    /**
     * Reads values in exactly the order writeToParcel writes them, and any change to one side must
     * be mirrored on the other or later fields will be misread. GlobalData.IdKnockStatusMap must
     * already be populated before unparceling, because the knock status is looked up by its
     * parceled local id.
     */
    private Subject(Parcel dest) {
        Bundle tempSubjectBundle = dest.readBundle();
        other = new LinkedHashMap<>();
        // Bundle values are read back with getString, matching the putString calls in
        // writeToParcel.
        for (String key : tempSubjectBundle.keySet()) {
            other.put(key, tempSubjectBundle.getString(key));
        }

        this.id = dest.readInt();
        int knockStatusId = dest.readInt();
        this.setKnockedStatus(GlobalData.IdKnockStatusMap.get(knockStatusId));
        setSalutation(dest.readString());
        setSuffix(dest.readString());
        setFirstName(dest.readString());
        setLastName(dest.readString());
        setAddressLine1(dest.readString());
        setAddressLine2(dest.readString());
        setCity(dest.readString());
        setState(dest.readString());
        setZip(dest.readString());

        setLocation(dest.readString());
        setEmail(dest.readString());
        setCellPhone(dest.readString());
        setPhone(dest.readString());

        setHid(dest.readString());
        setLatitude(dest.readString());
        setLongitude(dest.readString());

        // A flag byte of 1 means a gender name follows; with 0 nothing follows, so the string must
        // not be read.
        if (dest.readByte() == 1) {
            String genderName = dest.readString();
            // Skips an empty name because Gender.valueOf throws IllegalArgumentException on any
            // string that is not exactly "M" or "F".
            if (Strings.isNotEmpty(genderName)) {
                setGender(Gender.valueOf(genderName));
            }
        } else {
            setGender(null);
        }
        setDOB(dest.readString());
        setAge(dest.readString());
    }

    @Deprecated
    protected Subject(String addressLine1, String addressLine2) {
        // Takes a counter id, sets city, state and zip to fixed constants, and leaves every other
        // field null.
        this();
        this.addressLine1 = addressLine1;
        this.addressLine2 = addressLine2;
        city = "Philadelphia";
        zip = "19123";
        state = "PA";
    }

    protected Subject(String addressLine1, String addressLine2, String city, String state, String zip, String latitude, String longitude, String color) {
        // Used by toSubjectAddress; it takes a fresh counter id and carries only address,
        // coordinates and color.
        this();

        this.addressLine1 = addressLine1;
        this.addressLine2 = addressLine2;
        this.city = city;
        this.state = state;
        this.zip = zip;
        this.latitude = latitude;
        this.longitude = longitude;
        this.color = color;
    }

    public Subject(String addressLine1, String addressLine2, String city, String state, String zip,
                   String lastName, String firstName, String middleName, String suffix, String licenseNumber) {
        // Sets name, license and address fields; contact fields, coordinates and other variables
        // stay unset.
        this();
        this.addressLine1 = addressLine1;
        this.addressLine2 = addressLine2;
        this.city = city;
        this.state = state;
        this.zip = zip;
        this.lastName = lastName;
        this.firstName = firstName;
        this.middleName = middleName;
        this.suffix = suffix;
        this.licenseNumber = licenseNumber;
    }

    public boolean isValid() {
        return !Strings.isEmpty(addressLine1) && !Strings.isEmpty(city) && !Strings.isEmpty(state) && !Strings.isEmpty(zip);
    }

    public StreetAddressSubject toStreetAddressSubject() {
        // Passes this subject's id and knock status along, so the street-address form keeps the
        // same identity and status.
        return new StreetAddressSubject(this.addressLine1, this.addressLine2, this.city, this.state, this.zip, this.latitude, this.longitude, this.id, this.knockStatus, this.color);
    }

    /**
     * Adds one answer for each question whose variable name maps to a non-null value. Name and
     * address getters turn null into "", so those questions always get an answer, even an empty
     * one. Email, phone, location, age and DOB getters can return null, and questions mapped to
     * them are then skipped.
     */
    public List<SubjectAnswer> toSubjectAnswers(List<Question> questions) {
        List<SubjectAnswer> subjectAnswers = new ArrayList<SubjectAnswer>();

        for (Question q : questions) {
            String subjAnswer = getSubjectValueFor(q.getVarNameNo$());
            if (subjAnswer != null) {
                subjectAnswers.add(new SubjectAnswer(q.getId(), subjAnswer));
            }

        }
        return subjectAnswers;
    }

    /**
     * Get the subject's corresponding value for the petition variable name.
     * @param varName The varName of the question.
     * @return The subject's corresponding value for the petition variable name, or null if a mapping does not exist.
     */
    public String getSubjectValueFor(String varName) {
        if(varName == null){
            return null;
        }
        if(varName.startsWith("SALUTATION")){
            return getSalutation();
        }
        if(varName.startsWith("SUFFIX")){
            return getSuffix();
        }
        if(varName.startsWith("FIRST_NAME")){
            return getFirstName();
        }
        if(varName.startsWith("LAST_NAME")){
            return getLastName();
        }
        if(varName.startsWith("ADDRESS")){
            return getAddressLine1();
        }
        if(varName.startsWith("APARTMENT")){
            return getAddressLine2();
        }
        if(varName.startsWith("CITY")){
            return getCity();
        }
        if(varName.startsWith("STATE")){
            return getState();
        }
        if(varName.startsWith("ZIP")){
            return getZip();
        }
        if(varName.startsWith("HOME")){
            return getPhone();
        }
        if(varName.startsWith("CELL")){
            return getCellPhone();
        }
        if(varName.startsWith("EMAIL")){
            return getEmail();
        }
        if(varName.startsWith("PHONE")){
            return getPhone();
        }
        if(varName.startsWith("LOCATION")){
            return getLocation();
        }
        if(varName.startsWith("AGE")){
            return getAge();
        }
        if(varName.startsWith("DATE_OF_BIRTH")){
            return getDOB();
        }
        return null;
    }

    /**
     * Copies each listed field from otherSubject only when it is non-empty (gender only when
     * non-null), so blanks never erase existing data. Email, external ids, employer and occupation
     * fields, color, knock status, id and isEven are left untouched. Cached street name, parity
     * and GeoPoint are kept as they were.
     */
    public void merge(Subject otherSubject) {
        if (otherSubject == null) {
            return;
        }

        if (Strings.isNotEmpty(otherSubject.getHid())) {
            hid = otherSubject.getHid();
        }

        if (Strings.isNotEmpty(otherSubject.getSalutation())) {
            salutation = otherSubject.getSalutation();
        }

        if (Strings.isNotEmpty(otherSubject.getSuffix())) {
            suffix = otherSubject.getSuffix();
        }

        if (Strings.isNotEmpty(otherSubject.getFirstName())) {
            firstName = otherSubject.getFirstName();
        }

        if (Strings.isNotEmpty(otherSubject.getLastName())) {
            lastName = otherSubject.getLastName();
        }

        if (Strings.isNotEmpty(otherSubject.getMiddleName())) {
            middleName = otherSubject.getMiddleName();
        }

        if (Strings.isNotEmpty(otherSubject.getLicenseNumber())) {
            licenseNumber = otherSubject.getLicenseNumber();
        }

        if (Strings.isNotEmpty(otherSubject.getAge())) {
            age = otherSubject.getAge();
        }

        if (otherSubject.getGender() != null) {
            gender = otherSubject.getGender();
        }

        if (Strings.isNotEmpty(otherSubject.getDOB())) {
            dob = otherSubject.getDOB();
        }

        if (Strings.isNotEmpty(otherSubject.getAddressLine1())) {
            addressLine1 = otherSubject.getAddressLine1();
        }

        if (Strings.isNotEmpty(otherSubject.getAddressLine2())) {
            addressLine2 = otherSubject.getAddressLine2();
        }

        if (Strings.isNotEmpty(otherSubject.getCity())) {
            city = otherSubject.getCity();
        }

        if (Strings.isNotEmpty(otherSubject.getState())) {
            state = otherSubject.getState();
        }

        if (Strings.isNotEmpty(otherSubject.getZip())) {
            zip = otherSubject.getZip();
        }

        if (Strings.isNotEmpty(otherSubject.getLatitude())) {
            latitude = otherSubject.getLatitude();
        }

        if (Strings.isNotEmpty(otherSubject.getLongitude())) {
            longitude = otherSubject.getLongitude();
        }

        if (Strings.isNotEmpty(otherSubject.getCellPhone())) {
            cellPhone = otherSubject.getCellPhone();
        }

        if (Strings.isNotEmpty(otherSubject.getPhone())) {
            phone = otherSubject.getPhone();
        }

        if (Strings.isNotEmpty(otherSubject.getLocation())) {
            location = otherSubject.getLocation();
        }

        // Other variables are put without an emptiness check, so an empty value in otherSubject
        // replaces a filled one under the same key; keys only this subject has are kept.
        Map<String, String> otherSubjectOtherMapping = otherSubject.getOtherFieldsMapping();
        if (otherSubjectOtherMapping != null && !otherSubjectOtherMapping.isEmpty()) {
            for (Map.Entry<String, String> otherMapping : otherSubjectOtherMapping.entrySet()) {
                other.put(otherMapping.getKey(), otherMapping.getValue());
            }
        }
    }

    public boolean hasAddressData() {
        // True when at least one address part is non-empty.
        return anyNotEmpty(getAddressLine1(),
                getAddressLine2(),
                getCity(),
                getZip(),
                getState());
    }

    /**
     * Returns on the first non-empty string; no arguments, or all empty, gives false.
     */
    private boolean anyNotEmpty(String... strings) {
        for (String s : strings) {
            if (Strings.isNotEmpty(s)) {
                return true;
            }
        }
        return false;
    }

    public String getHouseNumber() {
        if (houseNumber != null) {
            return houseNumber;
        }

        String addressLine1 = getAddressLine1();
        if (Strings.isEmpty(addressLine1)) {
            return "";
        }

        Matcher m;
        if (getAddressLine1().contains("-")) {
            m = NUMBER_PATTERN_WITH_HYPHEN.matcher(addressLine1);
        } else {
            m = NUMBER_PATTERN.matcher(addressLine1);
        }

        if (m.find()) {
            return m.group();
        } else {
            return "";
        }
    }

    /**
     * Any house number that does not parse, such as "" or the hyphenated "12-14", gives 0 and a
     * debug log entry, so 0 cannot be told apart from a missing number.
     */
    public int getHouseNumberInt() {
        String houseNumberStr = getHouseNumber();
        try {
            return Integer.parseInt(houseNumberStr);
        }catch(NumberFormatException e){
            LOGGER.debug("Unable to convert house number to integer: " + houseNumberStr);
            return 0;
        }

    }

    /**
     * Removes hyphens before parsing, so "12-14" is read as 1214 and counts as even. An empty or
     * unparsable number, or one too large for an int, returns true without being cached, and is
     * tried again on the next call.
     */
    public boolean isHouseNumberEven() {
        if (isHouseNumberEven != null) {
            return isHouseNumberEven;
        }

        try {
            String houseNumber = getHouseNumber();
            if (houseNumber.contains("-")) {
                houseNumber = houseNumber.replaceAll("-", "");
            }

            int houseNumberInt = Integer.parseInt(houseNumber);

            return isHouseNumberEven = (houseNumberInt % 2 == 0);
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /**
     * Splits on single spaces, drops the first token as the house number, and joins the remaining
     * non-empty tokens with one space, so "123  Main St" gives "Main St". A single-token line
     * gives itself, cached, unless it parses as an integer, in which case it gives "" without
     * caching.
     */
    public String getStreetName() {
        if (streetName != null) {
            return streetName;
        }

        String addressLine1 = getAddressLine1();
        if (Strings.isEmpty(addressLine1)) {
            return "";
        }

        String[] parts = addressLine1.split(" ");
        if (parts.length < 2) {
            if (!isHouseNumber(addressLine1)) {
                streetName = addressLine1;
                return addressLine1;
            }
            return "";
        }

        String streetName = "";
        String delimiter = "";
        for (int i = 1; i < parts.length; i++) {
            String s = parts[i];
            s.replaceAll(" ", "");
            if (!Strings.isEmpty(s)) {
                streetName += delimiter + s;
                delimiter = " ";
            }
        }

        // Caches the joined name so later calls and comparator runs skip the split.
        this.streetName = streetName;

        return streetName;
    }

    /**
     * True only for strings Integer.parseInt accepts, such as "42" or "-5"; "12B" and "" give
     * false.
     */
    private boolean isHouseNumber(String number) {
        try {
            Integer.parseInt(number);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Produces "line1, city, state zip", e.g. "12 Oak St, Town, ST 12345"; missing parts are
     * skipped. The zip is always preceded by a single space, so a subject with only a zip gives "
     * 12345".
     */
    public String getFullAddress() {
        StringBuilder fullAddress = new StringBuilder();

        String delimiter = addField(getAddressLine1(), "", fullAddress);
        delimiter = addField(getCity(), delimiter, fullAddress);
        delimiter = addField(getState(), delimiter, fullAddress);
        addField(getZip(), " ", fullAddress);
        return fullAddress.toString();
    }


    public String getFormattedAddress() {
        StringBuilder fullAddress = new StringBuilder();

        String delimiter = addIfNotNull(getFirstName(), fullAddress, "", " ");
        delimiter = addIfNotNull(getLastName(), fullAddress, delimiter, "\n");
        delimiter = addIfNotNull(getAddressLine1(), fullAddress, delimiter, "\n");
        delimiter = addIfNotNull(getAddressLine2(), fullAddress, delimiter, "\n");
        delimiter = addIfNotNull(getCity(), fullAddress, delimiter, ", ");
        delimiter = addIfNotNull(getState(), fullAddress, delimiter, " ");
        addIfNotNull(getZip(), fullAddress, delimiter, " ");
        return fullAddress.toString();
    }

    /**
     * Appends the pending delimiter and the attribute only when the attribute is non-empty, and
     * returns the delimiter that should come before the next field. For a skipped field it returns
     * the pending delimiter unchanged, so separators never double.
     */
    private String addIfNotNull(String attribute, StringBuilder str, String currentDelimiter, String newDelimiter) {
        if (Strings.isNotEmpty(attribute)) {
            str.append(currentDelimiter);
            str.append(attribute);

            return newDelimiter;
        }

        return currentDelimiter;
    }

    /**
     * Works like addIfNotNull, except that after any written part the next separator is always ",
     * ".
     */
    private String addField(String address, String delimiter, StringBuilder fullAddress) {
        if (Strings.isNotEmpty(address)) {
            fullAddress.append(delimiter);
            fullAddress.append(address);
            return ", ";
        }
        return delimiter;
    }

    public LinkedHashMap<String, String> getOtherFieldsMapping() {
        // Returns the live map, so callers that change it change this subject; the empty map made
        // for a null field is not stored.
        return other == null ? new LinkedHashMap<String, String>() : other;
    }

    public void setOtherFieldsMapping(Map<String, String> other) {
        // Copies the argument, keeping its iteration order, so later changes to the caller's map
        // do not reach this subject; a null argument makes the LinkedHashMap constructor throw
        // NullPointerException.
        this.other = new LinkedHashMap<>(other);
    }

    /**
     * Kept as a plain string; it is not parceled, merged, or compared in equals.
     */
    private String otherJSON;

    public void setOtherJSON(String otherJSON) {
        this.otherJSON = otherJSON;
    }

    public String getOtherJSON() {
        return otherJSON;
    }

    /**
     * Create an answer for a given question, based on the other variables in the subject object.
     *
     * @param question The question to answer.
     * @return the subject answer, or null if the other fields do not contain the variable information.
     */
    public SubjectAnswer getOtherAutofillAnswerTo(Question question) {

        // Answers only TEXT and MULTILINE_TEXT questions, and only when the other variables hold a
        // non-empty value under exactly the question's variable name; otherwise it returns null.
        if (question == null) {
            LOGGER.error("Question is null.");
            return null;
        }

        String questionVarName = question.getVarNameNo$();
        if (questionVarName == null || Strings.isEmpty(questionVarName)) {
            LOGGER.warn("Question " + questionVarName + " has empty varName.");
            return null;
        }

        Question.Type questionType = question.getType();
        // Other question types would need a non-string answer, so they are never autofilled from
        // these string values.
        if (Question.Type.TEXT != questionType && Question.Type.MULTILINE_TEXT != questionType) {
            return null;
        }

        Map<String, String> otherFields = getOtherFieldsMapping();
        String answerStr = otherFields.get(questionVarName);
        SubjectAnswer ans = null;
        if (answerStr != null && !Strings.isEmpty(answerStr)) {
            ans = new SubjectAnswer();
            ans.setQuestionId(question.getId());
            ans.setStringAnswer(answerStr);
        }
        return ans;
    }

    /**
     * Get all the 'other' variable values that are not used in one of the petition questions.
     *
     * @param questions The petition questions to match against.
     * @return The other variables whose names match none of the questions' varNames.
     */
    public Map<String, String> getOtherVariablesNotMatchingQuestions(List<Question> questions) {
        // With no questions it returns the live map itself, so changes to the result change this
        // subject; otherwise it returns a new map in the original insertion order.
        Map<String, String> otherFields = getOtherFieldsMapping();

        // No questions to match against so just return.
        if (questions == null || questions.isEmpty()) {
            return otherFields;
        }

        // A question with a null variable name adds null to the set, which cannot match any map
        // key and so filters nothing.
        Set<String> questionVarNames = new HashSet<>();
        for (Question question : questions) {
            questionVarNames.add(question.getVarNameNo$());
        }

        LinkedHashMap<String, String> setOtherFieldsNotDisplayed = new LinkedHashMap<>();
        for (Map.Entry<String, String> otherFieldVarName : otherFields.entrySet()) {
            if (questionVarNames.contains(otherFieldVarName.getKey())) {
                continue;
            }

            setOtherFieldsNotDisplayed.put(otherFieldVarName.getKey(), otherFieldVarName.getValue());
        }

        return setOtherFieldsNotDisplayed;
    }

    /**
     * Set the knocked status
     *
     * @param knockStatus The new knocked status.
     */
    public void setKnockedStatus(KnockStatus knockStatus) {
        this.knockStatus = knockStatus;
    }

    /**
     * @return the knocked status of the subject.
     */
    public KnockStatus getKnockStatus() {
        return knockStatus;
    }


    /**
     * @return True if the subject knocked status is different than 0. False otherwise.
     */
    public boolean isKnocked() {
        // Builds the shared id-to-status map on first use from the application's petition, keyed
        // by local id, then treats the status with local id 0 as not knocked. The petition's
        // status list must contain local id 0, or the lookup gives null and the equals call
        // throws. Comparison uses KnockStatus.equals.
        if (GlobalData.IdKnockStatusMap == null || GlobalData.IdKnockStatusMap.isEmpty()) {
            GlobalData.IdKnockStatusMap = new HashMap<>();
            GlobalData globalContext = (GlobalData) GlobalData.getContext().getApplicationContext();
            for (KnockStatus status : globalContext.getPetition().getKnockStatusList()) {
                GlobalData.IdKnockStatusMap.put(status.getLocalId(), status);
            }
        }
        return !GlobalData.IdKnockStatusMap.get(0).equals(knockStatus);
    }

    public String getHid() {
        return hid;
    }

    public String getExternalId1() {
        return externalId1;
    }

    public void setExternalId1(String externalId) {
        this.externalId1 = externalId;
    }

    public String getSubjectStatus() {
        return subjectStatus;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setHid(String hid) {
        this.hid = hid;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * Parses latitude and longitude once and caches the result. A missing or unparsable value
     * gives DEFAULT_MISSING_LAT_LNG, which is also cached, so later coordinate changes are not
     * seen.
     */
    public GeoPoint getGeoPoint() {
        if (geoPoint != null) {
            return geoPoint;
        }

        String lat = getLatitude();
        String lng = getLongitude();
        if (lat == null || lng == null) {
            return geoPoint = DEFAULT_MISSING_LAT_LNG;
        }

        try {
            double latDouble = Double.parseDouble(lat);
            double lngDouble = Double.parseDouble(lng);
            return geoPoint = new GeoPoint(latDouble, lngDouble);
        } catch (NumberFormatException e) {
            return geoPoint = DEFAULT_MISSING_LAT_LNG;
        }
    }

    /**
     * One shared (0, 0) instance handed to every subject whose coordinates are missing or
     * unparsable.
     */
    public final static GeoPoint DEFAULT_MISSING_LAT_LNG = new GeoPoint(0, 0);

    public String getDOB() {
        return dob;
    }

    public void setDOB(String dob) {
        this.dob = dob;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public String getZip() {
        // Zip, first and last name, both address lines, salutation, suffix, city and state getters
        // turn null into ""; the other getters return the raw field, which may be null.
        return zip == null ? "" : zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }

    /**
     * @return The first name of the subject
     */
    public String getFirstName() {
        return firstName == null ? "" : firstName;
    }

    /**
     * Set the subject's first name.
     *
     * @param firstName The new first name for the subject.
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * @return The last name of the subject.
     */
    public String getLastName() {
        return lastName == null ? "" : lastName;
    }

    /**
     * Set the subject's last name.
     *
     * @param lastName The new last name for the subject.
     */
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    /**
     * @return The address line 1 of the subject's address, or an empty string if not set.
     */
    public String getAddressLine1() {
        return addressLine1 == null ? "" : addressLine1;
    }

    /**
     * Set the subject's address line 1.
     *
     * @param addressLine1 The new line 1 of the subject address.
     */
    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    /**
     * @return The subject's salutation, or an empty string if not set.
     */
    public String getSalutation() {
        return salutation == null ? "" : salutation;
    }

    /**
     * Set the user's salutation.
     *
     * @param salutation The new salutation for the subject.
     */
    public void setSalutation(String salutation) {
        this.salutation = salutation;
    }

    /**
     * @return The subject's suffix.
     */
    public String getSuffix() {
        return suffix == null ? "" : suffix;
    }

    /**
     * Set the subject's suffix.
     *
     * @param suffix The new suffix for the subject.
     */
    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    /**
     * @return The second line for the subject's address, or an empty string if not set.
     */
    public String getAddressLine2() {
        return addressLine2 == null ? "" : addressLine2;
    }

    /**
     * Set the second address line for the subject's address.
     *
     * @param addressLine2 The new addressLine2 for the subject's address. May be null.
     */
    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    /**
     * @return The city of the subject's address, or an empty string if not set.
     */
    public String getCity() {
        return city == null ? "" : city;
    }

    /**
     * Set the subject's city.
     *
     * @param city The new city for the subject's address.
     */
    public void setCity(String city) {
        this.city = city;
    }

    /**
     * @return The state of the subject's address, or an empty string if not set.
     */
    public String getState() {
        return state == null ? "" : state;
    }

    /**
     * Set the subject's state.
     *
     * @param state The new state for the subject's address.
     */
    public void setState(String state) {
        this.state = state;
    }


    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public String getAnyPhone() {
        // Prefers the cell number when it is non-empty and otherwise returns the home phone, which
        // may be null.
        if (!StringUtils.isNullOrEmpty(cellPhone)) {
            return cellPhone;
        }
        return phone;
    }

    public Subject toSubjectAddress() {
        // Returns a new subject with a fresh counter id that carries only address, coordinates and
        // color; names, contact details, other variables and knock status are not copied.
        return new Subject(getAddressLine1(),
                getAddressLine2(),
                getCity(),
                getState(),
                getZip(),
                getLatitude(),
                getLongitude(),
                getColor());
    }

    public int getId() {
        return id;
    }

    /**
     * @return A pair of the subject key and this object.
     */
    public Pair<String, Parcelable> asParcelablePair() {
        // Pairs the object with SUBJECT_KEY, the key under which it travels as a Parcelable extra.
        return Pair.create(SUBJECT_KEY, (Parcelable) this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes values in the exact order the Parcel constructor reads them. Middle name, license
        // number, external ids, subject id and status, employer and occupation fields, color,
        // isEven and otherJSON are not written, so they are lost across a parcel round trip. Name
        // and address getters write "" for null, so those fields come back as "" and no longer
        // equal the null original.
        Map<String, String> otherMapping = getOtherFieldsMapping();

        if (otherMapping.isEmpty()) {
            // An empty map is written as Bundle.EMPTY, which the reader handles the same way
            // through its empty key set.
            dest.writeBundle(Bundle.EMPTY);
        } else {
            Bundle tempSubjectBundle = new Bundle();
            for (Map.Entry<String, String> entry : otherMapping.entrySet()) {
                tempSubjectBundle.putString(entry.getKey(), entry.getValue());
            }
            dest.writeBundle(tempSubjectBundle);
        }
        dest.writeInt(id);
        // Only the status's local id is written; knockStatus must be non-null here, and the reader
        // restores it from GlobalData.IdKnockStatusMap.
        dest.writeInt(knockStatus.getLocalId());
        dest.writeString(getSalutation());
        dest.writeString(getSuffix());
        dest.writeString(getFirstName());
        dest.writeString(getLastName());
        dest.writeString(getAddressLine1());
        dest.writeString(getAddressLine2());
        dest.writeString(getCity());
        dest.writeString(getState());
        dest.writeString(getZip());

        dest.writeString(getLocation());
        dest.writeString(getEmail());
        dest.writeString(getCellPhone());
        dest.writeString(getPhone());

        dest.writeString(getHid());
        dest.writeString(getLatitude());
        dest.writeString(getLongitude());

        Gender gendern = getGender();
        // The flag byte tells the reader whether a gender name string follows.
        if (gendern == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeString(gendern.name());
        }
        dest.writeString(getDOB());
        dest.writeString(getAge());
    }

    public static final Creator<Subject> CREATOR = new Creator<Subject>() {
        @Override
        public Subject createFromParcel(Parcel in) {
            // Delegates to the private constructor, which reads fields in writeToParcel order.
            return new Subject(in);
        }

        @Override
        public Subject[] newArray(int size) {
            return new Subject[size];
        }
    };

    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        // Exact class match, so a subclass instance never equals a plain Subject even with the
        // same fields.
        if (o == null || getClass() != o.getClass()) return false;

        Subject subject = (Subject) o;

        // Compares raw fields, so null and "" are different. The id, knock status, other
        // variables, middle name, DOB, license and color do not take part.
        if (age != null ? !age.equals(subject.age) : subject.age != null) return false;
        if (addressLine1 != null ? !addressLine1.equals(subject.addressLine1) : subject.addressLine1 != null)
            return false;
        if (addressLine2 != null ? !addressLine2.equals(subject.addressLine2) : subject.addressLine2 != null)
            return false;
        if (cellPhone != null ? !cellPhone.equals(subject.cellPhone) : subject.cellPhone != null)
            return false;
        if (phone != null ? !phone.equals(subject.phone) : subject.phone != null)
            return false;
        if (city != null ? !city.equals(subject.city) : subject.city != null) return false;
        if (email != null ? !email.equals(subject.email) : subject.email != null) return false;
        if (firstName != null ? !firstName.equals(subject.firstName) : subject.firstName != null)
            return false;
        // Gender is an enum, so identity comparison is correct and also handles null.
        if (gender != subject.gender) return false;
        if (hid != null ? !hid.equals(subject.hid) : subject.hid != null) return false;
        if (lastName != null ? !lastName.equals(subject.lastName) : subject.lastName != null)
            return false;
        if (latitude != null ? !latitude.equals(subject.latitude) : subject.latitude != null)
            return false;
        if (longitude != null ? !longitude.equals(subject.longitude) : subject.longitude != null)
            return false;
        if (salutation != null ? !salutation.equals(subject.salutation) : subject.salutation != null)
            return false;
        if (state != null ? !state.equals(subject.state) : subject.state != null) return false;
        if (suffix != null ? !suffix.equals(subject.suffix) : subject.suffix != null) return false;
        if (zip != null ? !zip.equals(subject.zip) : subject.zip != null) return false;
        if (location != null ? !location.equals(subject.location) : subject.location != null)
            return false;


        return isEven == subject.isEven;

    }

    @Override
    public int hashCode() {
        // Hashes exactly the same fields as equals, with multiplier 31, so equal subjects always
        // have equal hash codes.
        int result = hid != null ? hid.hashCode() : 0;
        result = 31 * result + (salutation != null ? salutation.hashCode() : 0);
        result = 31 * result + (suffix != null ? suffix.hashCode() : 0);
        result = 31 * result + (firstName != null ? firstName.hashCode() : 0);
        result = 31 * result + (lastName != null ? lastName.hashCode() : 0);
        result = 31 * result + (age != null ? age.hashCode() : 0);
        result = 31 * result + (gender != null ? gender.hashCode() : 0);
        result = 31 * result + (addressLine1 != null ? addressLine1.hashCode() : 0);
        result = 31 * result + (addressLine2 != null ? addressLine2.hashCode() : 0);
        result = 31 * result + (city != null ? city.hashCode() : 0);
        result = 31 * result + (state != null ? state.hashCode() : 0);
        result = 31 * result + (zip != null ? zip.hashCode() : 0);
        result = 31 * result + (latitude != null ? latitude.hashCode() : 0);
        result = 31 * result + (longitude != null ? longitude.hashCode() : 0);
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (cellPhone != null ? cellPhone.hashCode() : 0);
        result = 31 * result + (phone != null ? phone.hashCode() : 0);
        result = 31 * result + (location != null ? location.hashCode() : 0);
        result = 31 * result + isEven;
        return result;
    }

    @Override
    public String toString() {
        // we'll include as much information as we can, but if the information doesn't exist we'll just ignore it.
        try {
            // Gives the comma-separated full address, and falls back to Object.toString if
            // building it throws anything.
            return getFullAddress();
        } catch (Throwable e) {
            return super.toString();
        }
    }

    public int isEven() {
        // Flag set only through setEven; it has no link to house-number parity and is compared in
        // equals and hashCode.
        return isEven;
    }

    public void setEven(int even) {
        isEven = even;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getEmployer() {
        return employer;
    }

    public void setEmployer(String employer) {
        this.employer = employer;
    }

    public String getEmploerCity() {
        return emploerCity;
    }

    public void setEmploerCity(String emploerCity) {
        this.emploerCity = emploerCity;
    }

    public String getEmployerState() {
        return employerState;
    }

    public void setEmployerState(String employerState) {
        this.employerState = employerState;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
