package com.lanromex.petition.models;

import java.util.ArrayList;
import java.util.List;

/**
 * What the subject buys or donates in this survey: the ordered items, how they are paid (card or
 * ACH data, cash, paper check, PayPal, hosted page) and the processor. Serialised by
 * JsonParser.CartSerializer.
 */
public class Cart {

    /**
     * Payment processor 3 takes no real payment (training / no processing).
     */
    private static final int NO_PROCESSING_PROCESSOR_ID = 3;

    /**
     * getItems returns this live list, so a caller's changes alter the cart.
     */
    private final List<ProductOrder> items = new ArrayList<>();
    /**
     * Holds ACHData or CardData; getPaymentDataType reports which by class name.
     */
    private Object paymentData;
    /**
     * Defaults to an empty string rather than null.
     */
    public String recurring = "";
    /**
     * Stays 0 until it is set; isNoProcessing compares it with NO_PROCESSING_PROCESSOR_ID.
     */
    private int paymentProcessorId;
    private boolean spreedly;
    /**
     * The payment flags are independent; nothing here keeps more than one from being set.
     */
    private boolean cash;
    private boolean paperCheck;
    private boolean paypal;
    private boolean creditCard;
    private String mobileId;
    private String ingenicoData;
    private String localPayPalToken;
    private String payPalClientMetadataId;

    public List<ProductOrder> getItems() {
        return items;
    }

    /**
     * Adds the product charged at the given amount, e.g. an open donation at the amount entered.
     */
    public void AddProduct(Product product, String cost) {
        // There is no de-duplication: adding the same product twice gives two orders. The cost is
        // kept as given text and is not parsed.
        items.add(new ProductOrder(product, cost));
    }

    public void removeAllProducts() {
        items.clear();
    }

    /**
     * ACHData or CardData.
     */
    public Object getPaymentData() {
        return paymentData;
    }

    public void setPaymentData(Object paymentData) {
        this.paymentData = paymentData;
    }

    /**
     * The class name of the payment data ("...ACHData" or "...CardData"), or null without payment data.
     */
    public String getPaymentDataType() {
        // This is the fully qualified name, so moving or renaming the class changes the value.
        return paymentData == null ? null : paymentData.getClass().getName();
    }

    public void clearPaymentData() {
        paymentData = null;
    }

    /**
     * Marks the payment as a card payment whose card was entered on a hosted payment page.
     */
    public void setPaymentDataToCard() {
        // Replaces any earlier payment data, including swiped card data.
        paymentData = new CardData();
    }

    public String getRecurring() {
        return recurring;
    }

    public void setRecurring(String recurring) {
        this.recurring = recurring;
    }

    public int getPaymentProcessorId() {
        return paymentProcessorId;
    }

    public void setPaymentProcessorId(int paymentProcessorId) {
        this.paymentProcessorId = paymentProcessorId;
    }

    public boolean isNoProcessing() {
        return paymentProcessorId == NO_PROCESSING_PROCESSOR_ID;
    }

    public boolean isSpreedly() {
        return spreedly;
    }

    public void setSpreedly(boolean spreedly) {
        this.spreedly = spreedly;
    }

    public boolean isCashPayment() {
        return cash;
    }

    public void setCash(boolean cash) {
        this.cash = cash;
    }

    public boolean isPaperCheckPayment() {
        return paperCheck;
    }

    public void setPaperCheck(boolean paperCheck) {
        this.paperCheck = paperCheck;
    }

    public boolean isPaypal() {
        return paypal;
    }

    public void setPaypal(boolean paypal) {
        this.paypal = paypal;
    }

    public void setCreditCard(boolean creditCard) {
        this.creditCard = creditCard;
    }

    public String getMobileId() {
        return mobileId;
    }

    public void setMobileId(String mobileId) {
        this.mobileId = mobileId;
    }

    /**
     * The card reader's transaction response, kept as text with the cart.
     */
    public void setIngenicoData(String ingenicoData) {
        this.ingenicoData = ingenicoData;
    }

    public String getLocalPayPalToken() {
        return localPayPalToken;
    }

    public void setLocalPayPalToken(String localPayPalToken) {
        this.localPayPalToken = localPayPalToken;
    }

    public String getPayPalClientMetadataId() {
        return payPalClientMetadataId;
    }

    public void setPayPalClientMetadataId(String payPalClientMetadataId) {
        this.payPalClientMetadataId = payPalClientMetadataId;
    }
}
