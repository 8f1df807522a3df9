/*
 * Holds one font record's fields, with accessors, a toString, and support for copying through a
 * Parcel. writeToParcel and the CREATOR's createFromParcel handle fifteen values in the same
 * order, so they must change together. Each Integer field is written as an int with null turned
 * into 0, so after a round trip a null comes back as 0 and cannot be told apart from a real 0;
 * String fields keep null.
 */
package com.prinerex.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *<p>Description: 字体封装对象</p>  
 */
public class Font implements Parcelable{

	/**
	 * Integer fields may be null in memory, but they lose that null after parceling.
	 */
	private Integer id;
	private String fontName;
	private String fontNamePinYin;
	private Integer fontState;
	private Integer isHeadOrGrid;
	private Integer fontIsRecommend;
	private String fontRecommendPic;
	private String fontDownloadPreview;
	private String fontDownloadThum;
	private String uploadUsername;
	private String fontFile;
	/**
	 * fontSize and fontDownloadCount are kept as text, not numbers, and are parceled with
	 * writeString.
	 */
	private String fontSize;
	private String fontDownloadCount;

	/**
	 * clickDate is also plain text; no date parsing happens here.
	 */
	private String clickDate;

	//语言ID
	private Integer languageId;
	
	/**
	 * Accessors read and write fields directly with no checks or defaults; unlike
	 * Download.getProgress, no getter replaces null.
	 */
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}
	public String getFontName() {
		return fontName;
	}
	public void setFontName(String fontName) {
		this.fontName = fontName;
	}
	public String getFontNamePinYin() {
		return fontNamePinYin;
	}
	public void setFontNamePinYin(String fontNamePinYin) {
		this.fontNamePinYin = fontNamePinYin;
	}
	public Integer getFontState() {
		return fontState;
	}
	public void setFontState(Integer fontState) {
		this.fontState = fontState;
	}
	public String getFontFile() {
		return fontFile;
	}
	public void setFontFile(String fontFile) {
		this.fontFile = fontFile;
	}

	public Integer getIsHeadOrGrid() {
		return isHeadOrGrid;
	}

	public void setIsHeadOrGrid(Integer isHeadOrGrid) {
		this.isHeadOrGrid = isHeadOrGrid;
	}

	public Integer getFontIsRecommend() {
		return fontIsRecommend;
	}

	public void setFontIsRecommend(Integer fontIsRecommend) {
		this.fontIsRecommend = fontIsRecommend;
	}

	public String getFontRecommendPic() {
		return fontRecommendPic;
	}

	public void setFontRecommendPic(String fontRecommendPic) {
		this.fontRecommendPic = fontRecommendPic;
	}

	public String getFontDownloadPreview() {
		return fontDownloadPreview;
	}

	public void setFontDownloadPreview(String fontDownloadPreview) {
		this.fontDownloadPreview = fontDownloadPreview;
	}

	public String getFontDownloadThum() {
		return fontDownloadThum;
	}

	public void setFontDownloadThum(String fontDownloadThum) {
		this.fontDownloadThum = fontDownloadThum;
	}

	public String getUploadUsername() {
		return uploadUsername;
	}

	public void setUploadUsername(String uploadUsername) {
		this.uploadUsername = uploadUsername;
	}

	public String getFontSize() {
		return fontSize;
	}

	public void setFontSize(String fontSize) {
		this.fontSize = fontSize;
	}

	public String getFontDownloadCount() {
		return fontDownloadCount;
	}

	public void setFontDownloadCount(String fontDownloadCount) {
		this.fontDownloadCount = fontDownloadCount;
	}

	public String getClickDate() {
		return clickDate;
	}

	public void setClickDate(String clickDate) {
		this.clickDate = clickDate;
	}

	public Integer getLanguageId() {
		return languageId;
	}

	public void setLanguageId(Integer languageId) {
		this.languageId = languageId;
	}

	/**
	 * Lists all fifteen fields in declaration order, with the language ID last.
	 */
	@Override
	public String toString() {
		return "Font [id=" + id + ", fontName=" + fontName
				+ ", fontNamePinYin=" + fontNamePinYin + ", fontState="
				+ fontState + ", isHeadOrGrid=" + isHeadOrGrid
				+ ", fontIsRecommend=" + fontIsRecommend
				+ ", fontRecommendPic=" + fontRecommendPic
				+ ", fontDownloadPreview=" + fontDownloadPreview
				+ ", fontDownloadThum=" + fontDownloadThum
				+ ", uploadUsername=" + uploadUsername + ", fontFile="
				+ fontFile + ", fontSize=" + fontSize + ", fontDownloadCount="
				+ fontDownloadCount + ", clickDate=" + clickDate
				+ ", languageId=" + languageId + "]";
	}

	@Override
	public int describeContents() {
		// 0 flags no special contents, such as file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order is the read order in createFromParcel; ints and strings interleave, so a
		// swap would misread every later value.
		dest.writeInt(id == null ? 0 : id);
		dest.writeString(fontName);
		dest.writeString(fontNamePinYin);
		dest.writeInt(fontState == null ? 0 : fontState);
		dest.writeInt(isHeadOrGrid == null ? 0 : isHeadOrGrid);
		dest.writeInt(fontIsRecommend == null ? 0 : fontIsRecommend);
		dest.writeString(fontRecommendPic);
		dest.writeString(fontDownloadPreview);
		dest.writeString(fontDownloadThum);
		dest.writeString(uploadUsername);
		dest.writeString(fontFile);
		dest.writeString(fontSize);
		dest.writeString(fontDownloadCount);
		dest.writeString(clickDate);
		// languageId is written last; a null becomes 0, like the other Integer fields.
		dest.writeInt(languageId == null ? 0 : languageId);
	}

	/**
	 * Android finds this public static CREATOR field to rebuild Font objects from a Parcel.
	 */
	public static final Parcelable.Creator<Font> CREATOR = new Parcelable.Creator<Font>() {

		@Override
		public Font[] newArray(int size) {

			// Returns an array of nulls for the framework to fill.
			return new Font[size];
		}

		@Override
		public Font createFromParcel(Parcel source) {

			Font font = new Font();

			// Each readInt result is boxed, so these Integer fields come back non-null even when
			// they were written from null.
			font.setId(source.readInt());
			font.setFontName(source.readString());
			font.setFontNamePinYin(source.readString());
			font.setFontState(source.readInt());
			font.setIsHeadOrGrid(source.readInt());
			font.setFontIsRecommend(source.readInt());
			font.setFontRecommendPic(source.readString());
			font.setFontDownloadPreview(source.readString());
			font.setFontDownloadThum(source.readString());
			font.setUploadUsername(source.readString());
			font.setFontFile(source.readString());
			font.setFontSize(source.readString());
			font.setFontDownloadCount(source.readString());
			// clickDate is the last string; languageId follows as the final int.
			font.setClickDate(source.readString());
			font.setLanguageId(source.readInt());

			return font;
		}
	};
}
