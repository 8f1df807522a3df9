/*
 * Reuses SearchGridAdapter as it is, with a list row layout that includes a description view, so
 * only the constructor differs.
 */
package com.prinerex.adapter;

import android.content.Context;
import android.widget.ListView;

import com.prinerex.activity.R;
import com.prinerex.model.Ad;

import java.util.List;

/**
 * 推荐应用更多页的列表：图标、名称和描述
 */
public class SearchRecommendMoreAdapter extends SearchGridAdapter {

	public SearchRecommendMoreAdapter(Context context, List<Ad> adList, ListView listview) {
		super(context, adList, listview, R.layout.search_more_item);
	}

}
