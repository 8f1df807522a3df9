/*
 * A callback interface whose only method, close, takes no arguments.
 */
package com.prinerex.listener;

public interface CloseInfoActivityListener {
	public void close();
}
