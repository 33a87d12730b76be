/*
 * Holds the update check reply: whether an update exists, plus its version name and download URL.
 */
package com.lanromex.petition.updater;

public class ApkUpdateResponse {

    /**
     * The fields are package-private and have no setters, so code outside this package only reads
     * them through the getters.
     */
    boolean hasUpdate;
    String version;
    String updateUrl;

    public String getUpdateUrl() {
        return updateUrl;
    }

    public String getUpdateVersionName() {
        return version;
    }

    public boolean getHasUpdate() {
        return hasUpdate;
    }
}
