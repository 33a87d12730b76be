/*
 * Immutable pair of a cardholder name and a redacted card number, fixed in the constructor. The
 * fields are public final and the getters return them unchanged.
 */
package com.alnolix.mpos.sdk.data;

public class CardDetails {
    public final String cardholderName;
    public final String redactedCardNumber;

    public CardDetails(String cardholderName, String redactedCardNumber) {
        this.cardholderName = cardholderName;
        this.redactedCardNumber = redactedCardNumber;
    }

    public String getCardholderName() {
        return cardholderName;
    }

    public String getRedactedCardNumber() {
        return redactedCardNumber;
    }

    @Override
    public String toString() {
        return "CardDetails{" +
                "cardholderName='" + cardholderName + '\'' +
                ", redactedCardNumber='" + redactedCardNumber +
                '}';
    }
}
