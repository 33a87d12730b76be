/*
 * Loads the location list synchronously through a REST client built from the given context and
 * returns it as the task result.
 */
package com.lanromex.petition.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import com.lanromex.petition.models.LocationList;
import com.lanromex.petition.models.Response;
import com.lanromex.petition.services.LanromexRestClient;

public class UpdateLocationsListTask  extends AsyncTask<String, String, LocationList> {

    private String errorMessage;
    private Pair<LocationList, Response> locationlistresponse;
    private Context context;

    public UpdateLocationsListTask(Context context) {
        this.context = context;
    }

    @Override
    protected LocationList doInBackground(String... strings) {

         locationlistresponse = LanromexRestClient.getClient(context).syncLoadLocationList();

        // Any non-null error response ends in null, whether or not it lists errors; the list is
        // returned only when no error response came back.
        if (locationlistresponse.second != null) {
            if (locationlistresponse.second.getResponseErrors() != null) {
                return null;
            }
        } else {
            return locationlistresponse.first;
            }
        return null;
    }
}
