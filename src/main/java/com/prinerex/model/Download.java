/*
 * Holds the state of one font download and lets Android copy it through a Parcel. writeToParcel
 * and the CREATOR's createFromParcel handle the same eleven values in the same order, so they must
 * change together. A null progress is read back as 0, both by getProgress and after a round trip
 * through a Parcel.
 */
package com.prinerex.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *<p>Description: 自己封装的下载类型对象</p>  
 */
public class Download implements Parcelable {

	/**
	 * 要下载的字体ID
	 */
	private int fontID;

	/**
	 * 下载状态
	 */
	private int download_state;

	/**
	 * 下载字体的总大小
	 */
	private long totalByte;

	/**
	 * APK文件名
	 */
	private String apkName;

	/**
	 * 字体文件名
	 */
	private String fontFileName;

	/**
	 * 当前字体的语言类型
	 */
	private Language language;

	/**
	 * 当前下载的大小
	 */
	private long CurrentByte;

	/**
	 * 下载临时目录
	 */
	private String tmpAPKPath;

	/**
	 * 百分比
	 */
	private Integer progress;

	/**
	 * 当前的默认的手机字体
	 */
	private String defaultMobilePhoneFont;

	/**
	 * 当前默认的手机字体APK
	 */
	private String defaultMobilePhoneFontApk;

	/**
	 * Accessors read and write fields directly with no checks; only getProgress changes what it
	 * returns.
	 */
	public int getFontID() {
		return fontID;
	}

	public void setFontID(int fontID) {
		this.fontID = fontID;
	}

	public int getDownload_state() {
		return download_state;
	}

	public void setDownload_state(int download_state) {
		this.download_state = download_state;
	}

	public long getTotalByte() {
		return totalByte;
	}

	public void setTotalByte(long totalByte) {
		this.totalByte = totalByte;
	}

	public String getApkName() {
		return apkName;
	}

	public void setApkName(String apkName) {
		this.apkName = apkName;
	}

	public String getFontFileName() {
		return fontFileName;
	}

	public void setFontFileName(String fontFileName) {
		this.fontFileName = fontFileName;
	}

	public Language getLanguage() {
		return language;
	}

	public void setLanguage(Language language) {
		this.language = language;
	}

	public long getCurrentByte() {
		return CurrentByte;
	}

	public void setCurrentByte(long currentByte) {
		CurrentByte = currentByte;
	}

	public String getTmpAPKPath() {
		return tmpAPKPath;
	}

	public void setTmpAPKPath(String tmpAPKPath) {
		this.tmpAPKPath = tmpAPKPath;
	}

	/**
	 * Returns 0 while progress is null, so callers never unbox a null.
	 */
	public Integer getProgress() {
		return progress == null ? 0 : progress;
	}

	public void setProgress(Integer progress) {
		this.progress = progress;
	}

	public String getDefaultMobilePhoneFont() {
		return defaultMobilePhoneFont;
	}

	public void setDefaultMobilePhoneFont(String defaultMobilePhoneFont) {
		this.defaultMobilePhoneFont = defaultMobilePhoneFont;
	}

	public String getDefaultMobilePhoneFontApk() {
		return defaultMobilePhoneFontApk;
	}

	public void setDefaultMobilePhoneFontApk(String defaultMobilePhoneFontApk) {
		this.defaultMobilePhoneFontApk = defaultMobilePhoneFontApk;
	}

	@Override
	public String toString() {
		return "Download [fontID=" + fontID + ", download_state="
				+ download_state + ", totalByte=" + totalByte + ", apkName="
				+ apkName + ", fontFileName=" + fontFileName + ", language="
				+ language + ", CurrentByte=" + CurrentByte + ", tmpAPKPath="
				+ tmpAPKPath + ", progress=" + progress
				+ ", defaultMobilePhoneFont=" + defaultMobilePhoneFont
				+ ", defaultMobilePhoneFontApk=" + defaultMobilePhoneFontApk
				+ "]";
	}

	/**
	 * 0 means no special contents, such as file descriptors, are flagged.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order here is the wire order; createFromParcel reads the values back in exactly
		// this sequence.
		dest.writeInt(fontID);
		dest.writeInt(download_state);
		dest.writeLong(totalByte);
		dest.writeString(apkName);
		dest.writeString(fontFileName);
		// language is written with its own class name, so Language must itself be Parcelable.
		dest.writeParcelable(language, flags);
		dest.writeLong(CurrentByte);
		dest.writeString(tmpAPKPath);
		// A null progress is written as 0, since writeInt takes a primitive.
		dest.writeInt(progress == null ? 0 : progress);
		dest.writeString(defaultMobilePhoneFont);
		dest.writeString(defaultMobilePhoneFontApk);
	}

	/**
	 * Android looks up this public static field named CREATOR to rebuild Download objects.
	 */
	public static final Parcelable.Creator<Download> CREATOR = new Parcelable.Creator<Download>() {

		@Override
		public Download[] newArray(int size) {

			return new Download[size];
		}

		@Override
		public Download createFromParcel(Parcel source) {

			Download download = new Download();

			download.setFontID(source.readInt());
			download.setDownload_state(source.readInt());
			download.setTotalByte(source.readLong());
			download.setApkName(source.readString());
			download.setFontFileName(source.readString());
			// getClass() here is the anonymous Creator class, whose class loader is used to find
			// the Language class.
			download.setLanguage(source
					.readParcelable(getClass().getClassLoader()));
			download.setCurrentByte(source.readLong());
			download.setTmpAPKPath(source.readString());
			// The int read back always becomes a non-null progress, even if progress was null
			// before parceling.
			download.setProgress(source.readInt());
			download.setDefaultMobilePhoneFont(source.readString());
			download.setDefaultMobilePhoneFontApk(source.readString());

			return download;
		}
	};
}
