/*
 * Request with no fields of its own: its JSON holds only the command number and the device info
 * map, and the map is left out when it is null.
 */
package com.prinerex.request;

import com.google.gson.Gson;

import org.json.JSONException;

public class GetSeachRecommendRequest extends BaseRequest {
	
	private static final long serialVersionUID = -8368396031435704679L;
	
	public GetSeachRecommendRequest(int CommandID) {
		super(CommandID);
	}
	
	@Override
	public String toJson() throws JSONException {
		Gson gson = new Gson();
		return gson.toJsonTree(this, this.getClass()).toString();
	}
	
}
