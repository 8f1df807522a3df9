/*
 * Feeds an ExpandableListView with one group per language and one child row per font, taking both
 * from a map keyed by group position. Group titles come by position from the string array
 * R.array.ln, so that array needs at least as many entries as the map. Each child row asks the
 * shared LanAsyncImageLoader for a preview of its single font. A cached image is applied at once;
 * a later one is applied by the callback, which searches the list for the view tagged "tv" plus
 * the reported id, the same form set on the name view. Tapping a row opens PreviewActivity with a
 * Download wrapping that font and saves the font id to history through AppDBHelp.
 */
package com.prinerex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinerex.activity.PreviewActivity;
import com.prinerex.activity.R;
import com.prinerex.model.Download;
import com.prinerex.model.Font;
import com.prinerex.model.Language;
import com.prinerex.util.AppDBHelp;
import com.prinerex.util.HelpUtil;

import java.util.Map;

public class CategoryAdapter extends BaseExpandableListAdapter {

	private Context context;
	/**
	 * Keys must run from 0 to size-1 with no gaps, because every method looks a group up by its
	 * position.
	 */
	private Map<Integer, Language> categoryMap;
	/**
	 * Group titles, indexed by group position rather than read from the Language objects.
	 */
	private String[] ln;
	private ExpandableListView expandableListView;
	protected LanAsyncImageLoader asyncImageLoader;

	public CategoryAdapter(Context context, Map<Integer, Language> categoryMap, ExpandableListView expandableListView) {

		asyncImageLoader = LanAsyncImageLoader.getSmallImgInstance(context);
		this.context = context;
		this.categoryMap = categoryMap;
		this.expandableListView = expandableListView;
		ln = context.getResources().getStringArray(R.array.ln);

	}

	/**
	 * 获取分组的节点数量
	 */
	@Override
	public int getGroupCount() {

		return categoryMap.size();
	}

	/**
	 * 获取各分组下的字体数量
	 */
	@Override
	public int getChildrenCount(int groupPosition) {

		// Gives 0 for a null or empty map or a group whose child list is null.
		return categoryMap != null && categoryMap.size() > 0 && categoryMap.get(groupPosition).getLanguageChildList() != null ? categoryMap.get(groupPosition).getLanguageChildList().size() : 0;
	}

	/**
	 * 获取指定组位置处的组数据
	 */
	@Override
	public Language getGroup(int groupPosition) {

		return categoryMap != null && categoryMap.size() > 0 ? categoryMap.get(groupPosition) : null;
	}

	/**
	 * 获取指定组位置处的子节点数据
	 */
	@Override
	public Font getChild(int groupPosition, int childPosition) {

		// Unlike getChildrenCount, this does not check for a null child list.
		return categoryMap != null && categoryMap.size() > 0 ? categoryMap.get(groupPosition).getLanguageChildList().get(childPosition) : null;
	}

	/**
	 * 获取指定组位置的 组ID
	 */
	@Override
	public long getGroupId(int groupPosition) {

		return groupPosition;
	}

	/**
	 * 获取子节点的 ID
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {

		// The child id is the child position alone, so the same id appears in each group.
		return childPosition;
	}

	/**
	 * 组和子元素是否持有稳定的ID，也就是底层数据的改变不会影响到它们(是否绑定到指定对象)
	 */
	@Override
	public boolean hasStableIds() {

		return true;
	}

	/**
	 * 获取显示指定组的视图对象
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {

		// 加载组元素布局
		GroupViewHolder groupViewHolder;
		// A recycled view carries its holder in its tag, so findViewById runs only when a layout
		// is inflated.
		if (view == null) {

			// 组元素的布局文件对应的id
			view = LayoutInflater.from(context).inflate(R.layout.activity_category_group, null);
			groupViewHolder = new GroupViewHolder();

			groupViewHolder.layout_group = (LinearLayout) view.findViewById(R.id.layout_group);
			groupViewHolder.flag = (TextView) view.findViewById(R.id.flag);
			groupViewHolder.tv_languageName = (TextView) view.findViewById(R.id.tv_languageName); // 组标题
			groupViewHolder.tv_childCount = (TextView) view.findViewById(R.id.tv_childCount); // 子元素个数

			view.setTag(groupViewHolder);

		} else {
			groupViewHolder = (GroupViewHolder) view.getTag();
		}

		groupViewHolder.tv_languageName.setText(ln[groupPosition]);
		// The count shown comes from getLanguageChildCount, which is separate from the child list
		// size used by getChildrenCount.
		groupViewHolder.tv_childCount.setText("" + categoryMap.get(groupPosition).getLanguageChildCount());
		// Child rows use "tv" plus the font id, which the image callback searches for, so the
		// group count takes another prefix.
		groupViewHolder.tv_childCount.setTag("group" + groupPosition);

		// Three colour schemes repeat by position. For example, group 4 gives 4 % 3 = 1, so it
		// uses expand1/collspand1 and the group2 colour.
		switch (groupPosition % 3) {
		case 0:
			groupViewHolder.flag.setBackgroundResource(isExpanded ? R.drawable.expand3 : R.drawable.collspand3);
			groupViewHolder.tv_childCount.setBackgroundResource(R.color.group1);
			break;
		case 1:
			groupViewHolder.flag.setBackgroundResource(isExpanded ? R.drawable.expand1 : R.drawable.collspand1);
			groupViewHolder.tv_childCount.setBackgroundResource(R.color.group2);
			break;
		case 2:
			groupViewHolder.flag.setBackgroundResource(isExpanded ? R.drawable.expand2 : R.drawable.collspand2);
			groupViewHolder.tv_childCount.setBackgroundResource(R.color.group3);
			break;

		}

		return view;
	}

	/**
	 * 获取显示指定组中的指定子元素数据的视图
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup parent) {

		// The font is looked up on every call because a recycled view may have shown a different
		// font.
		final Font font = categoryMap.get(groupPosition).getLanguageChildList().get(childPosition);
		ChildViewHolder childViewHolder;

		// 加载子元素布局
		if (view == null) {

			// 子元素的布局文件对应的id
			view = LayoutInflater.from(context).inflate(R.layout.activity_category_item, null);
			childViewHolder = new ChildViewHolder();

			childViewHolder.tv_fontName = (TextView) view.findViewById(R.id.iv_fontName); // 字体名称
			childViewHolder.iv_fontState = (ImageView) view.findViewById(R.id.iv_fontState); // 字体状态
			childViewHolder.tv_downcount = (TextView) view.findViewById(R.id.tv_downcount); // 字体下载量
			childViewHolder.tv_fontSize = (TextView) view.findViewById(R.id.tv_fontSize);// 字体大小
			childViewHolder.tv_isDownload = (TextView) view.findViewById(R.id.tv_isDownload); // 字体是否下载过
			childViewHolder.layout = (RelativeLayout) view.findViewById(R.id.layout);
			childViewHolder.layout_info = (LinearLayout) view.findViewById(R.id.layout_info);

			view.setTag(childViewHolder);

		} else {

			childViewHolder = (ChildViewHolder) view.getTag();

		}

		LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) childViewHolder.tv_fontName.getLayoutParams();
		int length = font.getFontName().length();
		// Width grows with name length, capped at 9 characters. A 12-character name gives 9*20 =
		// 180, and a 5-character name gives 100, each multiplied by the
		// HelpUtil.getMobileParams(context, 2) factor.
		params.width = (int) ((length > 9 ? 9 : length) * 20 * HelpUtil.getMobileParams(context, 2));
		childViewHolder.tv_fontName.setLayoutParams(params);
		childViewHolder.tv_fontName.setText(font.getFontName());
		// This tag lets the asynchronous callback find the view that still shows this font, not
		// one recycled for another row.
		childViewHolder.tv_fontName.setTag("tv" + font.getId());

		// The loader gets a Language holding only this font: subList(childPosition, childPosition
		// + 1) is a one-element view of the group's list.
		Language language = new Language();
		language.setLanguageName(categoryMap.get(groupPosition).getLanguageName());
		language.setLanguageChildList(categoryMap.get(groupPosition).getLanguageChildList().subList(childPosition, childPosition + 1));

		// 为子条目加载图片
		Drawable drawable = asyncImageLoader.loadDrawable(0, language, new LanAsyncImageLoader.ImageCallBack() {

			@Override
			public void imageCallBack(int id, Drawable d) {

				// Searches the whole list instead of using childViewHolder, which may by now
				// belong to another row. A null result means no view currently carries the tag.
				TextView textview = (TextView) expandableListView.findViewWithTag("tv" + id);

				if (textview != null) {
					textview.setText("");
					// A drawable under 1 pixel wide or high counts as a failed load and is
					// replaced by loadfail. The cached path below applies the same test.
					if (d.getIntrinsicWidth() < 1 || d.getIntrinsicHeight() < 1) {
						textview.setBackgroundResource(R.drawable.loadfail);
					} else {
						textview.setBackgroundDrawable(d);
					}
				}
			}
		});

		// Non-null means the image was cached. The text is cleared so only the image shows.
		if (drawable != null) {
			childViewHolder.tv_fontName.setText("");
			if (drawable.getIntrinsicWidth() < 1 || drawable.getIntrinsicHeight() < 1) {
				childViewHolder.tv_fontName.setBackgroundResource(R.drawable.loadfail);
			} else {
				childViewHolder.tv_fontName.setBackgroundDrawable(drawable);
			}

		} else {
			// With no image yet, the name appears as text over an empty drawable, which also
			// replaces any background left by a recycled row.
			childViewHolder.tv_fontName.setText(font.getFontName());
			childViewHolder.tv_fontName.setBackgroundDrawable(new BitmapDrawable());
		}

		// A null state counts as 0, meaning no badge; 1 shows the new badge and 2 the hot badge.
		// Any other value leaves the badge from whatever the view last showed.
		int stateFlag = font.getFontState() == null ? 0 : font.getFontState();
		switch (stateFlag) {
		case 0:
			childViewHolder.iv_fontState.setBackgroundDrawable(new BitmapDrawable());
			break;
		case 1:
			childViewHolder.iv_fontState.setBackgroundResource(R.drawable.ic_new);
			break;
		case 2:
			childViewHolder.iv_fontState.setBackgroundResource(R.drawable.ic_hot);
			break;
		}

		childViewHolder.tv_downcount.setText(font.getFontDownloadCount() + "");
		childViewHolder.tv_fontSize.setText(font.getFontSize());
		// The listener is replaced on every bind so it captures this row's positions.
		childViewHolder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the image request, this wrapper also carries the language id.
				Language language = new Language();
				language.setId(categoryMap.get(groupPosition).getId());
				language.setLanguageName(categoryMap.get(groupPosition).getLanguageName());
				language.setLanguageChildList(categoryMap.get(groupPosition).getLanguageChildList().subList(childPosition, childPosition + 1));

				Font font = language.getLanguageChildList().get(0);

				Download download = new Download();
				download.setLanguage(language);

				Intent intent = new Intent(context, PreviewActivity.class);
				intent.putExtra("download", download);

				// 不保留在历史栈中
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

				// The context must be an Activity, because it is cast for the transition right
				// after this call.
				context.startActivity(intent);

				// 切换动画效果
				((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

				// 保存浏览历史
				AppDBHelp.getInstance(context).saveHistory(font.getId());

			}
		});

		// Both visibilities are reset on every bind because views are recycled.
		childViewHolder.tv_isDownload.setVisibility(View.VISIBLE);
		childViewHolder.layout_info.setVisibility(View.GONE);

		// Green is restored each time because the paused branch sets another colour, which a
		// reused view would otherwise keep.
		ColorStateList cs = context.getResources().getColorStateList(R.color.green);
		childViewHolder.tv_isDownload.setTextColor(cs);
		// Codes 1 to 4 are checked in order and the first match sets the label: downloading,
		// paused in the group3 colour, downloaded, installed. If none match, layout_info with the
		// download count and size is shown instead.
		if (HelpUtil.isDownload(font.getId() + "", null, 1)) {
			childViewHolder.tv_isDownload.setText(context.getResources().getString(R.string.downloading));
		} else if (HelpUtil.isDownload(font.getId() + "", null, 2)) {
			childViewHolder.tv_isDownload.setText(context.getResources().getString(R.string.downloadpause));
			ColorStateList cs1 = context.getResources().getColorStateList(R.color.group3);
			childViewHolder.tv_isDownload.setTextColor(cs1);
		} else if (HelpUtil.isDownload(font.getId() + "", null, 3)) {
			childViewHolder.tv_isDownload.setText(context.getResources().getString(R.string.downloaded));
		} else if (HelpUtil.isDownload(font.getId() + "", null, 4)) {
			childViewHolder.tv_isDownload.setText(context.getResources().getString(R.string.installed));
		} else {
			childViewHolder.tv_isDownload.setVisibility(View.GONE);
			childViewHolder.layout_info.setVisibility(View.VISIBLE);
		}

		return view;
	}

	/**
	 * 子条目是否可点击
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

	/**
	 * 组条目的布局信息
	 */
	class GroupViewHolder {

		TextView tv_languageName; // 语言名称
		TextView tv_childCount; // 子元素数量
		TextView flag; // 展开/折叠标识
		LinearLayout layout_group; // 组容器

	}

	/**
	 * 子条目的布局信息
	 */
	class ChildViewHolder {

		TextView tv_fontName; // 字体名称
		ImageView iv_fontState; // 字体状态
		TextView tv_downcount; // 下载数量
		TextView tv_fontSize; // 字体大小
		TextView tv_isDownload; // 是否下载过
		LinearLayout layout_info;
		RelativeLayout layout;

	}

}
