package com.lanromex.petition.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;

import com.lanromex.petition.GlobalData;
import com.lanromex.petition.R;
import com.lanromex.petition.activities.BaseWalklistActivity;
import com.lanromex.petition.models.KnockStatus;
import com.lanromex.petition.models.MarketingMaterialType;
import com.lanromex.petition.models.StreetAddressSubject;
import com.lanromex.petition.models.Subject;
import com.lanromex.petition.models.Walklist;
import com.lanromex.petition.models.Walklist.HouseNumberFilter;
import com.lanromex.petition.utils.LocationProcessor;
import com.lanromex.petition.utils.PetitionUtils;
import com.lanromex.petition.utils.TransparentTilesOverlay;
import com.lanromex.petition.utils.TypeFaceSetter;
import com.lanromex.petition.views.CustomMapView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.tileprovider.tilesource.bing.BingMapTileSource;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

/**
 * Fragment that shows the doors of the walklist as markers on a map.
 * Tapping a marker selects its subject and passes it to the view listener.
 */
public class WalklistMapFragment extends Fragment {
	private static final String SHAPEFILE_KEY = "SHAPEFILE_KEY";
	private static final String CAMPAIGN_ID_KEY = "CAMPAIGN_ID";
	private static final String TAG = WalklistMapFragment.class.getName();
	private static final Logger LOGGER = Logger.getLogger(WalklistMapFragment.class.getName());

	private ViewListener listener;
	private CustomMapView mapView;
	private Walklist walklist;
	private LayoutInflater inflater;
	private int selectedMarkerIndex = -1;
	private int centerLatitude;
	private int centerLongitude;
	private int zoomlevel;


	private static Drawable selectedMarkerDrawable;

	private ArrayList<OverlayItem> overlayItems = new ArrayList<OverlayItem>();
	private ArrayList<Subject> subjects=new ArrayList<Subject>();
	private MyLocationNewOverlay myLocationOverlay = null;
	private ItemizedIconOverlay<OverlayItem> locationOverlay = null;
	private Polygon polygon = null;

	private String streetNameFilter = "";
	private HouseNumberFilter houseNumberFilter = HouseNumberFilter.ALL;
	private KnockStatus knockStatusFilter = null;

	private static Drawable knockedMarkerDrawable;
	private static Drawable unknockedMarkerDrawable;

	private boolean displayShapefile = false;
	private int campaignID = -1;
	
	/**
	 * @param displayShapeFile display a shapefile overlay on the map if true,
	 * @param campaignID the ID of the campaign the walklist is part of
	 * @return a new map fragment with these arguments
	 */
	public static WalklistMapFragment newInstance(boolean displayShapeFile, int campaignID)
	{
		WalklistMapFragment fragment = new WalklistMapFragment();
		Bundle args = new Bundle();
		args.putInt(CAMPAIGN_ID_KEY, campaignID);
		args.putBoolean(SHAPEFILE_KEY, displayShapeFile);
		fragment.setArguments(args);
		return fragment;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	    this.inflater = inflater;
		View root = inflater.inflate(R.layout.walklist_map_fragment, container, false);
		// get a reference to the application context we can use below
		GlobalData global = (GlobalData) GlobalData.getContext();
		Context context = this.getActivity().getApplicationContext();

		if(getArguments() != null){
			this.campaignID = getArguments().getInt(CAMPAIGN_ID_KEY, -1);
			this.displayShapefile = getArguments().getBoolean(SHAPEFILE_KEY,false);
		}

		// get reference to marker drawable.
	    knockedMarkerDrawable = getResources().getDrawable(R.drawable.marker_knocked);
	    	    
	    unknockedMarkerDrawable = getResources().getDrawable(R.drawable.marker_unknocked);	    
	    
	    selectedMarkerDrawable = getResources().getDrawable(R.drawable.marker_selected);
	    	    
		// set the fonts
		TypeFaceSetter.setRobotoFont(context, root);

		mapView = (CustomMapView) root.findViewById(R.id.walklist_map);
		mapView.setBuiltInZoomControls(true);
		mapView.setMultiTouchControls(true);
		mapView.setMapFragment(this);
		mapView.getOverlays().clear();
		// The script property picks the base tile source: Bing when set, the MapTiler streets
		// source otherwise.
		Boolean bingMaps = PetitionUtils.getBooleanScriptProperty("EnableBingMaps",((GlobalData) GlobalData.getContext()).getPetition().getPetitionJSON());
		if(bingMaps) {
			addBingMapOverlay();
		} else {
			addCloudMapTilerOverlay();
		}
		// Campaign IDs of zero or less, including the -1 default, add no shapefile overlay.
		if(displayShapefile && campaignID > 0)
		{
			String petitionUrl = global.getBaseUrl();
			String shapefilePrefix = petitionUrl.substring(0,petitionUrl.lastIndexOf('/') + 1);
			addTileOverlay(campaignID, shapefilePrefix);
		}

		// setup the my location overlay. it will reflect the user's location on the map,
		// if it is known
		myLocationOverlay = new MyLocationNewOverlay(new GpsMyLocationProvider(context), mapView);
		myLocationOverlay.setDrawAccuracyEnabled(true);
		myLocationOverlay.disableFollowLocation();
		mapView.getOverlays().add(myLocationOverlay);
	
		BaseWalklistActivity walklistActivity = (BaseWalklistActivity)getActivity();
		Walklist curWalklist = walklistActivity.getWalklist();
		setWalklist(curWalklist);
		return root;
	}

	public void addTileOverlay(int campaignID, String tileBaseURL) {
		MapTileProviderBasic tileProvider = new MapTileProviderBasic(getActivity(),
			new OnlineTileSourceBase("SHAPEFILE_OVERLAY", 0, 50, 1028, "PNG", new String[0]) {
			@Override
			public String getTileURLString(MapTile aTile) {
                Log.d("TILE URL", "Attempting to load tile at url: " + "");
				// no tile URL is produced, so no shapefile tiles are loaded
				return "";
			}
		});
		TransparentTilesOverlay tilesOverlay = new TransparentTilesOverlay(tileProvider, getActivity(),80);
		tilesOverlay.setLoadingBackgroundColor(0x0000FF00);
		tilesOverlay.setLoadingLineColor(0x000000FF);
		mapView.getOverlays().add(tilesOverlay);
	}
	
	private void addBingMapOverlay() {

		BingMapTileSource.retrieveBingKey(getActivity().getApplicationContext());
		BingMapTileSource baseLayer = new BingMapTileSource(null);
		
		mapView.setTileSource(baseLayer);

	}
	private void addCloudMapTilerOverlay() {
			// Tiles are requested from zoom 9 to 18 only.
			OnlineTileSourceBase streets = new OnlineTileSourceBase("Streets", 9, 18, 1028, ".png", new String[] {
					"https://api.maptiler.com/maps/streets/"
			}) {
				@Override
				public String getTileURLString(MapTile aTile) {
					// The URL is base + zoom/x/y + ".png" + "?key=" with the manifest key, such as
					// ".../streets/12/1205/1539.png?key=...".
					return getBaseUrl() + aTile.getZoomLevel() + "/" + aTile.getX() + "/" + aTile.getY() + mImageFilenameEnding + "?key=" + getCloudMapTilerKey();
				}
			};

		mapView.setTileSource(streets);
	}

	private String getCloudMapTilerKey() {
		try {
			ApplicationInfo ai = getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
			Bundle aBundle = ai.metaData;
			// Missing meta-data makes aBundle null; the NullPointerException is caught and an
			// empty key is returned.
			return aBundle.getString("CLOUD_MAPTILER_KEY");
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG,"Failed to load meta-data, NameNotFound: " + e.getMessage());
		} catch (NullPointerException e) {
			Log.e(TAG,"Failed to load meta-data, NullPointer: " + e.getMessage());
		}
		// Reached only when the meta-data lookup failed; tile requests then use an empty key.
		return "";
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Context context = this.getActivity().getApplicationContext();
		View root = this.getView();

		if(savedInstanceState != null) {
			streetNameFilter = savedInstanceState.getString("StreetFilter");
			if(streetNameFilter == null) {
				streetNameFilter = "";
			}
			String houseNumberString = savedInstanceState.getString("HouseNumberFilter");

			if(houseNumberString == null) {
				houseNumberFilter = HouseNumberFilter.ALL;
			} else {
				// valueOf throws if the saved name is not a HouseNumberFilter constant.
				houseNumberFilter = HouseNumberFilter.valueOf(houseNumberString);
			}

			
			String knockStatusString = savedInstanceState.getString("KnockStatusFilter");

			if(knockStatusString == null) {
				knockStatusFilter = null;
			} else {
				// The saved value comes from getName(), so this valueOf works only while getName()
				// matches the enum constant name.
				knockStatusFilter = KnockStatus.valueOf(knockStatusString);
			}
		} else {
			// A new map (the phone's map tab makes one each time) starts from the list's filters,
			// the first choice of each as the filter setters get it.
			streetNameFilter = GlobalData.selectedStreetNameList.isEmpty() ? "" : GlobalData.selectedStreetNameList.get(0);
			knockStatusFilter = GlobalData.selectedKnockStatusList.isEmpty() ? null : GlobalData.selectedKnockStatusList.get(0);
			String houseNumberString = ((GlobalData) GlobalData.getContext()).getHouseNumberFilter();
			if (!((BaseWalklistActivity) getActivity()).isLocationList && !houseNumberString.isEmpty()) {
				houseNumberFilter = HouseNumberFilter.valueOf(houseNumberString);
			}
		}
		// The filters are restored before updateMap, so the first markers already use them.
		updateMap();

		// hide marketing button if there are no assigned marketing materials for this petition
		hideMarketingIfHasNoMaterials();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("StreetFilter", streetNameFilter);
		outState.putString("HouseNumberFilter", houseNumberFilter.name());
		
		// A null knock status is not saved; a missing key restores as null, meaning no knock
		// status filter.
		if(knockStatusFilter != null) {		
			outState.putString("KnockStatusFilter", knockStatusFilter.getName());			
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// check if the gps is turned off, need it for navigation
		requireGpsEnabled();
		// Location updates run only between onResume and onPause.
		myLocationOverlay.enableMyLocation();
	}

	
	

	@Override
	public void onPause() {
		super.onPause();
		myLocationOverlay.disableMyLocation();
	}

	/**
	 * set the listener for the view callbacks.
	 * @param listener interface handle view callbacks
	 */
	public void setViewListener(ViewListener listener)
	{
		this.listener = listener;
	}

	public List<Subject> getSubjects() {
		return this.subjects;
	}

	public void setStreetNameFilter(String streetFilter) {
		this.streetNameFilter = streetFilter;
		// Each filter setter rebuilds the markers and zooms right away, so it must be called only
		// after the view and walklist are set.
		updateMap();		
	}

	public void setHouseNumberFilter(HouseNumberFilter houseNumberFilter) {
		this.houseNumberFilter = houseNumberFilter;
		updateMap();
	}

	public void setKnockStatusFilter(KnockStatus knockStatus) {
		this.knockStatusFilter = knockStatus;
		updateMap();
	}
	
	/**
	 * Sets the walklist whose subjects are shown on the map.
	 * A null walklist is logged and ignored.
	 * @param walklist the walklist to display
	 */
	public void setWalklist(Walklist walklist)
	{
		// A null walklist keeps the last one; if none was ever set, updateMap would fail on the
		// null walklist.
		if(walklist == null)
		{
			LOGGER.error("Null walklist passed to set walklist, not displaying any walklist");
			return;
		}
		this.walklist = walklist;
	}
	
	/**
	 * This checks if the gps is enabled, if not, will start
	 * an alert to inquire if the user wants to go turn it on
	 */
	protected void requireGpsEnabled()
	{
		boolean hasFix = LocationProcessor.isGpsLocationProviderEnabled(getActivity());
		if(!hasFix)
		{
			// immediately let the user know this
			buildAlertMessageNoGps();
		}
	}


	protected void buildAlertMessageNoGps() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.gps_disabled)
		.setCancelable(false)
		.setPositiveButton(R.string.go_button, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});
		final AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * If the petition has no assigned marketing materials, hides the marketing button.
	 */
	protected void hideMarketingIfHasNoMaterials() {
		// check if the petition has any marketing materials to display, if not, hide
		// the button.
		final MarketingMaterialType type = MarketingMaterialType.getMarketingMaterialType(getActivity());
		if(MarketingMaterialType.NONE == type){
			View button = getView().findViewById(R.id.marketing_button);
			if(button != null){
				button.setVisibility(View.GONE);
			}
		}
	}

	/**
	* Rebuilds the markers for the current filters and zooms the map to show them.
	*/
	public void updateMap(){
		List<GeoPoint> points = addWalklistLocationMarkers();
		mapView.setPoints(points);
		zoomToEncompass(points);
	}
	
	/**
	 * preferred location will be the my location overlay's, if it still exists. otherwise
	 * it will be the last known from location manager.
	 * @return the best current location or null if none found
	 */
	private Location getBestLocation()
	{
		// The overlay's last fix takes priority over the location manager's last known location.
		Location bestLoc = myLocationOverlay.getLastFix();
		if(bestLoc == null)
		{
			bestLoc = LocationProcessor.getLastKnownLocation(getActivity());
		}
		return bestLoc;
	}

	private List<GeoPoint> addWalklistLocationMarkers() {
		if (locationOverlay != null) {
			mapView.getOverlays().remove(locationOverlay);
		}
		// The old marker overlay and polygon are removed and the items and subjects cleared first,
		// so each call replaces the markers rather than stacking another overlay.
		mapView.getOverlays().remove(polygon);
		overlayItems.clear();
		subjects.clear();
		List<GeoPoint> points = new ArrayList<>();
		List<Subject> missingAddressList;
		if (!streetNameFilter.equalsIgnoreCase("")) {
			subjects.clear();
			//filter out
			missingAddressList = walklist.filterStreetAddress(streetNameFilter, houseNumberFilter, knockStatusFilter);

		} else if (houseNumberFilter == null || houseNumberFilter.equals(HouseNumberFilter.ALL)) {
			if (knockStatusFilter == null) {
				//just pull in all subjects; the loop below keeps one per street address
				missingAddressList = walklist.getSubjects();

			} else {
				//get the filter out also
				subjects.clear();
				missingAddressList = walklist.filterStreetAddress(streetNameFilter, houseNumberFilter, knockStatusFilter);
			}

		} else {
			//get the filter out also
			subjects.clear();
			missingAddressList = walklist.filterStreetAddress(streetNameFilter, houseNumberFilter, knockStatusFilter);
		}

		Set<StreetAddressSubject> knownMissingAddresses = new HashSet<>();
		for (Subject subject : missingAddressList) {
			StreetAddressSubject theSubject = subject.toStreetAddressSubject();
			// Subjects that map to an equal StreetAddressSubject get only one marker; later
			// duplicates are skipped, so subjects and overlayItems stay the same length and in
			// step by index.
			if (knownMissingAddresses.contains(theSubject)) {
				continue;
			}
			knownMissingAddresses.add(theSubject);
			GeoPoint point = subject.getGeoPoint();
			// Subjects left at the default missing coordinate are counted as seen but get no
			// marker, no point and no entry in subjects.
			if (!Subject.DEFAULT_MISSING_LAT_LNG.equals(point)) {
				points.add(point);
				// Each marker gets its own mutated drawable, so a color filter set on one marker
				// does not tint the others that load the same resource.
				Drawable d = getResources().getDrawable(R.drawable.marker_default);
				d.mutate();

				OverlayItem item;
				item = new OverlayItem(subject.getFirstName(), subject.getFullAddress(), point);
				// Rule order matters: a status with local id 14 overrides any subject color, and
				// the subject color overrides the status color.
				if(walklist.getHighestApartmentStatus(subject).getLocalId() == 14) {
					LOGGER.debug(subject.getAddressLine1() + " should be GREEN!");
					d.setColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);
				} else if (subject.getColor() != null) {
					String color = subject.getColor();
					color = color.replaceAll("#", "").replaceAll("^(.)(.)(.)$", "$1$1$2$2$3$3");
					// The check runs after every '#' is stripped and a three-digit color is doubled
					// to the six digits Color.parseColor takes, so "#1a2" (as "11aa22") and "1A2B3C"
					// pass and get one '#' added back; strings of any other length are skipped and
					// the marker keeps the plain default drawable.
					if (color.matches("([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})$")) {
						LOGGER.debug(subject.getAddressLine1() + " should be #" + color);
						d.setColorFilter(Color.parseColor("#" + color), PorterDuff.Mode.MULTIPLY);
					}
				} else {
					LOGGER.debug(subject.getAddressLine1() + " should be " + walklist.getHighestApartmentStatus(subject).getColorValueString());
					d.setColorFilter(walklist.getHighestApartmentStatus(subject).getColorValue(), PorterDuff.Mode.MULTIPLY);
				}
				item.setMarker(d);

				// subjects and overlayItems are filled together so that the tap index from the
				// overlay picks the matching subject.
				subjects.add(subject);
				overlayItems.add(item);
			}
		}
		LOGGER.debug("Had: " + subjects.size() + " subjects, added: " + knownMissingAddresses.size() + " markers");

		locationOverlay = new ItemizedIconOverlay<>(overlayItems, new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
			@Override
			public boolean onItemSingleTapUp(final int index, final OverlayItem item) {
				// selectedMarkerIndex starts at -1, and updateMap can shrink subjects, so an index
				// from an earlier marker set may now be out of range; only in-range indices get
				// their color restored.
				if (selectedMarkerIndex < 0 || selectedMarkerIndex >= subjects.size()) {
					// no previously selected marker to restore

				} else {
					// first restore the status color of the previously selected marker
					Subject selectedSubject = subjects.get(selectedMarkerIndex);
					if (selectedSubject == null) {

					} else {
						Drawable d = getResources().getDrawable(R.drawable.marker_default);
						d.mutate();
						OverlayItem other = overlayItems.get(selectedMarkerIndex);
						// This recoloring repeats the rules in addWalklistLocationMarkers (status
						// local id 14 turns green, then the subject's own hex color, then the
						// status color); both copies must change together or a deselected marker
						// will differ from its first drawing.
						if (walklist.getHighestApartmentStatus(selectedSubject).getLocalId() == 14) {
							LOGGER.debug(selectedSubject.getAddressLine1() + " should be GREEN!");
							d.setColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);
						} else if (selectedSubject.getColor() != null) {
							String color = selectedSubject.getColor();
							color = color.replaceAll("#", "").replaceAll("^(.)(.)(.)$", "$1$1$2$2$3$3");
							if (color.matches("([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})$")) {
								LOGGER.debug(selectedSubject.getAddressLine1() + " should be #" + color);
								d.setColorFilter(Color.parseColor("#" + color), PorterDuff.Mode.MULTIPLY);
							}
						} else {
							LOGGER.debug(selectedSubject.getAddressLine1() + " should be " + walklist.getHighestApartmentStatus(selectedSubject).getColorValueString());
							d.setColorFilter(walklist.getHighestApartmentStatus(selectedSubject).getColorValue(), PorterDuff.Mode.MULTIPLY);
						}
						other.setMarker(d);
					}
				}
				// now set the color of the current selected marker
				Subject subj = subjects.get(index);
				if (subj != null) {
					// i want to update the drawable so it stands out on the map
					OverlayItem overlay = overlayItems.get(index);
					if (overlay != null) {
						overlay.setMarker(selectedMarkerDrawable);
					}
					// pass this data to the form view so it can be displayed
					// and set as the current subject
					listener.onSelectSubject(subj);
				}
				// The tapped index is kept so the next tap can restore this marker's color.
				selectedMarkerIndex = index;
				mapView.invalidate();
				return true;
			}
			@Override
			public boolean onItemLongPress(final int i, final OverlayItem item) {
				return true;
			}
		}, getActivity().getApplicationContext());
		mapView.getOverlays().add(locationOverlay);

		String polygonPointsJson = ((GlobalData) GlobalData.getContext()).getPetition().getPolygonPoints();
		if (polygonPointsJson != null && polygonPointsJson.length() > 0) {
			try {
				List<GeoPoint> polygonPoints = new ArrayList<>();
				JSONArray jArray = new JSONArray(polygonPointsJson);
				if (jArray.length() > 0) {
					for (int i = 0; i < jArray.length(); i++) {
						String lat = jArray.getJSONObject(i).getString("latitude");
						String lng = jArray.getJSONObject(i).getString("longitude");
						double latVal = Double.parseDouble(lat);
						double longVal = Double.parseDouble(lng);
						polygonPoints.add(new GeoPoint(latVal, longVal));
					}
					//Copy the first point to the last point
					polygonPoints.add(polygonPoints.get(0));
					polygon = new Polygon();
					//Set the fill color
					polygon.setFillColor(Color.argb(15, 255, 0, 0));
					polygon.setStrokeWidth(5);
					polygon.setStrokeColor(Color.argb(75, 255, 0, 0));
					polygon.setPoints(polygonPoints);
					mapView.getOverlays().add(polygon);
				}
			} catch (Exception es) {
				es.printStackTrace();
			}
		}
		// include the user's current location in the points to encompass
		Location loc = getBestLocation();
		// The user's position, when known, is one of the points to fit, so the zoom keeps both the
		// doors and the user in view.
		if (loc != null) {
			points.add(new GeoPoint(loc.getLatitude(), loc.getLongitude()));
		}
		return points;
	}
	
	/**
	 * Zoom map such that the points are all visible.
	 * 
	 * @param points
	 *            a list of GeoPoints to draw on the map
	 */
	public void zoomToEncompass(List<GeoPoint> points) {
		// fromGeoPoints runs before the null/empty check, so a null list throws here instead of
		// returning; the check only covers an empty list.
		final BoundingBoxE6 bBox = BoundingBoxE6.fromGeoPoints((ArrayList<GeoPoint>)points);
		if (points == null || points.size() == 0)
		{
			return;
		}
		final IMapController mapController = mapView.getController();
		// With a single point the map is centered there, or on the user's location if known, at
		// zoom 12, because a single point gives a zero span.
		if(1 == points.size())
		{
			GeoPoint centerPoint = myLocationOverlay.getMyLocation();
			if(centerPoint !=null){
				mapController.setCenter(centerPoint);
			}else{
				mapController.setCenter((GeoPoint) points.get(0));
			}
			mapController.setZoom(12);
		}
		// if the map view hasn't been laid out yet, zoom to the bounding box
		// once the layout is done
		if (mapView.getHeight() <= 0) {
			final ViewTreeObserver tObserver = mapView.getViewTreeObserver();
			tObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@SuppressWarnings("deprecation")
				public void onGlobalLayout() {
					zoomToBoundingBox(mapController,points);
					final ViewTreeObserver obs = mapView.getViewTreeObserver();
					// make sure to remove any global layout listeners we add
					obs.removeGlobalOnLayoutListener(this);
				}
			});
		} else {
			zoomToBoundingBox(mapController, points);
		}
	}
	
	/**
	 * this will zoom to a bounding box which will encompass all points passed in,
	 * NOTE: must be called after the map has been laid out, otherwise the
	 * results may be unexpected due to the map view object not being measured
	 * @param mapController map controller which will be used to zoom to points
	 * @param points list of geo points which will be processed for the bounding box
	 */
	private void zoomToBoundingBox(IMapController mapController, List<GeoPoint> points)
	{
		// use the restored map position if one was set
		if(centerLatitude!= 0 && centerLongitude != 0 && zoomlevel!= 0){
				GeoPoint mapCenter = new GeoPoint(centerLatitude,centerLongitude);
				mapController.setCenter(mapCenter);
				mapController.setZoom(zoomlevel);
				mapController.animateTo(mapCenter);

		}
		else{
			// North and east start at MIN_VALUE and south and west at MAX_VALUE, so the first
			// point sets all four bounds; the points list is never empty here.
			int north = Integer.MIN_VALUE, east = Integer.MIN_VALUE, south = Integer.MAX_VALUE, west = Integer.MAX_VALUE;
			for (GeoPoint point : points) {

				int lat = point.getLatitudeE6();
				int lng = point.getLongitudeE6();
				north = Math.max(lat, north);
				south = Math.min(lat, south);

				east = Math.max(lng, east);
				west = Math.min(lng, west);
			}


			// Spans are in microdegrees: points at 40.0 and 40.01 latitude give a latDelta of
			// 10000.
			final int latDelta = Math.abs(north - south);
			final int lngDelta = Math.abs(east - west);
			// The center is the midpoint of the box in E6 units, such as (40000000 + 40010000) / 2
			// = 40005000. zoomToSpan measures the span shown around the current center, so the map
			// is centered first.
			GeoPoint center = new GeoPoint((north + south) / 2, (east + west) / 2);
			mapController.setCenter(center);
			mapController.zoomToSpan(latDelta, lngDelta);
			mapController.animateTo(center);
		}
	}
	
	public interface ViewListener
	{
		/**
		 * When logout button is pushed.
		 */
		public void onLogout();
		public void onSelectSubject(final Subject subject);
		public void onMarketing();
		public void onManualEntry();
		public void onSetStatus();


	}
	
	public MapView getMapView(){
		return mapView;
	}

	public void restoreMapConfig(int latitude, int longitude, int zoom){
		centerLatitude = latitude;
		centerLongitude = longitude;
		zoomlevel = zoom;
	}

	@Override
	public void onDestroy() {
		if(mapView!=null)
			mapView.getTileProvider().clearTileCache();

		// The shared static drawables are cleared so they hold no resources after the fragment is
		// gone; onCreateView loads them again.
		knockedMarkerDrawable = null;
		unknockedMarkerDrawable = null;
		selectedMarkerDrawable = null;
		super.onDestroy();

	}

	@Override
	public void onLowMemory() {
		Log.e("on low memory", "on low memory");
		System.gc();
		super.onLowMemory();
	}


	@Override
	public void onStop() {
		// The tile cache is cleared on every stop, so tiles load again after the fragment returns.
		if (mapView != null && mapView.getTileProvider() != null)
			mapView.getTileProvider().clearTileCache();

		super.onStop();
	}
	
}
