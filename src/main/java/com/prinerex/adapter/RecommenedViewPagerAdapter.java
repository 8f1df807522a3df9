/*
 * Builds the header pager's pages, inflating a new view for each Language on every
 * instantiateItem. Each page shows the first font's name until LanAsyncImageLoader supplies the
 * header image. A tag of "head" plus the font id lets a late image callback find the page while it
 * is still attached to the pager. Clicks go through RecommenedGridAdapter.openPreview.
 */
package com.prinerex.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prinerex.activity.R;
import com.prinerex.model.Font;
import com.prinerex.model.Language;

import java.util.List;

/**
 * 首页推荐头部滑动图（3页）
 */
public class RecommenedViewPagerAdapter extends PagerAdapter {

	private Context context;
	private List<Language> languageList;
	/**
	 * Searched by tag when an image arrives. A page that destroyItem has already removed is not
	 * found, so it is not updated.
	 */
	private ViewPager viewpager;
	protected LanAsyncImageLoader asyncImageLoader;

	public RecommenedViewPagerAdapter(Context context, List<Language> languageList, ViewPager viewpager) {
		this.context = context;
		this.languageList = languageList;
		this.viewpager = viewpager;
		this.asyncImageLoader = LanAsyncImageLoader.getSmallImgInstance(context);
	}

	@Override
	public int getCount() {
		return languageList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View view = LayoutInflater.from(context).inflate(R.layout.recommend_viewpager_item, null);
		TextView tv_headFontName = (TextView) view.findViewById(R.id.tv_headFontName);

		final Language language = languageList.get(position);
		// 占位的空Language没有字体，只显示空白页
		if (language != null && language.getLanguageChildList() != null && language.getLanguageChildList().size() > 0) {
			// Only filled pages get a tag and a click listener. Placeholder pages stay blank and
			// ignore clicks.
			final Font font = language.getLanguageChildList().get(0);
			tv_headFontName.setText(font.getFontName());
			// 标签 "head"+字体id，图片回调据此找到控件
			tv_headFontName.setTag("head" + font.getId());

			// 1: 头部推荐图
			Drawable drawable = asyncImageLoader.loadDrawable(1, language, new LanAsyncImageLoader.ImageCallBack() {
				@Override
				public void imageCallBack(int fontId, Drawable d) {
					TextView textview = (TextView) viewpager.findViewWithTag("head" + fontId);
					if (textview != null) {
						textview.setText("");
						textview.setBackgroundDrawable(d);
					}
				}
			});
			// 缓存中已有则直接显示
			if (drawable != null) {
				// On a cache miss a fresh page needs no reset, because it was just inflated and
				// never held an earlier image.
				tv_headFontName.setText("");
				tv_headFontName.setBackgroundDrawable(drawable);
			}

			tv_headFontName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RecommenedGridAdapter.openPreview(context, language, font);
				}
			});
		}

		((ViewPager) container).addView(view, 0);
		// Returning the view itself matches the identity check in isViewFromObject.
		return view;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

}
