/*
 * Background task that loads nearest locations from four string parameters and hands the list to
 * the activity that created it. A progress dialog shown at construction is dismissed when the
 * result comes back on the main thread.
 */
package com.lanromex.petition.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Pair;

import com.lanromex.petition.activities.NearestLocationsActivity;
import com.lanromex.petition.models.NearestLocation;
import com.lanromex.petition.models.Response;
import com.lanromex.petition.services.LanromexRestClient;

import java.util.ArrayList;

public class FetchNearestLocationsTask extends AsyncTask<String, String, ArrayList<NearestLocation>> {

	/**
	 * The dialog is created here, so the task must be constructed on the main thread.
	 */
	public FetchNearestLocationsTask(NearestLocationsActivity activity)
	{
		try {
			context =activity;
			pd = new ProgressDialog(context);
			pd.setMessage("Finding nearest locations...");
			pd.show();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	NearestLocationsActivity context;
	ProgressDialog pd;
	@Override
	protected ArrayList<NearestLocation> doInBackground(String... params) {
		LanromexRestClient clientInstance = LanromexRestClient.getClient();
		ArrayList<NearestLocation> nearestLocations = null;


		Pair<ArrayList<NearestLocation>,Response> rsp=null;

		// Takes the first four params in order, so execute must be given at least four strings.
		rsp = clientInstance.syncLoadNearestLocations(params[0], params[1],params[2], params[3]);
		// The list is read only when no Response came back; a Response without errors also ends in
		// null.
		if (rsp.second!=null) {
			if (rsp.second.getResponseErrors()!=null) {
				return null;
			}
		} else {
			nearestLocations = rsp.first;				
		}


		return nearestLocations;
	}

	@Override
	protected void onPostExecute(ArrayList<NearestLocation> nearestLocations) {
		try{
			pd.dismiss();
			context.setNearestLocations(nearestLocations);
		}catch(Exception ex){
			ex.printStackTrace();
		}

	}

}
