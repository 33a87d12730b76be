// Stand-in backend (see Backend): e-mail/phone/address checks, zip lookup, Google-style geocoding,
// nearest places, texting and the mail sink, answered from the seed's tables.
package stubs.backend;

import static stubs.backend.Backend.*;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import java.util.*;

/**
 * Answers every check from the seed's tables and the subject map, so only seeded data can match;
 * texts and mails are kept in the shared texts map and mails list, which getTexts reads back.
 */
class Checks {

    static boolean listed(String list, String value) {
        return seed.getAsJsonArray(list).toString().toLowerCase(Locale.ROOT).contains("\"" + value.toLowerCase(Locale.ROOT) + "\"");
    }

    static Reply email(String raw, String statusKey, String messageKey) {
        String e = raw == null ? "" : raw.trim();
        if (e.contains("%")) e = dec(e); // the v2 caller encodes it once more
        boolean ok = e.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}");
        String msg = ok ? "Valid e-mail address." : "Malformed e-mail address.";
        if (ok && listed("badEmailDomains", e.substring(e.indexOf('@') + 1))) {
            ok = false;
            msg = "The domain does not accept mail.";
        }
        return json(200, obj(statusKey, ok ? "Success" : "failure", messageKey, msg));
    }

    /** North American numbers: "mobile" for the seed's mobile area codes, "landline" otherwise, else "invalid". */
    static Reply phone(String raw) {
        String d = raw == null ? "" : raw.replaceAll("\\D", "");
        if (d.length() == 11 && d.startsWith("1")) d = d.substring(1);
        String type = d.length() != 10 || d.charAt(0) < '2' || d.charAt(3) < '2' ? "invalid"
                : listed("mobileAreaCodes", d.substring(0, 3)) ? "mobile" : "landline";
        return json(200, obj("result", type, "phone", d));
    }

    static List<JsonObject> addresses() {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("addresses")) all.add(e.getAsJsonObject());
        all.addAll(subjects.values());
        return all;
    }

    static String norm(String address) {
        String s = " " + address.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9 ]", " ").replaceAll("\\s+", " ") + " ";
        String[][] abbr = {{"st", "street"}, {"ave", "avenue"}, {"av", "avenue"}, {"rd", "road"}, {"dr", "drive"}, {"ln", "lane"}, {"blvd", "boulevard"}, {"ct", "court"}};
        for (String[] a : abbr) s = s.replace(" " + a[0] + " ", " " + a[1] + " ");
        return s.trim();
    }

    /** State abbreviation for an abbreviation or full name; "" when unknown. */
    static String stateCode(String s) {
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("states").entrySet())
            if (e.getKey().equalsIgnoreCase(s.trim()) || e.getValue().getAsString().equalsIgnoreCase(s.trim())) return e.getKey();
        return "";
    }

    /** Valid when a known address matches; a suggestion when the match differs from what was sent (valid=false: none). */
    static Reply address(Map<String, String> q) {
        String a1 = q.getOrDefault("address1", ""), city = q.getOrDefault("city", ""), state = stateCode(q.getOrDefault("state", ""));
        JsonObject r = new JsonObject();
        if (state.isEmpty()) return json(200, obj("valid", false, "errorMessage", "Unknown state."));
        JsonObject hit = null;
        for (JsonObject a : addresses())
            if (norm(str(a, "Address")).equals(norm(a1)) && (hit == null || str(a, "City").equalsIgnoreCase(city))) hit = a;
        r.addProperty("valid", hit != null);
        r.addProperty("suggestion", hit != null && !(str(hit, "Address").equalsIgnoreCase(a1) && str(hit, "City").equalsIgnoreCase(city) && str(hit, "State").equals(state)));
        if (hit != null)
            r.add("address", obj("address1", str(hit, "Address"), "address2", q.getOrDefault("address2", ""), "city", str(hit, "City"),
                    "state", str(seed.get("states"), str(hit, "State")), "stateAbbreviation", str(hit, "State"),
                    "countryCode", "US", "zipCode5", str(hit, "Zip")));
        return json(200, r);
    }

    static Reply cityState(String zip) {
        JsonElement z = zip == null ? null : seed.getAsJsonObject("zips").get(zip.trim());
        if (z == null) return json(200, obj("errorMessage", "Unknown zip code: " + zip, "cityState", null));
        return json(200, obj("errorMessage", null, "cityState", obj("city", str(z, "city"), "state", str(z, "state"), "zip5", zip.trim())));
    }

    /** Google Geocoding JSON: latlng= gives the nearest known address (within 1 km), address= the matching one. */
    static Reply geocode(Map<String, String> q) {
        // Google's Geocoding API needs an API key and can resolve any address into several
        // results; this stub checks no key and gives at most one seeded address or subject.
        // Reverse lookups take the nearest within 1 km, forward lookups the first whose normalized
        // street line begins the query, else ZERO_RESULTS.
        JsonArray results = new JsonArray();
        JsonObject best = null;
        if (q.containsKey("latlng")) {
            String[] ll = q.get("latlng").split(",");
            double lat = dbl(ll[0]), lng = ll.length > 1 ? dbl(ll[1]) : Double.NaN, bestKm = 1;
            for (JsonObject a : addresses()) {
                double d = km(lat, lng, dbl(str(a, "Latitude")), dbl(str(a, "Longitude")));
                if (d <= bestKm) {
                    bestKm = d;
                    best = a;
                }
            }
        } else {
            String wanted = norm(q.getOrDefault("address", ""));
            for (JsonObject a : addresses())
                if (best == null && !wanted.isEmpty() && wanted.startsWith(norm(str(a, "Address")))) best = a;
        }
        if (best != null) {
            String line = str(best, "Address"), st = str(best, "State");
            String number = line.replaceAll("^(\\d+).*", "$1"), route = line.replaceAll("^\\d+\\s*", "");
            JsonArray comps = new JsonArray();
            String[][] parts = {{number, number, "street_number"}, {route, route, "route"}, {str(best, "City"), str(best, "City"), "locality"},
                    {str(seed.get("states"), st), st, "administrative_area_level_1"}, {str(best, "Zip"), str(best, "Zip"), "postal_code"},
                    {"United States", "US", "country"}};
            for (String[] p : parts) comps.add(obj("long_name", p[0], "short_name", p[1], "types", arr(p[2])));
            JsonObject loc = obj("lat", dbl(str(best, "Latitude")), "lng", dbl(str(best, "Longitude")));
            results.add(obj("formatted_address", line + ", " + str(best, "City") + ", " + st + " " + str(best, "Zip") + ", USA",
                    "address_components", comps, "geometry", obj("location", loc)));
        }
        return json(200, obj("results", results, "status", results.size() == 0 ? "ZERO_RESULTS" : "OK"));
    }

    static Reply nearestLocations(Map<String, String> q) {
        double lat = dbl(q.getOrDefault("latitude", "")), lng = dbl(q.getOrDefault("longitude", ""));
        if (Double.isNaN(lat) || Double.isNaN(lng)) return error(400, "BadRequest", "Location required");
        String mode = q.getOrDefault("routemode", "");
        double kmh = mode.equalsIgnoreCase("walking") ? 5 : mode.equalsIgnoreCase("bicycling") ? 15 : 40;
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("places")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            if (p.has("questionId") && !str(p, "questionId").equals(q.get("questionid"))) continue;
            double d = km(lat, lng, p.get("latitude").getAsDouble(), p.get("longitude").getAsDouble());
            p.remove("questionId");
            p.addProperty("distance", Math.round(d * 100) / 100.0);
            p.addProperty("time", Math.round(d / kmh * 3600));
            found.add(p);
        }
        found.sort(Comparator.comparingDouble(p -> p.get("distance").getAsDouble()));
        JsonArray out = new JsonArray();
        found.forEach(out::add);
        return json(200, obj("nearestlocations", out));
    }

    static String phoneOf(JsonObject b) {
        String d = str(b, "phone", "phoneNumber", "number", "to").replaceAll("\\D", "");
        return d.length() == 11 && d.startsWith("1") ? d.substring(1) : d;
    }

    /** Twilio-like: answers a message SID ("SM…"), or "already sent" for a repeated text. */
    static Reply sendText(String body) {
        // Twilio sends a repeated body again and answers with a JSON message resource; this stub
        // refuses a body already sent to that number and answers only the bare SM identifier as
        // plain text.
        JsonObject b = parse(body);
        String phone = phoneOf(b), msg = str(b, "text", "message", "body", "textBody");
        if (phone.isEmpty() || msg.isEmpty()) return text(400, "text/plain", "Phone number and text are required");
        JsonArray list = texts.computeIfAbsent(phone, k -> new JsonArray());
        for (JsonElement t : list) if (str(t, "textBody").equals(msg)) return text(200, "text/plain", "Message already sent");
        list.add(obj("textBody", msg, "dateSent", format(now()), "status", "delivered"));
        return text(200, "text/plain", "SM" + UUID.randomUUID().toString().replace("-", ""));
    }

    static Reply getTexts(String body) {
        JsonArray list = texts.get(phoneOf(parse(body)));
        return json(200, obj("texts", list == null ? new JsonArray() : list));
    }

    /** Mail sink (the e-mailer posts JSON {"subject", "body"}; other JSON members and plain text are kept too). */
    static Reply mail(HttpExchange ex, String body) {
        JsonObject m = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).contains("json") ? parse(body) : obj("body", body);
        m.addProperty("id", UUID.randomUUID().toString());
        m.addProperty("time", now());
        mails.add(m);
        return json(200, obj("id", m.get("id")));
    }
}
