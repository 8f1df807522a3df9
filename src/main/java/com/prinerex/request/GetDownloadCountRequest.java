/*
 * Request that carries one font number; the private fontID still reaches the JSON because Gson
 * reads fields directly, not through getters.
 */
package com.prinerex.request;

import com.google.gson.Gson;

import org.json.JSONException;

public class GetDownloadCountRequest extends BaseRequest {
	private static final long serialVersionUID = -6601727372780098995L;
	
	private int fontID;
	
	public GetDownloadCountRequest(int CommandID,int fontID) {
		super(CommandID);
		this.fontID = fontID;
		
	}
	
	@Override
	public String toJson() throws JSONException {
		Gson gson = new Gson();
		return gson.toJsonTree(this, this.getClass()).toString();
	}
}
