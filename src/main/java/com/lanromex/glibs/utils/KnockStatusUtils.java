package com.lanromex.glibs.utils;

import com.lanromex.glibs.models.KnockStatus;
import com.lanromex.glibs.models.Subject;

import java.util.List;

/**
 * A subject's status is the local id of its knock status as text; "" means not knocked (id 0).
 * The status with the highest local id at an address is the one shown for it.
 */
public class KnockStatusUtils {

    /**
     * The status in the list whose local id matches the subject status text, or null.
     */
    public static KnockStatus getKnockStatus(String status, List<KnockStatus> knockStatuses) {
        int id = toId(status);
        for (KnockStatus knockStatus : knockStatuses) {
            if (knockStatus.getLocalId() == id) {
                return knockStatus;
            }
        }
        return null;
    }

    public static int getHighestKnockStatusId(List<Subject> subjects) {
        // An empty list, or one where no subject is knocked, gives 0.
        int highestId = 0;
        for (Subject subject : subjects) {
            highestId = Math.max(highestId, toId(subject.getStatus()));
        }
        return highestId;
    }

    public static KnockStatus getPriorityKnockStatus(List<Subject> subjects, List<KnockStatus> knockStatuses) {
        // The highest id goes back through text so it is read by the same rule. With no knocked
        // subject this looks up id 0, and the result is null when no status has that id.
        return getKnockStatus(String.valueOf(getHighestKnockStatusId(subjects)), knockStatuses);
    }

    private static int toId(String status) {
        // Null or "" count as id 0. Any other text must be a whole number, or parseInt throws
        // NumberFormatException.
        return StringUtils.isNullOrEmpty(status) ? 0 : Integer.parseInt(status);
    }
}
