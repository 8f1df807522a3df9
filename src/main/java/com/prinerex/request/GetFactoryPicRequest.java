/*
 * Request for the phone's default font file that carries its font name, file name and a received
 * length; private and public fields alike are serialized.
 */
package com.prinerex.request;

import com.google.gson.Gson;

import org.json.JSONException;

public class GetFactoryPicRequest extends BaseRequest {
	private static final long serialVersionUID = -4381120239691658073L;

	private String defaultMobilePhoneFont;
	public String defaultMobilePhoneFileName;
	/**
	 * A long, so byte counts past the int range still fit.
	 */
	private long recevieFileLength;
	
	public GetFactoryPicRequest(int CommandID, String defaultMobilePhoneFont,String defaultMobilePhoneFileName,long recevieFileLength) {
		super(CommandID);
		this.defaultMobilePhoneFont = defaultMobilePhoneFont;
		this.defaultMobilePhoneFileName = defaultMobilePhoneFileName;
		this.recevieFileLength = recevieFileLength;
	}
	@Override
	public String toJson() throws JSONException {
		Gson gson = new Gson();
		return gson.toJsonTree(this, this.getClass()).toString();
	}
}
