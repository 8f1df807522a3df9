/*
 * Base for command requests sent as JSON: each holds a command number and the device info map,
 * taken from FontApplication when the request is built.
 */
package com.prinerex.request;

import com.prinerex.activity.FontApplication;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONException;

public abstract class BaseRequest implements IRequest, Serializable {

	private static final long serialVersionUID = -9180717551766679151L;
	private Map<String, String> SystemInfo = null;
	public Integer CommandID;

	public BaseRequest(int CommandID) {

		this.CommandID = CommandID;
		SystemInfo = FontApplication.getInstance().getSystemInfoMap();
	}

	@Override
	public String toJson() throws JSONException {
		Gson gson = new Gson();
		// Passing the runtime class makes Gson write the subclass fields as well as these.
		return gson.toJsonTree(this, this.getClass()).toString();
	}

}
