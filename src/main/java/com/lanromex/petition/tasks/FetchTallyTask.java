/*
 * Background task that loads the overall tally as a JSON string and parses it into a Gson
 * JsonObject, returning null when there is no data or when loading or parsing fails.
 */
package com.lanromex.petition.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanromex.petition.services.LanromexRestClient;

import org.apache.log4j.Logger;

public class FetchTallyTask extends AsyncTask<String, String, JsonObject> {
	public static final String TAG = FetchTallyTask.class.getCanonicalName();
	private static final Logger LOGGER = Logger.getLogger(FetchTallyTask.class.getName());
	private Context context;

	
	public FetchTallyTask(Context context) {
		super();
		this.context = context;
	}

	
	@Override
	protected JsonObject doInBackground(String... params) {
		try{
		Gson gson = new Gson();
		String jsonTally = LanromexRestClient.getClient(context).syncLoadTally();
		if(jsonTally!=null)
		{
			// If the JSON is valid but not an object, getAsJsonObject throws, and the catch below
			// turns that into a null result.
			JsonObject tally = gson.fromJson(jsonTally, JsonElement.class).getAsJsonObject();;
			Log.e("tally","tally");
			return tally;
		}
		else{
			return null;
		}
	}catch(Exception ex){
		ex.printStackTrace();
		LOGGER.debug("TALLY EXCEPTION: "+ ex.toString());
	}
	return null;
	}

	

}
