/*
 * Shows recommended apps (Ad items) with an icon, a name and, when the layout has one, a
 * description. The public constructor serves a grid, and the protected one lets a subclass use a
 * list and another row layout. Icons come from AdAsyncImageLoader and are matched back to their
 * rows by using the icon address as the view tag. A click on a row passes the app's download
 * address to DownloadService, either by the store route or as a direct package download.
 */
package com.prinerex.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinerex.activity.R;
import com.prinerex.model.Ad;
import com.prinerex.service.DownloadService;

import java.util.List;

/**
 * 推荐应用九宫格；更多页的列表（SearchRecommendMoreAdapter）用同样的行，另有描述
 */
public class SearchGridAdapter extends BaseAdapter {

	private Context context;
	private List<Ad> adList;
	/**
	 * Any list or grid works here, because only findViewWithTag is called on it.
	 */
	private AbsListView listview;
	/**
	 * The row layout must contain layout_ad, iv_icon and tv_name. tv_desc is optional.
	 */
	private int layout;

	public SearchGridAdapter(Context context, List<Ad> adList, GridView gridview) {
		this(context, adList, gridview, R.layout.search_grid_item);
	}

	protected SearchGridAdapter(Context context, List<Ad> adList, AbsListView listview, int layout) {
		this.context = context;
		this.adList = adList;
		this.listview = listview;
		this.layout = layout;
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
			convertView = LayoutInflater.from(context).inflate(layout, null);
			viewHolder = new ViewHolder();
			viewHolder.layout_ad = (LinearLayout) convertView.findViewById(R.id.layout_ad);
			viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			// findViewById returns null when the layout lacks the id, and that null is how rows
			// without a description are told apart below.
			viewHolder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final Ad ad = getItem(position);
		viewHolder.tv_name.setText(ad.getWallpaperName());
		// 只有列表的行有描述
		if (viewHolder.tv_desc != null) {
			viewHolder.tv_desc.setText(ad.getWallpaperDesc());
		}

		// 图标以地址为标签，回调据此找到控件
		viewHolder.iv_icon.setTag(ad.getWallpaperIconURL());
		Drawable drawable = AdAsyncImageLoader.getImgInstance(context).loadDrawable(ad.getWallpaperIconURL(), new AdAsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String url) {
				// A recycled row that is now tagged with another address is not found, so a late
				// icon cannot land on the wrong app.
				ImageView imageView = (ImageView) listview.findViewWithTag(url);
				if (imageView != null) {
					imageView.setImageDrawable(imageDrawable);
				}
			}
		});
		// 缓存命中直接显示，否则先用默认图标（复用的控件可能还是别的图）
		if (drawable != null) {
			viewHolder.iv_icon.setImageDrawable(drawable);
		} else {
			viewHolder.iv_icon.setImageResource(R.drawable.icon);
		}

		// The listener is replaced on every bind, so a recycled row downloads the app it now
		// shows.
		viewHolder.layout_ad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadAd(context, ad);
			}
		});
		return convertView;
	}

	/**
	 * 下载推荐应用：市场地址打开商店，否则后台下载安装包
	 */
	private static void downloadAd(Context context, Ad ad) {
		String url = ad.getWallpaperDownloadURL();
		// The choice rests on the address text alone: a store scheme at the start, or a store web
		// path anywhere in it.
		if (url.startsWith("market://") || url.contains("play.google.com/store")) {
			DownloadService.downGooglePlayFile(context, url);
		} else {
			// 通知id取下载地址的hash，同一个应用重复点击不会重复下载
			DownloadService.downNewFile(url, url.hashCode(), ad.getWallpaperApkName(), ad.getWallpaperName());
		}
	}

	class ViewHolder {
		LinearLayout layout_ad;
		ImageView iv_icon; // 图标
		TextView tv_name; // 名称
		TextView tv_desc; // 描述
	}

}
