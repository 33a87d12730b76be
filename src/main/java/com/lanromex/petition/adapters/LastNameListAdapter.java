/*
 * Keeps the full list of last names from the database and a separate shown list, which starts as a
 * copy of the full list and is replaced by setLastnameFilter. Filtering checks the walklist
 * subjects against the selected names and statuses. It keeps, in the full list's order, each name
 * that still has a passing subject, then notifies the list view. Each row counts every walklist
 * subject of its name with no filter applied, and greys the selected name. getPositionOf and the
 * row accessors work on the shown list.
 */
package com.lanromex.petition.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanromex.petition.R;
import com.lanromex.petition.activities.BaseWalklistActivity;
import com.lanromex.petition.models.KnockStatus;
import com.lanromex.petition.models.Subject;
import com.lanromex.petition.models.Walklist;
import com.lanromex.petition.utils.TypeFaceSetter;

import java.util.ArrayList;
import java.util.List;

/**
 * The walklist of a location as one row per last name (with the number of subjects of that name),
 * narrowed by the selected last names and knock statuses. The selected last name is highlighted.
 */
public class LastNameListAdapter extends BaseAdapter {
    private final Walklist walklist;
    private final LayoutInflater inflater;
    private final BaseWalklistActivity activity;
    /**
     * Never reassigned, so the order of the shown rows always follows it.
     */
    private final List<String> allLastNames;
    /**
     * Replaced as a whole by each filter call, never modified in place.
     */
    private List<String> lastNames;
    private String selectedLastName;

    public LastNameListAdapter(Walklist walklist, LayoutInflater inflater, BaseWalklistActivity activity,
                               ArrayList<String> lastNamesFromDatabase, String selectedLastName) {
        this.walklist = walklist;
        this.inflater = inflater;
        this.activity = activity;
        this.allLastNames = lastNamesFromDatabase;
        // A copy, so the shown list is a different object from the list the caller passed in.
        this.lastNames = new ArrayList<String>(lastNamesFromDatabase);
        this.selectedLastName = selectedLastName;
    }

    /**
     * Same filter with the arguments swapped. Neither list may be null, because isEmpty is called
     * on both.
     */
    public List<Subject> setKnockStatusFilter(List<KnockStatus> selectedStatuses, List<String> selectedLastNames) {
        return setLastnameFilter(selectedLastNames, selectedStatuses);
    }

    /**
     * Shows the last names that have a subject passing both filters (an empty list lets all pass)
     * and returns those subjects.
     */
    public List<Subject> setLastnameFilter(List<String> selectedLastNames, List<KnockStatus> selectedStatuses) {
        List<Subject> subjects = new ArrayList<Subject>();
        for (Subject subject : walklist.getSubjects()) {
            // An empty selection lets everything through. Status matching uses List.contains, so
            // it depends on how KnockStatus defines equals.
            if ((selectedLastNames.isEmpty() || selectedLastNames.contains(subject.getLastName()))
                    && (selectedStatuses.isEmpty() || selectedStatuses.contains(subject.getKnockStatus()))) {
                subjects.add(subject);
            }
        }
        List<String> shown = new ArrayList<String>();
        // For example, with full list [Adams, Baker, Cole] and passing subjects named Cole and
        // Adams, shown becomes [Adams, Cole]. The break adds each name at most once per entry of
        // the full list.
        for (String lastName : allLastNames) {
            for (Subject subject : subjects) {
                if (lastName.equals(subject.getLastName())) {
                    shown.add(lastName);
                    break;
                }
            }
        }
        lastNames = shown;
        notifyDataSetChanged();
        return subjects;
    }

    /**
     * Row of the last name, or -1 when it is not shown.
     */
    public int getPositionOf(String lastName) {
        return lastNames.indexOf(lastName);
    }

    public void setSelectedLastName(String lastName) {
        selectedLastName = lastName;
        // Only redraws the highlight; the set of shown names stays the same.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return lastNames.size();
    }

    @Override
    public String getItem(int position) {
        return lastNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever a filter changes the rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // The font is applied only when a row is inflated; recycled rows already have it.
        if (row == null) {
            row = inflater.inflate(R.layout.walklist_lastname_row, parent, false);
            TypeFaceSetter.setRobotoFont(activity, row);
        }
        String lastName = getItem(position);
        // Counts across the whole walklist, so the number ignores the filters. For example, three
        // Bakers with only one passing the status filter still shows 3.
        int count = 0;
        for (Subject subject : walklist.getSubjects()) {
            if (lastName.equals(subject.getLastName())) {
                count++;
            }
        }
        ((TextView) row.findViewById(R.id.lastname_row_name)).setText(lastName);
        ((TextView) row.findViewById(R.id.lastname_row_count)).setText(String.valueOf(count));
        // Both branches set a colour, so a recycled row loses any earlier highlight.
        row.setBackgroundColor(lastName.equals(selectedLastName) ? Color.LTGRAY : Color.TRANSPARENT);
        return row;
    }
}
