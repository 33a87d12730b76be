/*
 * Feeds the walklist screen's list. It keeps one filtered, sorted list of address keys, rebuilds
 * it whenever a filter changes, and then tells the list to redraw. The house-number filter picks
 * the even, odd or full address set from the walklist, and the street and status lists narrow it
 * further. Each setter returns the new list so the caller can use it directly, and getView looks
 * up the subjects and highest status of each address from the walklist at draw time.
 */
package com.lanromex.petition.views.lists;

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
import com.lanromex.petition.models.Walklist.HouseNumberFilter;
import com.lanromex.petition.utils.TypeFaceSetter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One row per address of the walklist (the subjects at it and their highest knock status), in
 * street order, narrowed by the house-number, street and knock-status filters. Items are the
 * address keys of the walklist (Subject.toSubjectAddress()).
 */
public class WalklistListAdapter extends BaseAdapter {
    private final Walklist walklist;
    private final LayoutInflater inflater;
    private final BaseWalklistActivity activity;
    private HouseNumberFilter houseNumberFilter = HouseNumberFilter.ALL;
    private List<String> selectedStreets = new ArrayList<String>();
    private List<KnockStatus> selectedStatuses = new ArrayList<KnockStatus>();
    /**
     * Built by applyFilters, first in the constructor, so the list methods never see it unset.
     */
    private List<Subject> addresses;

    public WalklistListAdapter(Walklist walklist, LayoutInflater inflater, BaseWalklistActivity activity) {
        this.walklist = walklist;
        this.inflater = inflater;
        this.activity = activity;
        // Builds the first list; with ALL and empty street and status lists, a new adapter shows
        // every address.
        applyFilters();
    }

    public List<Subject> setHouseNumberFilter(HouseNumberFilter houseNumberFilter) {
        this.houseNumberFilter = houseNumberFilter == null ? HouseNumberFilter.ALL : houseNumberFilter;
        return applyFilters();
    }

    /**
     * The street and status filters are replaced together, so pass an empty list to drop one of
     * them.
     */
    public List<Subject> setStreetNameFilter(List<String> selectedStreets, List<KnockStatus> selectedStatuses) {
        this.selectedStreets = selectedStreets;
        this.selectedStatuses = selectedStatuses;
        return applyFilters();
    }

    public List<Subject> setKnockStatusFilter(List<String> selectedStreets, List<KnockStatus> selectedStatuses) {
        // Same as setStreetNameFilter, since both lists are always applied together.
        return setStreetNameFilter(selectedStreets, selectedStatuses);
    }

    /**
     * Keeps the addresses that pass every filter; an empty street or status list lets all pass. An
     * address passes the status filter when any subject living there has a selected status.
     */
    private List<Subject> applyFilters() {
        List<Subject> filtered = new ArrayList<Subject>();
        // With EVEN, only walklist.getEvenAddressSubjects() is scanned; a street list of ["Main
        // St"] then keeps only the even addresses on that street.
        List<Subject> all = houseNumberFilter == HouseNumberFilter.EVEN ? walklist.getEvenAddressSubjects()
                : houseNumberFilter == HouseNumberFilter.ODD ? walklist.getOddAddressSubjects() : walklist.getAddressSubjects();
        for (Subject address : all) {
            if (!selectedStreets.isEmpty() && !selectedStreets.contains(address.getStreetName())) {
                continue;
            }
            if (!selectedStatuses.isEmpty() && !hasSelectedStatus(address)) {
                continue;
            }
            filtered.add(address);
        }
        // Sorting comes after filtering, so rows follow Subject.ADDRESS_COMPARATOR whatever order
        // the walklist returns.
        Collections.sort(filtered, Subject.ADDRESS_COMPARATOR);
        addresses = filtered;
        // Callers need not notify the list themselves after changing a filter.
        notifyDataSetChanged();
        return filtered;
    }

    private boolean hasSelectedStatus(Subject address) {
        for (Subject subject : walklist.getSameAddressSubjects(address)) {
            // A subject with no knock status matches only when null is among the selected
            // statuses.
            if (selectedStatuses.contains(subject.getKnockStatus())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Row of the address key, or -1 when the address is not shown.
     */
    public int getPositionOf(Subject addressKey) {
        return addresses.indexOf(addressKey);
    }

    /**
     * The walklist subject with this external id 1, or null.
     */
    public Subject getPositionOfExternalId1(String externalId1) {
        // Searches every walklist subject, not only the shown rows, and returns the first match; a
        // null id matches nothing.
        for (Subject subject : walklist.getSubjects()) {
            if (externalId1 != null && externalId1.equals(subject.getExternalId1())) {
                return subject;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Subject getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever a filter changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A row is inflated and given the font only once; recycled rows are refilled below.
        if (row == null) {
            row = inflater.inflate(R.layout.walklist_row, parent, false);
            TypeFaceSetter.setRobotoFont(activity, row);
        }
        Subject address = getItem(position);
        String addressText = address.getAddressLine1();
        // The second address line is added after a comma only when it is non-empty, e.g. "12 Main
        // St, Apt 3".
        if (!address.getAddressLine2().isEmpty()) {
            addressText += ", " + address.getAddressLine2();
        }
        ((TextView) row.findViewById(R.id.walklist_row_address)).setText(addressText);

        StringBuilder names = new StringBuilder();
        for (Subject subject : walklist.getSameAddressSubjects(address)) {
            if (names.length() > 0) {
                names.append(", ");
            }
            names.append(subject.getFirstName()).append(' ').append(subject.getLastName());
        }
        ((TextView) row.findViewById(R.id.walklist_row_names)).setText(names);

        // Name and colour are set every time, since a recycled row may still show another
        // address's status; with no status the cell is blank and transparent.
        KnockStatus status = walklist.getHighestStatus(address);
        TextView statusView = (TextView) row.findViewById(R.id.walklist_row_status);
        statusView.setText(status == null ? "" : status.getName());
        statusView.setBackgroundColor(status == null ? Color.TRANSPARENT : status.getColorValue());
        return row;
    }
}
