/*
 * Lets the user answer one petition question by picking one of the locations nearest to a starting
 * point. The starting point can be the device's fix, an address typed in or taken from the subject
 * and forward-geocoded, or a pin tapped and dragged on an osmdroid map. Each of these paths ends
 * in fetchNearestPollingLocations, which records the coordinates and travel mode and starts
 * FetchNearestLocationsTask. setNearestLocations takes a result list and shows it both as numbered
 * map markers and as table rows. Focusing a row stores its position in selectedIndex, which
 * saveAnswers turns into the saved answer; with no row chosen, saveAnswers removes the answer
 * instead.
 */
package com.lanromex.petition.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lanromex.glibs.utils.DeviceStateUtils;
import com.lanromex.petition.R;
import com.lanromex.petition.models.NearestLocation;
import com.lanromex.petition.models.Question;
import com.lanromex.petition.models.Response;
import com.lanromex.petition.models.Subject;
import com.lanromex.petition.models.SubjectAnswer;
import com.lanromex.petition.services.LanromexRestClient;
import com.lanromex.petition.tasks.FetchNearestLocationsTask;
import com.lanromex.petition.utils.LocationProcessor;
import com.lanromex.petition.utils.PetitionUtils;
import com.lanromex.petition.views.ConfirmCancelDialogBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.osmdroid.api.IMapController;
import org.osmdroid.bonuspack.overlays.GroundOverlay;
import org.osmdroid.google.wrapper.MyLocationOverlay;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.tileprovider.tilesource.bing.BingMapTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

/**
 * Reads its question from petition and writes answers into petitionAnswers, both of which come
 * from the base activity; every exit through saveAnswers or the reverse-geocode callbacks sets
 * RESULT_OK before finishing.
 */
public class NearestLocationsActivity extends BasePetitionActivity {

	/**
	 * Looked up by the variable name passed in the intent; its id keys every answer this screen
	 * saves or removes.
	 */
	Question nearestLocationQuestion;
	Button backButton;
	Button nextButton;
	Button dropaPin;

	/**
	 * Filled only by the coordinate form of reverseGeocode with startaddress, startcity and
	 * startzip, then saved as the answer in JSON form; addProperty replaces a key that is already
	 * there.
	 */
	JsonObject resultObj = new JsonObject();
	String questionVariableName;
	/**
	 * Comes from the intent extra, or 0 if absent, and is sent as the first task argument.
	 */
	int questionid;

	private EditText streetEdit;
	private EditText cityEdit;
	private EditText zipEdit;
	
	private String startAddress;
	private String startCity;
	private String startZip;
	
	Button useSubjectInfoButton;
	Button useCurrentLocationButton;
	Button clearButton;
	Button refreshButton;
	RadioGroup transitModeRadioGroup;
	/**
	 * Holds the checked radio button's label, read again on every fetch, so changing the mode only
	 * affects the next search.
	 */
	String selectedRouteMode;
	private MyLocationOverlay me = null;
	
    /**
     * An invisible overlay that only catches taps; the drop-pin listener reads this field when it
     * is clicked, so assigning it later in onCreate still works.
     */
    Overlay touchOverlay = null;
    
    GeoPoint droppedGeopoint;
    /**
     * The single pin marker; a new tap removes the old one before adding a replacement.
     */
    Marker dropPinMarker = null;
   
    /**
     * Child 0 is kept by every clear, since removeViews always starts at index 1, so result rows
     * begin at index 1.
     */
    TableLayout nearestLocationListTableView;
    
	IMapController mapController;
	private MapView mapView;
	ProgressDialog pd;
	
	private Button showMapButton;
	private RelativeLayout listLayout;
	/**
	 * Set from the screen size; on phones the map and the list take turns being visible.
	 */
	private boolean isTablet;
	/**
	 * Source of the GPS fix read by getBestLocation; location updates are turned on in onResume
	 * and off in onPause.
	 */
	private MyLocationNewOverlay myLocationOverlay = null;
	
	/**
	 * The coordinates of the last fetch, which setNearestLocations uses to put the pin back after
	 * clearing markers.
	 */
	private double selectedLatitude;
	private double selectedLongitude;

    private int centerLatitude, centerLongitude;
    private int zoomlevel;
    /**
     * True after the drop-pin button is pressed and false after clear, use-current-location or
     * use-subject-info; it gates tap handling and whether the pin is put back.
     */
    boolean isDropPinOn	= false;
    
	/**
	 * Wires up the buttons, chooses a tile source and, when a location is known, centers the map
	 * there and starts the first search. myLocationOverlay must be created before getBestLocation
	 * is called further down.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearestlocations);
		
		// A value of -1 means no row is selected; saveAnswers treats it as "remove the answer".
		selectedIndex = -1; // initially is set to -1, no row is selected
		
		// see if the orientation is different than requested, and set it to the correct orientation
		if (getRequestedOrientation() != getIntent().getIntExtra("orientation",0))
			setRequestedOrientation(getIntent().getIntExtra("orientation",0));

		// get the questionID variable
		questionid = getIntent().getIntExtra("questionid", 0);

		// get the question variable name
		questionVariableName = getIntent().getStringExtra("questionvarname");
		
		// set our nearest location question
		nearestLocationQuestion  = petition.getQuestionWithVarName(questionVariableName);

		// The header may be missing from the layout, so the title is set only when the view
		// exists.
		TextView headerTitleView = (TextView)findViewById(R.id.header_title);
		if (headerTitleView != null)
			headerTitleView.setText(nearestLocationQuestion.getName());
		
		nearestLocationListTableView = (TableLayout)findViewById(R.id.locationsList);
		transitModeRadioGroup = (RadioGroup)findViewById(R.id.transit_method);
		RadioButton drviningSelected = (RadioButton)findViewById(R.id.driving);
		// Checking a button here keeps the checked id valid when fetchNearestPollingLocations
		// looks it up.
		drviningSelected.setChecked(true);// this will be set as default

		useSubjectInfoButton = (Button)findViewById(R.id.useSubjectInfo_button);
		useCurrentLocationButton = (Button)findViewById(R.id.useCurrentLocation_button);
		clearButton = (Button)findViewById(R.id.clear_button);
		refreshButton = (Button)findViewById(R.id.refresh_button);
		streetEdit = (EditText)findViewById(R.id.street_edit);
		cityEdit = (EditText)findViewById(R.id.city_edit);
	    zipEdit = (EditText)findViewById(R.id.zip_edit);
		
	  	backButton = (Button)findViewById(R.id.back_button);
		nextButton = (Button)findViewById(R.id.next_button);		

		// Next saves the selection (or removes the answer) and finishes.
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				saveAnswers();
			}
		});
		
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				NearestLocationsActivity.this.onBackPressed();
			}
		});
		
		// this is the refresh button to load nearest locations if street city and zip are filled
		refreshButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				refreshData();
			}
		});
		
		// Removes the result markers and rows, then puts back a current-location marker and leaves
		// drop-pin mode; touchOverlay stays on the map, but taps are ignored while the flag is
		// false.
		clearButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				clearMarkers();
				// Only rows after the header are removed.
				if (nearestLocationListTableView.getChildCount() > 1)
					nearestLocationListTableView.removeViews(1, nearestLocationListTableView.getChildCount() - 1);
				addCurrentLocationMarkerToMap();
				isDropPinOn = false;
			}
		});

		useCurrentLocationButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				isDropPinOn = false;
				reverseGeocode();
				
			}
		});
		
		useSubjectInfoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				isDropPinOn = false;
				populateSubjectInfo();
			}
		});		
		// if subject address info is present then only enable the button
		Subject subject = getSubject();

		// All four address parts must be non-null and non-empty; for example, a subject whose zip
		// is empty leaves the button disabled.
		if ((subject.getAddressLine1() != null) && (!subject.getAddressLine1().isEmpty())
				&& (subject.getCity() != null) && (!subject.getCity().isEmpty())
				&& (subject.getState() != null) && (!subject.getState().isEmpty())
			    && (subject.getZip() != null) && (!subject.getZip().isEmpty()))	{
			useSubjectInfoButton.setEnabled(true);
		}
		else {
			useSubjectInfoButton.setEnabled(false);
		}
		
		mapView = (MapView) this.findViewById(R.id.locations_map);
		mapView.setBuiltInZoomControls(true);
		mapView.setMultiTouchControls(true);
		// Starts from an empty overlay list so only the markers added on this screen are present.
		mapView.getOverlays().clear();
		
		// A boolean script property picks Bing tiles; otherwise MapTiler tiles are used.
		if(PetitionUtils.getBooleanScriptProperty("EnableBingMaps", petition.getPetitionJSON()))
			addBingMapOverlay();
		else
			addCloudMapTilerOverlay();
		
		// Follow mode is off, so later fixes do not move the map away from where the user is
		// looking.
		myLocationOverlay = new MyLocationNewOverlay(new GpsMyLocationProvider(this), mapView);
		myLocationOverlay.setDrawAccuracyEnabled(true);
		myLocationOverlay.disableFollowLocation();

		dropaPin = (Button)findViewById(R.id.dropPin_button);
			
		// On phones the map replaces the list so that a tap can land on it; each click appends
		// touchOverlay to the overlays again.
		dropaPin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (!isTablet) {
					mapView.setVisibility(View.VISIBLE);
					listLayout.setVisibility(View.GONE);
				}
				isDropPinOn = true;
				mapView.getOverlays().add(touchOverlay);
			}
		});
	
		

		touchOverlay = new Overlay(this) {
			@Override
			public void draw(Canvas canvas, MapView map, boolean shadow) {
			}

			// Returns true in both branches, so every single tap is reported as handled, even when
			// drop-pin mode is off.
			public boolean onSingleTapConfirmed(MotionEvent motionEvent,
					MapView map) {
				// place the dropped pin and fetch the nearest locations for it
				if (isDropPinOn) {
					Projection projection = map.getProjection();
					// Converts the tap's screen pixels into a map coordinate through the current
					// projection.
					droppedGeopoint = (GeoPoint)projection.fromPixels(
							(int) motionEvent.getX(), 
							(int) motionEvent.getY());
					
					// E6 values are microdegrees, so dividing by 1,000,000 gives degrees; for
					// example, 40712776 becomes 40.712776.
					String longitude = Double.toString((double) 
							droppedGeopoint.getLongitudeE6() / 
								1000000);
						String latitude = Double.toString((double) 
							droppedGeopoint.getLatitudeE6() / 
								1000000);
												
						// Keeps only one pin on the map.
						if (dropPinMarker != null)
							map.getOverlays().remove(dropPinMarker);
						dropPinMarker = new Marker(map);
						dropPinMarker.setPosition(droppedGeopoint);
						dropPinMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
						dropPinMarker.setIcon(getResources().getDrawable(R.drawable.marker_pin));
						map.getOverlays().add(dropPinMarker);
						map.invalidate();
						// Searches from the tapped point right away, before the pin becomes
						// draggable.
						fetchNearestPollingLocations(droppedGeopoint.getLatitude(), droppedGeopoint.getLongitude());

						dropPinMarker.setDraggable(true);
						dropPinMarker.setOnMarkerDragListener(new Marker.OnMarkerDragListener(){

							@Override
							public void onMarkerDrag(Marker marker) {
								
							}

							@Override
							public void onMarkerDragEnd(Marker marker) {
								// After a drag, the search is repeated from the marker's new
								// position.
								droppedGeopoint = marker.getPosition();
								Log.e("geopint", "SK geopint loc : latitude = " + droppedGeopoint.getLatitude());
								Log.e("geopint", "SK geopint loc : longitude = " + droppedGeopoint.getLongitude());
								fetchNearestPollingLocations(droppedGeopoint.getLatitude(), droppedGeopoint.getLongitude());
							}

							@Override
							public void onMarkerDragStart(Marker marker) {
								
							}
						});
				}
				return true;
			}
		};
		
        // First search: zoom 9, a current-location marker and a fetch, all done only when some fix
        // is available.
        Location location = getBestLocation();
        if(location != null){
	        mapController = mapView.getController();
			mapController.setZoom(9);
			GeoPoint point = new GeoPoint(location.getLatitude(), location.getLongitude());
			Marker marker = new Marker(mapView);
			marker.setPosition(point);
			marker.setIcon(getResources().getDrawable(R.drawable.marker_current_location));
			marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
			mapController.setCenter(point);
			mapView.getOverlays().add(marker);
			fetchNearestPollingLocations(location.getLatitude(), location.getLongitude());
        }
		
		// Fetched again because the earlier assignment happens only when a location exists;
		// reverseGeocode later calls setZoom on it.
		mapController = mapView.getController();
		mapView.invalidate();
		
		showMapButton = (Button)findViewById(R.id.showmap_button);
		listLayout = (RelativeLayout)findViewById(R.id.locations_list);
		
		// Screen sizes above NORMAL (LARGE or XLARGE) count as tablets, where map and list are
		// shown together and the toggle button is hidden.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			isTablet = true;
			mapView.setVisibility(View.VISIBLE);
			showMapButton.setVisibility(View.GONE);
			showMapButton.setText("Show list");
			setTheme(R.style.MyTheme);
		} else {
			mapView.setVisibility(View.GONE);
			showMapButton.setVisibility(View.VISIBLE);
			isTablet = false;
			setTheme(R.style.MyThemeWithActionBar);
		}
		
		// Switches which of the map or the list is visible and relabels the button to name the
		// other one.
		showMapButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (mapView.getVisibility() == View.VISIBLE) {
					listLayout.setVisibility(View.VISIBLE);
					mapView.setVisibility(View.GONE);
					showMapButton.setText("Show map");
				} else {
					listLayout.setVisibility(View.GONE);
					mapView.setVisibility(View.VISIBLE);
					showMapButton.setText("Show list");
				}
			}
		});

	}
	
	private void addBingMapOverlay() {
		// The Bing key must be loaded through osmdroid before the tile source is built.
		BingMapTileSource.retrieveBingKey(getApplicationContext());
		BingMapTileSource bingMapSource = new BingMapTileSource(null);
		mapView.setTileSource(bingMapSource);
	}
	
	private void addCloudMapTilerOverlay() {
		OnlineTileSourceBase cloudMapTiler = new OnlineTileSourceBase("Streets", 11, 18, 1028, ".png",
				new String[] { "https://api.maptiler.com/maps/streets/" }) {
			@Override
			public String getTileURLString(final MapTile aTile) {
				// Builds base URL + zoom/x/y + ".png?key=" + key; for example, zoom 12, x 1205, y
				// 1539 gives ".../streets/12/1205/1539.png?key=K". The key is read again for every
				// tile.
				return getBaseUrl() + aTile.getZoomLevel() + "/" + aTile.getX() + "/" + aTile.getY()
						+ mImageFilenameEnding + "?key=" + getCloudMapTilerKey();
			}
		};

		mapView.setTileSource(cloudMapTiler);
	}
	
	/**
	 * Reads the key from the app's manifest meta-data; if the package lookup fails or there is no
	 * meta-data bundle, the exception is swallowed and the initial value is returned.
	 */
	private String getCloudMapTilerKey() {
		String key = "";
		try
		{
		    ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		    Bundle bundle = ai.metaData;
		    key = bundle.getString("CLOUD_MAPTILER_KEY");
		} 
		catch (PackageManager.NameNotFoundException e) {}
		catch (NullPointerException e){}
		return key;
	}
	
	/**
	 * Adds a new marker on every call and never removes one; displayNearestLocations calls it once
	 * per row, so markers can stack at the same point.
	 */
	private void addCurrentLocationMarkerToMap() {
        Location location = getBestLocation();
        if(location != null){
			GeoPoint point = new GeoPoint(location.getLatitude(), location.getLongitude());
			Marker marker = new Marker(mapView);
			marker.setPosition(point);
			marker.setIcon(getResources().getDrawable(R.drawable.marker_current_location));
			marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
			mapView.getOverlays().add(marker);
			mapView.invalidate();
        }
	}
	
	/**
	 * Collects first and removes afterwards, because removing from the overlay list while
	 * iterating over it would throw ConcurrentModificationException; overlays that are not
	 * markers, polygons or ground overlays, such as touchOverlay, stay.
	 */
	@SuppressWarnings("unchecked")
	private void clearMarkers(){
		List<Overlay> overlays = mapView.getOverlays(); 
		List<Overlay> removeOverlays = new ArrayList<Overlay>();

		for (Overlay o: overlays)
		{
			if (o instanceof Marker || o instanceof Polygon || o instanceof GroundOverlay)
				removeOverlays.add(o);
		}
		
		for (Overlay o: removeOverlays )
		{
			if (overlays.contains(o))
				overlays.remove(o);
		}
		mapView.invalidate();
	}
	
	/**
	 * Starts the task with four strings: question id, latitude, longitude and the mode label; for
	 * example, id 7 at 40.5, -74.25 sends "7", "40.5", "-74.25" and the label. When offline, the
	 * pin is put back with a drag listener, and a dialog then closes the screen.
	 */
	private void fetchNearestPollingLocations(double lat, double longitude) {
		Log.e("latitude long : ", "sk latitude longitude : " + lat + "---" + longitude);
		FetchNearestLocationsTask task = new FetchNearestLocationsTask(this);
		// Uses the radio group's checked id; driving is checked in onCreate, so a button is found.
		RadioButton selectedRadioButton = (RadioButton)findViewById(transitModeRadioGroup.getCheckedRadioButtonId());
		selectedRouteMode = selectedRadioButton.getText().toString();
		// Stored before the network check, so setNearestLocations can put the pin back at these
		// exact coordinates.
		selectedLatitude = lat;
		selectedLongitude = longitude;
		if (isNetworkAvailable()) {
			task.execute("" + questionid , "" + lat, "" + longitude, selectedRouteMode);
		} else {
			if (isDropPinOn) {
				GeoPoint point = new GeoPoint(lat, longitude);
				Marker marker = new Marker(mapView);
				dropPinMarker.setPosition(point);
				marker.setIcon(getResources().getDrawable(R.drawable.marker_pin));
				marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
				// Puts the existing pin back at the requested point.
				mapView.getOverlays().add(dropPinMarker);
				mapView.invalidate();
				dropPinMarker.setDraggable(true);
				
				dropPinMarker.setOnMarkerDragListener(new Marker.OnMarkerDragListener(){

					@Override
					public void onMarkerDrag(Marker marker) {
						
					}

					@Override
					public void onMarkerDragEnd(Marker marker) {
						droppedGeopoint = marker.getPosition();
						// In this offline branch, a drag also reverse-geocodes the new point; on
						// any reply, that call saves an answer and finishes the screen.
						reverseGeocode(droppedGeopoint.getLatitude(), droppedGeopoint.getLongitude());
						Log.e("geopint", "SK geopint loc : latitude = " + droppedGeopoint.getLatitude());
						Log.e("geopint", "SK geopint loc : longitude = " + droppedGeopoint.getLongitude());
						fetchNearestPollingLocations(droppedGeopoint.getLatitude(), droppedGeopoint.getLongitude());
					}

					@Override
					public void onMarkerDragStart(Marker marker) {
						
					}
				});

			}
			// OK hides the active dialog and finishes without saving an answer.
			AlertDialog.Builder builder = ConfirmCancelDialogBuilder.getAlertDialogBuilder(this);
			builder.setMessage(this.getString(R.string.nonetworkconnection));
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					hideActiveDialog();
					NearestLocationsActivity.this.finish();
					
				}
			});

			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	
	/**
	 * Turns milliseconds into "hours:minutes" with minutes not zero-padded; for example, 3,900,000
	 * ms gives 1 hour and 65 % 60 = 5 minutes, which is "1:5".
	 */
	private String calculateHours(long duration) {
		int hours = (int) (duration/(1000 * 60 * 60));
		int minutes = (int) (duration/(1000 * 60) % 60);
		long seconds = (duration/1000) % 60;
		String time = hours + ":" + minutes;
		return time;
	  }
	
	/**
	 * Rows get a 0-based tag and a 1-based label that matches the marker number. Markers are added
	 * before the null check, so a null list still triggers addNearestLocationMarkers' message.
	 */
	private void displayNearestLocations(ArrayList<NearestLocation> nearestLocations) {
		int i = 0;
		
		LayoutInflater inflater = LayoutInflater.from(this);
		
		nearestLocationListTableView.removeViews(1, nearestLocationListTableView.getChildCount() - 1);
		addNearestLocationMarkers(nearestLocations);
		if (nearestLocations == null)
			return;
		
		for (NearestLocation route : nearestLocations) {
			String name = route.getName();
			View currentRow;
			
			currentRow = inflater.inflate(R.layout.nearestlocations_tablerow, null, false);
			TextView nearestLocationName = 
					(TextView) currentRow.findViewById(R.id.nearestLocation_name);
			nearestLocationName.setText(name);
			TextView nearestLocationAddress = 
					(TextView) currentRow.findViewById(R.id.nearestLocation_distance);
			// distance converted from kilometres to miles
			nearestLocationAddress.setText(String.format("%.2f", route.getDistance() * 0.6213));
			TextView nearestLocationTime = 
					(TextView) currentRow.findViewById(R.id.nearestLocation_time);
			// The time is in seconds; multiplying by 1000L makes the product a long, so 5400 s
			// becomes 5,400,000 ms and is shown as "1:30".
			nearestLocationTime.setText(calculateHours((route.getTime() * 1000L)));
			TextView nearestLocationIndex = 
					(TextView) currentRow.findViewById(R.id.nearestlocation_index);
			nearestLocationIndex.setText("" + (i + 1));
			
			// The tag is the row's 0-based position in nearestLocationsList, which the focus
			// listener parses back into selectedIndex.
			currentRow.setTag(i++);
			currentRow.setOnClickListener(tablerowOnClickListener);
			// Selection comes from focus, not clicks: the click listener only logs, while gaining
			// focus turns the row green and sets selectedIndex.
			currentRow.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					TableRow row = (TableRow) v;
					if (hasFocus) {
						String clickedLocation = ((TextView)row.getChildAt(1)).getText().toString();
						row.setBackgroundColor(Color.GREEN);
						Log.e("clicked", "clicked : " + clickedLocation + " tag " + row.getTag());
						// The Integer tag's text is parsed back, so tag 2 gives selectedIndex 2,
						// the third location.
						selectedIndex = Integer.parseInt(row.getTag().toString());
					} else {
						row.setBackgroundColor(Color.TRANSPARENT);
					}
			
				}
			});
			nearestLocationListTableView.addView(currentRow);
			
			addCurrentLocationMarkerToMap();
			
						
		}
	}
	
	/**
	 * Draws marker numbers as i+1 to match the row labels; for a null list it tells the user
	 * either that the network is gone or that nothing was found.
	 */
	private void addNearestLocationMarkers(ArrayList<NearestLocation> nearestLocationsList){
			
			if (nearestLocationsList != null) {
				for (int i = 0; i < nearestLocationsList.size(); i++) {
					NearestLocation location = nearestLocationsList.get(i);
					GeoPoint point = new GeoPoint(location.getLatitude(), location.getLongitude());
					Marker marker = new Marker(mapView);
					marker.setPosition(point);
					marker.setIcon(writeOnDrawable(R.drawable.marker_nearestloc, ""+ (i+1)));
					marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
					mapView.getOverlays().add(marker);
				}
			} else
			if (!DeviceStateUtils.isNetworkAvailable(this))
				notifyUser("Network connection lost.");
			else 
				notifyUser(this.getString(R.string.NO_NEARBY_ADDRESSES_FOUND_MESSAGE));
	}
	
	public BitmapDrawable writeOnDrawable(int drawableId, String text){

        // Resource bitmaps are decoded as immutable, so a mutable ARGB_8888 copy is needed for the
        // Canvas to draw on.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), drawableId).copy(Bitmap.Config.ARGB_8888, true);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);  
        paint.setColor(Color.WHITE); 
        paint.setTextSize(20); 

        Canvas canvas = new Canvas(bm);
        // Uses fixed pixel values not scaled for density: white, size 20, x = width/2 - 5,
        // baseline at y 36; for example, a 50-pixel-wide icon starts the text at x 20.
        canvas.drawText(text, (bm.getWidth()/2) - 5, 36, paint);

        return new BitmapDrawable(getResources(), bm); 

   }
	
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // With no network at all, getActiveNetworkInfo returns null, which counts as unavailable.
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Prefers the overlay's latest GPS fix and falls back to LocationProcessor; it can still
	 * return null, which every caller checks.
	 */
	private Location getBestLocation() {
		Location location = myLocationOverlay.getLastFix();
		if (location == null)
			location = LocationProcessor.getLastKnownLocation(this);
		return location;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	private GeoPoint getPoint(double lat, double lon) {
	  // Degrees × 1,000,000 cast to int truncates to microdegrees; for example, 40.7128 becomes
	  // 40712800.
	  return(new GeoPoint((int)(lat*1000000.0), (int)(lon*1000000.0)));
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Stops GPS updates while the screen is not in the foreground.
		myLocationOverlay.disableMyLocation();
	}	
	
	@Override
	public void onResume() {
		super.onResume();
		myLocationOverlay.enableMyLocation();
	}
	
	/**
	 * Reverse-geocodes a dropped point. Both outcomes save resultObj as JSON and finish: on error
	 * it holds whatever was gathered earlier, and on success it first adds the non-empty address
	 * parts. An empty result only shows a message and keeps the screen open.
	 */
	private void reverseGeocode(final double latitude, final double longitude) {
		
		Location location = new Location("");
		location.setLatitude(latitude);
		location.setLongitude(longitude);

		// use our rest client to reverse geocode the location
		LanromexRestClient.getClient().reverseGeocodeLocation(location,
				new LanromexRestClient.Callback<Set<Subject>>() {

					@Override
					public void onError(com.lanromex.petition.models.Response errorResponse) {
						// pd is dismissed only if it has been set.
						if (pd != null)
							pd.dismiss();
						notifyUser(NearestLocationsActivity.this.getString(R.string.UNABLE_TO_CONTACT_GEOCODING_SERVICE_MESSAGE));
						Gson gson = new Gson();
						SubjectAnswer answer = new SubjectAnswer(nearestLocationQuestion.getId(),
								gson.toJson(resultObj));
						petitionAnswers.overwriteAnswer(answer);
						setResult(Activity.RESULT_OK, getIntent());
						finish();	
					}

					@Override
					public void onCompletion(Set<Subject> result) {
						if (pd != null)
							pd.dismiss();
						if ((result != null) && !result.isEmpty()) {
							// make sure our activity is still running, otherwise just return
							if (isNotRunning(NearestLocationsActivity.this))
								return;

							Subject subject = null;

							// get the result subject
							Iterator<Subject> myiterator = result.iterator();
							// Walks the whole set and keeps the last element, so with several
							// results the choice depends on the set's iteration order.
							while(myiterator.hasNext())
								subject = myiterator.next();

							// see if the subject has valid data in it (not null)
							if (subject.hasAddressData()) {
								// set line1
								if (!subject.getAddressLine1().isEmpty())
                                {
                                    startAddress = subject.getAddressLine1();
                                    resultObj.addProperty("startaddress",startAddress);
                                }
								// set city
								if (!subject.getCity().isEmpty())
                                {
                                    startCity = subject.getCity();
                                    resultObj.addProperty("startcity",startCity);
                                }
								// set zip
								if (!subject.getZip().isEmpty())
                                {
                                    startZip = subject.getZip();
                                    resultObj.addProperty("startzip",startZip);
                                }
							}
							// The answer holds only the keys that were set, such as
							// {"startaddress":…,"startcity":…,"startzip":…}.
							Gson gson = new Gson();
							SubjectAnswer answer = new SubjectAnswer(nearestLocationQuestion.getId(),
									gson.toJson(resultObj));
							petitionAnswers.overwriteAnswer(answer);
							setResult(Activity.RESULT_OK, getIntent());
							finish();
						} else
							// let the user know that there were no results
							notifyUser(NearestLocationsActivity.this.getString(R.string.NO_NEARBY_ADDRESSES_FOUND_MESSAGE));
						
					}
		});
	}
	
	/**
	 * Fills the address fields from the current fix and then searches from the fix itself, not
	 * from any geocoded point; failures only show a message.
	 */
	private void reverseGeocode() {
		Location location = getBestLocation();
		if (location == null)
			notifyUser(this.getString(R.string.UNABLE_TO_DETERMINE_CURRENT_LOCATION_MESSAGE));			
		else {
			// use our rest client to reverse geocode the location
			LanromexRestClient.getClient().reverseGeocodeLocation(location,
					new LanromexRestClient.Callback<Set<Subject>>() {
						
						@Override
						public void onError(com.lanromex.petition.models.Response errorResponse) {
							notifyUser(NearestLocationsActivity.this.getString(R.string.UNABLE_TO_CONTACT_GEOCODING_SERVICE_MESSAGE));
						}
						
						@Override
						public void onCompletion(Set<Subject> result) {
							if ((result != null) && !result.isEmpty()) {
								// make sure our activity is still running, otherwise just return
								if (isNotRunning(NearestLocationsActivity.this))
									return;

								Subject subject = null;

								// get the result subject
								Iterator<Subject> myiterator = result.iterator();
								while(myiterator.hasNext())
									subject = myiterator.next();

								// see if the subject has valid data in it (not null)
								if (subject.hasAddressData()) {
									// set line1
									if (!subject.getAddressLine1().isEmpty())
										streetEdit.setText(subject.getAddressLine1());
									// set city
									if (!subject.getCity().isEmpty())
										cityEdit.setText(subject.getCity());
									// set zip
									if (!subject.getZip().isEmpty())
										zipEdit.setText(subject.getZip());
								}
								// Resets the zoom to the same level used for the first search in
								// onCreate.
								mapController.setZoom(9);
								fetchNearestPollingLocations(location.getLatitude(), location.getLongitude());
							}
							else
								// let the user know that there were no results
								notifyUser(NearestLocationsActivity.this.getString(R.string.NO_NEARBY_ADDRESSES_FOUND_MESSAGE));
						}
			});
		}
	}

	/**
	 * Does nothing unless the subject has address data; the geocode query uses the subject's state
	 * and zip rather than the zip field, and geocoding errors are silently ignored.
	 */
	private void populateSubjectInfo() {
		Subject subject = getSubject();
		if (subject.hasAddressData()) {
			// set line1
			if (!subject.getAddressLine1().isEmpty())
				streetEdit.setText(subject.getAddressLine1());
			// set city
			if (!subject.getCity().isEmpty())
				cityEdit.setText(subject.getCity());
			// set zip
			if (!subject.getZip().isEmpty())
				zipEdit.setText(subject.getZip());

            // On success, the geocoded point starts a nearest-location search.
            LanromexRestClient.Callback callback = new LanromexRestClient.Callback<GeoPoint>() {

                @Override
                public void onError(com.lanromex.petition.models.Response errorResponse) {

                }

                @Override
                public void onCompletion(GeoPoint result) {
                    // fetch the latitude and longitude points to fetch nearest locations
                    double latitude = result.getLatitude();
                    double longitude = result.getLongitude();
                    fetchNearestPollingLocations(latitude, longitude);
                }
            };

			// fetch the lat/lng for the address
			LanromexRestClient.getClient().forwardGeocodeAddress("" + streetEdit.getText() + "," + cityEdit.getText() + "," + subject.getState()+ "," + subject.getZip(), callback);


        }
	}
	
	/**
	 * Requires street, city and zip; the query is "street,city,zip" with no state, and geocoding
	 * errors produce no message.
	 */
	private void refreshData() {
		// if any address field is empty, skip the call
		if ((streetEdit.getText() == null) || 
				(streetEdit.getText().toString().isEmpty()) || 
				(cityEdit.getText() == null) || 
				(cityEdit.getText().toString().isEmpty()) ||
				(zipEdit.getText() == null) || 
				(zipEdit.getText().toString().isEmpty())) {
			notifyUser("Please fill in the address fields to get nearest locations");
			return;
		}
		// Put together a callback that will be executed when the geocoding results are returned
		LanromexRestClient.Callback callback = new LanromexRestClient.Callback<GeoPoint>() {

			@Override
			public	void onError(
							com.lanromex.petition.models.Response errorResponse) {
			}

			@Override
			public	void onCompletion(GeoPoint result) {
						// fetch the latitude and longitude points to fetch nearest locations
						double latitude = result.getLatitude();
						double longitude = result.getLongitude();
						fetchNearestPollingLocations(latitude, longitude);
			}
		};
		// fetch the lat/lng for the address
		LanromexRestClient.getClient().forwardGeocodeAddress(streetEdit.getText() + "," + cityEdit.getText() + "," + zipEdit.getText(), callback);
	}

	/**
	 * Still clears and redraws after an empty result, so old rows and markers do not stay on
	 * screen. The list is kept for saveAnswers, and in drop-pin mode the pin is put back because
	 * clearMarkers removed it.
	 */
	public void setNearestLocations(ArrayList<NearestLocation> result) {
		if ((result == null) || result.isEmpty())
			notifyUser("No nearby locations found");
		// A new search resets selectedIndex, so an index from an earlier result list cannot
		// point into this one.
		selectedIndex = -1;
		nearestLocationsList = result;
		clearMarkers();
		displayNearestLocations(result);
		// Puts the pin back at the last fetched coordinates, which clearMarkers removed along with
		// the other markers.
		if(isDropPinOn && dropPinMarker != null){
			GeoPoint point = new GeoPoint(selectedLatitude, selectedLongitude);
			Marker marker = new Marker(mapView);
			dropPinMarker.setPosition(point);
			marker.setIcon(getResources().getDrawable(R.drawable.marker_pin));
			marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
			mapView.getOverlays().add(dropPinMarker);
			mapView.invalidate();
		}
   }

	@Override
	public void onBackPressed() {
		// Raises QuestionsActivity.goBack before the default back handling finishes this screen.
		QuestionsActivity.goBack = true;
		super.onBackPressed();
	}

	// -------------------------------------------------------------------------------
	// defining global elements
	// -------------------------------------------------------------------------------

	ArrayList<NearestLocation> nearestLocationsList = null;

	/**
	 * Either -1 or an index into nearestLocationsList; resetting it for each new list keeps it in
	 * range.
	 */
	int selectedIndex = -1;
	// ---------------------------------------------------------------------------------
	//local data callback onClick listeners
	// ---------------------------------------------------------------------------------

	private View.OnClickListener tablerowOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only logs the text of child 0; selection is handled by the focus listener.
			TableRow row = (TableRow) v;
			TextView name = (TextView)row.getChildAt(0);
			Log.e("clicked", "clicked : " + name.getText().toString());
		}


	};

	/**
	 * With a row selected, saves "name, address, city, state, zip" for the question; otherwise
	 * removes the answer. Both paths return RESULT_OK and finish.
	 */
	private void saveAnswers() {
		// there is a selected row in the nearest locaions list
		// compute the answer variable text and store it
		if(selectedIndex != -1){
			String answerText;
			// The index stays in range because setNearestLocations resets it before replacing the
			// list.
			NearestLocation neartestLocation = nearestLocationsList.get(selectedIndex);
			answerText = neartestLocation.getName() + ", " +  neartestLocation.getAddress() + ", " + 
					neartestLocation.getCity()  + ", " + neartestLocation.getState() + ", " + neartestLocation.getZipcode();
			SubjectAnswer answer = new SubjectAnswer(nearestLocationQuestion.getId(),
					answerText);
	
			// save the answer
			petitionAnswers.overwriteAnswer(answer);
			setResult(Activity.RESULT_OK, getIntent());
			finish();
		} else {
			petitionAnswers.removeAnswer(nearestLocationQuestion);
			setResult(Activity.RESULT_OK, getIntent());
			finish();
		}
	}

}
