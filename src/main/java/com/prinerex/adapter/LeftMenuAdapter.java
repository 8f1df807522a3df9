/*
 * Adapts a string array to rows that each show one text. Recycled rows are reused through a
 * ViewHolder kept in each row's tag.
 */
package com.prinerex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prinerex.activity.R;

/**
 * 左侧菜单适配器，每项一行文字
 */
public class LeftMenuAdapter extends BaseAdapter {

	private Context context;
	private String[] menus;

	/**
	 * The array is kept as given: its length fixes the row count and its order fixes the
	 * positions.
	 */
	public LeftMenuAdapter(Context context, String[] menus) {
		this.context = context;
		this.menus = menus;
	}

	@Override
	public int getCount() {
		return menus.length;
	}

	@Override
	public String getItem(int position) {
		return menus[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A row is inflated only when the list has none to recycle. A recycled row keeps its
		// holder in the tag, so findViewById runs once per row.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.left_menu_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_menuName = (TextView) convertView.findViewById(R.id.tv_menuName);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_menuName.setText(menus[position]);
		return convertView;
	}

	class ViewHolder {
		TextView tv_menuName; // 菜单名称
	}

}
