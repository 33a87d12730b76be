package com.lanromex.petition.models;

/**
 * Bank account (e-check) payment data kept in the cart; its fields are merged into the cart JSON.
 */
public class ACHData {

    /**
     * These field names appear in the merged cart JSON, so renaming one changes that JSON.
     */
    private String ABARouting;
    private String ACHAccount;
    private String accountType;

    public ACHData(String abaRouting, String account, String accountType) {
        this.ABARouting = abaRouting;
        this.ACHAccount = account;
        this.accountType = accountType;
    }

    public String getABARouting() {
        return ABARouting;
    }

    public String getACHAccount() {
        return ACHAccount;
    }
}
