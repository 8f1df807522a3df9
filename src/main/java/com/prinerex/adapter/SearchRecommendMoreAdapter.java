package com.prinerex.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prinerex.activity.R;
import com.prinerex.model.Ad;

import java.util.List;

/**
 * 推荐应用更多页的列表
 */
public class SearchRecommendMoreAdapter extends BaseAdapter {

	private Context context;
	private List<Ad> adList;
	private ListView listview;

	public SearchRecommendMoreAdapter(Context context, List<Ad> adList, ListView listview) {
		this.context = context;
		this.adList = adList;
		this.listview = listview;
	}

	@Override
	public int getCount() {
		return adList.size();
	}

	@Override
	public Ad getItem(int position) {
		return adList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.search_more_item, null);
			viewHolder = new ViewHolder();
			viewHolder.layout_ad = (LinearLayout) convertView.findViewById(R.id.layout_ad);
			viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final Ad ad = getItem(position);
		viewHolder.tv_name.setText(ad.getWallpaperName());
		viewHolder.tv_desc.setText(ad.getWallpaperDesc());

		// 图标以地址为标签，回调据此找到控件
		viewHolder.iv_icon.setTag(ad.getWallpaperIconURL());
		Drawable drawable = AdAsyncImageLoader.getImgInstance(context).loadDrawable(ad.getWallpaperIconURL(), new AdAsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String url) {
				ImageView imageView = (ImageView) listview.findViewWithTag(url);
				if (imageView != null) {
					imageView.setImageDrawable(imageDrawable);
				}
			}
		});
		// 缓存命中直接显示，否则先用默认图标
		if (drawable != null) {
			viewHolder.iv_icon.setImageDrawable(drawable);
		} else {
			viewHolder.iv_icon.setImageResource(R.drawable.icon);
		}

		viewHolder.layout_ad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchGridAdapter.downloadAd(context, ad);
			}
		});
		return convertView;
	}

	class ViewHolder {
		LinearLayout layout_ad;
		ImageView iv_icon; // 图标
		TextView tv_name; // 名称
		TextView tv_desc; // 描述
	}

}
