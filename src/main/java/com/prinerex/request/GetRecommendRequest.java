/*
 * Recommendation request for a local language; the constructor fixes the head and grid counts, so
 * every instance sends 3 and 6.
 */
package com.prinerex.request;

import com.google.gson.Gson;

import org.json.JSONException;

public class GetRecommendRequest extends BaseRequest {

	private static final long serialVersionUID = -7954577019230202714L;

	private String localLanguage;

	/**
	 * Boxed, and Gson skips null fields by default, but the constructor always sets both counts.
	 */
	private Integer recomendHeadCount;
	
	private Integer recomendGridCount;
	public GetRecommendRequest(int CommandID, String localLanguage) {
		super(CommandID);
		this.localLanguage = localLanguage;
		recomendHeadCount = 3;
		recomendGridCount = 6;
	}

	@Override
	public String toJson() throws JSONException {
		Gson gson = new Gson();
		return gson.toJsonTree(this, this.getClass()).toString();
	}

}
