/*
 * Font download request that carries a font number, a package name and a received length,
 * serialized by Gson with the inherited command number and device info.
 */
package com.prinerex.request;

import com.google.gson.Gson;

import org.json.JSONException;

public class GetDownloadFontRequest extends BaseRequest {
	private static final long serialVersionUID = -7530563919961387674L;
	/**
	 * fontID
	 * */
	private int fontID;
	public String apkName;
	/**
	 * The JSON key is the field name as spelled, recevieFileLength included, so renaming it
	 * changes what is sent.
	 */
	public long recevieFileLength;
	public GetDownloadFontRequest(int CommandID,int fontID ,String apkName,long recevieFileLength) {
		super(CommandID);
		this.fontID = fontID;
		this.apkName = apkName;
		this.recevieFileLength = recevieFileLength;
	}
	@Override
	public String toJson() throws JSONException {
		Gson gson = new Gson();
		return gson.toJsonTree(this, this.getClass()).toString();
	}
}
