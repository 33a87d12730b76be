/*
 * Immutable snapshot of terminal and merchant settings: feature switches, capture options,
 * small-ticket limits, tax and currency data, tender types and two nested configurations. Every
 * value is passed by position to one constructor and exposed both as a public final field and
 * through a getter. The getters for the session timeout and the two small-ticket thresholds
 * substitute fixed defaults when the stored Integer is null. The boolean is-methods unbox their
 * Boolean fields directly. Nothing here validates a value or relates one field to another.
 */
package com.alnolix.mpos.sdk.data;

import com.alnolix.mpos.sdk.constants.ConfigOptions;
import com.alnolix.mpos.sdk.constants.TenderType;

import java.util.List;

public class Configuration {

    /**
     * Flags are boxed Booleans, so each may be null as well as true or false. The matching
     * is-method throws NullPointerException during unboxing when its field is null.
     */
    public final Boolean avsVerificationEnabled;
    public final Boolean collectGeoLocationEnabled;
    public final Boolean collectOptionalInformationEnabled;
    public final Currency currency;
    public final Boolean cvvVerificationEnabled;
    /**
     * Kept as the string received; nothing in this class parses it into a number.
     */
    public final String defaultTaxRate;
    public final Boolean discountEnabled;
    public final Boolean editEmailReceiptEnabled;
    public final Boolean inventoryManagementEnabled;
    public final Boolean manualEntryEnabled;
    public final Boolean refundEnabled;
    /**
     * Null means not supplied, and getSessionTimeoutInMins then reports 15.
     */
    public final Integer sessionTimeoutInMins;
    public final ConfigOptions signatureCaptureConfig;
    public final Boolean signatureCaptureVisible;
    public final ConfigOptions smallTicketConfig;
    public final ConfigOptions smallTicketContactlessConfig;
    /**
     * Either threshold may be null, in which case its getter falls back to 2500 independently of
     * the other.
     */
    public final Integer smallTicketContactlessThreshold;
    public final Integer smallTicketThreshold;
    public final Boolean smallTicketVisible;
    public final Boolean smallTicketContactlessVisible;
    public final ConfigOptions taxConfig;
    public final Boolean taxVisible;
    /**
     * The list reference is stored as passed, without a copy, and final only fixes the reference.
     * Changes made through another holder of the same list show through getTenderTypes.
     */
    public final List<TenderType> tenderTypes;
    public final Boolean tipEnabled;
    public final String latestAppVersion;
    public final Boolean voidEnabled;
    public final Boolean smartRefundEnabled;
    public final Boolean mobileRefundEnabled;
    public final Boolean pinpadManualEntryEnabled;
    public final ConfigOptions captureInvoiceNumberConfig;
    public final ConfigOptions capturePurchaseNotesConfig;
    public final String paymentServiceGroupId;
    public final Boolean debitSupported;
    public final ConfigOptions captureCustomReference;
    public final DeeplinkConfiguration deeplinkConfiguration;
    public final QuickflowConfiguration quickflowConfiguration;

    /**
     * Arguments map to fields by position, and several parameter names lack the Enabled suffix:
     * discount sets discountEnabled, voidTransactionEnabled sets voidEnabled, supportsDebit sets
     * debitSupported. Reordering parameters of the same type would silently swap flags without any
     * compile error.
     */
    public Configuration(Boolean avsVerification, Boolean collectGeoLocation, Boolean collectOptionalInformation, Currency currency, Boolean cvvVerification, String defaultTaxRate, Boolean discount, Boolean editEmailReceipt, Boolean inventoryManagement, Boolean manualEntry, Boolean refund, Integer sessionTimeoutInMins,
                         ConfigOptions signatureCapture, Boolean signatureCaptureVisible, ConfigOptions smallTicket,
                         ConfigOptions smallTicketContactless, Integer smallTicketContactlessThreshold, Integer smallTicketThreshold, Boolean smallTicketVisible,
                         Boolean smallTicketContactlessVisible, ConfigOptions tax, Boolean taxVisible,
                         List<TenderType> tenderTypes, Boolean tip, String latestAppVersion, Boolean voidTransactionEnabled, Boolean smartRefund,
                         Boolean mobileRefund, Boolean pinpadManualEntry, ConfigOptions captureInvoiceNumberConfig,
                         ConfigOptions capturePurchaseNotesConfig, String paymentServiceGroupId, Boolean supportsDebit,
                         ConfigOptions captureCustomReference, DeeplinkConfiguration deeplinkConfiguration,
                         QuickflowConfiguration quickflowConfiguration) {
        this.avsVerificationEnabled = avsVerification;
        this.collectGeoLocationEnabled = collectGeoLocation;
        this.collectOptionalInformationEnabled = collectOptionalInformation;
        this.currency = currency;
        this.cvvVerificationEnabled = cvvVerification;
        this.defaultTaxRate = defaultTaxRate;
        this.discountEnabled = discount;
        this.editEmailReceiptEnabled = editEmailReceipt;
        this.inventoryManagementEnabled = inventoryManagement;
        this.manualEntryEnabled = manualEntry;
        this.refundEnabled = refund;
        this.sessionTimeoutInMins = sessionTimeoutInMins;
        this.signatureCaptureConfig = signatureCapture;
        this.signatureCaptureVisible = signatureCaptureVisible;

        this.smallTicketConfig = smallTicket;
        this.smallTicketContactlessConfig = smallTicketContactless;
        this.smallTicketContactlessThreshold = smallTicketContactlessThreshold;
        this.smallTicketThreshold = smallTicketThreshold;
        this.smallTicketVisible = smallTicketVisible;
        this.smallTicketContactlessVisible = smallTicketContactlessVisible;

        this.taxConfig = tax;
        this.taxVisible = taxVisible;
        this.tenderTypes = tenderTypes;
        this.tipEnabled = tip;
        this.latestAppVersion = latestAppVersion;
        this.voidEnabled = voidTransactionEnabled;
        this.smartRefundEnabled = smartRefund;
        this.mobileRefundEnabled = mobileRefund;
        this.pinpadManualEntryEnabled = pinpadManualEntry;
        this.captureInvoiceNumberConfig = captureInvoiceNumberConfig;
        this.capturePurchaseNotesConfig = capturePurchaseNotesConfig;
        this.paymentServiceGroupId = paymentServiceGroupId;
        this.debitSupported = supportsDebit;
        this.captureCustomReference = captureCustomReference;
        this.deeplinkConfiguration = deeplinkConfiguration;
        this.quickflowConfiguration = quickflowConfiguration;
    }

    public ConfigOptions getCaptureCustomReference() {
        return captureCustomReference;
    }

    public ConfigOptions getCaptureInvoiceNumberConfig() {
        return captureInvoiceNumberConfig;
    }

    public ConfigOptions getCapturePurchaseNotesConfig() {
        return capturePurchaseNotesConfig;
    }

    public Currency getCurrency() {
        return currency;
    }

    public int getDefaultTax() {
        int defaultTax = 0;

        return defaultTax;
    }

    public String getDefaultTaxRate() {
        return defaultTaxRate;
    }

    public String getLatestAppVersion() {
        return latestAppVersion;
    }

    public String getPaymentServiceGroupId() {
        return paymentServiceGroupId;
    }

    /**
     * Unboxes to int so callers never receive null. A configuration built with null returns 15;
     * one built with 30 returns 30.
     */
    public int getSessionTimeoutInMins() {
        return sessionTimeoutInMins != null ? sessionTimeoutInMins : 15;
    }

    public ConfigOptions getSignatureCaptureConfig() {
        return signatureCaptureConfig;
    }

    public ConfigOptions getSmallTicketConfig() {
        return smallTicketConfig;
    }

    public ConfigOptions getSmallTicketContactlessConfig() {
        return smallTicketContactlessConfig;
    }

    /**
     * Falls back to 2500 when unset: null gives 2500, while 1000 gives 1000.
     * getSmallTicketThreshold below applies the same rule to its own field.
     */
    public int getSmallTicketContactlessThreshold() {
        return smallTicketContactlessThreshold != null ? smallTicketContactlessThreshold : 2500;
    }

    public int getSmallTicketThreshold() {
        return smallTicketThreshold != null ? smallTicketThreshold : 2500;
    }

    public ConfigOptions getTaxConfig() {
        return taxConfig;
    }

    /**
     * Returns the very list instance held in the field, which may be null if the constructor
     * received null.
     */
    public List<TenderType> getTenderTypes() {
        return tenderTypes;
    }

    /**
     * Unlike the Integer getters above, this and the other is-methods apply no default. True or
     * false pass through, and a null field throws NullPointerException here.
     */
    public boolean isAvsVerificationEnabled() {
        return avsVerificationEnabled;
    }

    public boolean isCollectGeoLocationEnabled() {
        return collectGeoLocationEnabled;
    }

    public boolean isCollectOptionalInformationEnabled() {
        return collectOptionalInformationEnabled;
    }

    public boolean isCvvVerificationEnabled() {
        return cvvVerificationEnabled;
    }

    public boolean isDebitSupported() {
        return debitSupported;
    }

    public boolean isDiscountEnabled() {
        return discountEnabled;
    }

    public boolean isEditEmailReceiptEnabled() {
        return editEmailReceiptEnabled;
    }

    public boolean isInventoryManagementEnabled() {
        return inventoryManagementEnabled;
    }

    public boolean isManualEntryEnabled() {
        return manualEntryEnabled;
    }

    public boolean isMobileRefundEnabled() {
        return mobileRefundEnabled;
    }

    public boolean isPinpadManualEntryEnabled() {
        return pinpadManualEntryEnabled;
    }

    public boolean isRefundEnabled() {
        return refundEnabled;
    }

    public boolean isSignatureCaptureVisible() {
        return signatureCaptureVisible;
    }

    public boolean isSmallTicketContactlessVisible() {
        return smallTicketContactlessVisible;
    }

    /**
     * Callers must use this exact spelling, isSmallTicketVisibile. It reads smallTicketVisible,
     * not the contactless visibility flag.
     */
    public boolean isSmallTicketVisibile() {
        return smallTicketVisible;
    }

    public boolean isSmartRefundEnabled() {
        return smartRefundEnabled;
    }

    public boolean isTaxVisible() {
        return taxVisible;
    }

    public boolean isTipEnabled() {
        return tipEnabled;
    }

    public boolean isVoidEnabled() {
        return voidEnabled;
    }

    /**
     * Returned as stored, so it is null when the constructor received null. Callers must check for
     * null before calling its isEnabled or other methods.
     */
    public DeeplinkConfiguration getDeeplinkConfiguration() {
        return deeplinkConfiguration;
    }

    public QuickflowConfiguration getQuickflowConfiguration() {
        return quickflowConfiguration;
    }

    /**
     * Some labels in the output differ from the field names, for example voidTranasctionEnabled
     * for voidEnabled and supportsDebit for debitSupported. A log search for a field name may
     * therefore miss its line.
     */
    @Override
    public String toString() {
        // All fields, including deeplinkConfiguration and quickflowConfiguration, are appended
        // through string concatenation, which prints null as "null".
        return "Configuration{" +
                "\navsVerification=" + avsVerificationEnabled +
                ",\n collectGeoLocation=" + collectGeoLocationEnabled +
                ",\n collectOptionalInformation=" + collectOptionalInformationEnabled +
                ",\n currency=" + currency +
                ",\n cvvVerification=" + cvvVerificationEnabled +
                ",\n defaultTaxRate=" + defaultTaxRate +
                ",\n discount=" + discountEnabled +
                ",\n editEmailReceipt=" + editEmailReceiptEnabled +
                ",\n inventoryManagement=" + inventoryManagementEnabled +
                ",\n manualEntry=" + manualEntryEnabled +
                ",\n refund=" + refundEnabled +
                ",\n sessionTimeoutInMins=" + sessionTimeoutInMins +
                ",\n signatureCapture=" + signatureCaptureConfig +
                ",\n signatureCaptureVisibility=" + signatureCaptureVisible +
                ",\n smallTicket=" + smallTicketConfig +
                ",\n smallTicketContactless=" + smallTicketContactlessConfig +
                ",\n smallTicketContactlessThreshold=" + smallTicketContactlessThreshold +
                ",\n smallTicketThreshold=" + smallTicketThreshold +
                ",\n smallTicketVisibility=" + smallTicketVisible +
                ",\n smallTicketContactlessVisibility=" + smallTicketContactlessVisible +
                ",\n tax=" + taxConfig +
                ",\n taxVisibility=" + taxVisible +
                ",\n tenderTypes=" + tenderTypes +
                ",\n tip=" + tipEnabled +
                ",\n latestAppVersion=" + latestAppVersion +
                ",\n voidTranasctionEnabled=" + voidEnabled +
                ",\n smartRefund=" + smartRefundEnabled +
                ",\n mobileRefund=" + mobileRefundEnabled +
                ",\n pinpadManualEntryEnabled=" + pinpadManualEntryEnabled +
                ",\n captureInvoiceNumberConfig=" + captureInvoiceNumberConfig +
                ",\n capturePurchaseNotesConfig=" + capturePurchaseNotesConfig +
                ",\n paymentServiceGroupId=" + paymentServiceGroupId +
                ",\n supportsDebit=" + debitSupported +
                ",\n captureCustomReference=" +  captureCustomReference +
                ",\n deeplinkConfig=" +  deeplinkConfiguration +
                ",\n quickflowConfig=" +  quickflowConfiguration +
                '}';
    }
}
