package com.lanromex.petition.models;

import com.lanromex.petition.utils.Strings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * An instant prescreen (credit check) request for a subject: name, address, phone and date of
 * birth, sent by LanromexRestClient.syncSendInstantRequest.
 */
public class InstantPrescreenRequest {

    /**
     * The fields are copied once from the subject; later edits to the subject are not seen.
     */
    private final String firstName;
    private final String lastName;
    private final String address;
    private final String city;
    private final String state;
    private final String zipCode;
    private final String phone;
    /**
     * As the app records dates, MM/dd/yyyy.
     */
    private final String dob;

    public InstantPrescreenRequest(Subject subject) {
        firstName = subject.getFirstName();
        lastName = subject.getLastName();
        address = subject.getAddressLine1();
        city = subject.getCity();
        state = subject.getState();
        zipCode = subject.getZip();
        phone = subject.getAnyPhone();
        dob = subject.getDOB();
    }

    /**
     * A request needs the full name and address; phone and date of birth are optional.
     */
    public boolean isValid() {
        // Phone and date of birth are not checked, so a request can be valid without them.
        return Strings.isNotEmpty(firstName) && Strings.isNotEmpty(lastName) && Strings.isNotEmpty(address)
                && Strings.isNotEmpty(city) && Strings.isNotEmpty(state) && Strings.isNotEmpty(zipCode);
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * The date of birth as yyyy-MM-dd; null when there is none or it is not a MM/dd/yyyy date.
     */
    public String getFormattedDOB() {
        if (Strings.isEmpty(dob)) {
            return null;
        }
        try {
            // Formatters are made per call because SimpleDateFormat is not thread-safe.
            // Non-lenient parsing rejects "13/45/2000" instead of rolling it over.
            SimpleDateFormat in = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            in.setLenient(false);
            // For example, "07/04/1990" gives "1990-07-04". parse(String) ignores text after a
            // valid date.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(in.parse(dob));
        } catch (ParseException e) {
            return null;
        }
    }
}
