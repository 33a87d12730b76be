package com.lanromex.petition.utils;

import com.lanromex.petition.GlobalData;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Appends an activity trail to TMP_DIRECTORY/tracker.log, which is attached to the log emails.
 */
public class Tracker {

    /**
     * Class-level lock, so appends from different threads do not interleave in the file.
     */
    public static synchronized void appendLog(String text) {
        // Text logged before TMP_DIRECTORY is set is dropped.
        if (GlobalData.TMP_DIRECTORY == null) {
            return;
        }
        File file = new File(GlobalData.TMP_DIRECTORY, "tracker.log");
        file.getParentFile().mkdirs();
        // Append mode, so the file grows across runs; the writer is closed after each entry.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.append(text);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Appends the text on a new line that starts with the current time. */
    public static void appendLogLn(String text) {
        // The newline comes first, so each entry starts its own line.
        appendLog("\n" + getTime() + " " + text);
    }

    public static String getTime() {
        // A new formatter per call, since SimpleDateFormat is not safe to share between threads.
        // Uses the local time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static void logMemoryStatus() {
        Runtime runtime = Runtime.getRuntime();
        // Integer KB: 5,000,000 bytes shows as 4882 KB.
        appendLogLn("Memory used: " + (runtime.totalMemory() - runtime.freeMemory()) / 1024 + " KB of max "
                + runtime.maxMemory() / 1024 + " KB");
    }
}
