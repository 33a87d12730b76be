/*
 * Wraps a single ingenicoResponse for JSON output; the constructor starts with an empty response,
 * which the setter replaces.
 */
package com.lanromex.petition.models;

import com.lanromex.petition.utils.JsonParser;

public class ingenicoResponseContainer implements Json {
	
	ingenicoResponse ingenicoResponse;
	
	public ingenicoResponseContainer()
	{
		ingenicoResponse = new ingenicoResponse();
	}
	public void setingenicoResponse(ingenicoResponse response)
	{
		ingenicoResponse = response;
	}
	@Override
	public String toJson() {
		return JsonParser.getParser().jsonify(this);
	}

}
