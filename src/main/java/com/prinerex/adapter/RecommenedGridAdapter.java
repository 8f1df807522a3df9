/*
 * Fills a grid with one cell per Language, and each cell stands for that language's first font. A
 * cell first shows the font name. LanAsyncImageLoader then replaces the name with a recommendation
 * image, and finds the cell again through a tag built from the font id. Every cell gets the same
 * height, so all rows together fill the given grid height. A click opens PreviewActivity through
 * openPreview, which RecommenedViewPagerAdapter also uses.
 */
package com.prinerex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.prinerex.activity.PreviewActivity;
import com.prinerex.activity.R;
import com.prinerex.model.Download;
import com.prinerex.model.Font;
import com.prinerex.model.Language;
import com.prinerex.util.AppDBHelp;

import java.util.List;

/**
 * 首页推荐九宫格（6个）
 */
public class RecommenedGridAdapter extends BaseAdapter {

	private Context context;
	private List<Language> languageList;
	/**
	 * Searched by tag when an image arrives, because the cell that asked for it may since have
	 * been recycled.
	 */
	private GridView gridview;
	// 网格可用的总高度
	private int gridHeight;
	/**
	 * This is the same small-image instance that RecommenedViewPagerAdapter asks for.
	 */
	protected LanAsyncImageLoader asyncImageLoader;

	public RecommenedGridAdapter(Context context, List<Language> languageList, int gridHeight, GridView gridview) {
		this.context = context;
		this.languageList = languageList;
		this.gridview = gridview;
		this.gridHeight = gridHeight;
		this.asyncImageLoader = LanAsyncImageLoader.getSmallImgInstance(context);
	}

	@Override
	public int getCount() {
		return languageList.size();
	}

	@Override
	public Language getItem(int position) {
		return languageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.recommend_grid_item, null);
			// 按布局的列数算出行数，各行平分网格高度（去掉内边距和行间距），6个格子刚好铺满
			int columns = Math.max(gridview.getNumColumns(), 1);
			// This is ceiling division: six items in three columns give two rows, and seven items
			// would give three.
			int rows = (getCount() + columns - 1) / columns;
			// Example: gridHeight 900, padding 10 at top and bottom, spacing 20 and two rows give
			// (900 - 10 - 10 - 20) / 2 = 430 pixels per cell.
			int itemHeight = (gridHeight - gridview.getPaddingTop() - gridview.getPaddingBottom() - gridview.getVerticalSpacing() * (rows - 1)) / rows;
			// The height is set only when a row is inflated. Recycled rows keep it, so the item
			// count at inflation time decides the size.
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
			viewHolder = new ViewHolder();
			viewHolder.tv_gridFontName = (TextView) convertView.findViewById(R.id.tv_gridFontName);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final Language language = getItem(position);
		// 占位的空Language没有字体：空白且不可点
		if (language == null || language.getLanguageChildList() == null || language.getLanguageChildList().size() == 0) {
			viewHolder.tv_gridFontName.setText("");
			// Clearing the tag keeps a late image callback from painting over a blank cell.
			viewHolder.tv_gridFontName.setTag(null);
			viewHolder.tv_gridFontName.setBackgroundDrawable(new BitmapDrawable());
			viewHolder.tv_gridFontName.setOnClickListener(null);
			return convertView;
		}

		final Font font = language.getLanguageChildList().get(0);
		// 标签 "grid"+字体id，图片回调据此找到控件
		viewHolder.tv_gridFontName.setTag("grid" + font.getId());

		// 2: 九宫格推荐图
		Drawable drawable = asyncImageLoader.loadDrawable(2, language, new LanAsyncImageLoader.ImageCallBack() {
			@Override
			public void imageCallBack(int fontId, Drawable d) {
				// The lookup is by tag, so a recycled cell that now shows another font is not
				// overwritten. The result is null when no attached cell carries the tag.
				TextView textview = (TextView) gridview.findViewWithTag("grid" + fontId);
				if (textview != null) {
					textview.setText("");
					textview.setBackgroundDrawable(d);
				}
			}
		});
		// 缓存命中直接显示；否则先显示字体名，并清掉复用控件的旧图
		if (drawable != null) {
			viewHolder.tv_gridFontName.setText("");
			viewHolder.tv_gridFontName.setBackgroundDrawable(drawable);
		} else {
			viewHolder.tv_gridFontName.setText(font.getFontName());
			viewHolder.tv_gridFontName.setBackgroundDrawable(new BitmapDrawable());
		}

		// The listener is set again on every bind, so a recycled cell opens the font it now shows.
		viewHolder.tv_gridFontName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPreview(context, language, font);
			}
		});

		return convertView;
	}

	/**
	 * 打开推荐字体的预览（语言带分类的id和名称，只含这一个字体），并保存浏览历史
	 */
	static void openPreview(Context context, Language language, Font font) {
		Language lang = new Language();
		// Falls back to the font's own language id when the language has none.
		lang.setId(language.getId() != null ? language.getId() : font.getLanguageId());
		lang.setLanguageName(language.getLanguageName());
		// subList(0, 1) keeps only the first font, which PreviewActivity reads as the font to
		// preview. Both callers reach this only for languages with at least one font.
		lang.setLanguageChildList(language.getLanguageChildList().subList(0, 1));

		Download download = new Download();
		download.setLanguage(lang);

		Intent intent = new Intent(context, PreviewActivity.class);
		intent.putExtra("download", download);
		// 不保留在历史栈中
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		context.startActivity(intent);
		// 切换动画效果
		((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		// 保存浏览历史
		AppDBHelp.getInstance(context).saveHistory(font.getId());
	}

	class ViewHolder {
		TextView tv_gridFontName; // 字体名称/推荐图
	}

}
