/*
 * Shows a walklist of subjects to canvass and routes the user's choices into surveys, knock
 * statuses, calls and reports. Tablets show the list fragment beside a details pane, and the map
 * replaces that pane. Phones get list and map action-bar tabs, and a selection opens
 * WalklistDetailsActivity. Lifecycle order matters: onResume's initViews sets fragmentManager and
 * walklist and registers the update receiver, onPostResume's setUpViews then wires the fragments,
 * and onPause unregisters the receiver. Three listener objects carry events from the list, map and
 * details fragments into the shared selectedSubject and selectedLastName fields. Knock statuses
 * are saved to the local database and sent to the server as Knocks batches.
 */
package com.lanromex.petition.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import at.markushi.ui.CircleButton;

import com.lanromex.glibs.utils.DeviceStateUtils;
import com.lanromex.petition.GlobalData;
import com.lanromex.petition.R;
import com.lanromex.petition.db.helper.WalklistDataSource;
import com.lanromex.petition.fragments.WalklistDetailsFragment;
import com.lanromex.petition.fragments.WalklistListFragment;
import com.lanromex.petition.fragments.WalklistMapFragment;
import com.lanromex.petition.models.GpsLocation;
import com.lanromex.petition.models.KnockEvent;
import com.lanromex.petition.models.KnockStatus;
import com.lanromex.petition.models.Knocks;
import com.lanromex.petition.models.Subject;
import com.lanromex.petition.models.Walklist;
import com.lanromex.petition.services.LanromexRestClient;
import com.lanromex.petition.utils.LocationProcessor;
import com.lanromex.petition.utils.PetitionUtils;
import com.lanromex.petition.utils.PhoneNumber;
import com.lanromex.petition.utils.Tracker;
import com.lanromex.petition.views.HomeStatusView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.apache.log4j.Logger;

public class BaseWalklistActivity extends BasePetitionActivityWithMenu implements ActionBar.TabListener, View.OnClickListener {

	private static final String TAG = "com.lanromex.petition.activities.BaseWalklistActivity";
	
	private static final Logger LOGGER = Logger.getLogger(BaseWalklistActivity.class.getName());
	
	/**
	 * Intent extra keys. The subject and last-name extras are read in setUpViews and written when
	 * WalklistDetailsActivity is started; SHOULD_START_CALL_NUMBER carries the chosen number to
	 * VoipActivity.
	 */
	public static final String WALKLIST_EXTRA_PARAMETER_SUBJECT = "SELECTED_SUBJECT_EXTRA";
	public static final String WALKLIST_EXTRA_PARAMETER_LASTNAME = "SELECTED_LASTNAME_EXTRA";
	public static final String SHOULD_SHOW_MAP_TAB = "SHOULD_SHOW_MAP_TAB";
	public static final String SHOULD_START_CALL_NUMBER = "SHOULD_START_CALL_NUMBER";
	/**
	 * Set in onCreate from the screen size class. It decides between the side-by-side details pane
	 * and the phone tab layout everywhere below.
	 */
	public boolean isTablet = false;	
	private FragmentManager fragmentManager = null;
	private WalklistMapFragment mapFragment = null;
	private WalklistDetailsFragment detailsFragment = null;
	private WalklistListFragment listFragment = null;
	/**
	 * Cached walklist. It is reloaded in initViews on each resume and again inside the home-status
	 * dialog before knocks are applied.
	 */
	private Walklist walklist = null;
	private ActionBar.Tab listTab = null;
	private ActionBar.Tab mapTab = null;
	/**
	 * Shared by all three fragment listeners and the update receiver. setUpViews overwrites it
	 * only when the launching intent still carries a subject extra.
	 */
	private Subject selectedSubject = null;
	private ActionBar actionBar = null;
	/**
	 * Used instead of selectedSubject in location-list mode, where details are grouped by last
	 * name rather than by address.
	 */
	private String selectedLastName = null;
	private FrameLayout mapFragmentHolder;
	private FrameLayout detailsFragmentHolder;
	private RelativeLayout titlelayout;
	private Dialog statusDialog;
	private Dialog individualStatusDialog;
	/**
	 * True when the global data holds a location. It is recomputed on every resume in initViews.
	 */
	public boolean isLocationList;
	/**
	 * Request code for SubjectsSearchActivity. Its result is turned into a survey in
	 * onActivityResult.
	 */
	private static final int VOTER_ACTION_CODE = 3;
	/**
	 * Matched in onRequestPermissionsResult to tell the microphone request apart from any other.
	 */
	private static final int MIC_PERMISSION_REQUEST_CODE = 1;
	//view to display both notification headings and notes
	private RelativeLayout notificationsButtonLayout;
	/**
	 * Badge text with the unread count. It is looked up again on every onResume.
	 */
	TextView notifications_count;
	private static final int SNACKBAR_DURATION = 4000;

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	/**
	 * The list tab clears the map's tile cache before showing the list. The map tab builds a fresh
	 * map fragment each time it is selected.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		if (listTab == tab) {
			// Clear the cached map tiles
			if (mapFragment != null && mapFragment.getMapView() != null) {
				mapFragment.getMapView().getTileProvider().clearTileCache();
			}
			switchToList();
		} else if (mapTab == tab) {
			switchToMap();
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	/**
	 * Both branches apply the same theme, so only isTablet differs between them.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Masking screenLayout gives the size class. LARGE and XLARGE compare greater than NORMAL,
		// so only those devices count as tablets.
		if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 
				    > Configuration.SCREENLAYOUT_SIZE_NORMAL)){
			isTablet = true;
			// The theme has to be set before super.onCreate so that the views and action bar are
			// built with it.
			setTheme(R.style.MyThemeWithActionBar);
		} else {
			isTablet = false;
			setTheme(R.style.MyThemeWithActionBar);
		}
		super.onCreate(savedInstanceState);
		((GlobalData) getApplication()).getApplicationComponent().inject ( this );
		setContentView(R.layout.walklistscreen);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.notifications_notes_actionbar_layout);
		actionBar.show();
		ImageView notificationsButton = (ImageView) findViewById(R.id.notifications_notes_actionbar_button);
		// The notifications button is shown only when the script property EnableNotifications is
		// true. INVISIBLE keeps its space in the custom action-bar layout.
		if(notificationsButton != null && PetitionUtils.getBooleanScriptProperty("EnableNotifications", this.petition.getPetitionJSON())){
			notificationsButton.setVisibility(View.VISIBLE);
		} else if (notificationsButton != null) {
			notificationsButton.setVisibility(View.INVISIBLE);
		}
		ImageView voipButton = (ImageView) findViewById(R.id.voip_actionbar_button);
		// VoIP is offered only when both VOIP_FROM_NUMBER and VOIP_APP_ID are set. The microphone
		// permission and the access token are requested here, up front, so a call can start as
		// soon as the button is tapped.
		if(voipButton != null && PetitionUtils.getStringScriptProperty("VOIP_FROM_NUMBER", this.petition.getPetitionJSON()) != null
				&& PetitionUtils.getStringScriptProperty("VOIP_APP_ID", this.petition.getPetitionJSON()) != null){
			if (!checkPermissionForMicrophone()) {
				requestPermissionForMicrophone();
			}
			getAccessToken();
			voipButton.setVisibility(View.VISIBLE);
			voipButton.setOnClickListener(this);
		} else if (voipButton != null) {
			voipButton.setVisibility(View.INVISIBLE);
		}
		ImageView textButton = (ImageView) findViewById(R.id.text_actionbar_button);
		if(textButton != null){
			textButton.setVisibility(View.INVISIBLE);
		}
		// The circular logout button in the custom layout is made non-clickable on this screen.
		CircleButton logoutButton = (CircleButton) findViewById(R.id.circle_button);
		if(logoutButton != null){
			logoutButton.setClickable(false);
		}
		if(notificationsButton != null){
			notificationsButton.setOnClickListener(this);
		}

		// The title shows the current location in location-list mode and falls back to "Walklist"
		// otherwise.
		if (getGlobalData().getLocation() != null) {
			actionBar.setTitle(getGlobalData().getLocation());
		} else {
			actionBar.setTitle("Walklist");
		}

		ShowPaymentResultPopup();

		// Notifications are updated only when the petition exists and the script enables them.
		if(this.petition != null && PetitionUtils.getBooleanScriptProperty("EnableNotifications", this.petition.getPetitionJSON())) {
			UpdateNotifications();
		}
	}

	@Override
	public void onResume(){
		// initViews registers walklistUpdateReceiver, and onPause unregisters it, so each resume
		// and pause pair stays balanced.
		super.onResume();
		initViews();
		this.petitionAnswers = getPetitionAnswers();
		//check for any new notifications ( will fetch any new notification and update the menu icon with unread notifications count
		if(this.petition != null && PetitionUtils.getBooleanScriptProperty("EnableNotifications", this.petition.getPetitionJSON())){
			// Fetches new notifications before the unread count is read below.
			UpdateNotificationsOnce();
		}
		notifications_count = (TextView) findViewById(R.id.notifications_count);
		notificationsButtonLayout = (RelativeLayout) findViewById(R.id.notifications_button_layout);

		//get the count of unread notifications
		int unreadNotificationsCount = this.getUnreadNotifications();

		//update the menu button with the unread notifications count
		if(notifications_count != null){
			// A count of 3 sets the badge text to "3" and shows the layout. Zero or less hides the
			// whole badge.
			if(unreadNotificationsCount > 0){
				notifications_count.setText(String.valueOf(unreadNotificationsCount));
				notificationsButtonLayout.setVisibility(View.VISIBLE);
			}else{
				// With no unread notifications the whole badge layout is hidden.
				notificationsButtonLayout.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	protected void onPostResume() {
		// setUpViews runs here, after onResume's initViews has set fragmentManager and the
		// walklist it depends on.
		super.onPostResume();

		setUpViews();
	}

	@Override
	public void onClick(View v){
		// The notifications button refreshes notifications, when they are enabled, before opening
		// NotificationsNotesActivity.
		if(v.getId() == R.id.notifications_notes_actionbar_button){
			if(this.petition != null && PetitionUtils.getBooleanScriptProperty("EnableNotifications", this.petition.getPetitionJSON())){
				UpdateNotificationsOnce();
			}
			Intent intent = new Intent(this, NotificationsNotesActivity.class);
			startActivity(intent);
		}
		// Without a token, tapping VoIP only starts a token fetch and tells the user. With a
		// token, VoipActivity opens only when a call is already active, using request code 8.
		if(v.getId() == R.id.voip_actionbar_button){
			if(getGlobalData().getAccessToken() != null){
				if (checkForActiveCall()) {
					Intent intent = new Intent(this, VoipActivity.class);
					startActivityForResult(intent, 8);
				} else {
					notifyUser("No active call.  Please start a new call.");
				}
			} else {
				getAccessToken();
				notifyUser("Retrieving access token from server.");
			}
		}
	}

	/* Checking if the microphone permission is granted. */
	private boolean checkPermissionForMicrophone() {
		int resultMic = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
		return resultMic == PackageManager.PERMISSION_GRANTED;
	}

	/* Requesting user for mic permission. */
	private void requestPermissionForMicrophone() {
		// When the system says a rationale should be shown, the user only gets a message and no
		// new request is made.
		if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
			notifyUser("Microphone permissions needed. Please allow in your application settings.");
		} else {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, MIC_PERMISSION_REQUEST_CODE);
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case MIC_PERMISSION_REQUEST_CODE:
				// grantResults is indexed only when permissions is non-empty; the arrays come back
				// empty when the request is interrupted.
				if (permissions.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					notifyUser("Microphone permissions needed. Please allow in your application settings.");
				}
				break;
			default:
				break;
		}
	}


	/**
	 * These flags record which status dialog is open, so onStop dismisses only a dialog that has
	 * been created. Code outside this class can reset the individual flag through the setter.
	 */
	private boolean isStatusViewShown = false;
	private boolean isIndividualStatusViewShown = false;
	
	public void setIndividualStatusViewShown(boolean isIndividualStatusViewShown) {
		this.isIndividualStatusViewShown = isIndividualStatusViewShown;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Open status dialogs are dismissed when the activity stops.
		if (isStatusViewShown && statusDialog.isShowing()) {
			statusDialog.dismiss();
		}
		if (isIndividualStatusViewShown && individualStatusDialog.isShowing()) {
			individualStatusDialog.dismiss();
		}
	}
	/**
	 * Called on every resume. It refreshes the holders, fragment manager, location mode and
	 * walklist that setUpViews and the loaders use.
	 */
	private void initViews() {
		mapFragmentHolder = (FrameLayout) findViewById(R.id.map_fragment_container);
		detailsFragmentHolder = (FrameLayout) findViewById(R.id.details_fragment_container);
		fragmentManager = getSupportFragmentManager();
		if(getGlobalData().getLocation() != null){
			isLocationList = true;
		} else {
			isLocationList = false;
		}
		walklist = this.getWalklist();
		// Listen for walklist updates from the server
		registerReceiver(walklistUpdateReceiver, new IntentFilter("WalklistUpdateReceiver"));	
	}

	/**
	 * Wires the list fragment declared in the layout to this activity's listener and the current
	 * walklist. It then resolves the selection from the intent and lays out either the tablet
	 * panes or the phone tabs.
	 */
	private void setUpViews(){
		listFragment = (WalklistListFragment) fragmentManager.findFragmentById(R.id.walklist_list_fragment);
		listFragment.setViewListener(listFragmentListener);
		listFragment.setWalklist(this.getWalklist());
		listFragment.updateFilters();	
		titlelayout=(RelativeLayout)findViewById(R.id.titlelayout);	
		// In location-list mode the list header title is removed.
		if (getGlobalData().getLocation() != null) {
			TextView listTitle = (TextView) titlelayout.findViewById(R.id.header_title);
			listTitle.setVisibility(View.GONE);
		}	
		
		Subject retrievedSubject = (Subject) getIntent().getParcelableExtra(WALKLIST_EXTRA_PARAMETER_SUBJECT);
		// The last name comes from the intent. In location mode, when no last-name extra was
		// passed, it falls back to the passed subject's last name.
		String intentLastName = getIntent().getStringExtra(WALKLIST_EXTRA_PARAMETER_LASTNAME);
		selectedLastName = intentLastName;
		if (isLocationList && (retrievedSubject != null) && (intentLastName == null)) {
			selectedLastName = retrievedSubject.getLastName();
		}
		Log.e("on resume :", "extra lastname : " + selectedLastName );
		// Determine which subject is active, if one is to be active
		if (retrievedSubject != null) {
			selectedSubject = retrievedSubject;
			getIntent().removeExtra(WALKLIST_EXTRA_PARAMETER_SUBJECT);	
		}
		
		if (selectedSubject != null) {
			Log.e("selected subject", "selected subject :" + selectedSubject.getAddressLine1());
		}

		if (isTablet) {
			showListFragment();			
			
			// With no subject and no location, the details pane is loaded with no subjects.
			if (selectedSubject == null && getGlobalData().getLocation() == null) {
				loadDetailsFragment();					
			} else if (selectedSubject == null && getGlobalData().getLocation() !=null) {
				// With no subject selected in location mode, the first last name from the list is
				// selected. It is read only when lastNamesFromDatabase holds at least one entry
				// after the reload.
				if(listFragment.lastNamesFromDatabase == null || listFragment.lastNamesFromDatabase.isEmpty()) {
					listFragment.setWalklist(this.getWalklist());
				}
				// Example: if the reloaded list holds two last names, the first one becomes
				// selectedLastName and is selected in the list before the details pane loads.
				if(listFragment.lastNamesFromDatabase != null && !listFragment.lastNamesFromDatabase.isEmpty()) {
					selectedLastName = listFragment.lastNamesFromDatabase.get(0);
					listFragment.onSelectLastName(listFragment.lastNamesFromDatabase.get(0));
				}
				loadDetailsFragment();	
			} else {
				// For an address-based selection, null coordinates are replaced with the string
				// "0.0" before the subject is handed to the list and details listeners.
				if (getGlobalData().getLocation() == null) {
					if (selectedSubject.getLatitude() == null)
						selectedSubject.setLatitude("0.0");
					if (selectedSubject.getLongitude() == null)
						selectedSubject.setLongitude("0.0");
					//have selected subject already
					listFragment.onSelectSubject(selectedSubject);
					detailsFragmentListener.onSelectSubject(selectedSubject);
				} else {
					listFragment.onSelectLastName(selectedLastName);					
					detailsFragmentListener.onSelectLastName(selectedLastName);
				}
				loadDetailsFragment();	
			}			
		} else {
			// On phones the map holder and title bar are hidden, and the list fills the screen
			// until the map tab is chosen.
			mapFragmentHolder.setVisibility(View.GONE);
			titlelayout.setVisibility(View.GONE);
			// The tabs are built only once. Later onPostResume calls find actionBar and both tabs
			// set and skip this block, so no duplicate tabs are added.
			if (actionBar == null || listTab == null || mapTab == null) {
				actionBar = getSupportActionBar();
				// Specify that tabs should be displayed in the action bar.
				actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
				actionBar.setDisplayShowHomeEnabled(false);
				actionBar.setDisplayShowTitleEnabled(false);		
				// Add 1st tab, specifying the tab's text and TabListener
				listTab = actionBar.newTab();
				listTab.setText(getString(R.string.WALKLIST_LIST_TAB_TITLE));
				listTab.setTabListener(this);
				actionBar.addTab(listTab);
				// Add 2nd tab, specifying the tab's text and TabListener
				mapTab = actionBar.newTab();
				mapTab.setText(getString(R.string.WALKLIST_MAP_TAB_TITLE));
				mapTab.setTabListener(this);
				actionBar.addTab(mapTab);
			}		
		}
		
		// On both device types the list highlights the current selection: the subject in address
		// mode, or the last name in location mode.
		if (getGlobalData().getLocation() == null ) {
			listFragment.onSelectSubject(selectedSubject);
		} else  {
			listFragment.onSelectLastName(selectedLastName);

		}
		
		// The flag defaults to false when the intent lacks it.
		boolean autoShowMapTab = getIntent().getBooleanExtra(SHOULD_SHOW_MAP_TAB, false);
		// The map tab is opened automatically only on phones. The flag is then removed from the
		// intent, so returning to the screen does not switch to the map again.
		if (autoShowMapTab && !isTablet) {
			actionBar.selectTab(mapTab);	
			getIntent().removeExtra(SHOULD_SHOW_MAP_TAB);
		}
	}	
	
	/**
	 * Builds a new map fragment on each call, passing the DisplayShapefile flag and campaign id.
	 * It restores the center and zoom that hideMapFragment saved in global data. Any exception is
	 * printed and the current view is left as it was.
	 */
	private void loadMapFragment() {
		try {
			Tracker.appendLog("Switching to map.");
			int CampaignId = getGlobalData().getPetition().getCampaignId();
			mapFragment = WalklistMapFragment.newInstance(this.getGlobalData().getScriptBooleanProperty("DisplayShapefile"), CampaignId);
			mapFragment.setViewListener(mapFragmentListener);
			mapFragment.setWalklist(walklist);
			mapFragment.restoreMapConfig(
					getGlobalData().getMapCenterLatitude(),
					getGlobalData().getMapCenterLongitude(),
					getGlobalData().getZoomLevel());
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.replace(R.id.map_fragment_container, mapFragment);
			ft.commit();
			// On tablets the list stays visible beside the map; on phones it is hidden.
			if (!isTablet) {
				hideListFragment();
			}
			// Runs the replace, and on phones the hide, at once, so the holder visibility below
			// matches fragments that are already attached.
			fragmentManager.executePendingTransactions();

			mapFragmentHolder.setVisibility(View.VISIBLE);
			detailsFragmentHolder.setVisibility(View.GONE);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hiding the map first saves its center and zoom for the next loadMapFragment.
	 */
	private void switchToDetails() {
		hideMapFragment();
		loadDetailsFragment();
		Tracker.appendLog("Showing subject details.");
	}

	private void showTallyScreen() {
				// Tally data needs the network, so without it the user only gets a message.
				if(DeviceStateUtils.isNetworkAvailable(this)){
					Intent tallyIntent = new Intent(this, TallyActivity.class);			
					this.startActivity(tallyIntent);
				}else{
					notifyUser("Network error. Data not available");
				}		
	}
	
	/**
	 * Replaces the details pane with a new fragment. In location mode it holds the database rows
	 * for selectedLastName, which defaults to the list's first last name. Otherwise it holds the
	 * walklist subjects sharing selectedSubject's address, or no subjects when none is selected.
	 */
	private void loadDetailsFragment(){
		try{
			detailsFragment = new WalklistDetailsFragment();
			detailsFragment.setViewListener(detailsFragmentListener);
			detailsFragment.setWalklist(getWalklist());
			detailsFragment.setPetition(getPetition());
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.replace(R.id.details_fragment_container, detailsFragment);
			ft.commit();
	
			// Forces the replace to finish, so setSubjects below reaches an attached fragment.
			fragmentManager.executePendingTransactions();
			
			if (isLocationList) { 	
				if (selectedLastName == null) {
					selectedLastName = listFragment.lastNamesFromDatabase.get(0);
				}
				detailsFragment.setSubjects((new WalklistDataSource(this)).getWalklistForLastName(selectedLastName));			
				listFragment.onSelectLastName(selectedLastName);
			} else if (selectedSubject != null) {
				detailsFragment.setSubjects(getWalklist().getSameAddressSubjects(selectedSubject));
			} 	
			
			mapFragmentHolder.setVisibility(View.GONE);
			detailsFragmentHolder.setVisibility(View.VISIBLE);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The phone path opens a separate details activity. Location mode passes only the last name,
	 * and address mode passes the Parcelable subject itself.
	 */
	private void showSubjectDetails(Subject selectedSubject) {
		if(selectedSubject != null){
			this.selectedSubject = selectedSubject;		
			selectedLastName = selectedSubject.getLastName();
			Intent intent = new Intent();			
			intent.setClass(this, WalklistDetailsActivity.class);
			if (isLocationList) {				
	            intent.putExtra(WALKLIST_EXTRA_PARAMETER_LASTNAME, selectedLastName);
			} else {
	            intent.putExtra(WALKLIST_EXTRA_PARAMETER_SUBJECT, selectedSubject);
			}
            startActivity(intent);
		}
	}
	
	/**
	 * Also used on phones. A null last name opens nothing.
	 */
	private void showSubjectDetailsForLastname(String lastName) {
		if (lastName != null) {
			Intent intent = new Intent();			
			intent.setClass(this, WalklistDetailsActivity.class);
            intent.putExtra(WALKLIST_EXTRA_PARAMETER_LASTNAME, lastName);
            startActivity(intent);
		}
	}

	/**
	 * Starts a survey for the subject. It stamps the start time on the petition answers, turns
	 * question protection off, stores the subject, and opens whatever getNextActivity returns.
	 */
	protected void beginProcessSubject(Subject subject) {
		if (this.isLocationList) {
			// In location mode the subject is tagged with the current location before the survey
			// starts.
			subject.setLocation(getGlobalData().getLocation());
		}
        Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH is zero-based, hence the +1. No field is zero-padded, so 9 hours, 7
		// minutes and 3 seconds give "9:7:3".
		int month = (calendar.get(Calendar.MONTH) + 1);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int year = calendar.get(Calendar.YEAR);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		String surveyStart = month + "-" + day + "-" + year + ", " + hour + ":" + minute + ":" + second;		
        this.petitionAnswers.setSurveyStart(surveyStart);
        this.petition.setQuestionProtectOff();
        LOGGER.debug("SURVEY START: " + this.petitionAnswers.getSurveyStart());
		this.setSubject(subject);
		startActivity(getNextActivity());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This VoIP check runs before the cancel check, so a request code 8 result of 8 with a
		// stored VoIP subject always starts that subject's survey.
		if(requestCode == 8 && resultCode == 8 && (getGlobalData().getVoipSubject() != null)) {
			this.beginProcessSubject(getGlobalData().getVoipSubject());
		}

		if (resultCode == Activity.RESULT_CANCELED) {
			// If we were cancelled in the Base level, just return because
			// there's nothing else to do
			LOGGER.debug("Was cancelled");
			return;
		}
		// A search result arrives as a Parcelable subject. A SUBJECT_KEY_HID extra greater than 0
		// overrides its hid; the default of 0 means no hid was sent.
		if (requestCode == VOTER_ACTION_CODE) {
			Subject subject = data.getParcelableExtra("SUBJECT_KEY");
			int hid = data.getIntExtra("SUBJECT_KEY_HID", 0);
			data.getStringExtra("SUBJECT_KEY_EXTERNALID1");
			if (hid > 0) {
				subject.setHid(String.valueOf(hid));
			}
			// The survey starts before any open dialog is hidden.
			beginProcessSubject(subject);
			hideActiveDialog();
		}
	}

	private void switchToMap() {
		// The list is hidden before the map loads. loadMapFragment also hides it on phones.
		hideListFragment();
		loadMapFragment();		
	}

	/**
	 * Commits without executePendingTransactions, so the hide takes effect asynchronously. Any
	 * exception is printed and ignored.
	 */
	private void hideListFragment() {
		try {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.hide(listFragment);
			ft.commit();			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void showListFragment() {
		try {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.show(listFragment);
			ft.commit();			
		} catch(Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Stores zoom and the map center as E6 integers (degrees times one million) in global data, so
	 * the next map fragment can restore the view. A null map fragment is skipped.
	 */
	private void hideMapFragment() {
		if (mapFragment != null) {
			try {
				getGlobalData().setZoomLevel(mapFragment.getMapView().getZoomLevel());
				getGlobalData().setMapCenterLatitude(mapFragment.getMapView().getMapCenter().getLatitudeE6());
				getGlobalData().setMapCenterLongitude(mapFragment.getMapView().getMapCenter().getLongitudeE6());
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.hide(mapFragment);
				ft.commit();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The map holder is hidden at once. The list is re-shown only if a map switch had hidden it.
	 */
	private void switchToList() {
		mapFragmentHolder.setVisibility(View.GONE);
		if (mapFragment != null) {
			hideMapFragment();
		}
		if (listFragment.isHidden()) {
				showListFragment();
		}
	}
	
	/**
	 * Opens a status picker that applies one knock status to every subject in the details pane.
	 */
	protected void onSetHomeStatus() {
		statusDialog = new Dialog(this);
		statusDialog.setTitle(R.string.home_status);
		HomeStatusView view = (HomeStatusView) View.inflate(this, R.layout.home_status, null);
		view.setViewListener(new HomeStatusView.ViewListener() {
			@Override
			public void onStatusSelected(KnockStatus knockStatus) {
				// Subjects whose status is the one mapped from id 14 are skipped. Every other
				// subject is marked in the walklist by hid and updated in the pane, and a knock
				// event with battery info and the last GPS fix is queued for it. An unparsable hid
				// only logs an error, so that subject's local status still changes but no event is
				// sent for it.
				List<Subject> subjects = detailsFragment.getSubjects();
				List<Subject> updatedSubjects = new ArrayList<Subject>();
				Knocks knocks = new Knocks();				
				if(subjects != null && subjects.size() > 0) {
					walklist = getWalklist(); // as saved, with the details pane's changes
					GpsLocation gpsLocation = LocationProcessor.getLastKnownGpsLocation(getApplicationContext());
					for (Subject s : subjects) {
						// This compares KnockStatus objects by reference.
						if (s.getKnockStatus() == GlobalData.IdKnockStatusMap.get(Integer.valueOf(14))) {
							continue;
						}
						walklist.setKnocked(s.getHid(), knockStatus);
						detailsFragment.updateSubject(s);
						s.setKnockedStatus(knockStatus);
						updatedSubjects.add(s);
						String blockHid = s.getHid();
						try {
							knocks.addKnockEvent(addBatteryInfoToKnock(new KnockEvent(Integer.parseInt(blockHid), knockStatus, gpsLocation)));
						} catch (NumberFormatException e) {
							LOGGER.error("Unable to format HID for knockevent: " + blockHid);
						}				
					}
					// The details pane keeps only the subjects just updated. The list is refreshed
					// from the same walklist, which is then saved to the database under the
					// current location.
					detailsFragment.setSubjects(updatedSubjects);
					detailsFragment.refreshWalklist();
					if (listFragment != null) {
						listFragment.setWalklist(walklist);
						listFragment.refreshWalklist();
					}					
					//save walklist
					WalklistDataSource dataSource = new WalklistDataSource(detailsFragment.getActivity());
					dataSource.insertWalklist(walklist.getSubjects(), getGlobalData().getLocation());
				}
				
				// Knocks are sent only when at least one event was queued. A send failure logs the
				// user out with the knock-status error message.
				if (knocks.hasKnocks()) {
					try {
						restoreAuthHeaderCheck(true);
						LanromexRestClient.getClient().saveKnocks(knocks);
					} catch (Exception e) {
						logoutWithError(getString(R.string.error_unable_to_send_knock_status), e);
					}
				}					
				statusDialog.cancel();
				isStatusViewShown = false;
			}
			@Override
			public void onCancel() {
				statusDialog.cancel();
				isStatusViewShown = false;		
			}
		});
		statusDialog.setContentView(view);
		statusDialog.show();
		isStatusViewShown = true;
	}

	/**
	 * Sets the knock status of one subject. A null status leaves the dialog open and asks the user
	 * to pick one.
	 */
	public void showIndividualtatusDialog(final Subject subject) {
		individualStatusDialog = new Dialog(detailsFragment.getActivity());
		individualStatusDialog.setTitle(R.string.home_status);
		HomeStatusView view = (HomeStatusView) View.inflate(detailsFragment.getActivity(), R.layout.home_status, null);
		view.setViewListener(new HomeStatusView.ViewListener() {
			@Override
			public void onStatusSelected(KnockStatus id) {
				if (id != null) {
					Knocks knocks = new Knocks();
					if (subject != null) {
						// The subject is saved to the database with its new status first. Then the
						// walklist is marked by subject id, not hid, and the details pane is
						// refreshed.
						GpsLocation gpsLocation = LocationProcessor.getLastKnownGpsLocation(detailsFragment.getmActivity());
						//insert subject with knocked status field
						WalklistDataSource dataSource = new WalklistDataSource(detailsFragment.getmActivity());
						List<Subject> listSubjects = new ArrayList<Subject>();
						subject.setKnockedStatus(id);
						listSubjects.add(subject);
						dataSource.insertWalklist(listSubjects, ((BasePetitionActivity)detailsFragment.getmActivity()).getGlobalData().getLocation());
						detailsFragment.getWalkList().setKnocked(subject.getId(), id);
						detailsFragment.refreshWalklist();
						detailsFragment.updateSubject(subject);
						String blockHid = subject.getHid();
						// A subject with no hid gets an event built from its name, address and
						// contact fields plus the location. Otherwise the hid is parsed into an
						// event carrying battery info.
						if (blockHid == null) {
							//we know that they are not a voter so create from notvoter logic
							knocks.addKnockEvent(new KnockEvent(id, gpsLocation, subject.getFirstName(), subject.getLastName(), subject.getAddressLine1(),
									subject.getAddressLine2(), subject.getCity(), subject.getState(), subject.getZip(), subject.getPhone(), subject.getEmail(),  
									((BasePetitionActivity)detailsFragment.getmActivity()).getGlobalData().getLocation()));					
						} else {
							try {
								knocks.addKnockEvent(((BasePetitionActivity)detailsFragment.getmActivity()).addBatteryInfoToKnock(new KnockEvent(Integer.parseInt(blockHid), id, gpsLocation)));
							} catch (NumberFormatException e) {
								LOGGER.error("Unable to format HID for knockevent: " + blockHid);
							}
						}
					}
					try {
						restoreAuthHeaderCheck(true);
						LanromexRestClient.getClient().saveKnocks(knocks);
					} catch (Exception e) {
						((BaseActivity)detailsFragment.getmActivity()).logoutWithError(detailsFragment.getString(R.string.error_unable_to_send_knock_status), e);
					}
					individualStatusDialog.cancel();
					isIndividualStatusViewShown = false;
				} else {
					notifyUser("Please select a status");
				}
			}

			@Override
			public void onCancel() {
				individualStatusDialog.cancel();
				isIndividualStatusViewShown = false;		
			}
		});
		individualStatusDialog.setContentView(view);
		individualStatusDialog.show();
		isIndividualStatusViewShown = true;
	}
	
	
	/**
	 * Map events. Status, logout, manual entry and marketing go to this activity; a map selection
	 * updates selectedSubject and the list.
	 */
	private WalklistMapFragment.ViewListener mapFragmentListener = new WalklistMapFragment.ViewListener() {

		@Override
		public void onSetStatus() {
			onSetHomeStatus();
		}

		@Override
		public void onLogout() {
			showLogoutDialog();
		}

		@Override
		public void onManualEntry() {
			// Manual entry starts a survey on a blank Subject.
			beginProcessSubject(new Subject());
		}

		@Override
		public void onMarketing() {
			BaseWalklistActivity.this.onMarketing();
		}

		@Override
		public void onSelectSubject(Subject subject) {
			selectedSubject = subject;
			// Required to set placemark text
			listFragment.onSelectSubject(subject);
		}
	};

	private WalklistListFragment.ViewListener listFragmentListener = new WalklistListFragment.ViewListener() {

		// On tablets a list selection reloads the details pane; on phones it opens the details
		// activity.
		@Override
		public void onSelectSubject(Subject subject) {
			selectedSubject = subject;
			if (isTablet) {
				switchToDetails();
			} else {
				showSubjectDetails(selectedSubject);
			}
		}

		@Override
		public void onFilterStreetName(String streetName) {
			updateWalklistWithStreetName(streetName);
		}

		@Override
		public void onShowHouseNumber(Walklist.HouseNumberFilter houseNumberFilter) {
			updateWalklistWithHouseNumber(houseNumberFilter);
		}

		@Override
		public void onFilterKnockStatus(KnockStatus knockStatus) {
			updateWalklistWithKnockStatus(knockStatus);
		}

		@Override
		public void onNewRecord() {
			// Old pictures are deleted before a blank record's survey starts.
			deleteOldPictures();
			beginProcessSubject(new Subject());
		}

		@Override
		public void onSubjectLookup() {
			Intent intent = new Intent(BaseWalklistActivity.this, SubjectsSearchActivity.class);
			// The chosen subject comes back through onActivityResult under VOTER_ACTION_CODE.
			startActivityForResult(intent, VOTER_ACTION_CODE);	
		}

		@Override
		public void onFilterLastName(String lastName) {
			updateWalklistWithLastName(lastName);
		}

		@Override
		public void onSelectLastName(String lastName) {
			// Works like onSelectSubject but is keyed by last name, for location-list mode.
			selectedLastName = lastName;
			if (isTablet) {
				switchToDetails();
			} else {
				showSubjectDetailsForLastname(lastName);
			}
		}

		@Override
		public void onTally() {
			showTallyScreen();
		}		
	};

	private WalklistDetailsFragment.ViewListener detailsFragmentListener = new WalklistDetailsFragment.ViewListener() {

		// Parallel lists filled by onCallStart and read by the call dialog and MyAdapter.
		// phonelisttype holds labels and phonelistraw holds numbers at matching indexes.
		private List<String> phonelisttype = new ArrayList<>();
		private List<String> phonelistraw = new ArrayList<>();
		private List<String> textlistraw = new ArrayList<>();
		private List<String> textlistdetails = new ArrayList<>();

		@Override
		public void onSetHomeStatus() {
			BaseWalklistActivity.this.onSetHomeStatus();
		}

		@Override
		public void onWalklistUpdate() {
			// After an edit in the details pane, the list reloads the saved walklist and keeps the
			// current subject selected.
			listFragment.setWalklist(getWalklist());
			listFragment.refreshWalklist();
			listFragment.onSelectSubject(selectedSubject);
		}

		@Override
		public void onSurveyStart(Subject subject) {
			beginProcessSubject(subject);
		}

		@Override
		public void onCallStart(final Subject subject) {
			// The lists are cleared first, so a dialog never shows numbers from a previous
			// subject.
			phonelisttype.clear();
			phonelistraw.clear();
			textlistraw.clear();
			textlistdetails.clear();
			// The VoIP subject is stored before any checks, so onActivityResult can start this
			// subject's survey after the call.
			getGlobalData().setVoipSubject(subject);
			if (getGlobalData().getAccessToken() == null) {
				getAccessToken();
				notifyUser("Retrieving access token.  Please try again shortly.");
			} else {
				if (subject != null) {

					// Up to four numbers are gathered in a fixed order: Phone, Cell Phone, and the
					// "Phone" and "CellPhone" entries of the other-fields map. Only values
					// realPhoneNumber returns as non-null are kept. Example: a phone and an
					// other-fields cell phone give two rows, labelled "Phone" and "Other Cell
					// Phone".
					String phone = PhoneNumber.realPhoneNumber(subject.getPhone());
					if (phone != null) { // Normal phone numbers
						phonelisttype.add("Phone");
						phonelistraw.add(phone);
					}

					String cellPhone = PhoneNumber.realPhoneNumber(subject.getCellPhone());
					if (cellPhone != null) { // Normal phone numbers
						phonelisttype.add("Cell Phone");
						phonelistraw.add(cellPhone);
					}

					// Process Other Fields
					HashMap<String, String> otherFieldsMapping = subject.getOtherFieldsMapping();

					if (otherFieldsMapping != null) { // Fields in other columns (Possible)
						String phoneOther = PhoneNumber
								.realPhoneNumber(otherFieldsMapping.get("Phone"));
						if (phoneOther != null) { // Normal phone numbers
							phonelisttype.add("Other Phone");
							phonelistraw.add(phoneOther);
						}

						String cellPhoneOther = PhoneNumber
								.realPhoneNumber(otherFieldsMapping.get("CellPhone"));
						if (cellPhoneOther != null) { // Normal phone numbers
							phonelisttype.add("Other Cell Phone");
							phonelistraw.add(cellPhoneOther);
						}
					}

					if (phonelistraw != null && phonelistraw.size() > 0) {
						String[] phonelistrawItems = new String[phonelisttype.size()];
						phonelisttype.toArray(phonelistrawItems);

						final String[] listpassdetails;
						listpassdetails = new String[phonelistraw.size()];
						phonelistraw.toArray(listpassdetails);

						AlertDialog.Builder builder = new AlertDialog.Builder(BaseWalklistActivity.this);
						MyAdapter adapter = new MyAdapter();
						builder.setAdapter(adapter, null);
						builder.setTitle("Select from Available Phone Numbers to Call");
						builder.setItems(phonelistrawItems, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									// Any active call is disconnected and cleared before a new one
									// starts. A failure while disconnecting is printed and the new
									// call still starts.
									if (getGlobalData().getActiveCall() != null) {
										getGlobalData().getActiveCall().disconnect();
										getGlobalData().setActiveCall(null);
									}
								} catch(Exception ex) {
									ex.printStackTrace();
								}

								Intent intent = new Intent(BaseWalklistActivity.this, VoipActivity.class);
								// VoipActivity gets the number through SHOULD_START_CALL_NUMBER
								// with request code 8, which onActivityResult checks.
								intent.putExtra(SHOULD_START_CALL_NUMBER, listpassdetails[which]);
								startActivityForResult(intent, 8);
							}
						});
						builder.show();
					} else {
						notifyUser("No phone number is available to call.");
					}
				} else {
					notifyUser("No phone number is available to call.");
				}
			}
		}

		@Override
		public void onTextStart(Subject subject) {
			onTextStartBase(subject);
		}

		@Override
		public void onMarketing(Subject subject) {
			Log.e("get subject", "onmarketing : " + subject);
			// The subject is stored as an extra on this activity's own intent before the shared
			// marketing handler runs.
			getIntent().putExtra(
					WALKLIST_EXTRA_PARAMETER_SUBJECT,
					subject);
			BaseWalklistActivity.this.onMarketing();
		}

		@Override
		public void onShowMap() {
			// From the details pane the map replaces the details holder.
			loadMapFragment();
		}

		@Override
		public void onSelectSubject(Subject subject) {
			listFragment.onSelectSubject(subject);
		}

		@Override
		public void onFilterLastName(String lastName) {
			updateWalklistWithLastName(lastName);
		}

		@Override
		public void onSelectLastName(String lastName) {
			listFragment.onSelectLastName(lastName);
		}

		// Renders each call-dialog row with the number and its label. Both come from the same
		// position, which stays valid because onCallStart adds to the two lists in pairs.
		class MyAdapter extends BaseAdapter {

			@Override
			public int getCount() {
				return phonelistraw.size();
			}

			@Override
			public Object getItem(int position) {
				return phonelistraw.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				// A recycled row view is reused, and only its texts are replaced.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.voip_dialog_call_items, null);
				}

				TextView text = (TextView) convertView.findViewById(R.id.text1);
				text.setText(phonelistraw.get(position));

				text = (TextView) convertView.findViewById(R.id.text2);
				text.setText(phonelisttype.get(position));

				return convertView;
			}

		}

	};

	/**
	 * When the server broadcasts a walklist update, the list reloads from the saved walklist and
	 * reselects the current subject. On tablets the details pane also gets the subjects sharing
	 * that subject's address.
	 */
	BroadcastReceiver walklistUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("BaseWalklistActivity", "Received walklist update from server");
			listFragment.setWalklist(getWalklist());
			listFragment.refreshWalklist();
			if (selectedSubject != null ) { 
				listFragment.onSelectSubject(selectedSubject);
			}
			if (detailsFragmentListener != null && isTablet) {
				detailsFragmentListener.onSelectSubject(selectedSubject);
				if (selectedSubject != null) {
					detailsFragment.setSubjects(getWalklist().getSameAddressSubjects(selectedSubject));
				}
			}
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in initViews on each resume.
		unregisterReceiver(walklistUpdateReceiver);
	}

	/**
	 * The list applies the house-number filter and returns the matching subjects, and the map gets
	 * the same filter. In location mode the details pane then shows those matches.
	 */
	private void updateWalklistWithHouseNumber(Walklist.HouseNumberFilter houseNumberFilter) {
		List<Subject> filteredList = listFragment.setHouseNumberFilter(houseNumberFilter);
		if (mapFragment != null) {
			mapFragment.setHouseNumberFilter(houseNumberFilter);
		}
		if (isLocationList && detailsFragment != null) {
			detailsFragment.setSubjects(filteredList);
		}
	}

	private void updateWalklistWithStreetName(String streetName) {
		List<Subject> filteredList = listFragment.setStreetNameFilter(streetName);
		if (mapFragment != null) {
			mapFragment.setStreetNameFilter(streetName);
		}
		if (detailsFragment != null) {
			// When a non-empty street name has matches, the first match becomes the selected
			// subject and the details pane reloads. An empty name changes the filter only.
			if (filteredList.size() > 0 && streetName != null && streetName.length() > 0) {
				selectedSubject = filteredList.get(0);
				loadDetailsFragment();
			}
		}
	}

	/**
	 * The list and the map apply the knock-status filter. What the visible details pane shows next
	 * depends on the list mode.
	 */
	private void updateWalklistWithKnockStatus(KnockStatus knockStatus) {
		List<Subject> filteredList = listFragment.setKnockStatusFilter(knockStatus);
		if (mapFragment != null) {
			mapFragment.setKnockStatusFilter(knockStatus);
		}
		if (isLocationList) {
			if (detailsFragment != null && detailsFragment.isVisible()) {
				if (knockStatus != null) {
					// In location mode a non-null status queries the database by the status's
					// local id, turned into a string, and the first filtered last name is
					// selected. A null status shows the list's filtered subjects.
					String knockStatusFilter = knockStatus.getLocalId() + "";
					detailsFragment.setSubjects((new WalklistDataSource(this)).getWalklistForLastName(knockStatusFilter, ""));
					if (filteredList.size() > 0) {
						listFragmentListener.onSelectLastName(filteredList.get(0).getLastName());	
					}
				} else {
					detailsFragment.setSubjects(filteredList);
				}
			}
		} else {
			if (detailsFragment != null && detailsFragment.isVisible()) {
				// In address mode the first match is selected. With no match or a cleared status,
				// the selection is dropped and the details pane reloads with no subjects.
				if (filteredList.size() > 0 && knockStatus != null) {
					listFragmentListener.onSelectSubject(filteredList.get(0));
				} else {
					selectedSubject = null;
					loadDetailsFragment();
				}
			}
		}
	}

	private void updateWalklistWithLastName(String lastName) {
		// A null last name leaves both the list filter and the details pane unchanged.
		if (lastName != null) {
			List<Subject> filteredList = listFragment.setLastNameFilter(lastName);
			if (detailsFragment != null) {
				detailsFragment.setSubjects(filteredList);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// In location-list mode, back clears the knock-status and last-name filters and their
		// positions. It then starts LocationListActivity as a new task, clearing the back stack.
		// Otherwise it asks about logging out.
		if(this.petition.isLocationList()){
			this.getGlobalData().setKnockStatusFilter(null);
			this.getGlobalData().setKnockFilterPosition(0);
			this.getGlobalData().setLastNameFilter(null);
			this.getGlobalData().setLastNameFilterPosition(0);
			Intent intent = new Intent(this, LocationListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			this.startActivity(intent);
		}else{
			showLogoutDialog();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Phones get only Tally and Email Logs. Tablets get Email Logs, Reports and Sync Surveys,
		// plus Subject Lookup and Show Map when their script flags are set.
		HashSet<String> supportedLanguages = super.getSupportedLanguages();
		if(!isTablet){
			menu.add(R.string.tally_button).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			menu.add(R.string.email_logs).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}else{
			menu.add(R.string.email_logs).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			menu.add(R.string.reports).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			menu.add("Sync Surveys").setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			if(getGlobalData().getScriptBooleanProperty("EnableXamarinSubjectSearchHomeButton")) {
				menu.add("Subject Lookup").setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			}
			if(getGlobalData().getScriptBooleanProperty("DisplayShapefile")) {
				menu.add(R.string.show_map).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			}
			// The language submenu appears only when the supported set contains "True". English is
			// always listed, and Spanish and French only when named in the set.
			if(supportedLanguages!= null && supportedLanguages.contains("True")){
				SubMenu subMenu = menu.addSubMenu("Language");
				subMenu.add(language.English.toString());
				if(supportedLanguages.contains("Spanish"))
					subMenu.add(language.Spanish.toString());
				if(supportedLanguages.contains("French"))
					subMenu.add(language.French.toString());
			}
		}
		return true;
	}
	
	/**
	 * The constant names double as the language menu titles that onOptionsItemSelected compares
	 * against.
	 */
	enum language{
		Spanish,
		English,
		French
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Resources resources = getResources();
		if(item.getTitle().toString().equals(resources.getString(R.string.tally_button))){		
			if(DeviceStateUtils.isNetworkAvailable(this)){
				Intent tallyIntent = new Intent(this, TallyActivity.class);			
				this.startActivity(tallyIntent);
			}else{
				notifyUser("Network error. Data not available");
			}		
			return true;
		}else if(item.getTitle().toString().equals(resources.getString(R.string.email_logs))){
			emailLogItemMenuSelected();
			return true;
		}else if(item.getTitle().toString().equals(resources.getString(R.string.reports))){
			showReports();
			return true;
		}else if(item.getTitle().toString().equals(resources.getString(R.string.show_map))){
			startMapActivity();
			return true;
		} else if(item.getTitle().toString().equals("Sync Surveys")){
			showResendDialog();
			return true;
		} else if(item.getTitle().toString().equals("Subject Lookup")){
			Intent voterIntent = new Intent(this, SubjectsSearchActivity.class);
			startActivityForResult(voterIntent, VOTER_ACTION_CODE);
			return true;
		} else if(item.getTitle().toString().equals(language.Spanish.toString())){
			changeLang(getApplicationContext(), "es");
			this.recreate();
			return true;
		}else if(item.getTitle().toString().equals(language.English.toString())){
			changeLang(getApplicationContext(), "en");
			this.recreate();
			return true;
		}else if(item.getTitle().toString().equals(language.French.toString())){
			changeLang(getApplicationContext(), "fr");
			this.recreate();
			return true;
		}
		return false;
	}
	
	private void startMapActivity(){
		Intent mapIntent = new Intent(this, MapActivity.class);
		this.startActivity(mapIntent);
	}
	
	/**
	 * Lists the report names from global data. The chosen name is passed to
	 * ReportDetailWebviewActivity as the "reportname" extra.
	 */
	private void showReports(){
		final ArrayList<String> reports = getGlobalData().getReportList();
		final CharSequence[] cs = reports.toArray(new CharSequence[reports.size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle("Select a report to view");
	    builder.setItems(cs, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	@SuppressWarnings("unused")
	        	ReportDetailWebviewActivity reportDetailWebview = new ReportDetailWebviewActivity();
	        	Intent reportDetailIntent = new Intent(BaseWalklistActivity.this, ReportDetailWebviewActivity.class);
	        	reportDetailIntent.putExtra("reportname", reports.get(which));
	        	BaseWalklistActivity.this.startActivity(reportDetailIntent);
	        }
	    });
	    AlertDialog dialog = builder.create();
	    dialog.show();
		
	}
}
