/*
 * Shows petition locations, or an alphabetical list of subject names, in one RecyclerView whose
 * adapter is swapped rather than updated. Each onResume rebuilds the views from the locationlist
 * field, then asks the API for locations unless the global location-to-walklist map already holds
 * one entry per location. A successful fetch stores the list in GlobalData and redraws. A plain
 * background thread then loads each location's walklist synchronously, saves its subjects to the
 * local database and publishes the resulting map before hiding the progress bar on the UI thread.
 * The alpha list reads namesArr and the static subjects map, which onWalklistSuccess fills with
 * keys of the form "Last, First". Two text watchers filter whichever list is showing.
 */
package com.lanromex.petition.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanromex.glibs.preferences.StringPreference;
import com.lanromex.glibs.qualifiers.AuthenticationHeaderPreference;
import com.lanromex.glibs.utils.DeviceStateUtils;
import com.lanromex.petition.GlobalData;
import com.lanromex.petition.R;
import com.lanromex.petition.adapters.AlphaListRecyclerViewAdapter;
import com.lanromex.petition.adapters.LocationListRecyclerViewAdapter;
import com.lanromex.petition.api.LanromexApiInterface;
import com.lanromex.petition.db.helper.WalklistDataSource;
import com.lanromex.petition.models.Location;
import com.lanromex.petition.models.LocationList;
import com.lanromex.petition.models.Response;
import com.lanromex.petition.models.Subject;
import com.lanromex.petition.models.Walklist;
import com.lanromex.petition.services.LanromexRestClient;
import com.lanromex.petition.utils.DeviceInfoUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.inject.Inject;

import org.apache.log4j.Logger;

public class LocationListActivity extends BasePetitionActivityWithMenu {

    private static final String TAG = LocationListActivity.class.getCanonicalName();
    private static final Logger LOGGER = Logger.getLogger(LocationListActivity.class.getName());



    /**
     * Read with get() on every API call; it is set when inject(this) runs in onCreate, so it is
     * null before that call.
     */
    @AuthenticationHeaderPreference
    @Inject
    public StringPreference authenticationHeaderPreference;


    @Inject
    public LanromexApiInterface lanromexApiService;

    private ProgressBar progressBar;

    /**
     * Backing list for the location adapter and the location search; it can be null until the
     * cache or the API supplies it, which is why onResume, initViews and the search check it.
     */
    List<Location> locationlist; // List with Location list.
    /**
     * Static, so one list is shared by all instances of this activity. Each walklist success
     * appends every key in subjects, so a name can appear more than once; the alpha search drops
     * repeats from its matches.
     */
    private static ArrayList<String> namesArr = new ArrayList<>();

    /**
     * Keyed by "Last, First"; when two subjects share a key, the first one seen is kept.
     */
    public static HashMap<String, Subject> subjects = new HashMap<String, Subject>();
    private RecyclerView locationListView;
    ImageButton btnRefresh;
    EditText inputSearch, alphaSearch;
    private TextView currentListTextView;
    Button btnAlphaList,btnDonate;
    Walklist alphalist;

    /**
     * Walklists by location name, in arrival order; a location already present is ignored by
     * onWalklistSuccess.
     */
    LinkedHashMap<String, Walklist> locationWalklist = new LinkedHashMap<>();
    /**
     * Written by the walklist loader thread; only first, the walklist, is read.
     */
    Pair<Walklist, Response> walklistResponse = null;
    private LocationListRecyclerViewAdapter locationlistAdapter;
    private AlphaListRecyclerViewAdapter alphaListAdapter;
    /**
     * Chooses which search box configureSearchBox shows; setupLocationList and setupAlphaList
     * override that choice afterwards.
     */
    boolean isLocationList = true;
    ArrayAdapter<String> adapter = null;
    LocationList locationlistresult = new LocationList();
    /**
     * Copied from petition.isWalklist() in initViews and passed to every location adapter,
     * including the filtered ones.
     */
    private boolean walklistEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_list);

        // Seeds the list from getLocationlist() before any request; onResume decides from its size
        // whether to fetch.
        locationlist = getLocationlist().getLocations();

        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.logo_small);
        getSupportActionBar().setTitle("Location List");

        ((GlobalData) getApplication()).getApplicationComponent().inject(this);

        // Looked up after setContentView; showProgressBar and hideProgressBar do nothing while
        // this is null.
        progressBar = (ProgressBar) findViewById(R.id.list_progress_bar);
    }

    public void onResume()
    {
        super.onResume();
        GlobalData.clearFilters();
        // initViews must run first, because setupLocationList writes to the button, label, search
        // boxes and RecyclerView it looks up.
        initViews();
        setupLocationList();


        if(locationlist!= null && locationlist.size() >=1)
        {
            // With 5 locations and a map holding 5 keys, the walklists count as loaded and no
            // request is made. With 4 keys, UpdateLocations refetches the locations and every
            // walklist.
            if (locationlist!= null && getGlobalData().getLocationWalklistMap().keySet().size() == locationlist.size())
            {
                setupLocationList();
                hideProgressBar();
            }
            else
            {
                setupLocationList();

                UpdateLocations();
            }
        }
        else
        {
            // A null or empty list always triggers a fetch; meanwhile the adapter is built from
            // whatever locationlist holds.
            UpdateLocations();
            setupLocationList();
        }

    }

    /**
     * Shows the bar first. onLocationListError hides it at once, but onLocationListSuccess hides
     * it only after the walklist thread finishes.
     */
    private void UpdateLocations()
    {
        showProgressBar();

        // The request runs on a new thread and both handlers run on the main thread, so they may
        // touch views directly.
        lanromexApiService.getLocationList(authenticationHeaderPreference.get(), DeviceInfoUtils.getIMEI(this))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(locationList -> onLocationListSuccess(locationList), error -> onLocationListError(error));
    }

    private void onLocationListSuccess(LocationList locationList) {
        locationlist = locationList.getLocations();
        getGlobalData().setLocationList(locationList);
        setupLocationList();

        // The walklist loads block, so they run on a separate thread; only the final hide is
        // posted back to the UI thread.
        new Thread(() -> {

            // Filled locally and handed to GlobalData in a single call after the loop.
            LinkedHashMap<String, Walklist> tempWalklist = new LinkedHashMap<>();

            for (Location location : locationlist) {

                walklistResponse = LanromexRestClient.getClient().syncLoadWalklistForLocation(location.getName());

                if (walklistResponse.first != null)

                {
                    // For every location whose response carries a walklist, clearWalklist runs
                    // before that location's subjects are inserted.
                    WalklistDataSource walklistDataSource = new WalklistDataSource(this);
                    walklistDataSource.clearWalklist();

                    Walklist fetchedWalklist = walklistResponse.first;

                    if (fetchedWalklist != null) {

                        walklistDataSource.insertWalklist(fetchedWalklist.getSubjects(), location.getName());
                        // Locations whose response has no walklist stay out of the map. The map
                        // can then be smaller than the location list, so the next onResume fetches
                        // again.
                        tempWalklist.put(location.getName(), fetchedWalklist);
                    }
                }
            }

            getGlobalData().setLocationWalklistMap(tempWalklist);

            // Views may only be changed on the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    hideProgressBar();
                }
            });
        }).start();
    }

    private void onLocationListError(Throwable error) {
        // When the network is down, the cached list is shown. Any other error is logged and its
        // message shown, and the current list stays as it is.
        if (!DeviceStateUtils.isNetworkAvailable(this)) {
            notifyUser("Network unavailable. Loading cached list...");
            // The field is reset to the cached list and the adapter is rebuilt to show it.
            locationlist = getGlobalData().getLocationList().getLocations();
            setupLocationList();

        } else {
            LOGGER.error(error.getMessage());
            notifyUser(error.getMessage());
        }
        // Runs on both paths, so a failed fetch never leaves the bar spinning.
        hideProgressBar();
    }

    /**
     * Sends one request per location in GlobalData's list; each answer arrives on the main thread
     * at onWalklistSuccess or onWalklistError.
     */
    private void UpdateAlphalist()
    {
        showProgressBar();

        // Cleared first so that the success handlers rebuild it from subjects.
        namesArr.clear();
        for (Location location : getGlobalData().getLocationList().getLocations() )

        {

            lanromexApiService.getWalklistForLocation(authenticationHeaderPreference.get(), DeviceInfoUtils.getIMEI(this), location.getName())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(walklist -> onWalklistSuccess(walklist, location), error -> onWalklistError(error));

            // Advances as requests are sent, not as they are answered. Example: the 3rd of 4
            // locations gives (2+1)*100/4 = 75. A location that is missing from getLocationlist()
            // has index -1, giving 0.
            int progress = ((getLocationlist().getLocations().indexOf(location) + 1) * 100) / getLocationlist().getLocations().size();
            updateProgressBar(progress);
        }
    }

    /**
     * A location that is already present is skipped, but the map is still published and the alpha
     * list redrawn.
     */
    private void onWalklistSuccess(Walklist walklist, Location location) {
        if (!locationWalklist.containsKey(location.getName())) {
            locationWalklist.put(location.getName(), walklist);

            // A null walklist is still recorded under its location name, with a null value.
            if (walklist != null) {

                for (Subject subject : walklist.getSubjects()) {

                    if (!subjects.containsKey(subject.getLastName() + ", " + subject.getFirstName())) {
                        subjects.put(subject.getLastName() + ", " + subject.getFirstName(), subject);
                    }

                }
            }
            namesArr.addAll(subjects.keySet());

        }
        getGlobalData().setLocationWalklistMap(locationWalklist);
        setupAlphaList();
        hideProgressBar();
    }

    private void onWalklistError(Throwable error) {
        notifyUser(error.getMessage());
        hideProgressBar();
    }

    /*
    Usual initializations.
     */
    private void initViews() {
        setupRecyclerView();
        configureSearchBox();
        currentListTextView = (TextView) findViewById(R.id.current_list_textview);
        btnRefresh = (ImageButton) findViewById(R.id.refresh_list);
        btnAlphaList = (Button) findViewById(R.id.btn_alpha_list);
        // Hidden at first; setupLocationList and setupAlphaList set the label that its click
        // handler reads.
        btnAlphaList.setVisibility(View.GONE);

        btnAlphaList.setOnClickListener(b -> {
            // The label doubles as the current mode: "GO TO ALPHALIST" means the location list is
            // showing, so a click switches to the alpha list.
            if (btnAlphaList.getText().toString().equalsIgnoreCase("GO TO ALPHALIST")) {
                setupAlphaList();
            } else {
                setupLocationList();
            }
        });

        btnRefresh.setOnClickListener(b -> refreshLists());
        // Read on every resume, before setupLocationList builds an adapter with it.
        walklistEnabled = petition.isWalklist();

        if (locationlist == null) {
            // onResume calls setupLocationList right after initViews, and that makes this box
            // visible again.
            inputSearch.setVisibility(View.GONE);
        }

        addLocationSearch(inputSearch);
        addAlphaSearch(alphaSearch);
    }

    /*
    Adapter for Location list.
     */
    private void setupLocationList() {
        // This exact text is what the button's click handler compares against.
        btnAlphaList.setText("GO TO ALPHALIST");
        currentListTextView.setText("Location List");
        inputSearch.setVisibility(View.VISIBLE);
        alphaSearch.setVisibility(View.GONE);
        setLocationListToRecyclerView();
    }

    /*
    Setting location list Adapter  to  RecyclerViewVer.
     */
    private void setLocationListToRecyclerView() {
        // A new adapter is built each time from the current locationlist, which may be null here.
        locationlistAdapter = new LocationListRecyclerViewAdapter(this,locationlist,walklistEnabled);
        locationListView.setAdapter(locationlistAdapter);
        locationlistAdapter.notifyDataSetChanged();
    }

    /*
    Setting subject name list Adapter to RecyclerView
     */
    private void setAlphaListToRecyclerView() {
        // Shows namesArr in its current order; only the empty-text branch of the alpha search
        // sorts it.
        alphaListAdapter = new AlphaListRecyclerViewAdapter(this,namesArr, subjects);
        locationListView.setAdapter(alphaListAdapter);
        alphaListAdapter.notifyDataSetChanged();
    }

    /*
    Attaching Alpha list to recyclerviewver.
     */
    private void setupAlphaList() {
        btnAlphaList.setText("GO TO LOCATION LIST");
        currentListTextView.setText("Alpha List");
        inputSearch.setVisibility(View.GONE);
        alphaSearch.setVisibility(View.VISIBLE);
        setAlphaListToRecyclerView();
    }

    /*
        Listener for search box to filter and search locations.
         */
    private void addLocationSearch(EditText inputSearch) {

        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2,
                                      int arg3) {

            }
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                String text = editable.toString();

                // Case-insensitive substring match, so "park" matches "Central Park". Locations
                // with a null name are skipped.
                if(text!=null && text.length()!=0 && locationlist != null) {

                    List<Location> matchingLocations = new ArrayList<>();
                    for (Location location : locationlist) {
                        if(location.getName()!=null && location.getName().toLowerCase().contains(text.toLowerCase())) {
                            Log.d("Search : ", "matching text changed" + editable.toString() + "location" + location.getName());
                            matchingLocations.add(location);
                        }
                    }

                    if (matchingLocations.size() > 0) {
                        locationlistAdapter = new LocationListRecyclerViewAdapter(LocationListActivity.this,matchingLocations,walklistEnabled);
                        locationListView.setAdapter(locationlistAdapter);
                        locationlistAdapter.notifyDataSetChanged();

                    } else {
                        // No match shows the full list again rather than an empty one.
                        locationlistAdapter = new LocationListRecyclerViewAdapter(LocationListActivity.this,locationlist,walklistEnabled);
                        locationListView.setAdapter(locationlistAdapter);
                        locationlistAdapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    // Empty text restores the full list.
                    locationlistAdapter = new LocationListRecyclerViewAdapter(LocationListActivity.this,locationlist,walklistEnabled);
                    locationListView.setAdapter(locationlistAdapter);
                    locationlistAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void addAlphaSearch(EditText inputsearch) {

        inputsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2,
                                      int arg3) {

            }
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {




            }

            @Override
            public void afterTextChanged(Editable editable) {

                String name = editable.toString();

                // Unlike the location search, no match shows an empty list, since both branches
                // below build from matchingNames.
                if (name != null && name.length() != 0) {

                    List<String> matchingNames = new ArrayList<>();
                    for (String nameInList : namesArr) {


                        if (nameInList.toLowerCase().contains(name.toLowerCase())) {
                            Log.d("Search : ", "matching text changed" + editable.toString() + "name " + nameInList);
                            if (!matchingNames.contains(nameInList)) {
                                matchingNames.add(nameInList);
                            }
                        }
                    }
                    if (matchingNames.size() > 0) {
                        // Matches are sorted case-insensitively, so "adams, a" sorts before
                        // "Baker, B".
                        Collections.sort(matchingNames, String.CASE_INSENSITIVE_ORDER);
                        AlphaListRecyclerViewAdapter adapter = new AlphaListRecyclerViewAdapter(LocationListActivity.this,matchingNames, subjects);
                        locationListView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } else {
                        AlphaListRecyclerViewAdapter adapter = new AlphaListRecyclerViewAdapter(LocationListActivity.this,matchingNames, subjects);
                        locationListView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // Sorts the shared namesArr in place, so the unfiltered alpha list keeps this
                    // order afterwards.
                    Collections.sort(namesArr, String.CASE_INSENSITIVE_ORDER);
                    AlphaListRecyclerViewAdapter adapter = new AlphaListRecyclerViewAdapter(LocationListActivity.this,namesArr, subjects);
                    locationListView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }


    private void setupRecyclerView()
    {
        locationListView = (RecyclerView )findViewById(R.id.location_list);
        // Tells the RecyclerView that adapter changes do not resize it.
        locationListView.setHasFixedSize(true);
        locationListView.setLayoutManager(new LinearLayoutManager(this));
        locationListView.setVisibility(View.VISIBLE);

    }

    /*
    Search functionality to find Location and alpha locations.
     */
    private void configureSearchBox() {
        inputSearch = (EditText) findViewById(R.id.inputSearch);
        alphaSearch = (EditText) findViewById(R.id.alpha_inputSearch);
        if (isLocationList) {
            inputSearch.setVisibility(View.VISIBLE);
            alphaSearch.setVisibility(View.GONE);
        } else {
            inputSearch.setVisibility(View.GONE);
            alphaSearch.setVisibility(View.VISIBLE);
        }

    }

    /*
    Action on refresh button.
     */
    private void refreshLists() {
        // Refetches locations and then every walklist, even when the map is already complete.
        UpdateLocations();
    }


    // Shows the Progress bar.
    public void showProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

       // Hides the Progress bar.
    public void hideProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }
    public void updateProgressBar(int progress) {
        // Switches from the spinning style to a filled bar; the percentages from UpdateAlphalist
        // fit the default maximum of 100.
        progressBar.setIndeterminate(false);
        progressBar.setProgress(progress);
    }

}
