/*
 * Orders fonts by pinyin name, ignoring case; a missing pinyin counts as empty, so it sorts before
 * any other name.
 */
package com.prinerex.util;

import com.prinerex.model.Font;

import java.util.Comparator;

/**
 * 按字体名拼音排序（忽略大小写）
 */
public class ObjectComparator implements Comparator<Font> {

	@Override
	public int compare(Font f1, Font f2) {
		String p1 = f1.getFontNamePinYin() == null ? "" : f1.getFontNamePinYin();
		String p2 = f2.getFontNamePinYin() == null ? "" : f2.getFontNamePinYin();
		return p1.compareToIgnoreCase(p2);
	}
}
