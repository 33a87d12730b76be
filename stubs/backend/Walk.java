// Stand-in backend (see Backend): walklists, knocks, submitted answers, locations, tallies, reports
// and the appointment calendar, all worked out from the in-memory state.
package stubs.backend;

import static stubs.backend.Backend.*;

import com.google.gson.*;
import java.time.*;
import java.util.*;

/**
 * Knock and answer posts update the shared subjects and stamp them in changed. Walklist,
 * locations, tallies, nearest neighbors and reports read those records back. An answer that
 * carries an appointment books a calendar entry, which freeBusy then lists as busy, filtered by
 * booking time when since is given.
 */
class Walk {

    static final int DONE_STATUS = 14; // the app's "survey done" knock status
    static final List<String> SUBJECT_FIELDS = List.of("Salutation", "FirstName", "MiddleName", "LastName", "Suffix",
            "Address", "Apartment", "City", "State", "Zip", "Phone", "Cell", "Email", "Latitude", "Longitude", "Other");

    static List<String> userLocations(JsonObject u) {
        List<String> l = new ArrayList<>();
        for (JsonElement e : u.getAsJsonArray("locations")) l.add(e.getAsString());
        return l;
    }

    /** Subjects of one location (null: all the user's locations) changed after since (ms). */
    static JsonArray walklist(JsonObject u, String location, long since) {
        JsonArray out = new JsonArray();
        List<String> locs = userLocations(u);
        for (JsonObject s : subjects.values()) {
            String l = str(s, "Location");
            if ((location == null ? locs.contains(l) : l.equalsIgnoreCase(location)) && changed.get(str(s, "Hid")) > since)
                out.add(s);
        }
        return out;
    }

    static Reply walklistGet(JsonObject u, Map<String, String> q) {
        String loc = q.get("location");
        if (loc != null && userLocations(u).stream().noneMatch(loc::equalsIgnoreCase))
            return error(404, "NotFound", "Unknown location: " + loc);
        long since = -1;
        if (q.containsKey("since") && (since = time(q.get("since"))) < 0)
            return error(400, "BadRequest", "Unreadable since date: " + q.get("since"));
        return json(200, obj("Walklist", walklist(u, loc, since)));
    }

    static JsonObject status(int id) {
        for (JsonElement e : seed.getAsJsonObject("petition").getAsJsonArray("KnockStatuses"))
            if (num(str(e, "LocalId", "localId")) == id) return e.getAsJsonObject();
        return new JsonObject();
    }

    static JsonArray locations(JsonObject u) {
        JsonArray out = new JsonArray();
        for (String name : userLocations(u)) {
            int all = 0, attempted = 0, done = 0, success = 0;
            for (JsonElement s : walklist(u, name, -1)) {
                int st = num(str(s, "Status"));
                all++;
                if (st != 0) attempted++;
                if (st != 0 && num(str(status(st), "CategoryType", "categoryType")) == 0) done++;
                if (st == DONE_STATUS) success++;
            }
            out.add(obj("Name", name, "Subjects", all, "Canvassed", done, "Success", success, "Attempted", attempted, "Unattempted", all - attempted));
        }
        return out;
    }

    /** Knocks JSON: every object inside (at any depth) that carries a Hid is one knock event. */
    static Reply knock(String user, String body) {
        List<JsonObject> found = new ArrayList<>();
        collect(parse(body), found);
        for (JsonObject e : found) {
            String hid = str(e, "Hid");
            JsonElement st = find(e, "Status", "KnockStatus");
            int status = st == null ? 0 : st.isJsonObject() ? num(str(st, "LocalId")) : num(st.getAsString());
            knocks.add(obj("user", user, "hid", hid, "status", status, "time", now()));
            JsonObject s = subjects.get(hid);
            if (s != null) {
                s.addProperty("Status", status);
                changed.put(hid, now());
            }
        }
        return found.isEmpty() ? error(400, "BadRequest", "No knock events") : json(200, obj("saved", found.size()));
    }

    static void collect(JsonElement e, List<JsonObject> out) {
        if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) collect(x, out);
        if (!e.isJsonObject()) return;
        if (find(e, "Hid") != null) out.add(e.getAsJsonObject());
        else for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) collect(x.getValue(), out);
    }

    /** PetitionAnswers: stored for tallies; its subject is updated (or added) and marked done; an appointment books the calendar. */
    static Reply answers(JsonObject u, String body) {
        JsonObject b = parse(body);
        if (find(b, "Answers") == null) return error(400, "BadRequest", "No answers");
        JsonObject rec = obj("user", str(u, "username"), "time", now(), "body", b);
        answers.add(rec);
        JsonElement sub = find(b, "Subject");
        if (sub != null && sub.isJsonObject()) {
            String hid = str(sub, "Hid");
            JsonObject s = subjects.get(hid);
            if (s == null && !(str(sub, "FirstName") + str(sub, "LastName")).isEmpty()) {
                hid = String.valueOf(subjects.keySet().stream().mapToInt(Backend::num).max().orElse(1000) + 1);
                subjects.put(hid, s = obj("Hid", hid, "Location", userLocations(u).get(0)));
            }
            if (s != null) {
                for (String k : SUBJECT_FIELDS) if (find(sub, k) != null) s.add(k, find(sub, k));
                s.addProperty("Status", DONE_STATUS);
                changed.put(hid, now());
                rec.addProperty("hid", hid);
            }
        }
        JsonElement ap = find(b, "Appointment");
        long start = ap == null ? -1 : time(str(ap, "StartTime"));
        if (start >= 0)
            appointments.add(obj("calendar", calendar(str(ap, "CalendarId")), "start", start, "end", start + num(str(ap, "Duration")) * 60000L,
                    "title", str(ap, "Description"), "created", now()));
        return json(200, obj("saved", true));
    }

    static JsonArray lookup(String zip, String last) {
        JsonArray out = new JsonArray();
        for (JsonObject s : subjects.values())
            if ((zip == null || zip.isEmpty() || str(s, "Zip").equals(zip))
                    && str(s, "LastName").toLowerCase().startsWith(last == null ? "" : last.trim().toLowerCase()))
                out.add(s);
        return out;
    }

    /** Subjects who answered (the question), nearest first, with their answer (e.g. a signature). */
    static Reply nearestNeighbor(Map<String, String> q) {
        double lat = dbl(q.getOrDefault("currentlatitude", "")), lng = dbl(q.getOrDefault("currentlongitude", ""));
        if (Double.isNaN(lat) || Double.isNaN(lng)) return error(400, "BadRequest", "Current location required");
        String qid = q.get("questionid");
        Map<String, JsonObject> near = new LinkedHashMap<>();
        for (JsonObject rec : answers) {
            JsonElement s = rec.has("hid") ? subjects.get(str(rec, "hid")) : find(rec.get("body"), "Subject");
            String answer = null;
            JsonElement list = find(rec.get("body"), "Answers");
            if (list != null && list.isJsonArray())
                for (JsonElement a : list.getAsJsonArray()) if (str(a, "question").equals(qid)) answer = value(a);
            double d = s == null ? Double.NaN : km(lat, lng, dbl(str(s, "Latitude")), dbl(str(s, "Longitude")));
            if (Double.isNaN(d) || (qid != null && answer == null)) continue;
            near.put(str(s, "Hid") + str(s, "FirstName") + str(s, "LastName"), obj("FirstName", str(s, "FirstName"), "LastName", str(s, "LastName"),
                    "Address", str(s, "Address") + ", " + str(s, "City"), "Answer", answer == null ? "" : answer, "Distance", d));
        }
        JsonArray out = new JsonArray();
        near.values().stream().sorted(Comparator.comparingDouble(n -> n.get("Distance").getAsDouble()))
                .limit(Math.max(1, num(q.getOrDefault("toprows", "12")))).forEach(out::add);
        JsonObject info = obj("ScriptProperties", seed.getAsJsonObject("petition").get("ScriptProperties"), "Neighbors", out);
        return json(200, obj("NearestNeighbors", info));
    }

    /** The id of the petition the user works: the user's own petition's, else the shared one's. */
    static String petitionId(JsonElement u) {
        String id = str(find(u, "petition"), "Id");
        return id.isEmpty() ? str(seed.getAsJsonObject("petition"), "Id") : id;
    }

    static JsonObject userTally(JsonObject u) {
        return tally(u, Set.of(str(u, "username")), 0);
    }

    /** Knocks, statuses, contacts and donations of those users since (ms), under u's petition, id and lists. */
    static JsonObject tally(JsonObject u, Set<String> users, long since) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (String k : List.of("Knocks", "Attempts", "NotHome", "ComeBack", "Refused", "Contacts", "DonationsCount")) counts.put(k, 0);
        Set<String> hids = new HashSet<>();
        for (JsonObject k : knocks)
            if (users.contains(str(k, "user")) && k.get("time").getAsLong() >= since) {
                counts.merge("Knocks", 1, Integer::sum);
                hids.add(str(k, "hid"));
                counts.computeIfPresent(str(status(num(str(k, "status"))), "Tally"), (x, n) -> n + 1);
            }
        counts.put("Attempts", hids.size());
        double donations = 0;
        for (JsonObject a : answers)
            if (users.contains(str(a, "user")) && a.get("time").getAsLong() >= since) {
                counts.merge("Contacts", 1, Integer::sum);
                JsonElement items = find(find(a.get("body"), "Cart"), "items");
                if (items != null && items.isJsonArray() && items.getAsJsonArray().size() > 0) {
                    counts.merge("DonationsCount", 1, Integer::sum);
                    for (JsonElement i : items.getAsJsonArray()) donations += Math.max(0, dbl(str(i, "Cost")));
                }
            }
        JsonObject t = obj("PetitionID", petitionId(u), "UserID", str(u, "id"),
                "ListName", String.join(", ", userLocations(u)));
        counts.forEach(t::addProperty);
        t.addProperty("Donations", String.format(Locale.ROOT, "%.2f", donations));
        return t;
    }

    static Reply questionTally(String qid) {
        JsonObject question = null;
        for (JsonElement e : seed.getAsJsonObject("petition").getAsJsonArray("Questions"))
            if (str(e, "Id").equals(qid)) question = e.getAsJsonObject();
        if (question == null) return error(404, "NotFound", "No question " + qid);
        Map<String, Integer> counts = new LinkedHashMap<>();
        JsonElement choices = find(question, "Answers");
        for (JsonElement c : choices == null ? new JsonArray() : choices.getAsJsonArray()) counts.put(str(c, "Name"), 0);
        for (JsonObject rec : answers) {
            JsonElement list = find(rec.get("body"), "Answers");
            if (list != null && list.isJsonArray())
                for (JsonElement a : list.getAsJsonArray())
                    if (str(a, "question").equals(qid)) counts.merge(choiceName(choices, value(a)), 1, Integer::sum);
        }
        String template = str(question, "TallyTemplate");
        JsonArray out = new JsonArray();
        counts.forEach((k, n) -> out.add(obj("Questiontallycount", n, "Questiontallyresponse", k,
                "Tallytemplate", template.isEmpty() ? "<QUESTIONTALLYRESPONSE>: <QUESTIONTALLYCOUNT>" : template)));
        return json(200, out);
    }

    /** A SubjectAnswer's value as the app sends it ({"question": id, "answer": …}): the id of the answer chosen, else its text. */
    static String value(JsonElement a) {
        return str(a, "answer");
    }

    static String choiceName(JsonElement choices, String answer) {
        if (choices != null)
            for (JsonElement c : choices.getAsJsonArray()) if (str(c, "Id").equals(answer)) return str(c, "Name");
        return answer;
    }

    /**
     * Report page (…/reports/MobileReport.aspx?name=) as an HTML table: Daily is the user's tally since midnight,
     * Campaign the totals of everyone who works the user's petition.
     */
    static Reply report(String name, String user) {
        if (user == null) return json(401, AUTH_ERROR);
        if (name == null || !seed.getAsJsonObject("reports").has(name))
            return text(404, "text/html", "<html><body>Unknown report</body></html>");
        JsonObject u = userObj(user);
        boolean daily = name.equals("Daily");
        Set<String> users = new HashSet<>();
        for (JsonElement e : seed.getAsJsonArray("users"))
            if (daily ? e.equals(u) : petitionId(e).equals(petitionId(u))) users.add(str(e, "username"));
        long since = daily ? LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() : 0;
        StringBuilder sb = new StringBuilder("<html><body><h2>").append(name).append("</h2><table>");
        for (Map.Entry<String, JsonElement> e : tally(u, users, since).entrySet())
            sb.append("<tr><td>").append(e.getKey()).append("</td><td>").append(e.getValue().getAsString()).append("</td></tr>");
        return text(200, "text/html", sb.append("</table></body></html>").toString());
    }

    /** The named calendar; none (or 0) names the first one, the default. */
    static String calendar(String id) {
        return id == null || id.isEmpty() || id.equals("0") ? seed.getAsJsonObject("calendars").keySet().iterator().next() : id;
    }

    /** Working hours plus busy events (seeded ones and booked appointments); with since, only bookings made after it. */
    static Reply freeBusy(Map<String, String> q) {
        String id = calendar(q.get("calendarid")), since = q.get("since");
        JsonObject cal = seed.getAsJsonObject("calendars").getAsJsonObject(id);
        if (cal == null) return error(404, "NotFound", "No calendar " + id);
        long after = since == null ? -1 : time(since);
        if (since != null && after < 0) return error(400, "BadRequest", "Unreadable since date: " + since);
        JsonArray busy = since == null ? cal.getAsJsonArray("Events").deepCopy() : new JsonArray();
        for (JsonObject a : appointments)
            if (str(a, "calendar").equals(id) && a.get("created").getAsLong() > after)
                busy.add(obj("Start", format(a.get("start").getAsLong()), "End", format(a.get("end").getAsLong()), "Title", str(a, "title")));
        return json(200, obj("CalendarId", num(id), "WorkDay", cal.get("WorkDay"), "Events", busy));
    }
}
