/*
 * Pairs a request with the callback that should get its result, so both can travel as one object.
 */
package com.prinerex.request;

import com.prinerex.listener.LoadDataCallback;

public class Param {

	public BaseRequest baseRequest;
	public LoadDataCallback loadDataCallback;
	
	public Param(BaseRequest baseRequest,LoadDataCallback loadDataCallback){
		this.baseRequest = baseRequest;
		this.loadDataCallback = loadDataCallback;
	}
}
