package com.lanromex.petition.utils;

import com.lanromex.petition.exceptions.AAMVAException;
import com.lanromex.petition.models.Subject;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Class for magnetic stripe and PDF417 driver's license reading
 * 
 */
public class AAMVA {

	/**
	 * Each character is a separate track delimiter. StringTokenizer drops empty tokens, so
	 * adjacent delimiters such as "?;" never produce an empty track.
	 */
	private final String MSR_DELIM_TRACK = "%?;#";
	/**
	 * A field ends at whichever of these comes first inside its fixed width; see indexOf.
	 */
	private final String[] MSR_DELIM_FIELD = new String[] { "^", "=" };
	/**
	 * Splits one field into sub-fields, such as last name, first name and suffix.
	 */
	private final String MSR_DELIM_SUBFIELD = "$";

	private final int TRACK1 = 1;
	private final int TRACK2 = 2;
	private final int TRACK3 = 3;
	
	public String raw;
	public String DLID;
	public String lastName;
	public String firstName;
	public String middleName;
	public String suffix;
	public String state;
	public String city;
	public String address1;
	public String address2;
	public String ZIP;
	public String sex;
	public String DLClass;
	public String restrictions;


	public String endorsements;
	public String hair;
	public String eye;
	public String height;
	public String weight;

	public static Subject parsePDF417ToSubject(String raw) {
		AAMVA aamva = new AAMVA();
		aamva.parsePDF417(raw);
		return aamva.toSubject();
	}

	/**
	 * Any field the parse did not set is passed on as null.
	 */
	public Subject toSubject() {
		return new Subject(address1, address2, city, state, ZIP, lastName,
				firstName, middleName, suffix, DLID);
	}

	/**
	 * Parse PDF417 barcode on driver's license
	 * 
	 * @param raw
	 *            raw contents of PDF417 barcode string
	 */
	public void parsePDF417(String raw) {
		// raw must hold at least 19 characters or substring throws. The character at index 1 is
		// the field separator; in the sample in main it is a newline.
		String header = raw.substring(0, 19);
		raw = raw.substring(19);

		String SEPARATOR = header.substring(1, 2);

		// skip subfile designators up to the start of the data
		while (raw.startsWith("DL") || raw.startsWith("Z")) {
			// Each designator is 10 characters long, such as "DL00290189" in the sample.
			raw = raw.substring(10);
		}

		String[] split = raw.split(SEPARATOR);
		for (int i = 0; i < split.length; i++) {
			// Parsing stops at the first fragment too short to hold a three-letter tag, and later
			// fragments are ignored.
			if (split[i].length() < 3) {
				break;
			}
			String tag = split[i].substring(0, 3);
			String data = split[i].substring(3);
			// Empty values are skipped so they never overwrite a value already read.
			if (Strings.isEmpty(data)) {
				continue;
			}

			if ("DAA".equals(tag)) {
				// One word sets only firstName. Two words set first and last, and three or more
				// set first, middle and last; extra words are dropped. DCS, DAC and DAD set the
				// same fields, so whichever tag comes later in the data wins.
				String[] nameSplit = data.split(" ");
				firstName = nameSplit[0];

				if (nameSplit.length == 2) {
					lastName = nameSplit[1];
				} else if (nameSplit.length >= 3) {
					middleName = nameSplit[1];
					lastName = nameSplit[2];
				}
			} else if ("DCU".equals(tag)) {
				suffix = data;
			} else if ("DAG".equals(tag)) {
				address1 = data;
			} else if ("DAH".equals(tag)) {
				address2 = data;
			} else if ("DAI".equals(tag)) {
				city = data;
			} else if ("DAJ".equals(tag)) {
				state = data;
			} else if ("DAK".equals(tag)) {
				ZIP = data;
			} else if ("DCS".equals(tag)) {
				lastName = data;
			} else if ("DAC".equals(tag)) {
				firstName = data;
			} else if ("DAD".equals(tag)) {
				middleName = data;
			} else if ("DBC".equals(tag)) {
				sex = data;
			} else if ("DAY".equals(tag)) {
				eye = data;
			} else if ("DAU".equals(tag)) {
				height = data;
			} else if ("DAQ".equals(tag)) {
				DLID = data;
			} else if ("DAZ".equals(tag)) {
				hair = data;
			} else if ("DCM".equals(tag)) {
				DLClass = data;
			} else if ("DCN".equals(tag)) {
				endorsements = data;
			} else if ("DCO".equals(tag)) {
				restrictions = data;
			}

		}
	}

	/**
	 * Parse magnetic stripe text
	 * 
	 * @param raw
	 *            raw contents of magnetic stripe string
	 * @throws AAMVAException
	 *             on parsing error
	 */
	public void parseMagneticStripe(String raw) throws AAMVAException {

		// Track 1 and track 2 are required; track 3 is optional.
		StringTokenizer st = new StringTokenizer(raw, MSR_DELIM_TRACK);
		String track1 = null;
		String track2 = null;
		String track3 = null;
		try {
			track1 = st.nextToken();
			track2 = st.nextToken();
			if (st.hasMoreTokens()) {
				track3 = st.nextToken();
			}
		} catch (NoSuchElementException e) {
			throw new AAMVAException("Unable to parse track data", e);
		}

		parseTrack1(track1);
		parseTrack2(track2);
		if (null != track3) {
			parseTrack3(track3);
		}
	}

	/**
	 * Parse track 1 data from magnetic stripe
	 * 
	 * @param raw
	 *            track 1 data
	 * @throws AAMVAException
	 *             on parsing error
	 */
	private void parseTrack1(String raw) throws AAMVAException {
		// Fields are peeled from the front in this order. With the sample "PASAMPLE
		// VALLEYSAMPLESON$ALEX^...", state is "PA" and city is "SAMPLE VALLEY". The name is
		// "SAMPLESON$ALEX", ending at ^, which gives last name SAMPLESON and first name ALEX.
		List<String> ll = peel(raw, 2, TRACK1, "State");
		state = ll.get(1);

		ll = peel(ll.get(0), 13, TRACK1, "City");
		city = ll.get(1);

		ll = peel(ll.get(0), 35, TRACK1, "Name");
		lastName = ll.get(1);
		// firstName is assigned before suffix is read, so a missing suffix still keeps the first
		// name.
		try {
			firstName = ll.get(2);
			suffix = ll.get(3);
		} catch (IndexOutOfBoundsException ioobe) {
			// noop, first name or suffix not present
		}

		ll = peel(ll.get(0), 29, TRACK1, "Address");
		address1 = ll.get(1);
		try {
			address2 = ll.get(2);
		} catch (IndexOutOfBoundsException ioobe) {
			// noop, not everyone has a second line address
		}

	}

	/**
	 * Parse track 2 data from magnetic stripe
	 * 
	 * @param raw
	 *            track 2 data
	 * @throws AAMVAException
	 *             on parsing error
	 */
	private void parseTrack2(String raw) throws AAMVAException {

		// With "63602512345678=140919800101=", the IIN is "636025" and the DL ID is "12345678",
		// ending at =. Expiration is "1409" and birthdate is "19800101". The overflow peel sees
		// only "=" and yields no sub-field, so the get below throws and DLID stays as read.
		List<String> ll = peel(raw, 6, TRACK2, "ISO IIN");
		ll = peel(ll.get(0), 13, TRACK2, "DL ID");
		DLID = ll.get(1);
		String rest = ll.get(0);
		if (rest.startsWith("=")) {
			// a full-width DL ID leaves its separator at the start of the remainder
			rest = rest.substring(1);
		}

		// Expiration date and birthdate are consumed only to reach the overflow field.
		ll = peel(rest, 4, TRACK2, "Expiration Date");
		ll = peel(ll.get(0), 8, TRACK2, "Birthdate");
		ll = peel(ll.get(0), 5, TRACK2, "DL ID Overflow");
		try {
			DLID += ll.get(1).trim();
		} catch (IndexOutOfBoundsException e) {
			// noop, dl id doesn't overflow

		}

	}

	/**
	 * Parse track 3 data from magnetic stripe
	 * 
	 * @param raw
	 *            track 3 data
	 * @throws AAMVAException
	 *             on parsing error
	 */
	private void parseTrack3(String raw) throws AAMVAException {

		// Track 3 fields are fixed-width and blank-padded, hence the trims. Sex is one character
		// and is kept as read.
		List<String> ll = peel(raw, 1, TRACK3, "CDS Version #");
		ll = peel(ll.get(0), 1, TRACK3, "Jurisdiction Version #");
		ll = peel(ll.get(0), 11, TRACK3, "ZIP");
		ZIP = ll.get(1).trim();

		ll = peel(ll.get(0), 2, TRACK3, "Class");
		DLClass = ll.get(1).trim();
		ll = peel(ll.get(0), 10, TRACK3, "Restrictions");
		restrictions = ll.get(1).trim();
		ll = peel(ll.get(0), 4, TRACK3, "Endoresements");
		endorsements = ll.get(1).trim();
		ll = peel(ll.get(0), 1, TRACK3, "Sex");
		sex = ll.get(1);
		ll = peel(ll.get(0), 3, TRACK3, "Height");
		height = ll.get(1).trim();
		ll = peel(ll.get(0), 3, TRACK3, "Weight");
		weight = ll.get(1).trim();
		ll = peel(ll.get(0), 3, TRACK3, "Hair");
		hair = ll.get(1).trim();
		ll = peel(ll.get(0), 3, TRACK3, "Eye");
		eye = ll.get(1).trim();
	}

	/**
	 * Peel data from AAMVA magnetic stripe contains fixed-length fields and
	 * fields delimited by special tokens. A fixed-length field may be followed
	 * by a delimited field or by the fixed-length data. Returns a list where
	 * the first item is the remaining unparsed data and the rest of the items
	 * are the relavent fields.
	 * 
	 * @param raw
	 *            raw magnetic stripe data
	 * @param fixedLength
	 *            if this part of data starts with fixed-length data, pull the
	 *            first length characters from raw as a field
	 * @param track
	 *            track number (for error reporting)
	 * @param fieldName
	 *            field name (for error reporting)
	 * @return list of fields (where first field is always raw buff after
	 *         parsing, other fields are raw string data)
	 * @throws AAMVAException
	 *             on parsing error
	 */
	private List<String> peel(String raw, int fixedLength, int track,
			String fieldName) throws AAMVAException {
		List<String> list = new ArrayList<String>();
		// Clamping lets a short tail be taken as the last field instead of failing.
		if (raw.length() < fixedLength) {
			fixedLength = raw.length();
		}
		String nextAvailable;
		String remainder;
		try {
			// Only the first fixedLength characters are searched, so a delimiter beyond the field
			// width does not end this field.
			int index = indexOf(raw.substring(0, fixedLength), MSR_DELIM_FIELD);
			if (index == -1) {
				// no delimiter, take the whole fixed-length field
				nextAvailable = raw.substring(0, fixedLength);
				remainder = raw.substring(fixedLength);
			} else {
				// field ends at the delimiter, which is skipped
				nextAvailable = raw.substring(0, index);
				// The delimiter itself is consumed and does not start the remainder.
				remainder = raw.substring(index + 1);
			}
		} catch (IndexOutOfBoundsException e) {
			throw new AAMVAException("Unable to parse track " + track
					+ ", field " + fieldName, e);
		}

		// add field data, return rest of data
		list.add(remainder);
		// StringTokenizer skips empty sub-fields, so "A$$B" gives two items and later positions
		// shift.
		StringTokenizer st = new StringTokenizer(nextAvailable,
				MSR_DELIM_SUBFIELD);

		while (st.hasMoreTokens()) {
			list.add(st.nextToken());
		}

		return list;
	}

	/**
	 * Returns the smallest position of any needle in buff, or -1 when none occurs. For example,
	 * "AB=C^" gives 2.
	 */
	private int indexOf(String buff, String[] needles) {
		int index = -1;
		int tmpIndex;
		for (int i = 0; i < needles.length; i++) {
			tmpIndex = buff.indexOf(needles[i]);
			if (tmpIndex != -1) {
				if (index == -1) {
					index = tmpIndex;
				}
				if (tmpIndex < index) {
					index = tmpIndex;
				}
			}
		}

		return index;
	}

	/**
	 * Runs both parsers on sample data and exits with status 1 on the first failure.
	 */
	public static void main(String[] args) {
		AAMVA msr = new AAMVA();
		try {
			msr.parseMagneticStripe("%PASAMPLE VALLEYSAMPLESON$ALEX"
					+ "^100 EXAMPLE ST$^"
					+ "?;63602512345678=140919800101="
					+ "?#2019004      C */1       ----M71 0  UNKBLU"
					+ "                          F]%!(_     ?");
		} catch (Exception e) {
			System.out.println("Exception: " + e.getMessage());
			System.exit(1);
		}

		System.out.println("MSR Parse success: " + msr.firstName + ", "
				+ msr.lastName);

		AAMVA pdf = new AAMVA();
		try {
			pdf.parsePDF417("@\n\u001e\rAAMVA6360250101DL00290189DAQ12345678\nDAAAL"
					+ "EX SAMPLESON\nDAG100 EXAMPLE ST\nDAISAMPLE VALLEY\nDA"
					+ "JPA\nDAK19004\nDARC\nDAS*/1\nDAT---- \nDAU511\n"
					+ "DAYBLU\nDBA20140901\nDBB19800101\nDBCM\nDBD"
					+ "20100803\nDBF00\nDBHY");
		} catch (Exception e) {
			System.out.println("Exception: " + e.getMessage());
			System.exit(1);
		}

		System.out.println("PDF  Parse success: " + pdf.firstName + ", "
				+ pdf.lastName);
	}

}
