/*
 * A callback that receives the integer command ID of a finished request.
 */
package com.prinerex.listener;

public interface LoadDataCallback {
	public void callback(Integer commandId);
}
