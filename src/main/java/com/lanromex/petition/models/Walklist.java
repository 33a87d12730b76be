/*
 * Holds an in-memory list of subjects and answers address questions about it, while street, parity
 * and last-name searches go to WalklistDataSource. Two transient maps group the subjects by
 * address key and by street-address key. populateSubjectAddressMap fills them lazily on the first
 * lookup, and setSubjects and removeSubject clear them. The setKnocked overloads change a
 * subject's knock status and re-key the map entries for its address. The list moves between
 * components as a Parcel and is serialized to JSON under the key Walklist.
 */
package com.lanromex.petition.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.lanromex.petition.GlobalData;
import com.lanromex.petition.R;
import com.lanromex.petition.db.helper.WalklistDataSource;
import com.lanromex.petition.utils.JsonParser;
import com.lanromex.petition.utils.Performance;
import com.lanromex.petition.utils.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class Walklist implements Parcelable, Json {

	public static final String TAG = Walklist.class.getName();
	private static final Logger LOGGER = Logger.getLogger(TAG);

	public static final String WALKLIST_KEY = "Walklist";

	/**
	 * Rebuilds a Walklist through the Parcel constructor, which must read back exactly what
	 * writeToParcel wrote.
	 */
	public static final Parcelable.Creator<Walklist> CREATOR = new Parcelable.Creator<Walklist>() {
		public Walklist createFromParcel(Parcel in) {
			return new Walklist(in);
		}

		public Walklist[] newArray(int size) {
			return new Walklist[size];
		}
	};
	/**
	 * Maps each address key from toSubjectAddress to every subject with that key. It is transient,
	 * so serialization skips it and it is rebuilt on demand. It is also public, so outside writes
	 * can bypass the emptiness check in populateSubjectAddressMap.
	 */
	public transient Map<Subject, List<Subject>> addressSubjectMap = new HashMap<Subject, List<Subject>>();
	/**
	 * Same grouping, keyed by toStreetAddressSubject, which gathers the subjects of every
	 * apartment at one street address.
	 */
	private transient Map<StreetAddressSubject, List<Subject>> streetAddressSubjectMap = new HashMap<StreetAddressSubject, List<Subject>>();
	@SerializedName(WALKLIST_KEY)
	private List<Subject> subjects;

	/**
	 * Keeps the caller's list itself, so later changes to that list show up here.
	 */
	public Walklist(List<Subject> subjects) {
		this.subjects = subjects;
		System.err.println("In walklist constructor");
	}

	public Walklist() {
		this(new ArrayList<Subject>());
	}

	/**
	 * this() has to run first, because readTypedList appends into an existing list and subjects
	 * must already be an empty ArrayList.
	 */
	public Walklist(Parcel in) {
		this();
		in.readTypedList(subjects, Subject.CREATOR);
	}

	/**
	 * Unlike the constructor, this copies the list. The address maps are cleared, so lookups are
	 * rebuilt from the new subjects.
	 */
	public void setSubjects(List<Subject> aSubjects) {
		subjects = new ArrayList<Subject>(aSubjects);
		addressSubjectMap.clear();
		streetAddressSubjectMap.clear();
	}

	public List<Subject> getSubjects() {
		return subjects;
	}

	public Subject get(int index) {
		return subjects.get(index);
	}

	public int size() {
		return subjects.size();
	}

	public boolean isEmpty() {
		return subjects.isEmpty();
	}

	/**
	 * Returns the map's own list for the subject's address, or null when no subject has that key.
	 * Changing the returned list changes the cached group.
	 */
	public List<Subject> getSameAddressSubjects(Subject subject) {
		populateSubjectAddressMap();
		return addressSubjectMap.get(subject.toSubjectAddress());
	}

	public List<Subject> getSameStreetAddressSubjects(Subject subject) {
		populateSubjectAddressMap();
		return streetAddressSubjectMap.get(subject.toStreetAddressSubject());
	}

	/**
	 * Holds one key per distinct address, in HashMap order, so the result is not sorted.
	 */
	public List<Subject> getAddressSubjects() {
		populateSubjectAddressMap();
		return new ArrayList<Subject>(addressSubjectMap.keySet());
	}

	public List<Subject> getEvenAddressSubjects() {
		return getFilteredAddressSubjects(true);
	}

	public List<Subject> getOddAddressSubjects() {
		return getFilteredAddressSubjects(false);
	}

	/**
	 * EVEN and ODD ask the data source for a separate walk list and take its address keys, so they
	 * ignore this instance's subjects. ALL uses the in-memory maps and falls through into default,
	 * which only breaks. The finally block logs the elapsed time even if the query throws.
	 */
	public List<Subject> getAddressSubjects(HouseNumberFilter aFilter) {
		List<Subject> subjectList = new ArrayList<Subject>();
		WalklistDataSource dataSource = new WalklistDataSource(GlobalData.getContext());
		long startTime = System.currentTimeMillis();
		try {
			switch (aFilter) {
			case EVEN:
				subjectList = dataSource.getWalklistForEven().getAddressSubjects();
				break;
			case ODD:
				subjectList = dataSource.getWalklistForOdd().getAddressSubjects();
				break;
			case ALL:
				subjectList = this.getAddressSubjects();
			default:
				break;

			}

		}

		finally {
			Performance.end(startTime, "Getting address subjects for: " + aFilter);

		}

		return subjectList;
	}

	/**
	 * In-memory parity filter over the address keys: a key is kept when isHouseNumberEven equals
	 * the flag. For example, house numbers 12, 15 and 20 with aIsEvens true give 12 and 20.
	 */
	private List<Subject> getFilteredAddressSubjects(boolean aIsEvens) {
		populateSubjectAddressMap();
		long startTime = System.currentTimeMillis();
		List<Subject> subjectList = new ArrayList<Subject>();
		for (Subject subject : getAddressSubjects()) {
			if (subject.isHouseNumberEven() == aIsEvens) {
				subjectList.add(subject);
			}
		}

		Performance.end(startTime, "getting filtered address subjects, returning evens? " + aIsEvens);
		return subjectList;
	}

	public List<Subject> filterStreetAddress(String aStreetName) {
		return filterStreetAddress(aStreetName, HouseNumberFilter.ALL);
	}

	/**
	 * A name accepted by Strings.isEmpty skips the street query. Any other name is upper-cased
	 * before the query, so "Main St" is searched as "MAIN ST".
	 */
	public List<Subject> filterStreetAddress(String aStreetName, HouseNumberFilter aFilter) {
		List<Subject> subjectsOnStreet;

		/*
		 * If the street address is null, then we ignore it and treat this as a
		 * request for all houses on all streets.
		 */
		if (Strings.isEmpty(aStreetName)) {
			return getAddressSubjects(aFilter);
		}

		subjectsOnStreet = new ArrayList<Subject>();
		String newStreetName = aStreetName.toUpperCase();

		long startTime = System.currentTimeMillis();

		subjectsOnStreet.addAll(getStreetAddressSubjects(newStreetName, aFilter, null));

		Performance.end(startTime, "filtering on street name");

		return subjectsOnStreet;
	}

	/**
	 * Sends the filter as its ordinal, which follows declaration order (ODD 0, EVEN 1, ALL 2), so
	 * reordering HouseNumberFilter changes what the query receives. A knock status is passed as
	 * the string of its local id. Without one, the shorter query overload is used.
	 */
	private List<Subject> getStreetAddressSubjects(String streetName, HouseNumberFilter aFilter, KnockStatus aKnockStatus) {
		List<Subject> subjectList = new ArrayList<Subject>();
		WalklistDataSource dataSource = new WalklistDataSource(GlobalData.getContext());
		long startTime = System.currentTimeMillis();
		try {
			if (aKnockStatus != null) {
				subjectList = dataSource.getWalklistForStreetAndHouse(streetName, aFilter.ordinal(), ""+aKnockStatus.getLocalId());
				
			} else {
				subjectList = dataSource.getWalklistForStreetAndHouse(streetName, aFilter.ordinal());
			}

		}
		

		finally {
			Performance.end(startTime, "Getting street address subjects for: " + streetName);

		}

		return subjectList;
		
	}
	
	/**
	 * Unlike the two-argument overload, this one has no empty check: a null name is passed on as
	 * null, and any other name is upper-cased.
	 */
	public List<Subject> filterStreetAddress(String streetName, HouseNumberFilter aFilter, KnockStatus aKnockStatus) {
		List<Subject> subjectsOnStreet;

		subjectsOnStreet = new ArrayList<Subject>();

		String newStreetName = null;
		if (streetName != null) {
			newStreetName = streetName.toUpperCase();
		} else {
			newStreetName = streetName;
		}

		long startTime = System.currentTimeMillis();

		subjectsOnStreet.addAll(getStreetAddressSubjects(newStreetName, aFilter, aKnockStatus));

		Performance.end(startTime, "filtering on street name");

		return subjectsOnStreet;

	}

	/**
	 * Gives the highest status among everyone at this subject's address; getSameAddressSubjects
	 * builds the maps first.
	 */
	public KnockStatus getHighestStatus(Subject subject) {
		List<Subject> addressSubjects = getSameAddressSubjects(subject);
		return getHighestStatus(addressSubjects);

	}

	/**
	 * Starts from the status mapped to id 0 and keeps whichever status has the larger local id;
	 * ties keep the earlier one. For example, local ids 3, 7 and 5 give 7. A null list returns the
	 * starting status, and if that lookup is null, no status ever replaces it.
	 */
	private KnockStatus getHighestStatus(List<Subject> addressSubjects) {
		KnockStatus highestStatus = GlobalData.IdKnockStatusMap.get(0);

		if (addressSubjects != null) {
			for (Subject aSubject : addressSubjects) {
				KnockStatus aStatus = aSubject.getKnockStatus();

				if (highestStatus != null && (highestStatus.getLocalId() < aStatus.getLocalId())) {
					highestStatus = aStatus;
				}
			}
		}
		return highestStatus;
	}

	/**
	 * Runs the same comparison over the street-address group, so it covers every subject at the
	 * street address, not only those at the exact address.
	 */
	public KnockStatus getHighestApartmentStatus(Subject subject) {
		List<Subject> addressSubjects = getSameStreetAddressSubjects(subject);

		return getHighestStatus(addressSubjects);
	}

	/*
	 * TODO: Perhaps make this a set.
	 */
	public List<String> getStreetNames() {
		// Walks one subject per address and drops empty names and exact duplicates. It then sorts
		// in natural String order, which is case-sensitive: Oak, Elm, Oak becomes Elm, Oak.
		List<Subject> subjectList = getAddressSubjects();
		List<String> streetNames = new ArrayList<String>();
		for (Subject aSubject : subjectList) {
			String streetName = aSubject.getStreetName();
			if (Strings.isNotEmpty(streetName)) {
				if (streetNames.indexOf(streetName) == -1) {
					streetNames.add(aSubject.getStreetName());
				}
			}
		}

		Collections.sort(streetNames);
		return streetNames;
	}

	/**
	 * Queries by last name using the given context rather than GlobalData's; it runs the same
	 * query as getLastNamesFromWalklist.
	 */
	public List<Subject> getSubjectsForLastName(Context aContext, String aName) {
		WalklistDataSource dataSource = new WalklistDataSource(aContext);
		return dataSource.getLastNamesFromWalklist(aName).getSubjects();
	}

	private void populateSubjectAddressMap() {

		// The maps are rebuilt only when either one is empty; setSubjects and removeSubject clear
		// them, but other changes do not. If only one map has entries, the other gets its lists
		// appended again, which duplicates entries.
		if (addressSubjectMap.isEmpty() || streetAddressSubjectMap.isEmpty()) {
			long startTime = System.currentTimeMillis();
			for (Subject subject : getSubjects()) {
				Subject address = subject.toSubjectAddress();
				List<Subject> subjectsForAddress = addressSubjectMap.get(address);
				if (subjectsForAddress == null) {
					subjectsForAddress = new ArrayList<Subject>();
					addressSubjectMap.put(address, subjectsForAddress);
				}
				subjectsForAddress.add(subject);

				// Put all appartment subjects in the street address subject
				// map:
				StreetAddressSubject streetAddressSubject = subject.toStreetAddressSubject();
				List<Subject> subjectsForStreetAddress = streetAddressSubjectMap.get(streetAddressSubject);
				if (subjectsForStreetAddress == null) {
					subjectsForStreetAddress = new ArrayList<Subject>();
					streetAddressSubjectMap.put(streetAddressSubject, subjectsForStreetAddress);
				}
				subjectsForStreetAddress.add(subject);

			}

			Performance.end(startTime, "Populate subject address map");

		}

	}

	/**
	 * Linear scan that returns the first subject with this id, or null.
	 */
	public Subject getSubject(int id) {
		for (Subject subject : getSubjects()) {
			if (subject.getId() == id) {
				return subject;
			}
		}
		return null;
	}
	/**
	 * Skips subjects with a null or empty hid and compares ignoring case. A null argument matches
	 * nothing, because equalsIgnoreCase(null) is false.
	 */
	public Subject getSubjectbyHid(String hid) {
		for (Subject subject : getSubjects()) {
			if( subject.getHid() != null && !subject.getHid().isEmpty() ){
				if (subject.getHid().equalsIgnoreCase(hid)) {
					return subject;
				}
			}
			
		}
		return null;
	}

	public int getIndex(Subject aSubject) {
		return subjects.indexOf(aSubject);
	}

	/**
	 * Uses the status that the global map holds under id 14.
	 */
	public void setKnocked(int subjectId) {
		setKnocked(subjectId, GlobalData.IdKnockStatusMap.get(14));
	}

	/**
	 * Sets that status on both derived address keys and swaps them into the maps in place of the
	 * keys looked up from the subject. It then sets the subject's own status last. A map that is
	 * still empty is left alone, since populateSubjectAddressMap builds it from the subjects
	 * later. A null subject is ignored.
	 */
	public void setKnocked(Subject updatedSubject) {
		if (updatedSubject != null) {
			Subject address = updatedSubject.toSubjectAddress();
			StreetAddressSubject streetAddressSubject = updatedSubject.toStreetAddressSubject();
			address.setKnockedStatus(GlobalData.IdKnockStatusMap.get(14));
			streetAddressSubject.setKnockedStatus(GlobalData.IdKnockStatusMap.get(14));

			// TODO: maybe check to see if this is the first time.
			if (!addressSubjectMap.isEmpty()) {
				// The map keys are built with hashcode and equals not their
				// status; so when we update the status we must remove and
				// re-insert the entry into the map.
				Subject oldKey = updatedSubject.toSubjectAddress();
				List<Subject> subjectsWithUpdatedAddress = addressSubjectMap.get(oldKey);
				if (subjectsWithUpdatedAddress != null) {
					addressSubjectMap.remove(oldKey);
					addressSubjectMap.put(address, subjectsWithUpdatedAddress);

				}
			}

			if (!streetAddressSubjectMap.isEmpty()) {
				StreetAddressSubject oldkey = updatedSubject.toStreetAddressSubject();
				List<Subject> subjectsWithUpdatedAddress = streetAddressSubjectMap.get(oldkey);
				if (subjectsWithUpdatedAddress != null) {
					streetAddressSubjectMap.remove(oldkey);
					streetAddressSubjectMap.put(streetAddressSubject, subjectsWithUpdatedAddress);
				}
			}

			updatedSubject.setKnockedStatus(GlobalData.IdKnockStatusMap.get(14));

		}

		
	}

	/**
	 * Logs an error and changes nothing when the id is unknown or the status is null. Otherwise it
	 * re-keys both maps like the Subject overload, but with the given status.
	 */
	public void setKnocked(int subjectId, KnockStatus knockStatus) {
		Subject updatedSubject = getSubject(subjectId);

		if (updatedSubject == null || knockStatus == null) {
			LOGGER.error("Tried to knock with unfound subject or null KnockStatus: " + subjectId + ", status: " + knockStatus);
			return;

		}

		Subject address = updatedSubject.toSubjectAddress();
		StreetAddressSubject streetAddressSubject = updatedSubject.toStreetAddressSubject();
		address.setKnockedStatus(knockStatus);
		streetAddressSubject.setKnockedStatus(knockStatus);

		// TODO: maybe check to see if this is the first time.
		if (!addressSubjectMap.isEmpty()) {
			// The map keys are built with hashcode and equals not their
			// status; so when we update the status we must remove and
			// re-insert the entry into the map.
			Subject oldKey = updatedSubject.toSubjectAddress();
			List<Subject> subjectsWithUpdatedAddress = addressSubjectMap.get(oldKey);
			if (subjectsWithUpdatedAddress != null) {
				addressSubjectMap.remove(oldKey);
				addressSubjectMap.put(address, subjectsWithUpdatedAddress);

			}
		}

		if (!streetAddressSubjectMap.isEmpty()) {
			StreetAddressSubject oldkey = updatedSubject.toStreetAddressSubject();
			List<Subject> subjectsWithUpdatedAddress = streetAddressSubjectMap.get(oldkey);
			if (subjectsWithUpdatedAddress != null) {
				streetAddressSubjectMap.remove(oldkey);
				streetAddressSubjectMap.put(streetAddressSubject, subjectsWithUpdatedAddress);
			}
		}

		updatedSubject.setKnockedStatus(knockStatus);
	}
	
	
	/**
	 * Same steps as the id overload, but finds the subject through getSubjectbyHid.
	 */
	public void setKnocked(String hid, KnockStatus knockStatus) {
		Subject updatedSubject = getSubjectbyHid(hid);

		if (updatedSubject == null || knockStatus == null) {
			LOGGER.error("Tried to knock with unfound subject or null KnockStatus: " + hid + ", status: " + knockStatus);
			return;

		}

		Subject address = updatedSubject.toSubjectAddress();
		StreetAddressSubject streetAddressSubject = updatedSubject.toStreetAddressSubject();
		address.setKnockedStatus(knockStatus);
		streetAddressSubject.setKnockedStatus(knockStatus);

		// TODO: maybe check to see if this is the first time.
		if (!addressSubjectMap.isEmpty()) {
			// The map keys are built with hashcode and equals not their
			// status; so when we update the status we must remove and
			// re-insert the entry into the map.
			Subject oldKey = updatedSubject.toSubjectAddress();
			List<Subject> subjectsWithUpdatedAddress = addressSubjectMap.get(oldKey);
			if (subjectsWithUpdatedAddress != null) {
				addressSubjectMap.remove(oldKey);
				addressSubjectMap.put(address, subjectsWithUpdatedAddress);

			}
		}

		if (!streetAddressSubjectMap.isEmpty()) {
			StreetAddressSubject oldkey = updatedSubject.toStreetAddressSubject();
			List<Subject> subjectsWithUpdatedAddress = streetAddressSubjectMap.get(oldkey);
			if (subjectsWithUpdatedAddress != null) {
				streetAddressSubjectMap.remove(oldkey);
				streetAddressSubjectMap.put(streetAddressSubject, subjectsWithUpdatedAddress);
			}
		}

		updatedSubject.setKnockedStatus(knockStatus);
	}

	/**
	 * Removes every subject that shares this subject's address, not just the one passed in. Both
	 * maps are cleared afterwards and rebuilt on the next lookup.
	 */
	public void removeSubject(Subject subjectToRemove) {
		if (subjectToRemove == null) {
			return;
		}

		// Builds the maps first so that the address group exists. removeAll then drops every
		// subject equal to a member of that group.
		populateSubjectAddressMap();
		Subject key = subjectToRemove.toSubjectAddress();
		List<Subject> subjectForRemoval = addressSubjectMap.get(key);
		if (subjectForRemoval != null) {
			subjects.removeAll(subjectForRemoval);
		}

		addressSubjectMap.clear();
		streetAddressSubjectMap.clear();

	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes only the subject list; the maps are rebuilt lazily after unparceling.
		dest.writeTypedList(subjects);
	}

	/**
	 * getNext cycles ALL to EVEN to ODD and back to ALL. Each constant also carries a string
	 * resource id for its label.
	 */
	public enum HouseNumberFilter {
		ODD(R.string.odd), EVEN(R.string.even), ALL(R.string.all);

		static {
			// This is set in a static block because a constant's constructor cannot refer to
			// constants declared after it; by the time the block runs, all three exist.
			ODD.setNext(ALL);
			EVEN.setNext(ODD);
			ALL.setNext(EVEN);
		}

		private HouseNumberFilter next;

		private final int displayTextId;

		private HouseNumberFilter(int aDisplayTextId) {
			displayTextId = aDisplayTextId;

		}

		private void setNext(HouseNumberFilter aNext) {
			next = aNext;
		}

		public int getDisplayTextId() {
			return displayTextId;
		}

		public HouseNumberFilter getNext() {
			return next;
		}

	}

	@Override
	public String toJson() {
		return JsonParser.getParser().jsonify(this);
	}

	/**
	 * Reads distinct last names from the data source, independent of this instance's subjects.
	 */
	public List<String> getAllLastNames(Context aContext) {
		WalklistDataSource dataSource = new WalklistDataSource(aContext);
		return dataSource.getDistinctLastNames();
	}
	public List<Subject> getLastNamesFromWalklist(Context aContext, String aName) {
		WalklistDataSource dataSource = new WalklistDataSource(aContext);
		return dataSource.getLastNamesFromWalklist(aName).getSubjects();
	}
	
	/**
	 * Without a status, it queries by last name alone. With one, it passes the status's local id
	 * as a string together with the name.
	 */
	public List<Subject> filterStreetAddress(KnockStatus tmpstatus, String lastName) {
		List<Subject> subjectList;
		
		WalklistDataSource dataSource = new WalklistDataSource(GlobalData.getContext());
		long startTime = System.currentTimeMillis();
		int statusValue = -1;
		if(tmpstatus != null){
			statusValue = tmpstatus.getLocalId();// get the local id of tmpstatus not the global id
		}
		
		
		if(tmpstatus == null){
			subjectList = dataSource.getWalklistForLastName(lastName);
		}else{
			subjectList = dataSource.getWalklistForLastName(""+statusValue, lastName);
		}

		return subjectList;
	}

	@Override
	public int describeContents() {
		return 0;
	}

}
