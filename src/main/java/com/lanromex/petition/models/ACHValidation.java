/*
 * Collects the fields of one payment check through setters and serialises them with Gson's default
 * naming, so each JSON key is the Java field name, such as routingNumber. The billing address is
 * nested as its own object. Fields never set stay null and are left out, because Gson skips nulls
 * by default.
 */
package com.lanromex.petition.models;

import com.google.gson.Gson;

/**
 * Body of POST utils/validate-payment-info: the bank account to check before an e-check payment.
 */
public class ACHValidation {

    private String paymentType;
    private String accountNumber;
    private String routingNumber;
    /**
     * A primitive, so it is always present in the JSON, as 0.0 when never set.
     */
    private double amount;
    private String accountType;
    private String currency;
    /**
     * Serialised as a nested object whose keys are the field names of ACHValidationBilling.
     */
    private ACHValidationBilling billingAddress;

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setRoutingNumber(String routingNumber) {
        this.routingNumber = routingNumber;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setBillingAddress(ACHValidationBilling billingAddress) {
        this.billingAddress = billingAddress;
    }

    /**
     * The request as sent (Retrofit's default Gson naming).
     */
    public String toJson() {
        return new Gson().toJson(this);
    }
}
