/*
 * Wraps a list of knock statuses and answers which of them are selected for filtering, reading and
 * setting each status's in-filter flag directly. The names array, the in-filter array and the
 * position-based getter and setter all follow the list's order, so a selection UI can map a row to
 * a status by index. The list must be supplied through the constructor or setKnockStatusList
 * before any list method runs, because the no-argument constructor leaves it null. The
 * house-number filter and the string preference are only stored and returned here.
 */
package com.lanromex.glibs.managers;

import android.text.TextUtils;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.lanromex.glibs.models.KnockStatus;
import com.lanromex.glibs.models.Subject;
import com.lanromex.glibs.preferences.StringPreference;
import com.lanromex.glibs.utils.HouseNumberFilter;
import com.lanromex.glibs.utils.KnockStatusUtils;

import java.util.List;

public class KnockStatusManager {

    private List<KnockStatus> knockStatusList;

    private StringPreference persistantKnockStatusList;

    private HouseNumberFilter houseNumberFilter = HouseNumberFilter.ALL;

    public HouseNumberFilter getHouseNumberFilter() {
        return houseNumberFilter;
    }

    public void setHouseNumberFilter(HouseNumberFilter houseNumberFilter) {
        this.houseNumberFilter = houseNumberFilter;
    }

    public KnockStatusManager() {
    }

    public KnockStatusManager(List<KnockStatus> knockStatusList) {
        this.knockStatusList = knockStatusList;
    }

    public List<KnockStatus> getKnockStatusList() {
        return knockStatusList;
    }

    public void setKnockStatusList(List<KnockStatus> knockStatusList) {
        this.knockStatusList = knockStatusList;
    }

    public StringPreference getPersistantKnockStatusList() {
        return persistantKnockStatusList;
    }

    public void setPersistantKnockStatusList(StringPreference persistantKnockStatusList) {
        this.persistantKnockStatusList = persistantKnockStatusList;
    }

    public List<String> getKnockStatusNamesList() {
        return Stream.of(knockStatusList)
                .map(knockStatus -> knockStatus.getName())
                .collect(Collectors.toList());
    }

    public String[] getKnockStatusNamesArray() {
        List<String> list = getKnockStatusNamesList();

        return list.toArray(new String[list.size()]);
    }

    public KnockStatus getKnockStatusFromListPosition(int position) {
        return knockStatusList.get(position);
    }

    public List<String> getKnockStatusInFilterStringList() {
        return Stream.of(knockStatusList)
                .filter(KnockStatus::isInFilterList)
                .map(KnockStatus::getName)
                .collect(Collectors.toList());
    }

    public List<Boolean> getInFilterList() {
        return Stream.of(knockStatusList)
                .map(KnockStatus::isInFilterList)
                .collect(Collectors.toList());
    }

    public boolean[] getInFilterListArray() {
        List<Boolean> inFilterList = getInFilterList();
        boolean[] inFilterArray = new boolean[inFilterList.size()];

        for (int i = 0; i < inFilterList.size(); i++) {
            inFilterArray[i] = inFilterList.get(i);
        }

        return inFilterArray;
    }

    /**
     * Reading this can change state: when no status is selected, it selects every one and reports
     * "All". An empty list counts as all selected. Example: statuses A, B and C with only A and C
     * selected give "A, C".
     */
    public String getFilterListString()
    {
        if (allKnockStatusesSelectedInFilter()) {
            return "All";
        } else if (noKnockStatusesSelectedInFilter()){
            setAllKnockStatusesInFilterList();
            return "All";
        } else {
            return TextUtils.join(", ", getKnockStatusInFilterStringList());
        }
    }

    public List<KnockStatus> getEnabledKnockStatusList() {
        return Stream.of(knockStatusList)
                .filter(KnockStatus::isInFilterList)
                .collect(Collectors.toList());
    }

    /**
     * Changes the flag on the held status object itself, so every holder of the same list sees the
     * change.
     */
    public void setKnockStatusInFilterList(int position, boolean inFilterList) {
        knockStatusList.get(position).setInFilterList(inFilterList);
    }

    public void setAllKnockStatusesInFilterList() {
        for (KnockStatus k : knockStatusList) {
            k.setInFilterList(true);
        }
    }

    /**
     * Both checks build the full flag list. For an empty list, this method and
     * noKnockStatusesSelectedInFilter both return true.
     */
    public boolean allKnockStatusesSelectedInFilter()
    {
        return !getInFilterList().contains(false);
    }

    public boolean noKnockStatusesSelectedInFilter()
    {
        return !getInFilterList().contains(true);
    }

    public String getPriorityKnockStatusString(List<Subject> subjectList)
    {
        // The highest id comes from KnockStatusUtils, and the matching status is found by
        // comparing each local id's int value. If none matches, a message is returned in place of
        // a name, e.g. "No knock status with id 7 exists." for id 7.
        int highestId = KnockStatusUtils.getHighestKnockStatusId(subjectList);
        String result = null;
        KnockStatus currentStatus = Stream.of(knockStatusList)
                .filter(knockStatus -> knockStatus.getLocalId().intValue() == highestId)
                .findFirst().orElse(null);

        if (currentStatus != null) {
            result = currentStatus.getName();
        } else {
            result = String.format("No knock status with id %d exists.", highestId);
        }

        return result;
    }

    public KnockStatus getKnockStatus(String status) {
        return KnockStatusUtils.getKnockStatus(status, knockStatusList);
    }
}
