/*
 * Models one campaign's petition as loaded from JSON: display text, questions, products, payment
 * processor settings, canvasser name, feature flags and reservation limits. Most members are plain
 * accessors; the rest filter the question list by kind, look questions up by var name or id, and
 * read the raw petition JSON for knock statuses and script properties. Answers are stored apart
 * from questions, and getQuestions merges them into matching questions on every call, so that
 * accessor and every method built on it see questions with answers attached. A few methods read
 * the questions field directly and skip that merge.
 */
package com.lanromex.petition.models;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.lanromex.petition.GlobalData;
import com.lanromex.petition.utils.JsonParser;
import com.lanromex.petition.utils.PetitionUtils;
import com.lanromex.petition.utils.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields with a SerializedName annotation are read and written by Gson under that JSON key; toJson
 * hands the whole object to the shared JsonParser.
 */
public class Petition implements Json {
    public static final String PETITION_KEY = "Petition";

    private int id;
    @SerializedName("CampaignID")
    private int campaignId;
    @SerializedName("CampaignName")
    private String campaignName;
    private String petition;
    private String script;
    /**
     * Null until set; getQuestions turns null into an empty list, but the methods that read this
     * field directly need it set.
     */
    private List<Question> questions;
    private List<Product> products;
    private boolean signature;
    /**
     * Answers for all questions, grouped by question id onto the matching Question each time
     * getQuestions runs.
     */
    private List<QuestionAnswer> answers;
    @SerializedName("Bidirectional")
    private boolean bidirectional;
    private String name;
    /**
     * Numeric id that getPaymentProcessor turns into a display name.
     */
    private int paymentProcessorId;
    private String paymentProcessorMerchantId;
    private String paymentProcessorUser;
    private String paymentProcessorPassword;
    private String pdfURL;
    private String PaymentProcessorClientId;
    private String PaymentProcessorMerchantName;
    private String PaymentProcessorPrivacyPolicyUrl;
    private String PaymentProcessorUserAgreementUrl;
    @SerializedName("UserFirstName")
    private String canvasserFirstName;
    @SerializedName("UserLastName")
    private String canvasserLastName;
    /**
     * Question name that getEmailQuestionIfMagic must match exactly, case included.
     */
    private String email = "Email";
    @SerializedName("Walklist")
    private boolean walklist;
    @SerializedName("LocationList")
    private boolean locationList;
    private String appThemeColor = null;
    private boolean nearestNeighbor;
    @SerializedName("CreditCheck")
    private boolean supportCreditCheck;
    //Reservation magic question
    @SerializedName("Reservation")
    private boolean supportReservation;
    //Reservation properties
    @SerializedName("ReservationMinimum")
    private int minimumReservationTime;
    /**
     * The three reservation times are plain ints with no ordering enforced between minimum,
     * suggested and maximum; unset ones read 0.
     */
    @SerializedName("ReservationSuggested")
    private int suggestedReservationTime;
    @SerializedName("ReservationMaximum")
    private int maximumReservationTime;
    /**
     * Raw petition JSON, set only through setPetitionJSON and null until a parse succeeds; knock
     * statuses and the kicker and checkout script flags are read from it.
     */
    private JSONObject petitionJSON;
    private ArrayList<String> otherFieldFilter;
    @SerializedName("PolygonPoints")
    private String PolygonPoints;

    /**
     * @return the paymentProcessorClientId
     */
    public String getPaymentProcessorClientId() {
        return PaymentProcessorClientId;
    }

    /**
     * @param paymentProcessorClientId the paymentProcessorClientId to set
     */
    public void setPaymentProcessorClientId(String paymentProcessorClientId) {
        PaymentProcessorClientId = paymentProcessorClientId;
    }

    /**
     * @return the paymentProcessorMerchantName
     */
    public String getPaymentProcessorMerchantName() {
        return PaymentProcessorMerchantName;
    }

    /**
     * @param paymentProcessorMerchantName the paymentProcessorMerchantName to set
     */
    public void setPaymentProcessorMerchantName(String paymentProcessorMerchantName) {
        PaymentProcessorMerchantName = paymentProcessorMerchantName;
    }

    /**
     * @return the paymentProcessorPrivacyPolicyUrl
     */
    public String getPaymentProcessorPrivacyPolicyUrl() {
        return PaymentProcessorPrivacyPolicyUrl;
    }

    /**
     * @param paymentProcessorPrivacyPolicyUrl the paymentProcessorPrivacyPolicyUrl to set
     */
    public void setPaymentProcessorPrivacyPolicyUrl(String paymentProcessorPrivacyPolicyUrl) {
        PaymentProcessorPrivacyPolicyUrl = paymentProcessorPrivacyPolicyUrl;
    }

    /**
     * @return the paymentProcessorUserAgreementUrl
     */
    public String getPaymentProcessorUserAgreementUrl() {
        return PaymentProcessorUserAgreementUrl;
    }

    /**
     * @param paymentProcessorUserAgreementUrl the paymentProcessorUserAgreementUrl to set
     */
    public void setPaymentProcessorUserAgreementUrl(String paymentProcessorUserAgreementUrl) {
        PaymentProcessorUserAgreementUrl = paymentProcessorUserAgreementUrl;
    }

    public int getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(int campaignId) {
        this.campaignId = campaignId;
    }

    public String getCampaignName() {
        return campaignName;
    }

    public void setCampaignName(String campaignName) {
        this.campaignName = campaignName;
    }

    public void setAppThemeColor(String appThemeColor) {
        this.appThemeColor = appThemeColor;
    }

    public String getAppThemeColor() {
        return appThemeColor;
    }

    public void setPaymentProcessorId(int paymentProcessorId) {
        this.paymentProcessorId = paymentProcessorId;
    }

    public int getPaymentProcessorId() {
        return paymentProcessorId;
    }

    public void setPaymentProcessorMerchantId(String paymentProcessorMerchantId) {
        this.paymentProcessorMerchantId = paymentProcessorMerchantId;
    }

    public String getPaymentProcessorMerchantId() {
        return paymentProcessorMerchantId;
    }

    public void setPaymentProcessorUser(String paymentProcessorUser) {
        this.paymentProcessorUser = paymentProcessorUser;
    }

    public String getPaymentProcessorUser() {
        return paymentProcessorUser;
    }

    public void setPaymentProcessorPassword(String paymentProcessorPassword) {
        this.paymentProcessorPassword = paymentProcessorPassword;
    }

    public String getPaymentProcessorPassword() {
        return paymentProcessorPassword;
    }

    public void setPDFURL(String pdfURL) {
        this.pdfURL = pdfURL;
    }

    public String getPDFURL() {
        return pdfURL;
    }

    public boolean isWalklist() {
        return walklist;
    }

    public void setWalklist(boolean walklist) {
        this.walklist = walklist;
    }

    public boolean isLocationList() {
        return locationList;
    }

    public void setLocationList(boolean locationList) {
        this.locationList = locationList;
    }

    public boolean isBidirectional() {
        return bidirectional;
    }

    public void setBidirectional(boolean bidirectional) {
        this.bidirectional = bidirectional;
    }

    public String getCanvasserFirstName() {
        return canvasserFirstName;
    }

    public void setCanvasserFirstName(String canvasserFirstName) {
        this.canvasserFirstName = canvasserFirstName;
    }

    public String getCanvasserLastName() {
        return canvasserLastName;
    }

    public void setCanvasserLastName(String canvasserLastName) {
        this.canvasserLastName = canvasserLastName;
    }

    public int getId() {
        return id;
    }

    public String getPolygonPoints() {
        return PolygonPoints;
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

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public boolean isSignature() {
        return signature;
    }

    public void setSignature(boolean signature) {
        this.signature = signature;
    }

    public String getPetition() {
        return petition;
    }

    public void setPetition(String petition) {
        this.petition = petition;
    }

    public void setAnswers(List<QuestionAnswer> answers) {
        this.answers = answers;
    }

    public void setOtherFieldFilter(ArrayList<String> filterList) {
        this.otherFieldFilter = filterList;
    }

    public ArrayList<String> getOtherFieldFilter() {
        // Created empty on first access and stored, so additions to the returned list persist on
        // this petition.
        if (otherFieldFilter == null)
            otherFieldFilter = new ArrayList<String>();
        return this.otherFieldFilter;
    }

    public List<Product> getProducts() {
    	// Returns an empty list instead of null; when a list is set, that same list is returned,
    	// so changes to it reach this petition.
    	return products == null ? Collections.<Product>emptyList() : products;
    }

    public void setProducts(List<Product> products) {
    	this.products = products;
    }

    /**
     * Goes through getQuestions, so answers are merged before filtering, and results keep the
     * stored list order.
     */
    public List<Question> getTerminatedQuestions() {
        List<Question> questions = new ArrayList<Question>();

        for(Question q : getQuestions()) {
            if(q.isTerminated()) {
                questions.add(q);
            }
        }
        return questions;
    }

    public List<Question> getShippingQuestions() {
        List<Question> questions = new ArrayList<Question>();

        for(Question q : getQuestions()) {
            if(q.isShipping()) {
                questions.add(q);
            }
        }
        return questions;
    }

    public boolean hasShippingQuestions() {
        for(Question q : getQuestions())
            if(q.isShipping())
                return true;
        return false;
    }

    public boolean hasReferrerQuestions() {
        for(Question q : getQuestions())
            if(q.isReferrer())
                return true;
        return false;
    }

    public boolean hasProducts() {
    	return products != null && !products.isEmpty();
    }

    /**
     * True when any product has a cost that Strings.isEmpty reports as empty; null or empty
     * products give false. The unbraced if guards the whole loop.
     */
    public boolean hasDonation() {
    	if(products != null && !products.isEmpty())
    	for(Product p : products)
    		if(Strings.isEmpty(p.getCost()))
    			return true;
    	
    	return false;
    }

    /**
     * Groups referrer questions by their referrer number, skipping negative numbers and keeping
     * list order within each group. Example: referrer questions numbered 1, 1 and 2 give {1:
     * [first, second], 2: [third]}. HashMap keys come back in no set order.
     */
    public Map<Integer, List<Question>> getReferrerQuestions() {
        Map<Integer, List<Question>> referrerQuestions = new HashMap<Integer, List<Question>>();

        for(Question q : getQuestions()) {
            if(q.isReferrer()) {
                int referrerNumber = q.getReferrerNumber();
                if(referrerNumber < 0)
                    continue;
                
                List<Question> questions     = referrerQuestions.get(referrerNumber);

                // The first question for a number creates its list and stores it in the map; later
                // ones append to that same list.
                if(questions == null) {
                    questions = new ArrayList<Question>();
                     referrerQuestions.put(referrerNumber, questions);
                }

                questions.add(q);
            }
        }
        return referrerQuestions;
    }

    /**
     * Returns subject-info questions in list order, then the email magic question, then
     * DATE_OF_BIRTH and AGE when those are magic. Appended entries are not checked against those
     * already collected.
     */
    public List<Question> getSubjectInformationQuestions() {
        List<Question> questions = new ArrayList<Question>();

        for(Question q : getQuestions()) {
            if(q.isSubjectInfo()) {
                questions.add(q);
            }
        }

        //Include the Email Magic question if our subjects have an email
        Question emailQuestion   = getEmailQuestionIfMagic();
        if(emailQuestion != null)
            questions.add(emailQuestion);
        
        Question q = getQuestionWithVarName("DATE_OF_BIRTH");
        if(q != null && q.isMagic())
            questions.add(q);
        
        q = getQuestionWithVarName("AGE");
        if(q != null && q.isMagic())
            questions.add(q);
        
        return questions;
    }

    /**
     * Returns at most one question per requested name, in the order of varNames, matching
     * case-sensitively and stopping at the first hit; names with no match add nothing, and a
     * repeated name adds the same question again.
     */
    public List<Question> getQuestionWithVarNames(Collection<String> varNames) {
        List<Question> questions = new ArrayList<Question>();

        for(String varName : varNames) {
            for (Question q : getQuestions()) {
                if (varName.equals(q.getVarNameNo$())) {
                    questions.add(q);
                    break;
                }
            }
        }

        return questions;
    }

    public Question getQuestionWithVarName(String varName) {
    	
    	// Names Strings.isEmpty reports as empty return null before any search. Unlike
    	// getQuestionWithVarNames, the match ignores case, so "zip" finds a question whose var
    	// name is ZIP.
    	if(Strings.isEmpty(varName))
    		return null;
    	
        for(Question q : getQuestions()) {
            if(varName.equalsIgnoreCase(q.getVarNameNo$()) ) {
                return q;
            }
        }
        return null;
    }

    public boolean hasNonMagicQuestions() {
        for(Question q : getQuestions()) {
            if (!q.isMagic())
                return true;
        }

        return false;
    }

    public List<Question> getNonMagicQuestions() {
        List<Question> questions = new ArrayList<Question>();

        for(Question q : getQuestions()) {
            if(!q.isMagic()) {
                questions.add(q);
            }
        }
        return questions;
    }

    /**
     * Magic questions minus subject-info, terminated, referrer and signature ones;
     * getMagicQuestionsWithSig applies the same filter but keeps signature questions.
     */
    public List<Question> getMagicQuestions() {
        List<Question> questions = new ArrayList<Question>();

        for(Question q : getQuestions()) {
            if(q.isMagic() && !q.isSubjectInfo() && !q.isTerminated() && !q.isReferrer() && !q.isSignature()) {
                questions.add(q);
            }
        }
        return questions;
    }
    
    public List<Question> getMagicQuestionsWithSig() {
        List<Question> questions = new ArrayList<Question>();

        for(Question q : getQuestions()) {
            if(q.isMagic() && !q.isSubjectInfo() && !q.isTerminated() && !q.isReferrer()) {
                questions.add(q);
            }
        }
        return questions;
    }
    
    /**
     * Returns the first magic question whose name equals the email field exactly, so a question
     * named "email" in lower case is not found; null when none qualifies. Each question's name
     * must be non-null, since equals is called on it.
     */
    public Question getEmailQuestionIfMagic() {
        for(Question q : getQuestions()) {
            if(q.getName().equals(email) && q.isMagic()) {
                return q;
            }
        }
        return null;
    }

    /**
     * Keyed by question id in ascending order value, skipping magic questions. The sort runs on
     * the list getQuestions returns, which is the stored list itself, so the petition's questions
     * stay sorted by order afterwards. Equal orders keep their relative position because
     * Collections.sort is stable. A repeated id keeps the map slot of its first occurrence but
     * maps to the later question.
     */
    public LinkedHashMap<Integer, Question> getNonMagicQuestionMapping() {

        LinkedHashMap<Integer, Question> questionMap = new LinkedHashMap<Integer, Question>();

        List<Question> qList = getQuestions();
        Collections.sort(qList, new Comparator<Question>() {
            @Override
            public int compare(Question lhs, Question rhs) {
                // Returns -1, 0 or 1 by comparing; unlike subtracting the two orders, this cannot
                // overflow when they are far apart.
                return lhs.getOrder() < rhs.getOrder() ? -1 : (lhs.getOrder() == rhs.getOrder() ? 0 : 1);
            }
        });

        for(Question q : qList) {
            if(!q.isMagic()) {
                questionMap.put(q.getId(), q);
            }
        }
        return questionMap;
    }

    public List<Question> getQuestions() {
    	// Merging first means each caller sees answers attached; the grouping is rebuilt from the
    	// answers list on each call.
    	mergeQuestionAnswers();
    	return questions == null ? Collections.<Question>emptyList() : questions;
    }
    
    /**
     * Wraps the names in a fixed-size list and defers to the collection overload.
     */
    public boolean isMissingAnyQuestionNames(String...names) {
    	return isMissingAnyQuestionNames(Arrays.asList(names));
    }

    /**
     * Checks exact var names against the stored questions without merging answers. With no
     * questions, any requested name counts as missing, and an empty request is never missing.
     * Example: questions named ADDRESS and CITY with a request for CITY and ZIP give true, because
     * ZIP is absent.
     */
    public boolean isMissingAnyQuestionNames(Collection<String> names) {
    	if(questions == null)
    		return !names.isEmpty();
    	
    	Set<String> varNames = new HashSet<String>();
    	for(Question q : questions) {
    		varNames.add(q.getVarNameNo$());
    	}

    	return !varNames.containsAll(names);
    }

    public void setQuestions(List<Question> questions) {
        this.questions = questions;
    }

    /**
     * Groups answers by question id, then hands each question the list for its id. Questions with
     * no answers keep whatever answers they already had, and answers whose id matches no question
     * are attached nowhere. Example: answers for ids 5, 5 and 9 give question 5 a two-item list
     * and question 9 a one-item list.
     */
    private void mergeQuestionAnswers() {
		// Nothing to merge until both lists are set; calling getQuestions before that leaves the
		// questions untouched.
		if(answers == null || questions == null)
			return;
		
		Map<Integer, List<QuestionAnswer>> answerMap = new HashMap<Integer, List<QuestionAnswer>>();
		for(QuestionAnswer answer : answers) {
			int id = answer.getQuestionId();
			List<QuestionAnswer> qAnswers = answerMap.get(id);
			if(qAnswers == null) {
				qAnswers = new ArrayList<QuestionAnswer>();
				answerMap.put(id, qAnswers);
			}
			
			qAnswers.add(answer);
		}

		for(Question question : questions) {
			List<QuestionAnswer> qAnswers = answerMap.get(question.getId());
			if(qAnswers == null)
				continue;
			
			question.setAnswers(qAnswers);
		}
	}

	@Override
    public String toJson()
    {
        return JsonParser.getParser().jsonify(this);
    }

    public boolean isSupportCreditCheck() {
    	return supportCreditCheck;
    }

    public boolean isSupportReservation() {
        return this.supportReservation;
    }

    public void setSupportReservation(boolean supportReservation) {
        this.supportReservation = supportReservation;
    }

    public void setSupportCreditCheck(boolean supportCreditCheck) {
        this.supportCreditCheck = supportCreditCheck;
    }

    public int getMinimumReservationTime() {
        return this.minimumReservationTime;
    }

    public void setMinimumReservationTime(int minimumReservationTime) {
        this.minimumReservationTime = minimumReservationTime;
    }

    public int getSuggestedReservationTime() {
        return this.suggestedReservationTime;
    }

    public void setSuggestedReservationTime(int suggestedReservationTime) {
        this.suggestedReservationTime = suggestedReservationTime;
    }

    public int getMaximumReservationTime() {
        return this.maximumReservationTime;
    }

    public boolean hasNearestNeighborInfo() {
        return nearestNeighbor;
    }

    public void setNearestNeighbor(boolean nearestNeighbor) {
        this.nearestNeighbor = nearestNeighbor;
    }

    public void setMaximumReservationTime(int maximumReservationTime) {
        this.maximumReservationTime = maximumReservationTime;
    }

    /**
     * On a parse failure the stack trace is printed and the previous petitionJSON is kept, so a
     * bad string does not clear an earlier good one.
     */
    public void setPetitionJSON(String json) {
        try {
            this.petitionJSON = new JSONObject(json);
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    public JSONObject getPetitionJSON() {
        return this.petitionJSON;
    }

    /**
     * Reads the field directly; a null question list is simply skipped.
     */
    public void setQuestionProtectOff() {
        if(this.questions != null)
            for(Question q : this.questions) {
                q.setProtected(false);
            }
    }

    /**
     * Linear search by id over the stored list without merging answers; the list must be set, and
     * null comes back when no id matches.
     */
    public Question getQuestionWithId(int id) {
        Question q = null;
        for(Question question : this.questions) {
            if(question.getId() == id)
                return question;
        }
        return q;
    }

    /**
     * Parses each entry of the KnockStatuses array into a KnockStatus through Gson. Any failure,
     * including a null petitionJSON or a missing array, is printed and ends the loop, returning
     * the statuses parsed so far. If the third entry fails, the first two are still returned, so
     * the result can be empty or partial.
     */
    public ArrayList<KnockStatus> getKnockStatusList() {
        ArrayList<KnockStatus> statusList = new ArrayList<KnockStatus>();
        Gson gson = new GsonBuilder().serializeNulls().create();
        JSONObject jobj = this.petitionJSON;
        try {
            JSONArray knocks = jobj.getJSONArray("KnockStatuses");
            for(int i = 0; i < knocks.length(); i++) {
                statusList.add(gson.fromJson(knocks.getJSONObject(i).toString(), KnockStatus.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return statusList;
    }

    /**
     * Stores each knock status in the shared GlobalData.IdKnockStatusMap under its local id; an
     * empty list from getKnockStatusList leaves the map as it was.
     */
    public void populateIdKnockstatusMap() {
        for(KnockStatus ks : getKnockStatusList()) {
            GlobalData.IdKnockStatusMap.put(ks.getLocalId(), ks);
        }
    }

    /**
     * Collects ADDRESS, CITY, STATE and ZIP in that fixed order, matching case-insensitively and
     * skipping any that are absent. A petition with only CITY and ZIP returns a two-item list.
     */
    public List<Question> getAddressQuestions() {
        ArrayList<Question> addressQuestions = new ArrayList<Question>();
        Question addressQ = getQuestionWithVarName("ADDRESS");
        Question cityQ = getQuestionWithVarName("CITY");
        Question stateQ = getQuestionWithVarName("STATE");
        Question zipQ = getQuestionWithVarName("ZIP");

        if(addressQ != null)
            addressQuestions.add(addressQ);

        if(cityQ != null)
            addressQuestions.add(cityQ);

        if(stateQ != null)
            addressQuestions.add(stateQ);

        if(zipQ != null)
            addressQuestions.add(zipQ);

        return addressQuestions;
    }

    /**
     * Maps the stored processor id to a display name; 0, 3 and any unlisted id all give None.
     * Example: id 5 returns Spreedly, while id 3 returns None.
     */
    public String getPaymentProcessor() {
        switch(this.paymentProcessorId) {
            case 1:
                return "ProPay";
            case 2:
                return "Worldpay";
            case 4:
                return "PayPal";
            case 5:
                return "Spreedly";
            case 6:
                return "Training";
            case 7:
                return "IATs";
            case 0:
            default:
                return "None";
        }
    }

    /**
     * Checks questions only when PetitionUtils finds EnableKicker true in the petition JSON. Then
     * any question whose var name matches one of the three queue card names, ignoring case, gives
     * true. The loop reads the questions field directly, so it must be set when the flag is on.
     */
    public boolean hasKickerQuestions() {
        if (PetitionUtils.getBooleanScriptProperty("EnableKicker", this.petitionJSON)) {
            for (Question q: this.questions) {
                if (q.getVarNameNo$().equalsIgnoreCase("OneTimeKickerQueuecard") ||
                    q.getVarNameNo$().equalsIgnoreCase("MonthlyKickerQueuecard") ||
                    q.getVarNameNo$().equalsIgnoreCase("AnnualKickerQueuecard"))
                return true;
            }
        }

        return false;
    }

    /**
     * Reads the EnableCheckoutScreen flag from the petition JSON through PetitionUtils.
     */
    public boolean isCheckoutScreenEnabled() {
        return PetitionUtils.getBooleanScriptProperty("EnableCheckoutScreen", this.petitionJSON);
    }
}
