package com.lanromex.petition.models;

import android.content.Context;

import com.lanromex.petition.GlobalData;

import java.io.File;

/**
 * Kind of marketing material available on the device: slide images under
 * TMP_DIRECTORY/marketing, or none.
 */
public enum MarketingMaterialType {
    NONE, SLIDES;

    public static MarketingMaterialType getMarketingMaterialType(Context context) {
        // list() returns null when the directory is missing or unreadable. Any entry, even a
        // subdirectory, counts as slides.
        String[] files = new File(GlobalData.TMP_DIRECTORY + File.separator + "marketing").list();
        return files != null && files.length > 0 ? SLIDES : NONE;
    }
}
