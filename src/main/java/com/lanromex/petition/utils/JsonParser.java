/*
 * Converts between JSON text and the app's model objects with one Gson set up for upper-camel-case
 * field names. Custom adapters handle the types whose wire form differs from their fields. Each
 * typed to* reader goes through toRequestedType, which turns empty input into "{}", times the
 * conversion, and wraps any failure in the app's JsonParseException after logging the input. The
 * two time-interval types share static helpers that write and read Start, End and Title strings
 * with the interval's own formatter. Some serializers change the source object while writing it:
 * the Cart mobile id, the Appointment description and the PetitionAnswers list.
 */
package com.lanromex.petition.utils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.lanromex.petition.GlobalData;
import com.lanromex.petition.models.Appointment;
import com.lanromex.petition.models.AppointmentCalendar;
import com.lanromex.petition.models.BaseTimeInterval;
import com.lanromex.petition.models.Cart;
import com.lanromex.petition.models.EmailValidation;
import com.lanromex.petition.models.EventTimeInterval;
import com.lanromex.petition.models.FreeTimeInterval;
import com.lanromex.petition.models.InstantPrescreenRequest;
import com.lanromex.petition.models.InstantPrescreenResponce;
import com.lanromex.petition.models.Json;
import com.lanromex.petition.models.KnockStatus;
import com.lanromex.petition.models.LocationList;
import com.lanromex.petition.models.NearestNeighborInfo;
import com.lanromex.petition.models.Petition;
import com.lanromex.petition.models.PetitionAnswers;
import com.lanromex.petition.models.Question;
import com.lanromex.petition.models.Recipient;
import com.lanromex.petition.models.ReportList;
import com.lanromex.petition.models.Response;
import com.lanromex.petition.models.Subject;
import com.lanromex.petition.models.SubjectAnswer;
import com.lanromex.petition.models.Tally;
import com.lanromex.petition.models.Walklist;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;

public class JsonParser
{
    private static final String TAG = JsonParser.class.getName();
    private static final Logger LOGGER = Logger.getLogger(TAG);
    /**
     * Shared instance created when the class loads and handed out by getParser. The constructor
     * stays public, so callers may also build their own instances.
     */
    private static final JsonParser parser = new JsonParser();

    /**
     * Built once in the constructor and never reassigned. Every method that reads or writes JSON,
     * except the static interval helpers, goes through it.
     */
    private final Gson gson;

    public JsonParser()
    {
        super();
        GsonBuilder builder = new GsonBuilder().disableHtmlEscaping();
        builder.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE);
        // registerTypeAdapter matches the exact declared type, not subclasses. That is why
        // EventTimeInterval and FreeTimeInterval are each registered separately instead of
        // BaseTimeInterval.
        builder.registerTypeAdapter(Question.Type.class, new QuestionTypeDeserializer());
        builder.registerTypeAdapter(KnockStatus.class, new KnockStatusSerializer());
        builder.registerTypeAdapter(SubjectAnswer.class, new SubjectAnswerSerializerDeserializer());
        builder.registerTypeAdapter(Cart.class, new CartSerializer());
        builder.registerTypeAdapter(Appointment.class, new AppointmentSerializer());
        builder.registerTypeAdapter(EventTimeInterval.class, new EventSerializerDeserializer());
        builder.registerTypeAdapter(FreeTimeInterval.class, new FreeTimeIntervalSerializerDeserializer());
        builder.registerTypeAdapter(PetitionAnswers.class, new PetitionAnswersSerializer());
        builder.registerTypeAdapter(InstantPrescreenRequest.class, new InstantPrescreenRequestSerializer());
        gson = builder.create();
    }

    public static JsonParser getParser(){
        return parser;
    }

    /**
     * Builds an object with "Start" and "End" strings printed by the interval's own formatter,
     * plus "Title" only when it is non-null. The output therefore has either two or three keys.
     */
    public static JsonElement serializeTimeIntervalObject(BaseTimeInterval interval) throws JsonParseException
    {
        JsonObject result = new JsonObject();
        DateTimeFormatter formatter = interval.getDateTimeFormatter();
        String start = formatter.print(new DateTime(interval.getStartTime()));
        result.add("Start", new JsonPrimitive(start));
        String end = formatter.print(new DateTime(interval.getEndTime()));
        result.add("End", new JsonPrimitive(end));
        String title = interval.getTitle();
        if (title != null) {
            result.add("Title", new JsonPrimitive(title));
        }
        return result;
    }

    /**
     * Fills in and returns the same interval instance that was passed in. Start and End must be
     * present as strings, or the app's JsonParseException is thrown; a failure inside formatter
     * parsing propagates as thrown. A missing or non-string Title is ignored, so the interval
     * keeps whatever title it already had. getAsJsonObject throws if json is not an object.
     */
    public static BaseTimeInterval deserializeTimeIntervalObject(BaseTimeInterval interval, JsonElement json) throws JsonParseException
    {
        DateTimeFormatter formatter = interval.getDateTimeFormatter();
        JsonObject jsonObject = json.getAsJsonObject();
        JsonPrimitive primitive = jsonObject.getAsJsonPrimitive("Start");
        if (primitive == null || !primitive.isString()) {
            String message = "Unable to parse \"Start\" field.";
            throw new com.lanromex.petition.exceptions.JsonParseException(message);
        }
        String string = primitive.getAsString();
        DateTime startTime = formatter.parseDateTime(string);
        if (startTime == null) {
            String message1 = "Unable to parse \"Start\" date.";
            throw new com.lanromex.petition.exceptions.JsonParseException(message1);
        }
        interval.setStartTime(startTime.toDate());

        primitive = jsonObject.getAsJsonPrimitive("End");
        if (primitive == null || !primitive.isString()) {
            String message = "Unable to parse \"End\" field.";
            throw new com.lanromex.petition.exceptions.JsonParseException(message);
        }
        string = primitive.getAsString();
        DateTime endTime = formatter.parseDateTime(string);
        if (endTime == null) {
            String message = "Unable to parse \"End\" date.";
            throw new com.lanromex.petition.exceptions.JsonParseException(message);
        }
        interval.setEndTime(endTime.toDate());

        primitive = jsonObject.getAsJsonPrimitive("Title");
        if (primitive != null && primitive.isString()) {
            interval.setTitle(primitive.getAsString());
        }
        return interval;
    }

    /**
     * Writes and reads lowercase keys "question" and "answer" directly, so the upper-camel-case
     * naming policy does not apply to them.
     */
    private static class SubjectAnswerSerializerDeserializer implements JsonSerializer<SubjectAnswer>, JsonDeserializer<SubjectAnswer>
    {
        @Override
        public JsonElement serialize(SubjectAnswer src, Type typeOfSrc, JsonSerializationContext context)
        {
            JsonObject result = new JsonObject();
            result.add("question", new JsonPrimitive(src.getQuestionId()));
            JsonPrimitive answer;
            // Chooses the answer by priority: answer id, then picture text, then string answer,
            // otherwise "". For example, an answer with both an id of 7 and a string set is sent
            // as "answer": 7.
            if(src.hasAnswerId()){
                answer = new JsonPrimitive(src.getAnswerId());
            }else if(src.hasPictureAnswer()){
                answer = new JsonPrimitive(src.getPictureAsString());
            }else{
                answer = new JsonPrimitive(src.hasStringAnswer() ? src.getStringAnswer() : "");
            }
            result.add("answer", answer);
            return result;
        }

        @Override
        public SubjectAnswer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
        {
            SubjectAnswer subjectAnswer = new SubjectAnswer();

            JsonObject jsonObject = json.getAsJsonObject();
            JsonPrimitive primitive = jsonObject.getAsJsonPrimitive("question");
            if (primitive != null && primitive.isNumber()) {
                subjectAnswer.setQuestionId(primitive.getAsInt());
            }
            primitive = jsonObject.getAsJsonPrimitive("answer");
            if (primitive != null) {
                // Only a JSON number becomes an answer id. A quoted "5", a boolean or any other
                // primitive is stored as a string answer, so picture answers come back as plain
                // strings.
                if (primitive.isNumber()) {
                    subjectAnswer.setAnswerId(primitive.getAsInt());
                }
                else {
                    subjectAnswer.setStringAnswer(primitive.getAsString());
                }
            }
            return subjectAnswer;
        }
    }

    /**
     * Knock statuses travel as a bare number, the local id, rather than as an object.
     */
    private static class KnockStatusSerializer implements JsonSerializer<KnockStatus>, JsonDeserializer<KnockStatus>
    {
        @Override
        public JsonElement serialize(KnockStatus knockStatus, Type type, JsonSerializationContext jsonSerializationContext)
        {
            return new JsonPrimitive(knockStatus.getLocalId());
        }

        @Override
        public KnockStatus deserialize(JsonElement src, Type typeOfSrc, JsonDeserializationContext context) throws JsonParseException
        {
            KnockStatus knockStatus;
            try {
                // Anything thrown while reading the number or looking up the id falls back to the
                // status stored under key 0 in GlobalData.IdKnockStatusMap. For example, the value
                // "abc" decodes to that default instead of failing the parse.
                int i = src.getAsInt();
                knockStatus = KnockStatus.fromId(i);
            }
            catch (Throwable t) {
                knockStatus = GlobalData.IdKnockStatusMap.get(0);
            }
            return knockStatus;
        }
    }


    /**
     * Sends a cart as a flat object of items, payment method, payment data fields and flags. It
     * also sets a new mobile id on the cart itself for cash and paper-check payments.
     */
    private static class CartSerializer implements JsonSerializer<Cart>
    {
        public static final String CASH_PAYMENT = "Cash";
        public static final String PAPER_CHECK_PAYMENT = "PaperCheck";
        @Override
        public JsonElement serialize(Cart src, Type typeOfSrc, JsonSerializationContext context)
        {
            // A null return makes Gson write JSON null, so a cart with no items is sent as null.
            if(src.getItems().isEmpty()){
                return null;
            }
            JsonObject jsonObject;
            jsonObject = new JsonObject();
            jsonObject.add("items", context.serialize(src.getItems()));
            // PaymentMethodType is 2 when the type text contains "ACHData" and 1 when it contains
            // "CardData". The PayPal branch below later replaces the value with 3, because
            // JsonObject.add overwrites an existing key.
            if(src.getPaymentDataType() != null) {
                if (src.getPaymentDataType().contains("ACHData")) {
                    jsonObject.add("PaymentMethodType", new JsonPrimitive(2));
                } else if(src.getPaymentDataType().contains("CardData")){
                    jsonObject.add("PaymentMethodType", new JsonPrimitive(1));
                }
            }
            if(src.getPaymentData() != null) {
                // The payment data's own fields are copied to the top level rather than nested. A
                // field with the same name as a key already added, such as "items", replaces that
                // earlier value.
                JsonObject payment = context.serialize(src.getPaymentData()).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : payment.entrySet()) {
                    jsonObject.add(entry.getKey(), entry.getValue());
                }
            }
            // The currency is fixed; no cart value can change it.
            jsonObject.add("Currency", new JsonPrimitive("USD"));
            if(src.isPaperCheckPayment()){
                jsonObject.add(PAPER_CHECK_PAYMENT, new JsonPrimitive(true));
                // Each serialization of a paper-check or cash cart stores a fresh random UUID on
                // the cart. Serializing the same cart twice therefore sends two different
                // MobileIds. When both flags are set, the cash UUID is the one that remains.
                src.setMobileId(UUID.randomUUID().toString());
            }
            if(src.isCashPayment()){
                jsonObject.add(CASH_PAYMENT, new JsonPrimitive(true));
                src.setMobileId(UUID.randomUUID().toString());
            }
            if (src.isPaypal()){
                // Any exception here is printed and skipped. If it happens after the first add,
                // PaymentMethodType 3 is sent without the PayPal token fields.
                try {
                    jsonObject.add("PaymentMethodType", new JsonPrimitive(3));
                    jsonObject.add("PayPalLocalToken", new JsonPrimitive(src.getLocalPayPalToken()));
                    jsonObject.add("PayPalClientMetadataId", new JsonPrimitive(src.getPayPalClientMetadataId()));
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            if(src.getMobileId() != null){
                jsonObject.add("MobileId", new JsonPrimitive(src.getMobileId()));
            }
            // NoProcessing is written in every case, as true or false, unlike the optional keys
            // above.
            if(src.isNoProcessing()){
                jsonObject.add("NoProcessing", new JsonPrimitive(true));
            } else {
                jsonObject.add("NoProcessing", new JsonPrimitive(false));
            }
            // A processor id of 0 means none is sent, so the key is absent rather than 0.
            if (src.getPaymentProcessorId() != 0) {
                jsonObject.add("PaymentProcessorTypeId", new JsonPrimitive(src.getPaymentProcessorId()));
            }
            return jsonObject;
        }
    }
    /**
     * Sends only StartTime, Duration, Description and CalendarId. The start time is printed with
     * the appointment's own formatter.
     */
    private static class AppointmentSerializer implements JsonSerializer<Appointment>
    {
        @Override
        public JsonElement serialize(Appointment src, Type typeOfSrc, JsonSerializationContext context)
        {
            JsonObject  jsonObject;
            if(src == null){
            return null;
        }
            // Sets the description on the source appointment itself, so after serializing, a null
            // description stays "" on the object.
            if(src.getDescription() == null){
                src.setDescription("");
            }
            jsonObject = new JsonObject();
            DateTimeFormatter formatter = src.getDateTimeFormatter();
            String start = formatter.print(new DateTime(src.getStartTime()));
            jsonObject.add("StartTime", new JsonPrimitive(start));
            long duration = src.getDuration();
            jsonObject.add("Duration", new JsonPrimitive(duration));
            jsonObject.add("Description", new JsonPrimitive(src.getDescription()));
            jsonObject.add("CalendarId", new JsonPrimitive(src.getCalendarId()));
            return jsonObject;
        }
    }

    /**
     * Writes the prescreen fields by hand under fixed keys. A null request or one that fails
     * isValid produces JSON null instead of an object.
     */
    private static class InstantPrescreenRequestSerializer implements JsonSerializer<InstantPrescreenRequest>
    {

        @Override
        public JsonElement serialize(InstantPrescreenRequest src, Type typeOfSrc, JsonSerializationContext context)
        {
            if (src == null) {
                return null;
            }
            if(!src.isValid()){
                return null;
            }
            JsonObject json = new JsonObject();
            String value = src.getFirstName();
            json.add("FirstName", new JsonPrimitive(value));
            value = src.getLastName();
            json.add("LastName", new JsonPrimitive(value));
            value = src.getAddress();
            json.add("Address", new JsonPrimitive(value));
            value = src.getCity();
            json.add("City", new JsonPrimitive(value));
            value = src.getState();
            json.add("State", new JsonPrimitive(value));
            value = src.getZipCode();
            json.add("ZipCode", new JsonPrimitive(value));
            // Phone and DOB are the only optional keys; each is left out when null. Every other
            // key is always written.
            if (src.getPhone() != null) {
                json.add("Phone", new JsonPrimitive(src.getPhone()));
            }
            value = src.getFormattedDOB();
            if (value != null) {
                json.add("DOB", new JsonPrimitive(value));
            }
            return json;
        }
    }

    /**
     * Maps the JSON string to the Question.Type whose getJsonType equals it, by linear search over
     * values(). An unmatched string yields null rather than an error.
     */
    private static class QuestionTypeDeserializer implements JsonDeserializer<Question.Type>
    {
        @Override
        public Question.Type deserialize(JsonElement json, Type typeOfT,
                                         JsonDeserializationContext context) throws JsonParseException
        {
            Question.Type val = null;
            for (Question.Type v : Question.Type.values()) {
                if (v.getJsonType().equals(json.getAsString())) {
                    val = v;
                    break;
                }
            }
            return val;
        }
    }

    /**
     * Writes the answers through a second Gson built on every call. That Gson lacks the interval,
     * PetitionAnswers and InstantPrescreenRequest adapters, so any nested values of those types
     * are written by Gson's default reflection.
     */
    private static class PetitionAnswersSerializer implements JsonSerializer<PetitionAnswers>
    {

        @Override
        public JsonElement serialize(PetitionAnswers src, Type typeOfSrc, JsonSerializationContext context)
        {
            // A separate Gson without this serializer, so toJsonTree does not recurse back here
            GsonBuilder builder = new GsonBuilder().disableHtmlEscaping();
            builder.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE);
            builder.registerTypeAdapter(Question.Type.class, new QuestionTypeDeserializer());
            builder.registerTypeAdapter(KnockStatus.class, new KnockStatusSerializer());
            builder.registerTypeAdapter(SubjectAnswer.class, new SubjectAnswerSerializerDeserializer());
            builder.registerTypeAdapter(Cart.class, new CartSerializer());
            builder.registerTypeAdapter(Appointment.class, new AppointmentSerializer());
            Gson newGson = builder.create();

            List<SubjectAnswer> answers = src.getAnswers();
            List<SubjectAnswer> answeredAnswers = new ArrayList<>();

            // Only answered questions are sent
            for (SubjectAnswer answer : answers){
                if (answer.hasAnswer()){
                    answeredAnswers.add(answer);
                }
            }
            // Replaces the answer list on the source object itself, so unanswered entries are gone
            // from src after this call, not only from the output. For example, answers [a1
            // answered, a2 empty] leave src holding [a1].
            src.setAnswers(answeredAnswers);
            return newGson.toJsonTree(src).getAsJsonObject();
        }
    }

    /**
     * Wraps the shared interval helpers; the deserializer supplies a fresh EventTimeInterval for
     * them to fill.
     */
    private static class EventSerializerDeserializer implements JsonSerializer<EventTimeInterval>, JsonDeserializer<EventTimeInterval>
    {
        @Override
        public JsonElement serialize(EventTimeInterval src, Type typeOfSrc, JsonSerializationContext context)
        {
            return serializeTimeIntervalObject(src);
        }

        @Override
        public EventTimeInterval deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
        {
            EventTimeInterval result = new EventTimeInterval();
            deserializeTimeIntervalObject(result, json);
            return result;
        }
    }

    /**
     * Same as the event adapter, but builds a FreeTimeInterval.
     */
    private static class FreeTimeIntervalSerializerDeserializer implements JsonSerializer<FreeTimeInterval>, JsonDeserializer<FreeTimeInterval>
    {
        @Override
        public JsonElement serialize(FreeTimeInterval src, Type typeOfSrc, JsonSerializationContext context)
        {
            return serializeTimeIntervalObject(src);
        }

        @Override
        public FreeTimeInterval deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
        {
            FreeTimeInterval result = new FreeTimeInterval();
            deserializeTimeIntervalObject(result, json);
            return result;
        }
    }

    /**
     * Each typed reader below passes its target class to toRequestedType and returns whatever Gson
     * builds, inheriting its empty-input and error handling.
     */
    public InstantPrescreenResponce toInstantPrescreenResponce(String json) throws com.lanromex.petition.exceptions.JsonParseException
    {
        return this.<InstantPrescreenResponce>toRequestedType(json, InstantPrescreenResponce.class);
    }

    public AppointmentCalendar toAppointmentCalendar(String json) throws com.lanromex.petition.exceptions.JsonParseException
    {
        return this.<AppointmentCalendar>toRequestedType(json, AppointmentCalendar.class);
    }

    public EmailValidation toEmailValidation(String json) throws com.lanromex.petition.exceptions.JsonParseException
    {
        return this.<EmailValidation>toRequestedType(json, EmailValidation.class);
    }

    public Petition toPetition(String json) throws com.lanromex.petition.exceptions.JsonParseException
    {
        Petition result = this.toRequestedType(json, Petition.class);
        // Sorts the questions in place by ascending getOrder. Collections.sort is stable, so equal
        // orders keep their JSON order; for example, orders 3, 1, 2 become 1, 2, 3.
        Collections.sort(result.getQuestions(), new Comparator<Question>()
        {
            @Override
            public int compare(Question lhs, Question rhs)
            {
                return lhs.getOrder() < rhs.getOrder() ? -1 : (lhs.getOrder() == rhs.getOrder() ? 0 : 1);
            }
        });
        return result;
    }

    public LocationList toLocationList(String json) throws com.lanromex.petition.exceptions.JsonParseException
    {
        return this.<LocationList>toRequestedType(json, LocationList.class);
    }

    public Tally toTally(String json) throws com.lanromex.petition.exceptions.JsonParseException
    {
        return this.<Tally>toRequestedType(json, Tally.class);
    }

    public ArrayList<String> toReportList(String json) throws com.lanromex.petition.exceptions.JsonParseException
    {
        // Parsed as ReportList but returned as ArrayList<String>. The implicit cast at the return
        // only succeeds if the parsed ReportList is an ArrayList.
        return this.<ArrayList<String>>toRequestedType(json, ReportList.class);
    }

    public Recipient toRecipient(String json) throws com.lanromex.petition.exceptions.JsonParseException
    {
        return this.<Recipient>toRequestedType(json, Recipient.class);
    }

    public Response toResponse(String json) throws com.lanromex.petition.exceptions.JsonParseException
    {
        return this.<Response>toRequestedType(json, Response.class);
    }

    public Subject toSubject(String json) throws com.lanromex.petition.exceptions.JsonParseException
    {
        return this.<Subject>toRequestedType(json, Subject.class);
    }

    public List<Subject> toSubjectList(String json) throws com.lanromex.petition.exceptions.JsonParseException
    {
        // The anonymous TypeToken subclass keeps the element type List<Subject> at runtime.
        // Without it, Gson would fill the list with maps instead of Subject objects.
        return this.<List<Subject>>toRequestedType(json, new TypeToken<List<Subject>>()
        {
        }.getType());
    }

    public Walklist toWalklist(String json) throws com.lanromex.petition.exceptions.JsonParseException
    {
        return this.<Walklist>toRequestedType(json, Walklist.class);
    }

    public NearestNeighborInfo toNearestNeighbor(String json) throws com.lanromex.petition.exceptions.JsonParseException
    {
        return this.<NearestNeighborInfo>toRequestedType(json, NearestNeighborInfo.class);
    }

    /**
     * Unlike the typed readers, this neither substitutes "{}" for empty input nor wraps failures.
     * The result is cast to Json, so aClass must produce a Json implementation or a
     * ClassCastException follows.
     */
    public Json fromJson(String json, Class<?> aClass)
    {
        return (Json) gson.fromJson(json, aClass);
    }

    /**
     * Uses the configured gson, so all the registered serializers and the naming policy apply.
     * This includes the side effects on Cart, Appointment and PetitionAnswers objects.
     */
    public String jsonify(Object src) {
        return gson.toJson(src);
    }

    /**
     * Returns the text between the first '{' and the last '}', dropping everything outside them.
     * For example, "[{\"a\":1}]" becomes "\"a\":1". Input that Strings.isEmpty accepts, or that
     * lacks such a pair, is returned unchanged.
     */
    private String removeWrapping(String jsonString)
    {
        if (Strings.isEmpty(jsonString)) {
            return jsonString;
        }

        // Strips the outermost pair of braces
        int start = jsonString.indexOf("{");
        int end = jsonString.lastIndexOf("}");
        if (start >= 0 && end > start && end < jsonString.length()) {
            jsonString = jsonString.substring(start + 1, end);
        }
        return jsonString;
    }

    /**
     * Central conversion that all typed readers use, with T unchecked against requestedType. Empty
     * input becomes "{}", so the caller gets an object with default field values rather than null.
     */
    public <T> T toRequestedType(String jsonString, Type requestedType) throws com.lanromex.petition.exceptions.JsonParseException
    {
        long t1 = System.currentTimeMillis();
        if(Strings.isEmpty(jsonString)){
            jsonString = "{}";
        }
        T result;
        try {
            result = gson.fromJson(jsonString, requestedType);
            // Performance.end receives the start time and a label. It runs only after a successful
            // parse, so failed conversions are not timed.
            Performance.end(t1,"Converting to type: " + requestedType);
        }
        catch (Throwable e) {
            LOGGER.error("Failed parsing: " + jsonString + " to: " + requestedType, e);
            throw new com.lanromex.petition.exceptions.JsonParseException(e);
        }
        return result;
    }
}
