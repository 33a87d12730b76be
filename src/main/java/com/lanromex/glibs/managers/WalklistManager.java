/*
 * Builds lookups over a walklist's subjects: it groups subjects by the Address each one converts
 * to, and keeps a street-name filter with a selected flag per street. The grouping (addresses plus
 * subjectHashMap) is built lazily by getAddresses or populateSubjectHashMap. setWalklist drops the
 * grouping and rebuilds the street filter with every street selected. The getSubjectAddressMap
 * overloads walk the cached addresses, set the knock status of each Address they return, and map
 * it to its subjects; the second overload also applies house-number, street and knock-status
 * filters.
 */
package com.lanromex.glibs.managers;

import android.text.TextUtils;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.lanromex.glibs.models.Address;
import com.lanromex.glibs.models.KnockStatus;
import com.lanromex.glibs.models.Subject;
import com.lanromex.glibs.models.Walklist;
import com.lanromex.glibs.utils.HouseNumberFilter;
import com.lanromex.glibs.utils.KnockStatusUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WalklistManager {
    private static class StreetFilter {
        private boolean isInList = false;
        private String streetName = null;
        public StreetFilter(boolean isInList, String streetName) {
            this.isInList = isInList;
            this.streetName = streetName;
        }
    }

    private Walklist walklist;
    /**
     * streetNames, streetFilterList and streetNamesInFilterList are index-aligned: position i in
     * each refers to the same street, as built in resetStreetFiltersList.
     */
    List<String> streetNames;
    String[] streetNamesArray;
    List<StreetFilter> streetFilterList;
    boolean[] streetNamesInFilterList;

    private List<Address> addresses;

    HashMap<Address, List<Subject>> subjectHashMap;

    public WalklistManager() {
    }

    public WalklistManager(Walklist walklist) {
        this.walklist = walklist;
    }

    public Walklist getWalklist() {
        return walklist;
    }

    /**
     * Clears both grouping caches so the next read regroups the new subjects, and resets the
     * street filter, which discards earlier street selections.
     */
    public void setWalklist(Walklist walklist) {
        this.walklist = walklist;
        this.addresses = null;
        subjectHashMap = null;

        resetStreetFiltersList();
    }

    public List<Address> getAddresses() {
        if (addresses != null)
        {
            return addresses;
        }
        populateSubjectHashMap();
        return addresses;
    }

    /**
     * Needs the map built first by getAddresses or populateSubjectHashMap, otherwise
     * subjectHashMap is null. Keys are matched by Address equality, and an address not in the
     * walklist gives null.
     */
    public List<Subject> getSubjectsAtAddress(Address key) {
        return subjectHashMap.get(key);
    }

    public void populateSubjectHashMap() {
        if (subjectHashMap != null) {
            return;
        }
        // Addresses are kept in first-seen order, with one entry per distinct Address. Example:
        // subjects S1 at A, S2 at B and S3 at A give addresses [A, B], with A mapped to [S1, S3]
        // and B to [S2].
        subjectHashMap = new HashMap<>();
        addresses = new ArrayList<>();

        for (Subject subject : walklist.getWalklist()) {
            Address subjectAddress = subject.toAddress();

            if (!subjectHashMap.containsKey(subjectAddress)) {
                // Wrapped in a new ArrayList because Arrays.asList is fixed-size, and the add
                // below would throw on it.
                subjectHashMap.put(subjectAddress, new ArrayList<>(Arrays.asList(subject)));
                addresses.add(subjectAddress);
            } else {
                subjectHashMap.get(subjectAddress).add(subject);
            }
        }
    }

     public Map<Address, List<Subject>> getSubjectAddressMap(List<KnockStatus> knockStatuses) {

        Map<Address, List<Subject>> addressListMap = new HashMap<>();

        for (Address address : getAddresses()) {
            List<Subject> subjectList = getSubjectsAtAddress(address);

            // This changes the cached Address objects themselves, so the knock status stays on
            // them after the call; the returned HashMap does not keep the addresses' order.
            address.setKnockStatus(
                    KnockStatusUtils.getPriorityKnockStatus(subjectList, knockStatuses));
            addressListMap.put(address, subjectList);
        }

        return addressListMap;
    }

     public Map<Address, List<Subject>> getSubjectAddressMap(List<KnockStatus> knockStatuses,
                                 List<KnockStatus> knockStatusesInFilterList,
                                 HouseNumberFilter houseNumberFilter,
                                 List<String> streetNameFilterList) {

        Map<Address, List<Subject>> addressListMap = new HashMap<>();

        for (Address address : getAddresses()) {
            // An address passes when its house-number parity fits the filter (ODD keeps those
            // where getHouseNumberEven is false) and its street is in streetNameFilterList, which
            // must not be null.
            if (((houseNumberFilter == HouseNumberFilter.ALL) ||
                    (houseNumberFilter == HouseNumberFilter.ODD && !address.getHouseNumberEven()) ||
                    (houseNumberFilter == HouseNumberFilter.EVEN && address.getHouseNumberEven())) &&
                    streetNameFilterList.contains(address.getStreetName())) {
                List<Subject> subjectList = getSubjectsAtAddress(address);

                List<Subject> filteredSubjectList = new ArrayList<>();
                for (Subject subject : subjectList) {
                    for (KnockStatus knockStatus : knockStatusesInFilterList) {
                        // An empty status is rewritten to "0" on the subject itself before
                        // parsing, so it matches a status whose local id is 0. This only happens
                        // when knockStatusesInFilterList has entries, and a non-numeric status
                        // makes parseInt throw NumberFormatException.
                        if (subject.getStatus().equals("")) {
                            subject.setStatus("0");
                        }
                        if (Integer.parseInt(subject.getStatus()) == knockStatus.getLocalId()) {
                            filteredSubjectList.add(subject);
                            break;
                        }
                    }
                }
                // The address is kept if at least one subject matched, but the full unfiltered
                // subject list is stored and used for the priority status. Example: subjects with
                // statuses 2 and 5 and a filter on id 5 keep the address with both subjects.
                if (!filteredSubjectList.isEmpty()) {
                    address.setKnockStatus(
                            KnockStatusUtils.getPriorityKnockStatus(subjectList, knockStatuses));
                    addressListMap.put(address, subjectList);
                }
            }
        }

        return addressListMap;
    }

    public Address getAddress(String address) {
        List<Subject> subjectList = walklist.getWalklist();

        for (Subject subject : subjectList) {
            if (subject.getAddress().equals(address)) {
                return subject.toAddress();
            }
        }
        return null;
    }

    public void resetStreetFiltersList() {
        streetNames = Stream.of(walklist.getWalklist())
                .map(subject -> subject.toAddress().getStreetName())
                .distinct()
                .collect(Collectors.toList());

        streetNamesArray = streetNames.toArray(new String[streetNames.size()]);

        streetFilterList = new ArrayList<>();
        streetNamesInFilterList = new boolean[streetNames.size()];

        for (int i = 0; i < streetNames.size(); i++) {
            streetNamesInFilterList[i] = true;

            streetFilterList.add(new StreetFilter(true, streetNames.get(i)));
        }
    }

    public List<String> getStreetNamesList() {
        if (streetFilterList == null) {
            resetStreetFiltersList();
        }

        return streetNames;
    }

    public List<String> getStreetNamesInFilterList() {
         // Before the filter is built, this lists every distinct street without building the
         // filter. That matches the all-selected state a reset would produce.
         if (streetNames == null){
             return Stream.of(walklist.getWalklist())
                     .map(subject -> subject.toAddress().getStreetName())
                     .distinct()
                     .collect(Collectors.toList());
         }

         return getInFilterStringList();
    }

    public String[] getStreetNamesArray() {
        if (streetFilterList == null) {
            resetStreetFiltersList();
        }

        List<String> list = getStreetNamesList();

        return list.toArray(new String[list.size()]);
    }

    /**
     * Updates both index-aligned stores so getInFilterStringList and getInFilterListArray agree.
     * Unlike the getters, it does not build the filter first, and position must be within the
     * street count.
     */
    public void setStreetNameInFilterList(int position, boolean inFilterList) {
        streetNamesInFilterList[position] = inFilterList;
        streetFilterList.get(position).isInList = inFilterList;
    }

    public List<String> getInFilterStringList() {
        if (streetFilterList == null) {
            resetStreetFiltersList();
        }

        return Stream.of(streetFilterList)
                .filter(streetFilter -> streetFilter.isInList)
                .map(streetFilter -> streetFilter.streetName)
                .collect(Collectors.toList());
    }

    public void setAllStreetNamesInFilterList() {
        if (streetFilterList == null) {
            resetStreetFiltersList();
        }
        for (StreetFilter streetFilter : streetFilterList) {
            streetFilter.isInList = true;
        }

        for (int i = 0; i < streetNamesInFilterList.length; i++) {
            streetNamesInFilterList[i] = true;
        }
    }

    public List<Boolean> getInFilterList() {
        if (streetFilterList == null) {
            resetStreetFiltersList();
        }

        return Stream.of(streetFilterList)
                .map(streetFilter -> streetFilter.isInList)
                .collect(Collectors.toList());
    }

    public boolean allStreetNamesSelectedInFilter()
    {
        return !getInFilterList().contains(false);
    }

    public boolean noStreetNamesSelectedInFilter()
    {
        return !getInFilterList().contains(true);
    }

    /**
     * Reading this can change state: when no street is selected, it selects them all and returns
     * "All". An empty walklist also yields "All".
     */
    public String getFilterListString()
    {
        if (streetFilterList == null) {
            resetStreetFiltersList();
        }

        if (allStreetNamesSelectedInFilter()) {
            return "All";
        } else if (noStreetNamesSelectedInFilter()){
            setAllStreetNamesInFilterList();
            return "All";
        } else {
            return TextUtils.join(", ", getInFilterStringList());
        }
    }

    public boolean[] getInFilterListArray() {
        if (streetFilterList == null) {
            resetStreetFiltersList();
        }

        // Returns the field itself rather than a copy, so a caller writing to it changes this
        // array but not streetFilterList.
        return streetNamesInFilterList;
    }
}
