/*
 * Shows per-location counts in a list row and, on tap, loads that location's walklist before
 * opening the walklist screen. With a network, onClick fetches the walklist on a background thread
 * through LanromexRestClient and replaces the stored walklist in WalklistDataSource. It then
 * records the walklist on the activity and the sync time in GlobalData, and starts the walklist
 * activity on the UI thread. Offline, it uses the copy cached in GlobalData's location-to-walklist
 * map instead. onWalklistSuccess and onWalklistError repeat the same store-and-open steps, with
 * the error path falling back to the cache when offline.
 */
package com.lanromex.petition.viewholders;

import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanromex.glibs.preferences.StringPreference;
import com.lanromex.glibs.qualifiers.AuthenticationHeaderPreference;
import com.lanromex.glibs.utils.DeviceStateUtils;
import com.lanromex.petition.R;
import com.lanromex.petition.activities.LocationListActivity;
import com.lanromex.petition.api.LanromexApiInterface;
import com.lanromex.petition.db.helper.WalklistDataSource;
import com.lanromex.petition.models.Location;
import com.lanromex.petition.models.Response;
import com.lanromex.petition.models.Walklist;
import com.lanromex.petition.services.LanromexRestClient;
import com.lanromex.petition.utils.ClassRetriever;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

public class LocationListViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {

    public LocationListActivity context;

    private TextView locationName;
    private TextView subjectsCount;
    private TextView canvassedCount;
    private TextView successCount;
    private TextView attemptedCount;
    private TextView unAttemptedCount;
    /**
     * Set by bindLocation; the online click path does nothing while it is null.
     */
    private Location location;

    @Inject @AuthenticationHeaderPreference
    StringPreference authenticationHeaderPreference;
    @Inject
    LanromexApiInterface lanromexApiService;

    public List<Location> locationList;
    /**
     * Written and read by the background thread; holds the walklist and any server response from
     * the last load.
     */
    Pair<Walklist, Response> walklistResponse = null;
    /**
     * Chooses between loading the whole walklist and loading one location's; false selects the
     * per-location load.
     */
    private boolean walklistEnabled = false;

    public LocationListViewHolder(LocationListActivity context, View itemView) {
        super(itemView);
        this.context = context;
        this.locationName = (TextView) itemView.findViewById(R.id.location_name);
        this.subjectsCount = (TextView) itemView.findViewById(R.id.subject_count);
        this.canvassedCount = (TextView) itemView.findViewById(R.id.canvassed_count);
        this.successCount = (TextView) itemView.findViewById(R.id.success_count);
        this.attemptedCount = (TextView) itemView.findViewById(R.id.attempted_count);
        this.unAttemptedCount = (TextView) itemView.findViewById(R.id.unattempted_count);
        itemView.setOnClickListener(this);
    }

    public void bindLocation(Location location) {
        this.location = location;
        this.locationName.setText(location.getName());
        // Concatenating with "" turns each count into a String; passing an int to setText would
        // select the resource-id overload instead.
        this.subjectsCount.setText(""+location.getSubjects());
        this.canvassedCount.setText(""+location.getCanvassed());
        this.successCount.setText(""+location.getSuccess());
        this.attemptedCount.setText(""+location.getAttempted());
        this.unAttemptedCount.setText(""+location.getUnattempted());
    }

    @Override
    public void onClick(View view) {
        if (DeviceStateUtils.isNetworkAvailable(context)) {
            if (this.location != null) {
                // Network calls run off the main thread; the activity is started via runOnUiThread
                // once loading ends.
                new Thread(() -> {
                    if(walklistEnabled) {
                        // The whole-walklist load also clears the activity's selected location;
                        // the per-location load leaves it as it is.
                        walklistResponse = LanromexRestClient.getClient().syncLoadWalklist();
                        this.context.getGlobalData().setLocation(null);
                    }
                    else
                        walklistResponse = LanromexRestClient.getClient().syncLoadWalklistForLocation(location.getName());

                    // A response with errors stops here without opening anything; a response
                    // without errors skips the storing below but still opens the walklist screen.
                    if (walklistResponse.second != null) {
                        if(walklistResponse.second.getResponseErrors() != null) {
                            return;
                        }
                    }
                    else {
                        // With no response object, the stored copy is cleared first, so a null
                        // walklist leaves the store empty.
                        Walklist walklist = walklistResponse.first;
                        WalklistDataSource walklistDataSource = new WalklistDataSource(this.context);
                        walklistDataSource.clearWalklist();
                        if (walklist != null) {
                            walklistDataSource.insertWalklist(walklist.getSubjects(), location.getName());
                            context.setWalklist(walklist);
                            // The sync time is recorded only when a walklist was stored.
                            Calendar calendar = Calendar.getInstance();
                            Date currentDate = new Date(calendar.getTimeInMillis());
                            context.getGlobalData().setLastWalklistSyncTime(currentDate);
                        }
                    }
                    // startActivity must run on the UI thread; every path reaches it except the
                    // early return on response errors.
                    this.context.runOnUiThread(() -> {
                        context.startActivity(ClassRetriever.getWalklistActivity(context));
                    });
                }).start();
            }
        } else {
            // Offline with no cache map, the click does nothing.
            if (this.context.getGlobalData().getLocationWalklistMap() != null) {
                WalklistDataSource walklistDataSource = new WalklistDataSource(this.context);
                // The cache is keyed by location name; a missing entry leaves the stored walklist
                // as it is and shows nothing to the user.
                Walklist walklist =
                        this.context.getGlobalData().getLocationWalklistMap().get(location.getName());
                if (walklist != null) {
                    walklistDataSource.clearWalklist();
                    walklistDataSource.insertWalklist(walklist.getSubjects(), location.getName());
                    context.setWalklist(walklist);
                    // Unlike the online path, the offline path sets the activity's selected
                    // location to this name.
                    context.getGlobalData().setLocation(location.getName());
                    Calendar calendar = Calendar.getInstance();
                    Date currentDate = new Date(calendar.getTimeInMillis());
                    context.getGlobalData().setLastWalklistSyncTime(currentDate);
                    // The message is shown after the activity is started.
                    context.startActivity(ClassRetriever.getWalklistActivity(context));
                    context.notifyUser("Loading cached walklist");
                }
            }
        }
    }

    /**
     * Same storing steps as the online click path, except the walklist screen opens even when
     * walklist is null, after the store has been cleared.
     */
    private void onWalklistSuccess(Walklist walklist) {
        WalklistDataSource walklistDataSource = new WalklistDataSource(this.context);
        walklistDataSource.clearWalklist();
        if (walklist != null) {
            walklistDataSource.insertWalklist(walklist.getSubjects(), location.getName());
            context.setWalklist(walklist);
            Calendar calendar = Calendar.getInstance();
            Date currentDate = new Date(calendar.getTimeInMillis());
            context.getGlobalData().setLastWalklistSyncTime(currentDate);
        }
        context.startActivity(ClassRetriever.getWalklistActivity(context));
    }

    /**
     * Clears the stored walklist first, so it stays empty when online or when no cached copy
     * exists; offline it refills from the cache, online it shows the error's message.
     */
    private void onWalklistError(Throwable error) {
        WalklistDataSource walklistDataSource = new WalklistDataSource(this.context);
        walklistDataSource.clearWalklist();
        if (!DeviceStateUtils.isNetworkAvailable(context)) {
            if (this.context.getGlobalData().getLocationWalklistMap() != null) {
                Walklist walklist =
                        this.context.getGlobalData().getLocationWalklistMap().get(location.getName());
                if (walklist != null) {
                    walklistDataSource.insertWalklist(walklist.getSubjects(), location.getName());
                    context.setWalklist(walklist);
                    Calendar calendar = Calendar.getInstance();
                    Date currentDate = new Date(calendar.getTimeInMillis());
                    context.getGlobalData().setLastWalklistSyncTime(currentDate);
                    context.startActivity(ClassRetriever.getWalklistActivity(context));
                    context.notifyUser("Loading cached walklist");
                }
            }
        } else {
            context.notifyUser(error.getMessage());
        }
    }
}
