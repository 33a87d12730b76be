package com.lanromex.petition.tasks;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Pair;

import com.lanromex.petition.WalkListUpdateListener;
import com.lanromex.petition.activities.BasePetitionActivity;
import com.lanromex.petition.db.helper.WalklistDataSource;
import com.lanromex.petition.models.Response;
import com.lanromex.petition.models.Walklist;
import com.lanromex.petition.services.LanromexRestClient;

import java.util.Date;

/**
 * Fetches the walklist changes since the last sync (of one location, or of all when location is
 * null), stores them in the walklist database, moves the sync time on and tells the walklist screen
 * ("WalklistUpdateReceiver" broadcast) and the listener.
 */
public class UpdateWalklistTask extends AsyncTask<Void, Void, Pair<Walklist, Response>> {

    private final BasePetitionActivity activity;
    private final Date lastSync;
    private final WalkListUpdateListener listener;
    private final String location;

    public UpdateWalklistTask(BasePetitionActivity activity, Date lastSync, WalkListUpdateListener listener, String location) {
        this.activity = activity;
        this.lastSync = lastSync;
        this.listener = listener;
        this.location = location;
    }

    @Override
    protected Pair<Walklist, Response> doInBackground(Void... params) {
        // Taken before the request, so server changes made during the fetch fall after the stored
        // sync time and are fetched again next time instead of being skipped.
        Date syncStart = new Date();
        // Never synced: everything since the epoch.
        Pair<Walklist, Response> result = LanromexRestClient.getClient()
                .syncLoadWalklistSince(lastSync == null ? new Date(0) : lastSync, location);
        // The sync time moves on only when no error response came back; after a failure the next
        // run asks again for the same range.
        if (result.second == null) {
            // A success without a walklist stores nothing but still moves the sync time.
            if (result.first != null) {
                new WalklistDataSource(activity).insertWalklist(result.first.getSubjects(), location);
            }
            activity.getGlobalData().setLastWalklistSyncTime(syncStart);
        }
        return result;
    }

    @Override
    protected void onPostExecute(Pair<Walklist, Response> result) {
        if (result.second != null) {
            // The first listed error's message is shown; a fixed text stands in when the response
            // lists none.
            listener.updateFailed(result.second.getResponseErrors() == null || result.second.getResponseErrors().isEmpty()
                    ? "Unable to update the walklist" : result.second.getResponseErrors().get(0).getMessage());
            return;
        }
        // setPackage limits the broadcast to this app's receivers.
        activity.sendBroadcast(new Intent("WalklistUpdateReceiver").setPackage(activity.getPackageName()));
        listener.updateSuccess(result.first);
    }
}
