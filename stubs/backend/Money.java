// Stand-in backend (see Backend) for the billing side: sale, sale token, card/ACH check, hosted payment
// page and credit prescreen. Everything is declined unless a test calls Backend.approvePayments(true).
package stubs.backend;

import static stubs.backend.Backend.*;

import com.google.gson.JsonObject;
import java.util.*;

class Money {

    static String id(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }

    /** PayPal authorization code for a local sale token, held as a sale (declined unless approved). */
    static Reply saleToken(String user, String authorizationCode) {
        if (authorizationCode == null || authorizationCode.isEmpty()) return error(400, "BadRequest", "authorizationCode required");
        if (!paymentsApproved) return error(402, "Declined", "Payment not approved");
        String token = id("LT");
        sales.add(obj("user", user, "transaction", token, "authorizationCode", authorizationCode, "time", now()));
        return json(200, obj("localToken", token));
    }

    /** Result page of the hosted payment: approved only for a sale the backend holds. */
    static Reply result(String token) {
        boolean held = paymentsApproved && sales.stream().anyMatch(s -> str(s, "transaction").equals(token));
        return text(200, "text/html", "<html><body>" + (held ? "Payment approved" : "Payment not completed") + "</body></html>");
    }

    /** ExecuteSaleData body; answers status 1 (approved) or -2 (declined). */
    static Reply sale(String user, String body) {
        JsonObject b = parse(body);
        double amount = dbl(str(b, "amount"));
        if (!paymentsApproved || !(amount > 0)) {
            JsonObject r = obj("message", paymentsApproved ? "Declined: invalid amount" : "Declined", "responseData", null);
            r.addProperty("status", -2);
            return json(200, r);
        }
        String tx = id("TX");
        sales.add(obj("user", user, "amount", amount, "transaction", tx, "time", now(), "body", b));
        JsonObject r = obj("message", "Approved", "responseData", tx);
        r.addProperty("status", 1);
        return json(200, r);
    }

    static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        return digits.length() >= 12 && sum % 10 == 0;
    }

    static boolean isValidRoutingNumber(String r) {
        if (!r.matches("\\d{9}")) return false;
        int[] w = {3, 7, 1};
        int sum = 0;
        for (int i = 0; i < 9; i++) sum += (r.charAt(i) - '0') * w[i % 3];
        return sum % 10 == 0;
    }

    /** ACHValidation body (paymentType "ACH", else a card number in accountNumber). */
    static Reply validate(String body) {
        JsonObject b = parse(body);
        String account = str(b, "accountNumber").replaceAll("[\\s-]", "");
        boolean ach = str(b, "paymentType").equalsIgnoreCase("ACH");
        boolean ok = ach ? isValidRoutingNumber(str(b, "routingNumber")) && account.matches("\\d{4,17}") : luhn(account) && account.matches("\\d+");
        boolean valid = ok && paymentsApproved;
        JsonObject r = obj("message", valid ? "Valid" : ok ? "Declined" : ach ? "Invalid routing or account number" : "Invalid card number");
        r.addProperty("isValid", valid);
        return json(200, r);
    }

    /** Hosted page (base_url's parent + PaymentRequest.aspx): redirects to PaymentResult.aspx as the app watches for. */
    static Reply hostedPage(Map<String, String> q, String user) {
        if (user == null) return json(401, AUTH_ERROR);
        double amount = dbl(q.getOrDefault("amount", ""));
        Reply r = text(302, "text/html", "");
        if (paymentsApproved && amount > 0) {
            String token = q.getOrDefault("localtoken", id("LT"));
            sales.add(obj("user", user, "amount", amount, "transaction", token, "time", now()));
            r.location = "PaymentResult.aspx?localToken=" + token;
        } else r.location = "PaymentResult.aspx?error=true";
        return r;
    }

    /** Credit prescreen: needs a complete address whose zip belongs to the state, and approval switched on. */
    static Reply prescreen(Map<String, String> q) {
        JsonObject z = seed.getAsJsonObject("zips").getAsJsonObject(q.getOrDefault("zipcode", ""));
        boolean complete = !q.getOrDefault("firstname", "").isEmpty() && !q.getOrDefault("lastname", "").isEmpty()
                && !q.getOrDefault("address", "").isEmpty();
        boolean ok = complete && z != null && str(z, "state").equalsIgnoreCase(Checks.stateCode(q.getOrDefault("state", "")));
        JsonObject r = obj("Text", !ok ? "Incomplete or mismatched name/address." : paymentsApproved ? "Pre-approved." : "Not approved.");
        r.addProperty("ClientApproved", ok && paymentsApproved);
        return json(200, r);
    }
}
