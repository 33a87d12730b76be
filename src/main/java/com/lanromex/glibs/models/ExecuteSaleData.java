/*
 * Holds the sale request body as mutable fields that callers fill through setters before sending;
 * nothing in this class reads them back. The top-level object carries the amount, survey link,
 * tokens and device data, and points to one AccountInfo and one BillingAddress that callers build
 * and set separately. No setter checks or changes its value, so whatever a caller passes, null
 * included, is what gets stored. Fields a caller never sets keep Java defaults: 0 for the ints and
 * the amount, false for the booleans, and null for the strings and both nested objects.
 */
package com.lanromex.glibs.models;

/**
 * Body of v2/petition/execute-sale: the amount, the payer's account and billing address and the
 * survey the payment belongs to. Only written by the app, so it has setters only.
 */
public class ExecuteSaleData {
    /**
     * A primitive int, so an unset script id reads 0, not null.
     */
    private int scriptId;
    private String mobileSurveyId;
    private String surveyData;
    /**
     * Stored exactly as passed, with no rounding and no scaling to minor currency units.
     */
    private double amount;
    private String currency;
    private boolean noProcessing;
    private String localToken;
    private String orderId;
    /**
     * Device identifier, filled only through setIMEI.
     */
    private String imei;
    private String time;
    /**
     * Both type codes are bare ints with no range check here, so any value a caller passes is
     * kept.
     */
    private int paymentProcessorTypeId;
    private int paymentMethodType;
    private String recurringPattern;
    private String omniToken;
    /**
     * Unset it reads false, like every boolean field here.
     */
    private boolean isHostedFormPayment;
    private String emailAddress;
    /**
     * Both nested objects start null and are held by reference, so changing one after setting it
     * also changes this body.
     */
    private AccountInfo accountInfo;
    private BillingAddress billingAddress;

    public void setScriptId(int scriptId) {
        this.scriptId = scriptId;
    }

    public void setMobileSurveyId(String mobileSurveyId) {
        this.mobileSurveyId = mobileSurveyId;
    }

    public void setSurveyData(String surveyData) {
        this.surveyData = surveyData;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setNoProcessing(boolean noProcessing) {
        this.noProcessing = noProcessing;
    }

    public void setLocalToken(String localToken) {
        this.localToken = localToken;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setIMEI(String imei) {
        this.imei = imei;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setPaymentProcessorTypeId(int paymentProcessorTypeId) {
        this.paymentProcessorTypeId = paymentProcessorTypeId;
    }

    public void setPaymentMethodType(int paymentMethodType) {
        this.paymentMethodType = paymentMethodType;
    }

    public void setRecurringPattern(String recurringPattern) {
        this.recurringPattern = recurringPattern;
    }

    public void setOmniToken(String omniToken) {
        this.omniToken = omniToken;
    }

    /**
     * The setter keeps a lower-case "is" right after "set"; callers must use this exact spelling.
     */
    public void setisHostedFormPayment(boolean isHostedFormPayment) {
        this.isHostedFormPayment = isHostedFormPayment;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setAccountInfo(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    public void setBillingAddress(BillingAddress billingAddress) {
        this.billingAddress = billingAddress;
    }

    /** Payer and account: bank numbers for e-checks, reader data and expiry for cards. */
    public static class AccountInfo {
        private String firstName;
        private String lastName;
        private String accountNumber;
        private String routingNumber;
        private String kns;
        private String encryptedTrack;
        private String track1;
        private String track2;
        private String creditOrDebit;
        /**
         * Month and year are strings, so a leading zero or a two-digit year is kept exactly as the
         * caller passes it.
         */
        private String cardExpiryMonth;
        private String cardExpiryYear;
        private String cardType;

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        public void setAccountNumber(String accountNumber) {
            this.accountNumber = accountNumber;
        }

        public void setRoutingNumber(String routingNumber) {
            this.routingNumber = routingNumber;
        }

        public void setKns(String kns) {
            this.kns = kns;
        }

        public void setEncryptedTrack(String encryptedTrack) {
            this.encryptedTrack = encryptedTrack;
        }

        public void setTrack1(String track1) {
            this.track1 = track1;
        }

        public void setTrack2(String track2) {
            this.track2 = track2;
        }

        public void setCreditOrDebit(String creditOrDebit) {
            this.creditOrDebit = creditOrDebit;
        }

        public void setCardExpiryMonth(String cardExpiryMonth) {
            this.cardExpiryMonth = cardExpiryMonth;
        }

        public void setCardExpiryYear(String cardExpiryYear) {
            this.cardExpiryYear = cardExpiryYear;
        }

        public void setCardType(String cardType) {
            this.cardType = cardType;
        }
    }

    /**
     * Has its own emailAddress, separate from the top-level one; each is set on its own object,
     * and setting one never fills the other.
     */
    public static class BillingAddress {
        private String name;
        private String address1;
        private String address2;
        private String city;
        private String stateProvince;
        private String postalCode;
        private String emailAddress;
        private String phoneNumber;

        public void setName(String name) {
            this.name = name;
        }

        public void setAddress1(String address1) {
            this.address1 = address1;
        }

        public void setAddress2(String address2) {
            this.address2 = address2;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setStateProvince(String stateProvince) {
            this.stateProvince = stateProvince;
        }

        public void setPostalCode(String postalCode) {
            this.postalCode = postalCode;
        }

        public void setEmailAddress(String emailAddress) {
            this.emailAddress = emailAddress;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }
    }
}
