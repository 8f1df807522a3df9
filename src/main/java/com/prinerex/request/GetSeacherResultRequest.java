/*
 * Search request that carries the typed search word; a null word is left out of the JSON because
 * Gson skips null fields by default.
 */
package com.prinerex.request;

import com.google.gson.Gson;

import org.json.JSONException;

public class GetSeacherResultRequest extends BaseRequest {

	private static final long serialVersionUID = -1103816096167690956L;
	private String searchWord;

	public GetSeacherResultRequest(int CommandID, String searchWord) {
		super(CommandID);
		this.searchWord = searchWord;
	}

	@Override
	public String toJson() throws JSONException {
		Gson gson = new Gson();
		return gson.toJsonTree(this, this.getClass()).toString();
	}

}
