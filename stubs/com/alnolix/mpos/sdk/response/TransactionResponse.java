// Stand-in for the mPOS SDK (not on Maven Central): only the members this app and the vendored SDK files call.
package com.alnolix.mpos.sdk.response;

/**
 * Outcome of a transaction as reported by the payment host.
 */
public class TransactionResponse {

    public enum CardType {
        Unknown, Visa, MasterCard, AMEX, Discover
    }

    /**
     * The token the host stored for the card, used for later charges.
     */
    public static class TokenResponseParameters {
        private final String tokenIdentifier;
        private final Integer tokenResponseCode;

        public TokenResponseParameters(String tokenIdentifier, Integer tokenResponseCode) {
            this.tokenIdentifier = tokenIdentifier;
            this.tokenResponseCode = tokenResponseCode;
        }

        public String getTokenIdentifier() {
            return tokenIdentifier;
        }

        public Integer getTokenResponseCode() {
            return tokenResponseCode;
        }

        @Override
        public String toString() {
            return "TokenResponseParameters{tokenIdentifier=" + tokenIdentifier + ", tokenResponseCode=" + tokenResponseCode + '}';
        }
    }

    private final Integer responseCode;
    private final String customerDisplay;
    private final String transactionId;
    private final String clientTransactionId;
    private final String deviceTimestamp;
    private final String cardholderName;
    private final CardType cardType;
    private final String cardExpirationDate;
    private final String redactedCardNumber;
    private final TokenResponseParameters tokenResponseParameters;

    public TransactionResponse(Integer responseCode, String customerDisplay, String transactionId,
                               String clientTransactionId, String deviceTimestamp, String cardholderName,
                               CardType cardType, String cardExpirationDate, String redactedCardNumber,
                               TokenResponseParameters tokenResponseParameters) {
        this.responseCode = responseCode;
        this.customerDisplay = customerDisplay;
        this.transactionId = transactionId;
        this.clientTransactionId = clientTransactionId;
        this.deviceTimestamp = deviceTimestamp;
        this.cardholderName = cardholderName;
        this.cardType = cardType;
        this.cardExpirationDate = cardExpirationDate;
        this.redactedCardNumber = redactedCardNumber;
        this.tokenResponseParameters = tokenResponseParameters;
    }

    public Integer getResponseCode() {
        return responseCode;
    }

    public String getCustomerDisplay() {
        return customerDisplay;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getClientTransactionId() {
        return clientTransactionId;
    }

    public String getDeviceTimestamp() {
        return deviceTimestamp;
    }

    public String getCardholderName() {
        return cardholderName;
    }

    public CardType getCardType() {
        return cardType;
    }

    /**
     * YYMM.
     */
    public String getCardExpirationDate() {
        return cardExpirationDate;
    }

    public String getRedactedCardNumber() {
        return redactedCardNumber;
    }

    public TokenResponseParameters getTokenResponseParameters() {
        return tokenResponseParameters;
    }

    @Override
    public String toString() {
        return "TransactionResponse{responseCode=" + responseCode + ", customerDisplay=" + customerDisplay
                + ", transactionId=" + transactionId + ", clientTransactionId=" + clientTransactionId
                + ", deviceTimestamp=" + deviceTimestamp + ", cardholderName=" + cardholderName
                + ", cardType=" + cardType + ", cardExpirationDate=" + cardExpirationDate
                + ", redactedCardNumber=" + redactedCardNumber + ", tokenResponseParameters=" + tokenResponseParameters + '}';
    }
}
