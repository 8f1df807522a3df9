/*
 * Converts single characters to pinyin through pinyin4j, using one shared format set to lowercase
 * with no tone marks. The instance is created lazily under a lock.
 */
package com.prinerex.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音
 */
public class PinYinUtil {
	private static PinYinUtil instance;
	private HanyuPinyinOutputFormat format;

	private PinYinUtil() {
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	public static synchronized PinYinUtil getInstance() {
		if (instance == null) {
			instance = new PinYinUtil();
		}
		return instance;
	}

	/** 汉字返回小写无声调拼音，其他字符返回其小写 */
	public String getCharacterPinYin(char c) {
		try {
			// A character with several readings returns only the first. A character that is not
			// Chinese gets null here and falls through to its lowercase form, so 'A' becomes a.
			String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			if (pinyin != null && pinyin.length > 0) {
				return pinyin[0];
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return String.valueOf(c).toLowerCase();
	}
}
