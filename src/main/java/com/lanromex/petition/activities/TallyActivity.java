/*
 * Shows tally figures as a two-row table, with field names in the top row and values in the row
 * beneath. onCreate shows a progress dialog and starts a FetchTallyTask. Its onPostExecute stores
 * the JSON result, closes the dialog and passes the result to setUpViews, which adds one column
 * per key through addFieldToTally, or shows a blocking alert when the result is null.
 * addFieldToTally decides for each key whether its column appears.
 */
package com.lanromex.petition.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanromex.petition.R;
import com.lanromex.petition.tasks.FetchTallyTask;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

public class TallyActivity extends BasePetitionActivity {
	private static final Logger LOGGER = Logger.getLogger(TallyActivity.class.getName());
	public static final String TAG = TallyActivity.class.getName();
	private TableRow valueRow;
	private TableRow titleRow;
	private Button backButton;
	ProgressDialog pd = null;
	JsonObject tally = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, which is why it runs ahead of super.onCreate and the
		// layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.tallyscreen);
			backButton = (Button) findViewById(R.id.back);

			backButton.setOnClickListener(view -> {
				finish();
			});

			// Shown before the task starts, so the dialog exists when onPostExecute dismisses it.
			pd = ProgressDialog.show(this, "Loading tally", "Please wait ...");
			// The views are filled when FetchTallyTask finishes. The progress dialog is dismissed
			// then.
			new FetchTallyTask(TallyActivity.this) {
				@Override
				protected void onPostExecute(JsonObject result) {
					tally = result;
					pd.dismiss();
					setUpViews(tally);
				}
			}.execute();
		} catch (Exception e) {
			// The catch dismisses the dialog and closes the screen on any failure while the screen
			// is set up. A failed load gives a null tally, which setUpViews reports.
			pd.dismiss();
			e.printStackTrace();
			LOGGER.debug("TALLY EXCEPTION: " + e.toString());
			notifyUser("Data not available.");
			finish();
		}
	}

	/**
	 * The rules apply in order: the six essential keys always get a column, the three
	 * non-essential ones never do, donation keys need a petition with donations, and any other key
	 * is hidden only when its value is exactly "0". Example: Knocks with "0" is shown, an unlisted
	 * key with "0" is hidden, and the same key with "" (from a JSON null) is shown.
	 */
	private void addFieldToTally(String key, String value) {
		TextView titleTextView = createTitleTextView(key);
		TextView valueTextView = createValueTextView(value);
		if (isEssentialField(key)) {
			titleRow.addView(titleTextView);
			valueRow.addView(valueTextView);
		} else if (!isNonEssentialField(key)) {
			// Donation fields are shown only if the petition has donations.
			if (key.equalsIgnoreCase("DonationsCount") || key.equalsIgnoreCase("Donations")) {
				if (null != petition && petition.hasDonation()) {
					titleRow.addView(titleTextView);
					valueRow.addView(valueTextView);
				}
			} else {
				// Show field only if value is not 0.
				if (null == value || value.isEmpty() || !value.equalsIgnoreCase("0")) {
					titleRow.addView(titleTextView);
					valueRow.addView(valueTextView);
				}
			}
		}
	}

	private TextView createTitleTextView(String key) {
		TextView tv1 = new TextView(this);
		tv1.setTag(key);
		tv1.setText(key);
		tv1.setGravity(Gravity.CENTER);
		tv1.setTypeface(null, Typeface.BOLD);
		tv1.setPadding(5, 5, 5, 5);
		tv1.setTextColor(Color.BLACK);
		tv1.setBackgroundColor(Color.parseColor("#cac9c9"));
		// Width 0 with weight 1 splits the row evenly; title and value cells use the same params,
		// so each value sits under its title.
		tv1.setLayoutParams(new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		return tv1;
	}

	private TextView createValueTextView(String value) {
		TextView tv2 = new TextView(this);
		// String.valueOf turns a null value into the text "null"; setUpViews passes "" for JSON
		// nulls instead.
		tv2.setTag(String.valueOf(value));
		tv2.setText(String.valueOf(value));
		tv2.setGravity(Gravity.CENTER);
		tv2.setPadding(5, 5, 5, 5);
		tv2.setTextColor(Color.BLACK);
		tv2.setBackgroundColor(Color.parseColor("#cac9c9"));
		tv2.setLayoutParams(new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		return tv2;
	}

	/**
	 * The set is rebuilt on every call, and keys match case-sensitively, unlike the
	 * case-insensitive donation check in addFieldToTally.
	 */
	private boolean isEssentialField(String key) {
		Set<String> mandatory = new HashSet<String>();
		mandatory.add("Knocks");
		mandatory.add("Attempts");
		mandatory.add("NotHome");
		mandatory.add("ComeBack");
		mandatory.add("Refused");
		mandatory.add("Contacts");
		return null != key && mandatory.contains(key);
	}

	private boolean isNonEssentialField(String key) {
		Set<String> nonessential = new HashSet<String>();
		nonessential.add("PetitionID");
		nonessential.add("UserID");
		nonessential.add("ListName");
		return null != key && nonessential.contains(key);
	}

	private void setUpViews(JsonObject tally) {
		Log.e("Tally Model : ", "Tally : " + tally);
		if (null != tally) {
			titleRow = (TableRow) findViewById(R.id.tableRow1);
			valueRow = (TableRow) findViewById(R.id.tableRow2);
			// Columns follow the key order of the JsonObject, and a JSON null becomes an empty
			// cell.
			for (String key : tally.keySet()) {
				if (tally.get(key).isJsonNull()) {
					addFieldToTally(key, "");
				} else {
					addFieldToTally(key, tally.get(key).getAsString());
				}
			}
		} else {
			// The alert is not cancelable, so the only way out is OK, which closes the screen.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.tally_not_available).setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							finish();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	@Override
	public void onBackPressed() {
		// Close the activity on back.
		finish();
	}
}
