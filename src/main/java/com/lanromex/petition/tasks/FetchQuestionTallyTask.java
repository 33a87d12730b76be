/*
 * Background task that loads the tally for one question from the REST client, using the
 * no-argument getClient.
 */
package com.lanromex.petition.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.lanromex.petition.services.LanromexRestClient;

import org.apache.log4j.Logger;

public class FetchQuestionTallyTask extends AsyncTask<String, String, String> {
	public static final String TAG = FetchQuestionTallyTask.class.getCanonicalName();
	private static final Logger LOGGER = Logger.getLogger(FetchQuestionTallyTask.class.getName());
	private Context context;
	
	@Override
	protected String doInBackground(String... params) {
		// Only params[0] is read, and the raw string from the client is returned unchanged.
		return LanromexRestClient.getClient().syncLoadQuestionTally(params[0]);	
	}

}
