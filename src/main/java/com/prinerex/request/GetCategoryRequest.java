/*
 * Category request that carries a language number and a language name beside the base command
 * number and device info.
 */
package com.prinerex.request;

import com.google.gson.Gson;

import org.json.JSONException;

public class GetCategoryRequest extends BaseRequest {

	private static final long serialVersionUID = -106830948551315041L;
	public int languageID;
	public String languageName;

	public GetCategoryRequest(int CommandID,int languageID,String languageName) {
		super(CommandID);
		this.languageID=languageID;
		this.languageName=languageName;

	}

	@Override
	public String toJson() throws JSONException {
		super.toJson();
		Gson gson = new Gson();
		// Gson writes the public and private instance fields of both classes; the static
		// serialVersionUID is left out.
		return gson.toJsonTree(this, this.getClass()).toString();
	}

}
