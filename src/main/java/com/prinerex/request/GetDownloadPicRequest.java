/*
 * Picture download request that names a font, a picture name and a pic_flag value, all written to
 * JSON with the base fields.
 */
package com.prinerex.request;

import com.google.gson.Gson;

import org.json.JSONException;

public class GetDownloadPicRequest extends BaseRequest {
	private static final long serialVersionUID = -3347288763386137323L;
	/**
	 * fontID
	 * */
	private int fontID;
	public String picName;
	/**
	 * Field names are the JSON keys, so renaming any of them changes what the server receives.
	 */
	public int pic_flag;

	public GetDownloadPicRequest(int CommandID, int fontID, String picName,int pic_flag) {
		super(CommandID);
		this.fontID = fontID;
		this.picName = picName;
		this.pic_flag = pic_flag;
	}

	@Override
	public String toJson() throws JSONException {
		Gson gson = new Gson();
		return gson.toJsonTree(this, this.getClass()).toString();
	}
}
