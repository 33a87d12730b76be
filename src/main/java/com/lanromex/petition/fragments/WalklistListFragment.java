/*
 * Shows a walklist in one of two modes, chosen by whether the activity's GlobalData holds a
 * location: a list of Subject rows, or a list of distinct last names. The user narrows the list
 * with street, last-name and knock-status filters, set through multi-choice dialogs or header-led
 * spinners, and with a house-number parity toggle. Choices are kept in static GlobalData lists and
 * boolean arrays, and every user action is forwarded to the host's ViewListener. setWalklist
 * builds the adapters and filter choices and restores filter state saved in the activity's
 * GlobalData, which onPause writes back. The refresh button runs UpdateWalklistTask, which reports
 * back through updateSuccess or updateFailed.
 */
package com.lanromex.petition.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lanromex.petition.GlobalData;
import com.lanromex.petition.R;
import com.lanromex.petition.WalkListUpdateListener;
import com.lanromex.petition.activities.BasePetitionActivity;
import com.lanromex.petition.activities.BaseWalklistActivity;
import com.lanromex.petition.activities.ReportDetailWebviewActivity;
import com.lanromex.petition.adapters.LastNameListAdapter;
import com.lanromex.petition.db.helper.WalklistDataSource;
import com.lanromex.petition.models.KnockStatus;
import com.lanromex.petition.models.MarketingMaterialType;
import com.lanromex.petition.models.Subject;
import com.lanromex.petition.models.Walklist;
import com.lanromex.petition.models.Walklist.HouseNumberFilter;
import com.lanromex.petition.tasks.UpdateWalklistTask;
import com.lanromex.petition.utils.PetitionUtils;
import com.lanromex.petition.utils.TypeFaceSetter;
import com.lanromex.petition.views.lists.WalklistListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

/** Renders walklist list on the home or split screen pane on tablet.
 */
public class WalklistListFragment extends Fragment implements WalkListUpdateListener {

	private static final String TAG = WalklistListFragment.class.getName();
	private static final Logger LOGGER = Logger.getLogger(WalklistListFragment.class.getName());
	/**
	 * Adapter for subject mode; it is built in setWalklist only when isLocationList is false.
	 */
	private WalklistListAdapter listAdapter;
	/**
	 * Adapter for last-name mode; it is built in setWalklist only when isLocationList is true.
	 */
	private LastNameListAdapter lastnameAdapter;
	private ArrayAdapter<String> streetListAdapter;
	private ArrayAdapter<String> lastNameListAdapter;
	private ArrayAdapter<String> knockStatusListAdapter;
	private ListView listView;
	/**
	 * The walklist last passed to setWalklist; it stays null until that call, and the reset button
	 * passes it back to setWalklist.
	 */
	private Walklist walklist = null;
	/**
	 * Kept so onSaveInstanceState and onPause can store the knock filter by its getName() value;
	 * null means no knock filter.
	 */
	private KnockStatus knockStatusFilter;
	/**
	 * Remembered so the highlighted row can be restored after the view is rebuilt or the list is
	 * refreshed.
	 */
	private Subject selectedSubject = null;
	private String streetNameFilter = "";
	/**
	 * Index into the street spinner, whose index 0 is the "Street Filter" header, so a real street
	 * sits at its list index plus one.
	 */
	private int filterPosition;
	private int lastNameFilterPosition;
	/**
	 * Distinct last names, loaded in onAttach and again in setWalklist; if empty, setWalklist
	 * replaces it with GlobalData.lastNameList.
	 */
	public ArrayList<String> lastNamesFromDatabase;
	private String selectedLastName;
	private HashMap<String, Boolean> streetNameFilterMap = new HashMap<String,Boolean>();
	/**
	 * Starts as ALL; the toggle, setHouseNumberFilter and setWalklist change it, and onPause
	 * persists it by enum name.
	 */
	private Walklist.HouseNumberFilter houseNumberFilter = HouseNumberFilter.ALL;
	/**
	 * Created in onCreateView so the isShowing and dismiss calls elsewhere have an object to act
	 * on; the refresh button replaces it with a dialog that is shown.
	 */
	private ProgressDialog pd = null;
	/**
	 * Decides the mode: true when the activity's GlobalData has a location. It is set at the end
	 * of onCreateView, so handlers read its value at click time.
	 */
	private boolean isLocationList;
	private View rootView;
	private LayoutInflater inflater;
	private Button houseNumberToggle = null;
	/**
	 * The click handlers call this without a check, so the host must call setViewListener before
	 * the user can interact.
	 */
	protected ViewListener listener;
	private Button refreshWalklistButton;
	private Button lastNameFilterButton;
	private Button streetFilter;
	/**
	 * Last parity value chosen by the toggle button.
	 */
	private HouseNumberFilter filter = null;
	private String houseNumberName = null;
	private String lastNameFilter = "";
	private Spinner filterSpinner;
	private Spinner lastNameSpinner;
	private Spinner filterKnockStatusSpinner;
	private Button filterResetButton;
	private Button knockFilter;
	private TextView knockFilterText;
	private TextView streetFilterText;
	private TextView lastNameFilterText;
	private boolean isTablet = false;
	/**
	 * Counts street spinner callbacks; the first one, which Android raises when the spinner is
	 * first laid out, is ignored so it does not clear a filter.
	 */
	private int filtercount;
	/**
	 * Knock spinner index, again offset by one for the header item.
	 */
	private int knockFilterPosition;
	private int knockfiltercount;
	/**
	 * Same first-callback guard as filtercount, for the last-name spinner.
	 */
	private int lastnamefiltercount = 0;

	/**
	 * Observer pattern.  If someone is using the WalklistFragment as masterpanel in a tablet layout,
	 * they may want to listen to events on this fragment and respond.
	 *
	 */
	public interface ViewListener {

		/**
		 * Receives the next parity value after each toggle press.
		 */
		void onShowHouseNumber(HouseNumberFilter value);
		void onSubjectLookup();
		void onSelectSubject(Subject value);
		void onSelectLastName(String value);
		void onNewRecord();
		/**
		 * Receives only the first selected street, or "" when the selection is cleared.
		 */
		void onFilterStreetName(String streetName);
		void onTally();
		/**
		 * Receives the first selected last name, or "" when none is selected.
		 */
		void onFilterLastName(String lastname);
		/**
		 * A null argument means the knock-status filter was cleared.
		 */
		void onFilterKnockStatus(KnockStatus knockStatus);
	}


	@Override
	public View onCreateView(final LayoutInflater inflater,
							 final ViewGroup container, final Bundle savedInstanceState) {

		// Kept so setWalklist can build list adapters after the view exists.
		this.inflater = inflater;
		this.rootView = inflater.inflate(R.layout.walklist_list_fragment, container, false);
		Context context = getActivity().getApplicationContext();

		// Placeholder dialog, so pd is not null before the first refresh.
		pd = new ProgressDialog(context);

		// Only the size bits of screenLayout are compared. LARGE (3) and XLARGE (4) exceed NORMAL
		// (2) and count as tablet; SMALL and NORMAL do not.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			// on a large screen device ...
			isTablet = true;
		} else {
			isTablet = false;
		}

		TypeFaceSetter.setRobotoFont(context, rootView);

		// The lookup button may be absent from the layout. Any exception here, such as a
		// ClassCastException when the activity is not a BasePetitionActivity, is printed and
		// ignored so the rest of the view still builds.
		try {
			TextView subjectSearchButton = (TextView) rootView.findViewById(R.id.subject_lookup_button);
			if (subjectSearchButton != null) {
				GlobalData globaldata = ((BasePetitionActivity)getActivity()).getGlobalData();
				// The button is shown and wired only when this script boolean property is true.
				if(((globaldata.getScriptBooleanProperty("EnableXamarinSubjectSearchHomeButton")))) {
					subjectSearchButton.setVisibility(View.VISIBLE);
					subjectSearchButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							listener.onSubjectLookup();
						}
					});
				} else {
					subjectSearchButton.setVisibility(View.GONE);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		// The summary labels are restored from static GlobalData text, so they survive re-creation
		// of the fragment.
		knockFilterText = (TextView)  rootView.findViewById(R.id.filter_knock_status_list);
		knockFilterText.setText(GlobalData.knockStatusFilterListText);
		streetFilterText = (TextView)  rootView.findViewById(R.id.filter_street_list);
		streetFilterText.setText(GlobalData.streetFilterListText);
		lastNameFilterText = (TextView)  rootView.findViewById(R.id.filter_last_name_list);
		lastNameFilterText.setText(GlobalData.lastNameFilterListText);

		listView = (ListView) rootView.findViewById(R.id.walk_list);
		// In last-name mode the rows are last-name strings; otherwise they are Subject objects, so
		// the cast depends on isLocationList.
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if(isLocationList) {
					String lastname = (String) parent.getItemAtPosition(position);
					// Remembered so setWalklist can pass it to the new LastNameListAdapter and
					// reselect it.
					selectedLastName = lastname;
					listener.onSelectLastName(lastname);
				} else {
					Subject subject = (Subject) parent.getItemAtPosition(position);
					listener.onSelectSubject(subject);
				}
			}
		});
		
		lastNameFilterButton = (Button) rootView.findViewById(R.id.filter_last_name_btn); 
		lastNameFilterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("Last Name Filter");

				// Ticks write directly into GlobalData.lastNameSelectionVals, which runs index for
				// index with GlobalData.lastNameList; setWalklist builds both together.
				builder.setMultiChoiceItems(GlobalData.lastNameList.toArray(new String[GlobalData.lastNameList.size()]),
						GlobalData.lastNameSelectionVals, new DialogInterface.OnMultiChoiceClickListener() {
							public void onClick(DialogInterface dialog, int which,
												boolean isChecked) {

								if (isChecked) {
									GlobalData.lastNameSelectionVals[which] = true;
								} else {
									GlobalData.lastNameSelectionVals[which] = false;
								}
							}
						});
				builder.setPositiveButton("Set Filter", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// The selection and its label are rebuilt from scratch. For example, names
						// [A, B, C] with ticks at 0 and 2 give selectedLastNameList [A, C] and the
						// label "A, C".
						GlobalData.selectedLastNameList.clear();
						lastNameFilterText.setText("");
						for(int i=0; i < GlobalData.lastNameSelectionVals.length; i++) {
							if(GlobalData.lastNameSelectionVals[i]) {
								GlobalData.selectedLastNameList.add(GlobalData.lastNameList.get(i));
								if(! lastNameFilterText.getText().toString().isEmpty()) {
									lastNameFilterText.setText(lastNameFilterText.getText().toString() + ", ");
								}
								lastNameFilterText.setText(lastNameFilterText.getText().toString() + GlobalData.lastNameList.get(i));
							}
						}

						// Only the first selected name goes to the listener. An empty selection
						// sends "" and the label shows the "all" string.
						if(!GlobalData.selectedLastNameList.isEmpty()) {
							listener.onFilterLastName(GlobalData.selectedLastNameList.get(0));
						} else {
							lastNameFilterText.setText(GlobalData.getContext().getString(R.string.all));
							listener.onFilterLastName("");
						}

						// Saved statically so onCreateView can restore the label later.
						GlobalData.lastNameFilterListText = lastNameFilterText.getText().toString();
					}
				});

				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface arg0, int arg1) {

					}
				});

				builder.create();
				builder.show();

			}
		});

		streetFilter = (Button) rootView.findViewById(R.id.filter_street);
		streetFilter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("Street Filter");
				// Same pattern as the last-name dialog: GlobalData.streetNameSelectionVals runs in
				// step with GlobalData.streetNameList, and ticks change it in place.
				builder.setMultiChoiceItems(GlobalData.streetNameList.toArray(new String[GlobalData.streetNameList.size()]),
						GlobalData.streetNameSelectionVals, new DialogInterface.OnMultiChoiceClickListener() {
							public void onClick(DialogInterface dialog, int which,
												boolean isChecked) {

								if (isChecked) {
									GlobalData.streetNameSelectionVals[which] = true;
								} else {
									GlobalData.streetNameSelectionVals[which] = false;
								}
							}
						});
				builder.setPositiveButton("Set Filter", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// The label is rebuilt from the ticked indexes. For example, streets
						// [Main, Oak, Pine] with 1 and 2 ticked give "Oak, Pine", and the listener
						// gets "Oak".
						GlobalData.selectedStreetNameList.clear();
						streetFilterText.setText("");
						for(int i=0; i < GlobalData.streetNameSelectionVals.length; i++) {
							if(GlobalData.streetNameSelectionVals[i]) {
								GlobalData.selectedStreetNameList.add(GlobalData.streetNameList.get(i));
								if(! streetFilterText.getText().toString().isEmpty()) {
									streetFilterText.setText(streetFilterText.getText().toString() + ", ");
								}
								streetFilterText.setText(streetFilterText.getText().toString() + GlobalData.streetNameList.get(i));
							}
						}

						if(!GlobalData.selectedStreetNameList.isEmpty()) {
							listener.onFilterStreetName(GlobalData.selectedStreetNameList.get(0));
						} else {
							streetFilterText.setText(GlobalData.getContext().getString(R.string.all));
							listener.onFilterStreetName("");
						}

						// Stored so a re-created view shows the same street summary.
						GlobalData.streetFilterListText = streetFilterText.getText().toString();

						LOGGER.debug("walklist size and addresses already set and streetFilterListText set to " + GlobalData.streetFilterListText);
					}
				});

				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

					}

				});

				builder.create();
				builder.show();

			}

		});
		
		// The choices are set in setWalklist as a header followed by the street names.
		filterSpinner = (Spinner) rootView.findViewById(R.id.filter_street_text_spinner);
		filterSpinner.setSelection(filterPosition);
		filterSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long arg3) {
			int position;

			// The first callback is skipped. After that, a real street records its position and
			// goes to the listener, while the header clears the filter and moves the spinner back
			// to the last real street position.
			if(filtercount > 0) {
				position = filterSpinner.getSelectedItemPosition();
				if(position != 0) {
					filterPosition = position;
					String streetname = filterSpinner.getSelectedItem().toString();
					listener.onFilterStreetName(streetname);
				}
				else {
					filterSpinner.setSelection(filterPosition);
					listener.onFilterStreetName("");
					filterSpinner.setSelection(filterPosition);
				}
			}
			filtercount++;
			}
		
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		lastNameSpinner = (Spinner) rootView.findViewById(R.id.last_name_spinner);
		lastNameSpinner.setSelection(lastNameFilterPosition);
		lastNameSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long arg3) {
				int position;
				// Acts only in last-name mode with a location present, and only after the first
				// automatic callback.
				if(lastnamefiltercount > 0 && isLocationList) {
					if( ((BaseWalklistActivity)getActivity()).getGlobalData().getLocation() != null) {
						position = lastNameSpinner.getSelectedItemPosition();
						if(position != 0) {

							lastNameFilterPosition = position;
							String lastname = lastNameSpinner.getSelectedItem().toString();

							listener.onFilterLastName(lastname);

						} else {
							// Choosing the header clears the last-name filter.
							listener.onFilterLastName("");
							lastNameSpinner.setSelection(position);
						}
					}
				}
				lastnamefiltercount++;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});


		knockFilter = (Button) rootView.findViewById(R.id.filter_knock_status);
		knockFilter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Display names are rebuilt from the petition JSON each time the dialog opens. The
				// tick array is the one sized in setWalklist.
				ArrayList<KnockStatus> knockStatuses = PetitionUtils.getKnockStatusList(((BaseWalklistActivity) getActivity()).getPetition().getPetitionJSON());
				GlobalData.knockStatusList.clear();
				for (KnockStatus status : knockStatuses) {
					GlobalData.knockStatusList.add(status.getName());
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("Knock Status Filter");
				builder.setMultiChoiceItems(GlobalData.knockStatusList.toArray(new String[GlobalData.knockStatusList.size()]),
						GlobalData.knockStatusSelectionVals, new DialogInterface.OnMultiChoiceClickListener() {
							public void onClick(DialogInterface dialog, int which,
												boolean isChecked) {

								if (isChecked) {
									GlobalData.knockStatusSelectionVals[which] = true;
								} else {
									GlobalData.knockStatusSelectionVals[which] = false;
								}
							}
						});
				builder.setPositiveButton("Set Filter", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {

						GlobalData.selectedKnockStatusList.clear();
						knockFilterText.setText("");
						for(int i=0; i < GlobalData.knockStatusSelectionVals.length; i++) {
							if(GlobalData.knockStatusSelectionVals[i]) {
								// Selected statuses are taken from GlobalData.knockStatuses by the
								// same index as the tick array, so that list must stay aligned
								// with knockStatusSelectionVals.
								GlobalData.selectedKnockStatusList.add(GlobalData.knockStatuses.get(i));
								if(! knockFilterText.getText().toString().isEmpty()) {
									knockFilterText.setText(knockFilterText.getText().toString() + ", ");
								}
								knockFilterText.setText(knockFilterText.getText().toString() + GlobalData.knockStatuses.get(i).getName().toString());
							}
							LOGGER.debug("Knock Status: " + GlobalData.knockStatuses.get(i).getName() + " " + GlobalData.knockStatusSelectionVals[i] + ", " + GlobalData.selectedKnockStatusList.size());
						}

						// The first selected status is saved by name in the activity's GlobalData
						// and sent to the listener. With no selection, "" is saved and null is
						// sent.
						if(!GlobalData.selectedKnockStatusList.isEmpty()) {
							((BaseWalklistActivity) getActivity()).getGlobalData().setKnockStatusFilter(GlobalData.selectedKnockStatusList.get(0).getName());
							listener.onFilterKnockStatus(GlobalData.selectedKnockStatusList.get(0));
						} else {
							knockFilterText.setText(GlobalData.getContext().getString(R.string.all));
							((BaseWalklistActivity) getActivity()).getGlobalData().setKnockStatusFilter("");
							listener.onFilterKnockStatus(null);
						}

						GlobalData.knockStatusFilterListText = knockFilterText.getText().toString();
					}
				});

				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface arg0, int arg1) {

					}
				});

				builder.create();
				builder.show();

			}
		});

		filterKnockStatusSpinner = (Spinner) rootView.findViewById(R.id.filter_knock_status_spinner);
		filterKnockStatusSpinner.setSelection(knockFilterPosition);
		filterKnockStatusSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long arg3) {
				int position;

				// Spinner index p maps to status index p-1 because index 0 is the header. For
				// example, p=3 saves KnockStatus.fromId(2)'s name and sends
				// GlobalData.knockStatuses.get(2).
				if(knockfiltercount > 0) {
					position = filterKnockStatusSpinner.getSelectedItemPosition();
					if(position != 0) {
						knockFilterPosition = position;
						((BaseWalklistActivity)getActivity()).getGlobalData().setKnockStatusFilter(KnockStatus.fromId(position-1).getName());
						((BaseWalklistActivity)getActivity()).getGlobalData().setKnockFilterPosition(knockFilterPosition);
						listener.onFilterKnockStatus(GlobalData.knockStatuses.get(position-1));
					}
					else {
						((BaseWalklistActivity)getActivity()).getGlobalData().setKnockStatusFilter(null);
						((BaseWalklistActivity)getActivity()).getGlobalData().setKnockFilterPosition(0);
						filterKnockStatusSpinner.setSelection(knockFilterPosition);
						listener.onFilterKnockStatus(null);
					}
				}
				knockfiltercount++;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		houseNumberToggle = (Button) rootView.findViewById(R.id.street_number_filter);
		
		// The label starts from the current filter, which is ALL unless setWalklist has restored
		// another value.
		if (houseNumberFilter != null) {
			houseNumberToggle.setText(getResources().getString(houseNumberFilter.getDisplayTextId()));
		}
		
		houseNumberToggle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				
				// The next value is derived from the button's current label (see
				// getHouseNumberFilter), and the new choice is persisted by enum name.
				filter = getHouseNumberFilter().getNext();
				listener.onShowHouseNumber(filter);
				houseNumberToggle.setText(getResources().getString(filter.getDisplayTextId()));
				((BaseWalklistActivity)getActivity()).getGlobalData().setHouseNumberFilter(filter.name());
			}
		});

		filterResetButton = (Button) rootView.findViewById(R.id.reset_filters);
		filterResetButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The street spinner is reset only when it is visible, which is only in subject
				// mode.
				if(filterSpinner.getVisibility() == View.VISIBLE) {
					setFilterPosition(0);
					filterSpinner.setSelection(0);
				}

				knockFilterText.setText(GlobalData.getContext().getString(R.string.all));
				streetFilterText.setText(GlobalData.getContext().getString(R.string.all));
				GlobalData.resetFilters();
				setKnockFilterPosition(0);
				filterKnockStatusSpinner.setSelection(0);
				if(walklist != null) {
					LOGGER.debug("walklist size was reset due to filterResetButton onclick event walklist size: " + walklist.size() + " walklist.getSubjects():" + walklist.getSubjects().size());
				} else {
					LOGGER.debug("walklist size was reset due to filterResetButton onclick event");
				}

				// Last-name reset clears the last-name and knock state in the activity's
				// GlobalData, rebuilds the list through setWalklist, and then selects the first
				// database last name if there is one.
				if (isLocationList || ((BaseWalklistActivity)getActivity()).getGlobalData().getLocation() != null) {
					lastNameFilterText.setText(GlobalData.getContext().getString(R.string.all));
					lastNameFilter =  null;
					lastNameFilterPosition = 0;
					lastNameSpinner.setSelection(0);
					knockStatusFilter = null;
					((BaseWalklistActivity)getActivity()).getGlobalData().setLastNameFilter(lastNameFilter);
					((BaseWalklistActivity)getActivity()).getGlobalData().setLastNameFilterPosition(lastNameFilterPosition);
					((BaseWalklistActivity)getActivity()).getGlobalData().setKnockStatusFilter(null);
					((BaseWalklistActivity)getActivity()).getGlobalData().setKnockFilterPosition(0);
					setWalklist(walklist);
					if (!lastNamesFromDatabase.isEmpty()) {
						listener.onSelectLastName(lastNamesFromDatabase.get(0));
					}
				} else {
					// Subject-mode reset returns parity to ALL, clears the knock filter and
					// selects the first subject, or null when the walklist is empty.
					HouseNumberFilter houseNumberFilter = HouseNumberFilter.ALL;
					setHouseNumberFilter(houseNumberFilter);
					setKnockStatusFilter(null);
					houseNumberToggle.setText(getResources().getString(houseNumberFilter.getDisplayTextId()));
					onSelectSubject(walklist.isEmpty() ? null : walklist.get(0));
				}
			}
		});

		refreshWalklistButton = (Button) rootView.findViewById(R.id.refresh_walklist);
		refreshWalklistButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any visible dialog is dismissed before a new one is shown, so only one progress
				// dialog is open. UpdateWalklistTask receives this fragment as its callback, plus
				// the last sync time and the current location.
				BaseWalklistActivity act = (BaseWalklistActivity) getActivity();
				if (pd.isShowing()) {
					pd.dismiss();
				}
				pd = ProgressDialog.show(getActivity(), getString(R.string.pleasewaitmsg), getString(R.string.loadingmsg));
				GlobalData.clearFilters();
				BasePetitionActivity basePetitonActivity = (BasePetitionActivity) act;
				Date lastSync = basePetitonActivity.getGlobalData().getLastWalklistSyncTime();
				new UpdateWalklistTask(basePetitonActivity, lastSync, WalklistListFragment.this, basePetitonActivity.getGlobalData().getLocation()).execute();
				if(isLocationList) {
					lastNameFilterText.setText(GlobalData.getContext().getString(R.string.all));
				}
				knockFilterText.setText(GlobalData.getContext().getString(R.string.all));
				streetFilterText.setText(GlobalData.getContext().getString(R.string.all));
			}

		});


		// Buttons are wired, then a remembered subject is highlighted again when the view is
		// rebuilt.
		configureNewRecordButton(this.rootView);
		configureTallyRecordButton(rootView);
		configureMarketingMaterialsButton(rootView);
		if (selectedSubject != null) {
			onSelectSubject(selectedSubject);
		}

		// Set last, after the handlers above are registered; those handlers read the field when
		// they run.
		if( ((BasePetitionActivity)getActivity()).getGlobalData().getLocation() == null) {
			isLocationList = false;
		} else {
			isLocationList = true;
		}

		return this.rootView;
	}

	/**
	 * Called when a fragment is first attached to its context.
	 * {@link #onCreate(Bundle)} will be called after this.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		Activity activity = null;
		if (context instanceof Activity){
			activity = (Activity) context;

		}
		// Distinct last names are loaded at attach time, so reset and onSelectLastName have data
		// before setWalklist runs.
		WalklistDataSource wds = new WalklistDataSource(getActivity());
		lastNamesFromDatabase = wds.getDistinctLastNames();
	}

	/**
	 * Turns the toggle label back into an enum value by comparing it with the even, odd and all
	 * resource strings. Unmatched text is logged and treated as ALL.
	 */
	private HouseNumberFilter getHouseNumberFilter() {
		String s = houseNumberToggle.getText().toString();
		if (getResources().getString(R.string.even).equals(s)) {
			return HouseNumberFilter.EVEN;
		} else if (getResources().getString(R.string.odd).equals(s)) {
			return HouseNumberFilter.ODD;
		} else if (getResources().getString(R.string.all).equals(s)) {
			return HouseNumberFilter.ALL;	
		} else {
			LOGGER.error("No matching resource for text: " + s + ", showing all houses");
			return HouseNumberFilter.ALL;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		hideMarketingIfHasNoMaterials();
	}
	
	/**
	 * Location mode hides the parity toggle and the street filter and shows the last-name filter;
	 * without a location the opposite applies.
	 */
	public void updateFilters() {
		if(((BasePetitionActivity)getActivity()).getGlobalData().getLocation() == null) {
			houseNumberToggle.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.filter_street_view).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.filter_last_name_view).setVisibility(View.GONE);
		} else {
			houseNumberToggle.setVisibility(View.GONE);
			rootView.findViewById(R.id.filter_last_name_view).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.filter_street_view).setVisibility(View.GONE);
		}
	}

	/**
	 * Filter state goes into the bundle under fixed keys. The knock status is written only when
	 * one is set.
	 */
	public void onSaveInstanceState(Bundle savedState) {
		super.onSaveInstanceState(savedState);
		savedState.putString("StreetFilter", streetNameFilter);
		savedState.putString("HouseNumberFilter", houseNumberFilter.name());
		savedState.putInt("StreetFilterPosition", filterPosition);
		savedState.putString("LastNameFilter", lastNameFilter);
		savedState.putInt("LastNameFilterPosition", lastNameFilterPosition);
		if (knockStatusFilter != null) {
			savedState.putString("KnockStatusFilter", knockStatusFilter.getName());
		}
	}

	private void configureNewRecordButton(View view) {
		View newRecordButton = view
				.findViewById(R.id.new_record_button);
		newRecordButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseWalklistActivity)getActivity()).deleteOldPictures();
				listener.onNewRecord();
			}
		});
	}

	private void configureTallyRecordButton(View view) {
		Button tallyRecordButton = (Button) view
				.findViewById(R.id.tally_button);
		// The tally button appears only on tablets. A non-empty preferred report name opens that
		// report; otherwise the listener handles the tally.
		if(isTablet) {
			tallyRecordButton.setVisibility(View.VISIBLE);
			tallyRecordButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String reportname = ((BaseWalklistActivity)getActivity()).getGlobalData().getPreferredReportSetting();
					if (reportname != null && !reportname.isEmpty()) {
						showPreferredReport(reportname);
					} else {
						listener.onTally();
					}
				}
			});
		}
		else {
			tallyRecordButton.setVisibility(View.GONE);
		}
	}

	private void showPreferredReport(String reportname) {
		ReportDetailWebviewActivity obj = new ReportDetailWebviewActivity();

		Intent i = null;
		// The report is chosen by the name carried in the "reportname" extra.
		i = new Intent(getActivity(), ReportDetailWebviewActivity.class);
		i.putExtra("reportname", reportname);
		Log.e("preferred report", "sk preferred report : "+reportname);
		startActivity(i);
		return;
	}

	private void configureMarketingMaterialsButton(View view) {
		// NONE hides the button first. If the marketing folder under TMP_DIRECTORY can be listed,
		// the button is shown again, because File.list returns null only when the path is not a
		// readable directory.
		if (MarketingMaterialType.NONE == MarketingMaterialType
				.getMarketingMaterialType(getActivity())) {
			View marketingMaterialsButton = view
					.findViewById(R.id.marketing_button);
			if (marketingMaterialsButton != null) {
				marketingMaterialsButton.setVisibility(View.GONE);
			}
		}
		String filePath = GlobalData.TMP_DIRECTORY + File.separator + "marketing";
		File marketingDir = new File(filePath);
		String[] files = marketingDir.list();
		if(files != null) {
			View marketingMaterialsButton = view
					.findViewById(R.id.marketing_button);
			if(marketingMaterialsButton != null) {
				marketingMaterialsButton.setVisibility(View.VISIBLE);
			}
		}	

		// The click handler is attached only if the button ends up visible after both checks.
		if(view.findViewById(R.id.marketing_button).getVisibility() == View.VISIBLE) {
			Button marketingRecordButton = (Button) view
					.findViewById(R.id.marketing_button);
			marketingRecordButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onMarketing();
				}
			});
		}

	}


	protected void onMarketing() {
		BaseWalklistActivity activity = (BaseWalklistActivity)getActivity();
		// Marketing display is handled by the activity's GlobalData.
		activity.getGlobalData().onMarketing(getActivity());
	}
	
	public void setViewListener(ViewListener newListener) {
		listener = newListener;
	}
	
	public void setWalklist(Walklist walklist) {
		// A null walklist is logged and ignored, which leaves the current list in place.
		if (walklist == null) {
			LOGGER.error("Null walklist passed to set walklist, not displaying any walklist");
			return;
		}
		
		this.walklist = walklist;
		
		if (this.listView != null) {
			if(!isLocationList) {
				// Subject mode: a new adapter is built over the walklist each time it is set.
				listAdapter = new WalklistListAdapter(walklist, inflater, (BaseWalklistActivity) getActivity());
				listView.setAdapter(listAdapter);
				if(walklist != null && listAdapter != null) {
					LOGGER.debug("walklist size after setting listview listAdapter: " + walklist.size() + " walklist.getSubjects() size: " + walklist.getSubjects().size() + " listAdapter size after setting listview listAdapter getCount(): " + listAdapter.getCount());
				} else {
					LOGGER.error("walklist size is null when setting walklist listAdapter");
				}
			} else if(isLocationList) {
				// Last-name mode reloads the distinct names from the database, so the list
				// reflects the latest stored data.
				WalklistDataSource wds = new WalklistDataSource(getActivity());
				lastNamesFromDatabase = wds.getDistinctLastNames();
				lastnameAdapter = new LastNameListAdapter(walklist, inflater, (BaseWalklistActivity) getActivity(), lastNamesFromDatabase, selectedLastName);
				listView.setAdapter(lastnameAdapter);
				if(walklist != null && lastnameAdapter != null) {
					LOGGER.debug("walklist size after setting listview lastnameAdapter: " + walklist.size() + " walklist.getSubjects() size: " + walklist.getSubjects().size() + " lastnameAdapter size after setting listview lastnameAdapter getCount(): " + lastnameAdapter.getCount());
				} else {
					LOGGER.error("walklist size is null when setting walklist lastnameAdapter");
				}				
				// On tablets the detail pane is told which name to show: the remembered name, or
				// else the first database name.
				if (((BaseWalklistActivity)getActivity()).isTablet) {
					if(selectedLastName!=null && !selectedLastName.equals("")) {
						listener.onSelectLastName(selectedLastName);
					} else {
						listener.onSelectLastName(lastNamesFromDatabase.get(0));
					}
				}
				// Last-name choices are rebuilt, all unticked, only when nothing is selected, so
				// active ticks survive a reload.
				if(GlobalData.selectedLastNameList.isEmpty()) {
					lastNameFilterText.setText(GlobalData.getContext().getString(R.string.all));
					GlobalData.lastNameList = new ArrayList<String>(lastNamesFromDatabase.size());
					GlobalData.lastNameSelectionVals = new boolean[lastNamesFromDatabase.size()];
					for(int i=0; i<lastNamesFromDatabase.size(); i++) {
						GlobalData.lastNameList.add(lastNamesFromDatabase.get(i));
						GlobalData.lastNameSelectionVals[i] = false;
					}
				}

			}
		}
		
		List<String> streetNames = walklist.getStreetNames();
		// Street choices follow the same rule. For example, streets [Main, Oak] give
		// streetNameList [Main, Oak] and selection values [false, false].
		if(GlobalData.selectedStreetNameList.isEmpty()) {
			streetFilterText.setText(GlobalData.getContext().getString(R.string.all));
			GlobalData.streetNameList.clear();
			GlobalData.streetNameSelectionVals = new boolean[walklist.getStreetNames().size()];
			for(int i=0; i<streetNames.size(); i++) {
				GlobalData.streetNameList.add(streetNames.get(i));
				GlobalData.streetNameSelectionVals[i] = false;
			}
		}
		// The header at index 0 shifts each street to index i+1, matching the offset used by
		// filterPosition.
		final List<String> streetNamesFilterList = new ArrayList<String>(streetNames.size()+1);
		streetNamesFilterList.add("Street Filter");
		streetNamesFilterList.addAll(streetNames);
		FragmentActivity activity = getActivity();
		if (activity != null) {
			streetListAdapter = new ArrayAdapter<String>(activity, R.layout.walklist_street_filter_item, streetNamesFilterList);
			if(filterSpinner != null) {
			filterSpinner.setAdapter(streetListAdapter);
			filterSpinner.setPrompt("Filter Street Name");
			filterSpinner.setSelection(0);
			}
		}

		final List<String> lastNames = walklist.getAllLastNames(getActivity());
		// The last-name spinner is filled only when there are at least two names to choose from.
		if(lastNames.size() > 1) {
			final List<String> lastNamesFilterList = new ArrayList<String>(lastNames.size() + 1);
			lastNamesFilterList.add("LastName");
			lastNamesFilterList.addAll(lastNames);
			if (activity != null) {
				lastNameListAdapter = new ArrayAdapter<String>(activity, R.layout.walklist_street_filter_item, lastNamesFilterList);
				lastNameSpinner.setAdapter(lastNameListAdapter);
				lastNameSpinner.setPrompt("Filter LastName");
			}
		}


		// Knock choices come from the petition and are rebuilt only when no status is selected.
		if (GlobalData.selectedKnockStatusList.isEmpty()) {
			knockFilterText.setText(GlobalData.getContext().getString(R.string.all));
			GlobalData.knockStatuses = ((BaseWalklistActivity) getActivity()).getPetition().getKnockStatusList();
			GlobalData.knockStatusList = new ArrayList<String>();
			GlobalData.knockStatusSelectionVals = new boolean[GlobalData.knockStatuses.size()];
			for (int i = 0; i < GlobalData.knockStatuses.size(); i++) {
				GlobalData.knockStatusList.add(GlobalData.knockStatuses.get(i).getName());
				GlobalData.knockStatusSelectionVals[i] = false;
			}
		}
		if (activity != null) {
			final List<String> knockStatusFilterList = new ArrayList<String>(GlobalData.knockStatusList.size() + 1);
			knockStatusFilterList.add("Knock Status Filter");
			knockStatusFilterList.addAll(GlobalData.knockStatusList);
			knockStatusListAdapter = new ArrayAdapter<String>(activity, R.layout.walklist_street_filter_item, knockStatusFilterList);
			if (filterKnockStatusSpinner != null) {
				filterKnockStatusSpinner.setAdapter(knockStatusListAdapter);
				filterKnockStatusSpinner.setPrompt("Filter Knock Status");
				filterKnockStatusSpinner.setSelection(0);
			}
		}

		// Positions and filters that onPause wrote into the activity's GlobalData are read back
		// here.
		streetNameFilter = ((BaseWalklistActivity)getActivity()).getGlobalData().getStreetFilter();
		filterPosition = ((BaseWalklistActivity)getActivity()).getGlobalData().getStreetFilterPosition();
		knockFilterPosition = ((BaseWalklistActivity)getActivity()).getGlobalData().getKnockFilterPosition();
		if(((BaseWalklistActivity)getActivity()).getGlobalData().getLocation() != null) {
			lastNameFilter = ((BaseWalklistActivity)getActivity()).getGlobalData().getLastNameFilter();
			lastNameFilterPosition = ((BaseWalklistActivity)getActivity()).getGlobalData().getLastNameFilterPosition();
			// A stored last-name filter is reapplied, and the spinner set to its position, only
			// when the filter is non-empty.
			if(lastNameFilter!=null && !lastNameFilter.equals("")) {
				setLastNameFilter(lastNameFilter);
				lastNameSpinner.setSelection(lastNameFilterPosition);
			}
		}

		// Subject mode restores the street filter and the parity value; the stored parity is the
		// enum name written by the toggle and by onPause.
		if(!isLocationList) {
			filterSpinner.setSelection(filterPosition);
			if (streetNameFilter == null)  {
				streetNameFilter = "";
			} else {
				setStreetNameFilter(streetNameFilter);
			}

			houseNumberName = ((BaseWalklistActivity)getActivity()).getGlobalData().getHouseNumberFilter();
			if(houseNumberName!=null && !houseNumberName.equals("")) {
				houseNumberFilter = HouseNumberFilter.valueOf(houseNumberName);
				setHouseNumberFilter(houseNumberFilter);
				houseNumberToggle.setText(getResources().getString(houseNumberFilter.getDisplayTextId()));
			} else {
				houseNumberFilter = HouseNumberFilter.ALL;
			}

		}

		String knockStatusName = ((BaseWalklistActivity)getActivity()).getGlobalData().getKnockStatusFilter();
		// A stored knock name is turned back into a KnockStatus and reapplied; an empty or missing
		// name leaves no knock filter.
		if(knockStatusName!=null && !knockStatusName.equals("")) {
			knockStatusFilter = KnockStatus.valueOf(knockStatusName);
			setKnockStatusFilter(knockStatusFilter);
			filterKnockStatusSpinner.setSelection(knockFilterPosition);
		} else {
			knockStatusFilter = null;
		}


		// Falls back to the dialog's last-name list when the database returned no names.
		if( lastNamesFromDatabase.isEmpty() ) {
			lastNamesFromDatabase = GlobalData.lastNameList;
		}

		if(!isLocationList) {
			if (selectedSubject != null) {
				onSelectSubject(selectedSubject);
			}
		}

		// All sizes and filter values are gathered into one debug line.
		String logstring = "setWalklist walklistfragment walklistadapter ";
		if(walklist != null) {logstring += "walklist size: " + walklist.size() + ", ";};
		if(listView != null && listView.getAdapter() != null) {logstring += "listview size: " + listView.getAdapter().getCount() + ", ";};
		if(lastNamesFromDatabase != null) {logstring += "lastNamesFromDatabase size: " + lastNamesFromDatabase.size() + ", ";};
		if(lastNames != null) {logstring += "lastNames size: " + lastNames.size() + ", ";};

		if(knockStatusFilter != null) {logstring = logstring + "knockStatusFilter: " + knockStatusFilter + ", ";};
		if(knockStatusName != null) {logstring = logstring + "knockStatusName: " + knockStatusName + ", ";};
		if(houseNumberName != null) {logstring = logstring + "houseNumberName: " + houseNumberName + ", ";};
		if(streetNameFilter != null) {logstring = logstring + "streetNameFilter: " + streetNameFilter + ", ";};
		if(this.streetFilterText != null && this.streetFilterText.getText() != null) {logstring = logstring + "streetFilterText: " + this.streetFilterText.getText();};
		LOGGER.debug(logstring);
	}

	/**
	 * Called after a successful update. It notifies the adapter for the current mode, reapplies
	 * the GlobalData filters in subject mode, reselects the remembered subject and resyncs the
	 * toggle label.
	 */
	public void refreshWalklist() {
		LOGGER.debug("walklist size was refreshed in refreshWalklist");
		if(!isLocationList) {
			if(listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
			listAdapter.setHouseNumberFilter(houseNumberFilter);
			listAdapter.setStreetNameFilter(GlobalData.selectedStreetNameList, GlobalData.selectedKnockStatusList);
		} else {
			if(lastnameAdapter != null) {
				lastnameAdapter.notifyDataSetChanged();
			}
		}

		onSelectSubject(selectedSubject);

		if (houseNumberFilter != null) {
			houseNumberToggle.setText(getResources().getString(houseNumberFilter.getDisplayTextId()));
		}

		if(listAdapter != null) {
			LOGGER.debug("walklist size was refreshed in refreshWalklist listadapter.getcount: " + listAdapter.getCount());
		}
	}

	/**
	 * The argument is only stored. The adapter filters by the GlobalData street and knock
	 * selections, and last-name mode returns null.
	 */
	public List<Subject> setStreetNameFilter(String streetName) {
		streetNameFilter = streetName;
		
		if(!isLocationList) {
			return listAdapter.setStreetNameFilter(GlobalData.selectedStreetNameList, GlobalData.selectedKnockStatusList);
		} else {
			return null;
		}
	}
	
	/**
	 * Subject mode only; last-name mode stores the value and returns null.
	 */
	public List<Subject> setHouseNumberFilter(final HouseNumberFilter value) {
		houseNumberFilter = value;
		if(!isLocationList) {
			return listAdapter.setHouseNumberFilter(houseNumberFilter);
		} else {
			return null;
		}
	}

	public List<Subject>  setKnockStatusFilter(final KnockStatus knockStatus) {
		knockStatusFilter = knockStatus;

		if(!isLocationList) {
			// Subject mode combines the selected streets with knock statuses; last-name mode
			// combines knock statuses with the selected last names.
			return listAdapter.setKnockStatusFilter(GlobalData.selectedStreetNameList, GlobalData.selectedKnockStatusList);
		} else {
			return lastnameAdapter.setKnockStatusFilter(GlobalData.selectedKnockStatusList, GlobalData.selectedLastNameList);
		}
	}

	public List<Subject> setLastNameFilter(String lastname) {
		lastNameFilter = lastname;
		// Always uses the last-name adapter, with the GlobalData last-name and knock selections.
		return lastnameAdapter.setLastnameFilter(GlobalData.selectedLastNameList, GlobalData.selectedKnockStatusList);
	}

	public void unselectSubject() {
		// ListView returns INVALID_POSITION (-1) when no row is checked, so nothing is cleared in
		// that case.
		int selectedPos = listView.getCheckedItemPosition();
		if (selectedPos >= 0) {
			listView.setItemChecked(selectedPos, false);
		}
	}

	public Subject lookForSubjectByExternalId1(final String value) {
		Subject subject = null;
		// Lookup by external id works only in subject mode; otherwise the result is null.
		if(listView != null && !isLocationList) {
			subject = listAdapter.getPositionOfExternalId1(value);
		}
		return subject;
	}
	
	/**
	 * Returns the row index of the subject. It returns 0 when the subject is null, the list view
	 * is missing, or no row matches.
	 */
	public int onSelectSubject(final Subject subject) {

		int position = 0;

		if (subject == null) {
			// No subject to scroll to
			LOGGER.error("Can't scroll to null subject");
			return position;
		}

		selectedSubject = subject;

		if (listView != null) {
			// normalize the subject for searching.  If you do it once,
			// then each comparison is less CPU.
			Subject sub_key_norm = subject.toSubjectAddress();
			if(!isLocationList) {
				position = listAdapter.getPositionOf(sub_key_norm);
			} else {
				// Last-name mode matches rows by the subject's last name.
				position = lastnameAdapter.getPositionOf(subject.getLastName());
			}
			
			LOGGER.debug("Scrolling to position: " + position + " for subject: " + subject.getFullAddress());
			// A negative position means no match, so the method falls through and returns 0.
			if (position >= 0) {
				listView.setItemChecked(position, true);
	    		listView.setSelection(position);
	    		return position;
			}
		}

		return 0;
	}

	public void onSelectLastName(String lastname) {
		lastnameAdapter.setSelectedLastName(lastname);
		selectedLastName = lastname;
		// A null name selects the first database name in the field but highlights row 0 without
		// searching.
		if (lastname == null) {
			selectedLastName = lastNamesFromDatabase.get(0);
		}
		if (lastname == null) {
			LOGGER.error("Can't scroll to null lastname");
			listView.setItemChecked(0, true);
			listView.setSelection(0);
			return;
		}

		int lastNamePosition;
		if (listView != null) {
			lastNamePosition = lastnameAdapter.getPositionOf(selectedLastName);
			if (lastNamePosition >= 0) {
				listView.setItemChecked(lastNamePosition, true);
				// The list scrolls only when the matched row lies below the last visible row.
				if(listView.getLastVisiblePosition() < lastNamePosition) {
					listView.setSelection(lastNamePosition);
				}
			}
		}
	}

	protected void hideMarketingIfHasNoMaterials() {
		if (MarketingMaterialType.NONE == MarketingMaterialType
				.getMarketingMaterialType(getActivity())) {
			View marketingMaterialsButton = getView().findViewById(
					R.id.marketing_button);
		}
	}

	/**
	 * Positions stored here include the header offset used by the street spinner.
	 */
	public void setFilterPosition(int position) {
		filterPosition = position;
	}
	public int getfilterPosition() {
		return this.filterPosition;
	}

	public void setKnockFilterPosition(int position) {
		knockFilterPosition = position;
	}
	public int getKnockFilterPosition() {
		return this.knockFilterPosition;
	}

	@Override
	public void updateSuccess(Walklist walklist) {
		// The progress dialog is dismissed first; the list is refreshed only when the update
		// returned a non-empty walklist.
		pd.dismiss();
		
		if (walklist != null && walklist.size() > 0) {
			this.refreshWalklist();
		} else {
			
		}
	}

	@Override
	public void updateFailed(String message) {
		pd.dismiss();
		// The failure message is shown as a short toast.
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onPause() {

		// Dismissed here so the dialog does not outlive the fragment's visible state.
		if (pd.isShowing()) {
			pd.dismiss();
		}

		// Non-null filters are written into the activity's GlobalData so a later setWalklist can
		// restore them. Last-name state is written only when a location is set.
		if (houseNumberFilter != null) {
			((BaseWalklistActivity)getActivity()).getGlobalData().setHouseNumberFilter(houseNumberFilter.name());
		}
		if (streetNameFilter != null) {
			((BaseWalklistActivity)getActivity()).getGlobalData().setStreetFilter(streetNameFilter);
		}

		if (knockStatusFilter != null) {
			((BaseWalklistActivity)getActivity()).getGlobalData().setKnockStatusFilter(knockStatusFilter.getName());
		}
		((BaseWalklistActivity)getActivity()).getGlobalData().setStreetFilterPosition(filterPosition);
		((BaseWalklistActivity)getActivity()).getGlobalData().setKnockFilterPosition(knockFilterPosition);
		if(((BaseWalklistActivity)getActivity()).getGlobalData().getLocation() != null) {
			((BaseWalklistActivity)getActivity()).getGlobalData().setLastNameFilter(lastNameFilter);
			((BaseWalklistActivity)getActivity()).getGlobalData().setLastNameFilterPosition(lastNameFilterPosition);
		}

		super.onPause();
	}
}
