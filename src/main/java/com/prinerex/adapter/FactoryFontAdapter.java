/*
 * Grid adapter over the fonts of one Language. Each cell is labelled with the string at the same
 * index in R.array.factory_font, so that array needs at least as many entries as the font list.
 * Tapping a cell opens PreviewActivity with a Download holding that single font, with its file and
 * name set as the default phone font.
 */
package com.prinerex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinerex.activity.PreviewActivity;
import com.prinerex.activity.R;
import com.prinerex.model.Download;
import com.prinerex.model.Font;
import com.prinerex.model.Language;

/**
 * 厂家字体适配器
 */
public class FactoryFontAdapter extends BaseAdapter {

	private String[] array;
	private Context context;
	private Language language;

	public FactoryFontAdapter(Context context, Language language, GridView gridview) {
		this.context = context;
		this.language = language;
		// Cell labels come from this array by position, not from the Font objects.
		array = context.getResources().getStringArray(R.array.factory_font);
	}

	@Override
	public int getCount() {
		// A null child list gives an empty grid, so getItem and getView are not called on it.
		return language.getLanguageChildList() != null ? language.getLanguageChildList().size() : 0;
	}

	@Override
	public Font getItem(int position) {
		return language.getLanguageChildList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Font font = getItem(position);
		ViewHolder viewHolder;
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_factoryfont_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_fontpic = (TextView) convertView.findViewById(R.id.tv_fontpic);
			viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tv_fontpic.setText(array[position]);
		viewHolder.tv_fontpic.setTag(font.getId());

		// The listener is rebound on every call so it captures the current position, since
		// convertView may come from another cell.
		viewHolder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Download download = new Download();
				Language lang = new Language();
				// A one-element view of the font list. Unlike CategoryAdapter, the wrapping
				// Language gets no id or name.
				lang.setLanguageChildList(language.getLanguageChildList().subList(position, position + 1));
				download.setLanguage(lang);
				download.setDefaultMobilePhoneFontApk(language.getLanguageChildList().get(position).getFontFile());
				download.setDefaultMobilePhoneFont(language.getLanguageChildList().get(position).getFontName());
				Intent intent = new Intent(context, PreviewActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.putExtra("download", download);
				// The context must be an Activity, because it is cast for the fade transition.
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tv_fontpic;
		LinearLayout layout;
	}

}
