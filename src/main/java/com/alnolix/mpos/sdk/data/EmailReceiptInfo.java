/*
 * Carries the contact, branding and address details for an email receipt, each held in a public
 * mutable String field with a getter and a void setter. All three constructors funnel into the
 * fifteen-argument one. The seven-argument form fills the business name and address fields with
 * null, and the fourteen-argument form inserts null for the Instagram link. No value is validated
 * or formatted, and toString prints every field with nulls shown as 'null'.
 */
package com.alnolix.mpos.sdk.data;

public class EmailReceiptInfo {

    public String emailAddress;
    public String merchantMessage;
    public String phoneNumber;
    public String twitterUrl;
    public String facebookUrl;
    public String instagramUrl;
    /**
     * Expected to hold the logo already as text; nothing here encodes or decodes it, and toString
     * prints it whole.
     */
    public String logoBase64;
    public String websiteUrl;
    public String businessName;
    public String address1;
    public String address2;
    public String city;
    public String state;
    public String country;
    public String postalCode;

    /**
     * For example, new EmailReceiptInfo(email, msg, phone, twitter, facebook, logo, site) passes
     * through the fourteen-argument constructor. businessName, both address lines, city, state,
     * country, postalCode and instagramUrl all end up null.
     */
    public EmailReceiptInfo(String emailAddress, String merchantMessage, String phoneNumber, String twitterUrl, String facebookUrl,
                            String logoBase64, String websiteUrl) {
        this(emailAddress, merchantMessage, phoneNumber, twitterUrl, facebookUrl,
                logoBase64, websiteUrl, null, null, null, null, null, null, null);
    }

    /**
     * Positions match the fifteen-argument form except for the missing instagramUrl, which the
     * delegating call fills with null in the sixth slot. logoBase64 must therefore follow
     * facebookUrl here, or every later value shifts into the wrong field.
     */
    public EmailReceiptInfo(String emailAddress, String merchantMessage, String phoneNumber, String twitterUrl, String facebookUrl,
                            String logoBase64, String websiteUrl, String businessName, String address1, String address2,
                            String city, String state, String country, String postalCode) {
        this(emailAddress, merchantMessage, phoneNumber, twitterUrl, facebookUrl, null, logoBase64,
                websiteUrl, businessName, address1, address2, city, state, country, postalCode);
    }

    /**
     * This parameter order is what the two shorter constructors rely on. The assignments below run
     * in a different order from the parameters, which has no effect on the result.
     */
    public EmailReceiptInfo(String emailAddress, String merchantMessage, String phoneNumber, String twitterUrl, String facebookUrl, String instagramUrl,
                            String logoBase64, String websiteUrl, String businessName, String address1, String address2,
                            String city, String state, String country, String postalCode) {
        this.emailAddress = emailAddress;
        this.merchantMessage = merchantMessage;
        this.phoneNumber = phoneNumber;
        this.twitterUrl = twitterUrl;
        this.instagramUrl = instagramUrl;
        this.facebookUrl = facebookUrl;
        this.logoBase64 = logoBase64;
        this.websiteUrl = websiteUrl;
        this.businessName = businessName;
        this.address1 = address1;
        this.address2 = address2;
        this.city = city;
        this.state = state;
        this.country = country;
        this.postalCode = postalCode;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getBusinessName() {
        return businessName;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getFacebookUrl() {
        return facebookUrl;
    }

    public String getInstagramUrl() {
        return instagramUrl;
    }

    public String getLogoBase64() { return logoBase64; }

    public String getMerchantMessage() {
        return merchantMessage;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getState() {
        return state;
    }

    /**
     * The getter and setter spell URL in capitals while the field is twitterUrl; both read and
     * write that same field.
     */
    public String getTwitterURL() {
        return twitterUrl;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    /**
     * Setters return void, unlike the chainable setters on Amount, so each change is a separate
     * statement. They overwrite without checks and accept null.
     */
    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setFacebookUrl(String facebookUrl) {
        this.facebookUrl = facebookUrl;
    }

    public void setInstagramUrl(String instagramUrl) {
        this.instagramUrl = instagramUrl;
    }

    public void setLogoBase64(String logoBase64) {
        this.logoBase64 = logoBase64;
    }

    public void setMerchantMessage(String merchantMessage) {
        this.merchantMessage = merchantMessage;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTwitterURL(String twitterUrl) {
        this.twitterUrl = twitterUrl;
    }

    public void setWebsiteUrl(String websiteUrl) {
        this.websiteUrl = websiteUrl;
    }

    @Override
    public String toString() {
        return "EmailReceiptInfo{" +
                "emailAddress='" + emailAddress + '\'' +
                ", merchantMessage='" + merchantMessage + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", twitterURL='" + twitterUrl + '\'' +
                ", instagramURL='" + instagramUrl + '\'' +
                ", facebookUrl='" + facebookUrl + '\'' +
                ", logoBase64='" + logoBase64 + '\'' +
                ", websiteUrl='" + websiteUrl + '\'' +
                ", businessName='" + businessName + '\'' +
                ", address1='" + address1 + '\'' +
                ", address2='" + address2 + '\'' +
                ", city='" + city + '\'' +
                ", state='" + state + '\'' +
                ", country='" + country + '\'' +
                ", postalCode='" + postalCode + '\'' +
                '}';
    }
}
