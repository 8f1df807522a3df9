package com.prinerex.download;

import android.os.Handler;

import com.prinerex.model.Download;

/**
 * Callbacks from a running download. onComplete also receives the Handler through which UI work is
 * posted.
 */
public interface DownloadListener {
	
	/**
	 * Called when the download has completed
	 * 
	 * @param download
	 *            The download that completed
	 * @param handler
	 *            The handler used to post UI updates
	 */
	public void onComplete(Download download,Handler handler);
	
	/**
	 * Called when the state of the download has changed
	 * 
	 * @param download
	 *            The download whose state changed
	 */
	public void onStateChanged(Download download);
	
	/**
	 * Called if the download encountered an error
	 * 
	 * @param download
	 *            The download that failed
	 */
	public void onError(Download download);
	
}
