/*
 * Holds one ad entry as six string fields with plain accessors and a toString; the class does no
 * parsing or checking itself.
 */
package com.prinerex.model;

/**
 *<p>Description: 广告模型</p>
 */
public class Ad{
	
	/**
	 * 包名
	 */
	private String wallpaperPackageName;
	/**
	 * 安装文件名
	 */
	private String wallpaperApkName;
	/**
	 * 广告图
	 */
	private String wallpaperIconURL;
	/**
	 * 名称
	 */
	private String wallpaperName;
	/**
	 * 描述
	 */
	private String wallpaperDesc;
	/**
	 * 下载地址
	 */
	private String wallpaperDownloadURL;
	
	/**
	 * Each getter and setter reads or writes its field directly and accepts any value, null
	 * included.
	 */
	public String getWallpaperPackageName() {
		return wallpaperPackageName;
	}
	public void setWallpaperPackageName(String wallpaperPackageName) {
		this.wallpaperPackageName = wallpaperPackageName;
	}
	public String getWallpaperApkName() {
		return wallpaperApkName;
	}
	public void setWallpaperApkName(String wallpaperApkName) {
		this.wallpaperApkName = wallpaperApkName;
	}
	public String getWallpaperIconURL() {
		return wallpaperIconURL;
	}
	public void setWallpaperIconURL(String wallpaperIconURL) {
		this.wallpaperIconURL = wallpaperIconURL;
	}
	public String getWallpaperName() {
		return wallpaperName;
	}
	public void setWallpaperName(String wallpaperName) {
		this.wallpaperName = wallpaperName;
	}
	public String getWallpaperDesc() {
		return wallpaperDesc;
	}
	public void setWallpaperDesc(String wallpaperDesc) {
		this.wallpaperDesc = wallpaperDesc;
	}
	public String getWallpaperDownloadURL() {
		return wallpaperDownloadURL;
	}
	public void setWallpaperDownloadURL(String wallpaperDownloadURL) {
		this.wallpaperDownloadURL = wallpaperDownloadURL;
	}
	/**
	 * Lists all six fields in declaration order; a null field prints as null.
	 */
	@Override
	public String toString() {
		return "Ad [wallpaperPackageName=" + wallpaperPackageName
				+ ", wallpaperApkName=" + wallpaperApkName
				+ ", wallpaperIconURL=" + wallpaperIconURL + ", wallpaperName="
				+ wallpaperName + ", wallpaperDesc=" + wallpaperDesc
				+ ", wallpaperDownloadURL=" + wallpaperDownloadURL + "]";
	}
	
	
	
}
