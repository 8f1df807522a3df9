/*
 * Lists the fonts of one Language, grouped under first-letter headers taken from each font's
 * pinyin name. getView reuses a tagged ViewHolder and shows a header when the letter differs from
 * the previous list item. It renders the name in the font itself when a matching TTF file exists.
 * getTTFpath looks for that TTF beside the font file; if none is there, the file is unzipped
 * through ZipUtils and looked up again. Tapping a row opens PreviewActivity with that one font and
 * its file path.
 */
package com.prinerex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinerex.activity.PreviewActivity;
import com.prinerex.activity.R;
import com.prinerex.model.Download;
import com.prinerex.model.Font;
import com.prinerex.model.Language;
import com.prinerex.util.HelpUtil;
import com.prinerex.util.ZipUtils;

import java.io.File;
import java.io.IOException;

public class LocalItemAdapter extends BaseAdapter {

	private Context context;
	private Language language;

	public LocalItemAdapter(Context context, Language language) {
		this.context = context;
		this.language = language;
	}

	@Override
	public int getCount() {
		return language.getLanguageChildList().size();
	}

	@Override
	public Font getItem(int position) {
		return language.getLanguageChildList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Font of the row bound last; it is overwritten on every getView call.
	 */
	private Font font;
	/**
	 * Letter of the row above the one being bound, so headers are right in either scroll direction.
	 */
	private String namePinYin = "";

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		font = getItem(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_local_list_item, null);
			viewHolder.sort_key_layout = (LinearLayout) convertView.findViewById(R.id.sort_key_layout);
			viewHolder.click_layout = (RelativeLayout) convertView.findViewById(R.id.click_layout);
			viewHolder.sort_key = (TextView) convertView.findViewById(R.id.sort_key);
			viewHolder.tv_fontName = (TextView) convertView.findViewById(R.id.iv_fontName);
			viewHolder.tv_fontSize = (TextView) convertView.findViewById(R.id.tv_fontSize);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// A one-element subList at the current position becomes the language's children, and the
		// "local" extra carries the font file path.
		viewHolder.click_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Download download = new Download();
				Language lan = new Language();
				lan.setLanguageChildList(language.getLanguageChildList().subList(position, position + 1));
				download.setLanguage(lan);
				Intent intent = new Intent(context, PreviewActivity.class);
				intent.putExtra("local", getItem(position).getFontFile());
				intent.putExtra("download", download);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});

		// 设置字体名拼音首字母分组标题（列表按拼音排序）
		String pinyin = font.getFontNamePinYin().substring(0, 1).toUpperCase();
		// For names "an", "ba", "bo" this shows headers A and B and none on the third row. Every
		// pinyin name must be non-empty, or substring throws.
		namePinYin = position == 0 ? "" : getItem(position - 1).getFontNamePinYin().substring(0, 1).toUpperCase();
		if ("".equals(namePinYin) || !namePinYin.equals(pinyin)) {
			viewHolder.sort_key.setText(pinyin);
			viewHolder.sort_key_layout.setVisibility(View.VISIBLE);
		} else
			viewHolder.sort_key_layout.setVisibility(View.GONE);

		// A recycled row drops the previous font's typeface; the font file, where there is one,
		// sets this font's.
		viewHolder.tv_fontName.setTypeface(Typeface.DEFAULT);
		String fontfilepath = font.getFontFile();
		// A missing font file leaves the default typeface.
		if (new File(fontfilepath).exists()) {
			String ttfpath = getTTFpath(fontfilepath);
			if (TextUtils.isEmpty(ttfpath)) {
				try {
					// Passes the part of the path from "/rightyoo_font" onward, so the path has to
					// contain that folder. The contents go to the font folder with the two asset
					// prefixes given, and the TTF lookup is then retried. An IOException leaves
					// ttfpath empty and the name in the default typeface.
					ZipUtils.unZip(
							context,
							fontfilepath.substring(fontfilepath.indexOf("/rightyoo_font"), fontfilepath.length()),
							"/rightyoo_font/font/", new String[] { "assets/fonts", "assets/font-en" });
					ttfpath = getTTFpath(fontfilepath);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (!TextUtils.isEmpty(ttfpath)) {
				try {
					// A file that is not a valid font is caught, and the name keeps the default
					// typeface.
					Typeface tf = Typeface.createFromFile(ttfpath);
					viewHolder.tv_fontName.setTypeface(tf);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// 根据字体名字长度来动态设置控件宽度
		RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) viewHolder.tv_fontName.getLayoutParams();
		// Same width rule as the history rows: names over nine characters are capped, so an
		// 11-character name gets 9 * 20 = 180 times the getMobileParams factor.
		int nameLenth = font.getFontName().length() > 9 ? 9 : font.getFontName().length();
		params.width = (int) (nameLenth * 20 * HelpUtil.getMobileParams(context, 2));
		viewHolder.tv_fontName.setLayoutParams(params);

		viewHolder.tv_fontName.setText(font.getFontName());

		viewHolder.tv_fontSize.setText(font.getFontSize());

		return convertView;
	}

	/**
	 * Maps "x.apk" to "x.ttf", then tries "x_en.ttf" if the first is missing, and returns null if
	 * neither exists. Every ".apk" in the path is replaced, not only the extension.
	 */
	private String getTTFpath(String fontpath) {
		String ttfpath = fontpath.replace(".apk", ".ttf");
		if (!new File(ttfpath).exists()) {
			ttfpath = fontpath.replace(".apk", "_en.ttf");
			if (!new File(ttfpath).exists())
				ttfpath = null;
		}
		return ttfpath;
	}

	/**
	 * Keeps the row's views on its tag so rebinding skips lookups.
	 */
	class ViewHolder {
		LinearLayout sort_key_layout;
		RelativeLayout click_layout;
		TextView sort_key;
		TextView tv_fontName;
		TextView tv_fontSize;
	}
}
