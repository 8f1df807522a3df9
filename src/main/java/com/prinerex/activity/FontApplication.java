/*
 * Holds process-wide state that several views read and write: the current download, the install
 * list, device info, the local language index, recommended ads and three click flags. onCreate
 * stores the running instance in a static field, so getInstance returns null until the platform
 * has created the Application. The setters store the given references as they are, so callers
 * share and mutate the same lists and maps, with no locking.
 */
package com.prinerex.activity;

import android.app.Application;

import com.prinerex.model.Ad;
import com.prinerex.model.Download;
import com.prinerex.model.Language;

import java.util.List;
import java.util.Map;

public class FontApplication extends Application {
	private Download download;
	private List<String> installList;
	private Map<String, String> systemInfoMap = null;	//机型信息
	private List<Language> localLanguageList;			//累索引
	private List<Ad> moreAdList;					//更多推荐
	private static FontApplication fontApplication;
	private boolean isGoonClick;
	private boolean isSoundClick;
	private boolean isNotifyClick;

	
	public List<String> getInstallList() {
		return installList;
	}
	public void setInstallList(List<String> installList) {
		this.installList = installList;
	}
	
	public Download getDownload() {
		return download;
	}
	public void setDownload(Download download) {
		this.download = download;
	}
	public void setSystemInfoMap(Map<String, String> systemInfoMap) {
		this.systemInfoMap = systemInfoMap;
	}
	public Map<String, String> getSystemInfoMap() {
		return systemInfoMap;
	}
	public List<Language> getLocalLanguageList() {
		return localLanguageList;
	}
	public void setLocalLanguageList(List<Language> localLanguageList) {
		this.localLanguageList = localLanguageList;
	}
	public List<Ad> getMoreAdList() {
		return moreAdList;
	}
	public void setMoreAdList(List<Ad> moreAdList) {
		this.moreAdList = moreAdList;
	}	
	public boolean isGoonClick() {
		return isGoonClick;
	}
	public void setGoonClick(boolean isGoonClick) {
		this.isGoonClick = isGoonClick;
	}
	
	public boolean isSoundClick() {
		return isSoundClick;
	}
	public void setSoundClick(boolean isSoundClick) {
		this.isSoundClick = isSoundClick;
	}
	
	public boolean isNotifyClick() {
		return isNotifyClick;
	}
	public void setNotifyClick(boolean isNotifyClick) {
		this.isNotifyClick = isNotifyClick;
	}
	
	public static FontApplication getInstance() {
		return fontApplication;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Must run before any view calls getInstance; HistoryView and LocalView read
		// getLocalLanguageList through it.
		fontApplication = this;
	}

}
