package com.lanromex.petition.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanromex.petition.models.KnockStatus;
import com.lanromex.petition.models.Question;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the settings of the raw petition JSON: "ScriptProperties" [{Name, Value}],
 * "QuestionProperties" [{QuestionId, Name, Value}] and "KnockStatuses", and names the payment
 * processor ids (Petition.getPaymentProcessorId()).
 */
public class PetitionUtils {

    public static final int SPREEDLY_ID = 5;
    public static final int IATS_ID = 7;
    public static final int STRIPE_ID = 10;
    public static final int WORLDPAY_ID = 11;

    public static final String ENABLE_BACKUP_PAYMENTS = "EnableBackupPayments";
    public static final String INPUT_TYPE = "InputType";

    /**
     * @return the Value of the named script property, or null when the petition has none
     */
    public static String getStringScriptProperty(String name, JSONObject petitionJson) {
        // No petition JSON gives null, the same as a missing property.
        if (petitionJson == null) {
            return null;
        }
        try {
            // A missing "ScriptProperties" array throws and ends as null. With duplicate names,
            // the first entry wins.
            JSONArray properties = petitionJson.getJSONArray("ScriptProperties");
            for (int i = 0; i < properties.length(); i++) {
                JSONObject property = properties.getJSONObject(i);
                if (name.equals(property.getString("Name"))) {
                    // A JSON null reads as null here; getString would hand back the text "null".
                    return property.isNull("Value") ? null : property.getString("Value");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** True only when the property is set to "true" (any case). */
    public static boolean getBooleanScriptProperty(String name, JSONObject petitionJson) {
        // Only "true" in any case is true; null, "yes" and "1" are false.
        return Boolean.parseBoolean(getStringScriptProperty(name, petitionJson));
    }

    /** The property as a number; 0 when missing or not a number. */
    public static int getIntegerScriptProperty(String name, JSONObject petitionJson) {
        try {
            // A missing property throws on trim() and gives 0. " 12 " gives 12, "1.5" gives 0.
            return Integer.parseInt(getStringScriptProperty(name, petitionJson).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * @return the Value of the named property of this question, or null when it has none
     */
    public static String getQuestionProperty(Question question, String name, JSONObject petitionJson) {
        if (petitionJson == null) {
            return null;
        }
        try {
            JSONArray properties = petitionJson.getJSONArray("QuestionProperties");
            for (int i = 0; i < properties.length(); i++) {
                JSONObject property = properties.getJSONObject(i);
                // Entries without a QuestionId read as -1. Both the question id and the name must
                // match.
                if (property.optInt("QuestionId", -1) == question.getId() && name.equals(property.getString("Name"))) {
                    return property.isNull("Value") ? null : property.getString("Value");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The petition's knock statuses, parsed with plain field names as in Petition.getKnockStatusList.
     */
    public static ArrayList<KnockStatus> getKnockStatusList(JSONObject petitionJson) {
        ArrayList<KnockStatus> statusList = new ArrayList<KnockStatus>();
        Gson gson = new GsonBuilder().serializeNulls().create();
        try {
            // A null JSON or a missing array gives an empty list. If an entry fails to parse, the
            // entries before it are kept and the rest are dropped.
            JSONArray knocks = petitionJson.getJSONArray("KnockStatuses");
            for (int i = 0; i < knocks.length(); i++) {
                statusList.add(gson.fromJson(knocks.getJSONObject(i).toString(), KnockStatus.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusList;
    }
}
