/*
 * Appends database activity under a db directory on external storage: text lines to requests.log,
 * and CSV rows for requests and their headers to requests.csv and headers.csv, optionally
 * name-prefixed. A CSV file gets its column-name row only when first created, and rows follow that
 * column order. Each write opens the file for append and closes it, so no state is kept between
 * calls; I/O failures are logged or swallowed, never thrown.
 */
package com.lanromex.db;

import android.content.ContentValues;
import android.os.Environment;

import com.lanromex.models.Request;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Collection;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * A logger that writes updates to the database into files in the external storage directory.
 */
public class DBLogger {
	
	private static final Logger LOGGER = Logger.getLogger("DBLogger");
	
	/**
	 * Starts and ends with a separator, so file names can be concatenated straight onto the
	 * external storage path.
	 */
	private static final String LOG_LOCATION = File.separator + "db" + File.separator;

	public enum OperationType { INSERT, UPDATE, DELETE };
	
	/**
	 * Builds a line such as "INSERT: a: 1, b: 2" in keySet order; sep is empty for the first key
	 * so no leading comma appears, and empty values give just "INSERT: ".
	 */
	public void logRequest(ContentValues contentValues, OperationType operationType) {
		StringBuilder stringBuilder = new StringBuilder(operationType.toString());
		stringBuilder.append(": ");
		
		String sep = "";
		
		for (String key : contentValues.keySet()) {
			stringBuilder.append(sep);
			stringBuilder.append(key);
			stringBuilder.append(": ");
			stringBuilder.append(contentValues.get(key));
			sep = ", ";
		}
		
		stringBuilder.append("\n");
		write(stringBuilder.toString());		
	}

	public void logCreate() {
		write("******DATABASE CREATED******\n");
	}

	public void logDrop() {
		write("******DATABASE DROPPED******\n");
	}

	public void logNewRequest(ContentValues requestValue,
			ContentValues[] headerValues) {
		writeNewRequest(requestValue, headerValues, "");
	}

	private void writeNewRequest(ContentValues requestValue,
			ContentValues[] headerValues, String prefix) {
		writeContentValuesEntry(requestValue, prefix + "requests.csv", RequestsDBOpenHelper.REQUEST_COLUMN_NAMES);
		// One headers.csv row per header; an empty array writes only the request row.
		for (ContentValues header : headerValues) {
			writeContentValuesEntry(header, prefix + "headers.csv", RequestsDBOpenHelper.HEADER_COLUMN_NAMES);
		}
	}

	public void logAllRequests(Collection<Request> requests) {
		// Date.toString has second precision, so calls within the same second share one pair of
		// prefixed CSV files.
		logAllRequests(requests, new Date().toString());
	}
	
	public void logAllRequests(Collection<Request> requests, String prefix) {
		for (Request request : requests) {
			writeNewRequest(request.toRequestContentValues(), request.toHeaderContentValues(), prefix);
		}
	}

	public void logRequest(Request request, String prefix) {
		writeNewRequest(request.toRequestContentValues(), request.toHeaderContentValues(), prefix);		
	}
	
	/**
	 * Values follow the order of fields to match the title row; a missing key is appended as the
	 * text null.
	 */
	private void writeContentValuesEntry(ContentValues contentValues,
			String targetFileName, Collection<String> fields) {
		File targetFile = writeCsvTitle(targetFileName, fields);
		StringBuilder stringBuilder = new StringBuilder();
		
		String sep = "";
		for (String field : fields) {
			stringBuilder.append(sep).append(contentValues.get(field));
			sep = ",";
		}
		
		stringBuilder.append("\n");
		
		writeToFile(stringBuilder.toString(), targetFile);
	}

	private void write(String log) {
		// Append mode keeps earlier lines across calls and runs.
		String filename = createBaseDir() + "requests.log";
		OutputStreamWriter writer = null;
		
		try {
			File targetLocation = new File(filename);
			writer = new OutputStreamWriter(new FileOutputStream(targetLocation, true));
			writer.write(log);
			writer.flush();
		} catch (FileNotFoundException e) {
			LOGGER.error("Could not write db log: " + log, e);
		} catch (IOException e) {
			LOGGER.error("Could not write db log: " + log, e);
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e1) {
				//do nothing
			}
		}
		
		
		
	}
	
	private void writeToFile(String line, File targetFile) {
		OutputStreamWriter writer = null;
		try {
			writer = new OutputStreamWriter(new FileOutputStream(targetFile, true));
			writer.write(line);
			writer.flush();	
		} catch (FileNotFoundException e) {
			//do nothing, can't really recover from this
		} catch (IOException e) {
			//another acceptable failure state
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e1) {
				//do nothing
			}			
		}
	}
	
	
	/**
	 * An existing file is returned untouched, even if its columns differ. The File is returned
	 * even if writing the title failed, and writeToFile then tries to append anyway.
	 */
	private File writeCsvTitle(String targetFileName, Collection<String> titleFields) {
		String filename = createBaseDir() + targetFileName;
		File targetFile = new File(filename);
		if (targetFile.exists()) {
			return targetFile;
		}
		
		OutputStreamWriter writer = null;
		
		try {
			writer = new OutputStreamWriter(new FileOutputStream(targetFile, true));
			StringBuilder stringBuilder = new StringBuilder();
			String sep = "";
			for (String field : titleFields) {
				stringBuilder.append(sep).append(field);
				sep = ",";
			}
			stringBuilder.append("\n");
			
			writer.write(stringBuilder.toString());
			writer.flush();
		} catch (FileNotFoundException e) {
			//do nothing, can't really recover from this
		} catch (IOException e) {
			//another acceptable failure state
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e1) {
				//do nothing
			}			
		}
		
		return targetFile;
	}

	private String createBaseDir() {
		String dirName = Environment.getExternalStorageDirectory() + LOG_LOCATION;
		// The mkdirs result is ignored; if the directory can't be made, the later FileOutputStream
		// fails and that failure is logged or swallowed.
		new File(dirName).mkdirs();
		return dirName;
	}
	
}
