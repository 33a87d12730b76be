// Stand-in for the Radaee PDF SDK (not on Maven Central): only the members this app calls.
// The real Init loads the native engine and activates its licence; the stand-in needs neither.
package com.radaee.pdf;

import android.content.Context;

import java.io.File;

public class Global {

    /** Folder for the documents' cache files (see Document.SetCache). */
    public static String tmp_path;

    public static void Init(Context context) {
        File folder = new File(context.getCacheDir(), "rdtmp");
        folder.mkdirs();
        tmp_path = folder.getAbsolutePath();
    }

    /** Deletes the cache files left in tmp_path. */
    public static void RemoveTmp() {
        File[] files = new File(tmp_path).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
