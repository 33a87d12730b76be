/*
 * Backs a location list with one row per location, plus, when the walklist option is on, a leading
 * row for the default walklist that shifts every location row down by one. Tapping any row shows a
 * progress dialog and starts a background thread that loads a walklist through the REST client,
 * either the default one or the one for the tapped location. On success the local walklist store
 * is cleared and refilled, and the host activity gets the walklist and a sync time. The walklist
 * screen is then opened on the UI thread.
 */
package com.lanromex.petition.adapters;

import android.app.ProgressDialog;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanromex.petition.R;
import com.lanromex.petition.activities.LocationListActivity;
import com.lanromex.petition.db.helper.WalklistDataSource;
import com.lanromex.petition.models.Location;
import com.lanromex.petition.models.Response;
import com.lanromex.petition.models.Walklist;
import com.lanromex.petition.services.LanromexRestClient;
import com.lanromex.petition.utils.ClassRetriever;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LocationListAdapter extends BaseAdapter {

    /**
     * Locations shown in order; may be null, which getCount treats like an empty list.
     */
    public List<Location> locationList;
    public LocationListActivity context;
    /**
     * Result of the last walklist load, written and read on the background thread: first holds the
     * walklist and second the error response.
     */
    Pair<Walklist, Response> walklistResponse = null;
    private boolean walklistEnabled = false;
    /**
     * This field and viewPosition below are scratch values overwritten by every getView call and
     * by clicks, so they hold only the latest row or tapped location, never a per-row value.
     */
    private Location location = null;
    private int viewPosition = 0;

    public LocationListAdapter(LocationListActivity context, List<Location> locationList, boolean walklistEnabled) {
        this.locationList = locationList;
        this.context = context;
        this.walklistEnabled = walklistEnabled;
    }

    /**
     * Adds one for the default walklist row, so three locations give 4 rows, and a null or empty
     * list gives 1 row with the option on or 0 with it off.
     */
    @Override
    public int getCount() {
        if (locationList != null && locationList.size() > 0) {
            if (walklistEnabled) {
                return locationList.size() + 1;
            } else {
                return locationList.size();
            }
        } else {
            if (walklistEnabled) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    @Override
    public Object getItem(int position) {
        return locationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a fresh row on every call instead of reusing the given view. Position 0 with the
     * walklist option gives the default-walklist row; any other position maps to index position
     * minus one, or position itself with the option off, so position 2 shows locationList.get(1)
     * when the option is on.
     */
    @Override
    public View getView(int position, View view, ViewGroup viewgroup) {
        View rowView = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        viewPosition = position;
        if (walklistEnabled && position == 0) {
            rowView = inflater.inflate(R.layout.default_walklist_option_view, null);
        } else {
            if (walklistEnabled) {
                viewPosition = position - 1;
            }
            rowView = inflater.inflate(R.layout.locationlist_row_view, null);
            location = locationList.get(viewPosition);
            TextView locationName = (TextView) rowView.findViewById(R.id.location_name);
            TextView subjectCount  = (TextView) rowView.findViewById(R.id.subject_count);
            TextView canvassedCount = (TextView) rowView.findViewById(R.id.canvassed_count);
            TextView successCount = (TextView) rowView.findViewById(R.id.success_count);
            TextView attemptedCount = (TextView) rowView.findViewById(R.id.attempted_count);
            TextView unattemptedCount = (TextView) rowView.findViewById(R.id.unattempted_count);
            locationName.setText(location.getName());
            subjectCount.setText("" + location.getSubjects());
            canvassedCount.setText("" + location.getCanvassed());
            successCount.setText("" + location.getSuccess());
            attemptedCount.setText("" + location.getAttempted());
            unattemptedCount.setText("" + location.getUnattempted());
            // The click handler reads this index back to find the location, because the shared
            // location field may already hold a later row by then.
            rowView.setTag(viewPosition);
        }
        // Final copy of position for the listener, used only to tell the default walklist row
        // apart.
        final int position1 = position;
        rowView.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(final View view) {
                // ProgressDialog.show puts the dialog up at once; every path below dismisses it
                // through runOnUiThread because the work runs on another thread.
                final ProgressDialog pd = ProgressDialog.show(context, context.getString(R.string.pleasewaitmsg),
                        context.getString(R.string.loadingmsg));
                // The REST calls are synchronous, so they run here to keep the UI thread from
                // blocking.
                Thread loadLocationWalklist = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        if (walklistEnabled && position1 == 0) {
                            walklistResponse = LanromexRestClient.getClient().syncLoadWalklist();
                            // The default walklist has no location, so the global location is
                            // cleared and the insert below stores its subjects with that null
                            // location.
                            context.getGlobalData().setLocation(null);
                        } else {
                            location = locationList.get(((Integer) view.getTag()));
                            walklistResponse = LanromexRestClient.getClient()
                                    .syncLoadWalklistForLocation(location.getName());
                        }
                        // A non-null error response with errors dismisses the progress dialog and
                        // returns early without opening the walklist screen.
                        if (walklistResponse.second != null) {
                            if (walklistResponse.second.getResponseErrors() != null) {
                                context.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        pd.dismiss();
                                    }
                                });
                                return;
                            }
                        } else {
                            // Reached only when the error part is null. The store is cleared
                            // before the null check, so a null walklist leaves it empty.
                            Walklist walklist = walklistResponse.first;
                            WalklistDataSource walklistdatasource = new WalklistDataSource(context);
                            walklistdatasource.clearWalklist();
                            if (walklist != null) {
                                walklistdatasource.insertWalklist(walklist.getSubjects(), context.getGlobalData().getLocation());
                                context.setWalklist(walklist);
                                // Stamps the sync with the current time.
                                Date lastWalklistSync = new Date(Calendar.getInstance().getTimeInMillis());
                                context.getGlobalData().setLastWalklistSyncTime(lastWalklistSync);
                            }
                        }
                        // Also reached when an error response is present but holds no errors; then
                        // nothing was stored, yet the walklist screen still opens.
                        context.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                pd.dismiss();
                                context.startActivity(ClassRetriever.getWalklistActivity(context));
                            }
                        });
                    }
                });
                loadLocationWalklist.start();
            }
        });
        return rowView;
    }
}
