/*
 * Holds one font category, with its id, name, child count and list of fonts, and flattens it into
 * a Parcel so it can travel in intents. LocalItemActivity and PreviewActivity receive it this way.
 * writeToParcel and createFromParcel must keep the same field order: id, name, count, then the
 * typed Font list.
 */
package com.prinerex.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 *<p>Description: 语言分类对象，包含其下的字体</p>
 */
public class Language implements Parcelable {

	/**
	 * Boxed so an unset id can be null. openPreview falls back to the font's language id when it
	 * is null.
	 */
	private Integer id;
	private String languageName;
	private Integer languageChildCount;
	private List<Font> languageChildList;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getLanguageName() {
		return languageName;
	}

	public void setLanguageName(String languageName) {
		this.languageName = languageName;
	}

	public Integer getLanguageChildCount() {
		return languageChildCount;
	}

	public void setLanguageChildCount(Integer languageChildCount) {
		this.languageChildCount = languageChildCount;
	}

	public List<Font> getLanguageChildList() {
		return languageChildList;
	}

	public void setLanguageChildList(List<Font> languageChildList) {
		this.languageChildList = languageChildList;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Null Integers are written as 0 and a null child list as an empty one, as Font does.
		dest.writeInt(id == null ? 0 : id);
		dest.writeString(languageName);
		dest.writeInt(languageChildCount == null ? 0 : languageChildCount);
		dest.writeTypedList(languageChildList);
	}

	public static final Parcelable.Creator<Language> CREATOR = new Parcelable.Creator<Language>() {

		@Override
		public Language[] newArray(int size) {
			return new Language[size];
		}

		@Override
		public Language createFromParcel(Parcel source) {
			Language language = new Language();
			// Fields are read in write order. After a round trip, id and count are never null, so
			// a receiver cannot tell an unset id from 0.
			language.setId(source.readInt());
			language.setLanguageName(source.readString());
			language.setLanguageChildCount(source.readInt());
			List<Font> list = new ArrayList<Font>();
			// A fresh list is always passed in, so the children are non-null even when none were
			// written.
			source.readTypedList(list, Font.CREATOR);
			language.setLanguageChildList(list);
			return language;
		}
	};
}
