/*
 * Background task that loads the nearest neighbor through the context-bound REST client and
 * returns it, or null.
 */
package com.lanromex.petition.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import com.lanromex.petition.models.NearestNeighborInfo;
import com.lanromex.petition.models.Response;
import com.lanromex.petition.services.LanromexRestClient;

/**
 * No onPostExecute is defined, so callers read the result by overriding it.
 */
public class FetchNearestNeighborTask extends AsyncTask<String, String, NearestNeighborInfo> {

	private Context context;

	public FetchNearestNeighborTask(Context context) {
		this.context = context;
	}
	@Override
	protected NearestNeighborInfo doInBackground(String... params) {
		// The client is obtained with the stored context, unlike the no-argument getClient used in
		// some other tasks.
		LanromexRestClient clientInstance = LanromexRestClient.getClient(context);
		NearestNeighborInfo nearestNeighbor = null;


		Pair<NearestNeighborInfo,Response> rsp=null;

		rsp = clientInstance.syncLoadNearestNeighbor();
		// rsp.first is used only when the Response part is null; any Response, even one without
		// errors, yields null.
		if (rsp.second!=null) {
			if (rsp.second.getResponseErrors()!=null) {
				return null;
			}
		} else {
			nearestNeighbor = rsp.first;				
		}


		return nearestNeighbor;
	}

	

}
