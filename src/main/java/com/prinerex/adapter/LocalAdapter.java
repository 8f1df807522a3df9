/*
 * Shows a grid of language groups plus one trailing "others" cell for fonts outside them. The
 * count is one more than the size of appLanguageList, and every position from that size onward
 * maps to localFontList. Each cell shows a count, colored by position, and a name from the ln
 * string array. Tapping a cell opens LocalItemActivity with a Language holding that group's fonts,
 * and listSet replaces both lists for later binds.
 */
package com.prinerex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinerex.activity.LocalItemActivity;
import com.prinerex.activity.R;
import com.prinerex.model.Font;
import com.prinerex.model.Language;

import java.util.List;

public class LocalAdapter extends BaseAdapter {
	
	private Context context;
	private List<Language> appLanguageList;
	private List<Font> localFontList;
	/**
	 * Display names read from the ln array, indexed by grid position.
	 */
	private String[] ln;

	public LocalAdapter(Context context, List<Language> appLanguageList,List<Font> localFontList) {
		this.context = context;
		this.appLanguageList = appLanguageList;
		this.localFontList = localFontList;
		ln = context.getResources().getStringArray(R.array.ln);
	}
	
	public void listSet(List<Language> appLanguageList,List<Font> localFontList){
		this.appLanguageList = appLanguageList;
		this.localFontList = localFontList;
	}

	@Override
	public int getCount() {
		// The extra cell is the "others" group, so the grid shows one cell even for an empty
		// language list.
		return appLanguageList.size() + 1;
	}

	@Override
	public Font getItem(int position) {
		// Positions past the languages return the first local font, so localFontList must be
		// non-empty when that cell is queried.
		return (position<appLanguageList.size())?appLanguageList.get(position).getLanguageChildList().get(0):localFontList.get(0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_local_grid, null);
			viewHolder = new ViewHolder();
			viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
			viewHolder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			viewHolder.tv_languageName = (TextView) convertView.findViewById(R.id.tv_languageName);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// The text color cycles through six groups: position 7 gives 7 % 6 = 1 and so group2,
		// while position 3 gives group1.
		switch(position%6){
		case 0:
			ColorStateList cs = context.getResources().getColorStateList(R.color.group4);
			viewHolder.tv_count.setTextColor(cs);
			break;
		case 1:
			cs = context.getResources().getColorStateList(R.color.group2);
			viewHolder.tv_count.setTextColor(cs);
			break;
		case 2:
			cs = context.getResources().getColorStateList(R.color.group3);
			viewHolder.tv_count.setTextColor(cs);
			break;
		case 3:
			cs = context.getResources().getColorStateList(R.color.group1);
			viewHolder.tv_count.setTextColor(cs);
			break;
		case 4:
			cs = context.getResources().getColorStateList(R.color.group5);
			viewHolder.tv_count.setTextColor(cs);
			break;
		case 5:
			cs = context.getResources().getColorStateList(R.color.group6);
			viewHolder.tv_count.setTextColor(cs);
			break;
		}
		// These are the defaults for the "others" cell. A language position overwrites both below,
		// and a null child list counts as 0.
		viewHolder.tv_count.setText(localFontList.size()+"");
		viewHolder.tv_languageName.setText(context.getResources().getString(R.string.others));
		if (position < appLanguageList.size()){
			Language language = appLanguageList.get(position);
			viewHolder.tv_count.setText(language.getLanguageChildList()!=null?language.getLanguageChildList().size()+"":"0");
			viewHolder.tv_languageName.setText(ln[position]);
		}
		viewHolder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Language language = new Language();
				language.setLanguageName((position<appLanguageList.size())?appLanguageList.get(position).getLanguageName():context.getResources().getString(R.string.others));
				// The last cell passes the whole local font list as its children.
				language.setLanguageChildList((position<appLanguageList.size())?appLanguageList.get(position).getLanguageChildList():localFontList);
				Intent intent = new Intent(context, LocalItemActivity.class);
				// Replaces the name chosen above with ln at this position, so ln needs an entry
				// for every position, the last one included.
				language.setLanguageName(ln[position]);
				intent.putExtra("language", language);
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		return convertView;
	}

	/**
	 * Keeps the cell's views on the tag so rebinding skips lookups.
	 */
	class ViewHolder {
		LinearLayout layout;
		TextView tv_count;
		TextView tv_languageName;
	}

}
