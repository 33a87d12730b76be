package com.lanromex.petition.utils;

import android.content.Context;

import com.lanromex.petition.api.LanromexApiInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The app's e-mailer: the support mailer of com.lanromex.services, plus mails that carry files
 * (the log files), whose text is appended to the body. Runs on the calling thread.
 */
public class Emailer extends com.lanromex.services.Emailer {

    /**
     * Files that do not exist or cannot be read are left out. Returns true when the mail was accepted.
     */
    public boolean sendEmailWithAttachments(Context context, LanromexApiInterface apiService, String subject,
                                            String body, ArrayList<String> filePaths) {
        StringBuilder mail = new StringBuilder(body);
        for (String path : filePaths) {
            File file = new File(path);
            // isFile is false for missing paths and for directories, so both are skipped.
            if (!file.isFile()) {
                continue;
            }
            try {
                byte[] bytes = new byte[(int) file.length()];
                FileInputStream in = new FileInputStream(file);
                in.read(bytes);
                in.close();
                // Each file follows a "----- name -----" line and is decoded as UTF-8.
                mail.append("\n\n----- ").append(file.getName()).append(" -----\n")
                        .append(new String(bytes, StandardCharsets.UTF_8));
            } catch (IOException e) {
                // An unreadable file is left out like a missing one.
            }
        }
        // The files travel inside the body text; nothing is sent as a separate attachment part.
        return sendEmail(subject, mail.toString());
    }
}
