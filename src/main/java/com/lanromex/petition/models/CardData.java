/*
 * Holds what a card reader reports for one card payment, and fromTracks derives the cardholder
 * name, expiry and last four digits from raw swipe tracks. The constructor stores its eleven
 * arguments as given, and fromTracks leaves creditOrDebit and cardType null. The class offers only
 * getters, so an instance keeps the values it was built with.
 */
package com.lanromex.petition.models;

/**
 * Card payment data as read by a card reader; its fields are merged into the cart JSON. An empty
 * CardData marks a card payment whose card was entered elsewhere (hosted payment page, training).
 */
public class CardData {

    private String device;
    private String serial;
    private String track1;
    private String track2;
    private String cardholderName;
    private String encTrack;
    private String creditOrDebit;
    private String cardExpiryMonth;
    private String cardExpiryYear;
    private String cardType;
    private String last4;

    public CardData() {
    }

    public CardData(String device, String serial, String track1, String track2, String cardholderName,
                    String encTrack, String creditOrDebit, String cardExpiryMonth, String cardExpiryYear,
                    String cardType, String last4) {
        this.device = device;
        this.serial = serial;
        this.track1 = track1;
        this.track2 = track2;
        this.cardholderName = cardholderName;
        this.encTrack = encTrack;
        this.creditOrDebit = creditOrDebit;
        this.cardExpiryMonth = cardExpiryMonth;
        this.cardExpiryYear = cardExpiryYear;
        this.cardType = cardType;
        this.last4 = last4;
    }

    /**
     * Builds the card data of a magnetic-stripe swipe. Name, expiry and the last four digits come
     * from track 1 ("%B<pan>^<name>^<YYMM>...") or, without it, from track 2 (";<pan>=<YYMM>...").
     */
    public static CardData fromTracks(String device, String serial, String track1, String track2, String encTrack) {
        String pan = null;
        String name = null;
        String expiry = null;
        // The check is indexOf > 0, so a caret at position 0 does not count as track 1 and the
        // code falls through to track 2.
        if (track1 != null && track1.indexOf('^') > 0) {
            String[] fields = track1.split("\\^");
            // Stripping non-digits also drops the leading "%B", so "%B4111111111111111" becomes
            // "4111111111111111".
            pan = fields[0].replaceAll("[^0-9]", "");
            // trim removes the spaces around the name, and a missing field leaves the name null.
            name = fields.length > 1 ? fields[1].trim() : null;
            // The whole third field is kept, including whatever follows YYMM; only its first four
            // characters are used below.
            expiry = fields.length > 2 ? fields[2] : null;
        } else if (track2 != null && track2.indexOf('=') > 0) {
            // The PAN is the text before '=' with non-digits removed, which drops the leading ';'.
            pan = track2.substring(0, track2.indexOf('=')).replaceAll("[^0-9]", "");
            expiry = track2.substring(track2.indexOf('=') + 1);
        }
        String month = null;
        String year = null;
        // Expiry is read as YYMM, so "2612..." gives year "26" and month "12"; fewer than four
        // characters leaves both null.
        if (expiry != null && expiry.length() >= 4) {
            year = expiry.substring(0, 2);
            month = expiry.substring(2, 4);
        }
        // "4111111111111111" gives "1111"; a PAN of fewer than four digits gives null.
        String last4 = pan != null && pan.length() >= 4 ? pan.substring(pan.length() - 4) : null;
        return new CardData(device, serial, track1, track2, name, encTrack, null, month, year, null, last4);
    }

    public String getDevice() {
        return device;
    }

    public String getSerial() {
        return serial;
    }

    public String getTrack1() {
        return track1;
    }

    public String getTrack2() {
        return track2;
    }

    public String getEncTrack() {
        return encTrack;
    }

    public String getCreditOrDebit() {
        return creditOrDebit;
    }

    public String getCardExpiryMonth() {
        return cardExpiryMonth;
    }

    public String getCardExpiryYear() {
        return cardExpiryYear;
    }

    public String getCardType() {
        return cardType;
    }
}
