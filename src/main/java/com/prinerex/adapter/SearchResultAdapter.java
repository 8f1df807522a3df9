/*
 * Shows search results as list rows, one per Language, each built from the first Font in that
 * language's child list. Rows are recycled through a ViewHolder kept in the view's tag. The
 * font-name preview image comes from LanAsyncImageLoader: a cached drawable is used at once, and
 * otherwise a callback finds the row again by the tag on the name view. The download label comes
 * from HelpUtil.isDownload. A tap on a row opens PreviewActivity and records the font in the
 * browsing history.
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
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinerex.activity.PreviewActivity;
import com.prinerex.activity.R;
import com.prinerex.model.Download;
import com.prinerex.model.Font;
import com.prinerex.model.Language;
import com.prinerex.util.AppDBHelp;
import com.prinerex.util.HelpUtil;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter {
	/**
	 * Read when a row is bound and again when it is clicked, so the click handler opens whatever
	 * item sits at that position when the tap happens.
	 */
	private List<Language> languageList;
	private Context context;
	private ListView listview;
	protected LanAsyncImageLoader asyncImageLoader;

	public SearchResultAdapter(Context context, List<Language> languageList,ListView listview) {
		this.context = context;
		// Uses the loader's small-image instance, which is shared through the static factory and
		// is not created per adapter.
		this.asyncImageLoader = LanAsyncImageLoader.getSmallImgInstance(context);
		this.languageList = languageList;
		this.listview = listview;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row is inflated and looked up; a recycled row reuses the holder stored in its
		// tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_seach_list_item, null);
			holder = new ViewHolder();
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
			holder.layout_info = (LinearLayout) convertView.findViewById(R.id.layout_info);
			holder.iv_fontName = (TextView) convertView.findViewById(R.id.iv_fontName);
			holder.iv_flag = (TextView) convertView.findViewById(R.id.iv_flag);
			holder.tv_fontDownloadCount = (TextView) convertView.findViewById(R.id.tv_fontDownloadCount);
			holder.tv_fontSize = (TextView) convertView.findViewById(R.id.tv_fontSize);
			holder.tv_isDownload = (TextView) convertView.findViewById(R.id.tv_isDownload);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Language language = languageList.get(position);
		// Every Language must have at least one child font, because get(0) throws on an empty
		// list.
		final Font font = language.getLanguageChildList().get(0);
		
		/** 新字体or热门字体 */
		switch(null ==font.getFontState()?0:font.getFontState()){
		// A null font state is treated as 0. State 1 shows the "new" badge, state 2 shows the
		// "hot" badge, and any other value falls to the default.
		case 1:holder.iv_flag.setBackgroundResource(R.drawable.ic_new);
			break;
		case 2:holder.iv_flag.setBackgroundResource(R.drawable.ic_hot);
			break;
		// An empty BitmapDrawable clears the badge so a recycled row does not keep the badge of a
		// font it showed earlier.
		default:holder.iv_flag.setBackgroundDrawable(new BitmapDrawable());
			break;
		}
	
		/** 根据字体名自适应宽  **/
		RelativeLayout.LayoutParams lP = (RelativeLayout.LayoutParams) holder.iv_fontName.getLayoutParams();
		// The width grows with the name length but stops at 9 characters. For a 14-character name,
		// size is 9, so the width is 9*20 = 180 times the getMobileParams factor.
		int size = font.getFontName().length()>9?9:font.getFontName().length();
		lP.width = (int)((size*20*HelpUtil.getMobileParams(context, 2)));
		holder.iv_fontName.setLayoutParams(lP);

		// Tagging the name view with the font id lets the image callback find this view later
		// without holding a reference to the holder.
		holder.iv_fontName.setTag(font.getId());
		holder.iv_fontName.setText(font.getFontName());
		Drawable drawable = asyncImageLoader.loadDrawable(0, language, new LanAsyncImageLoader.ImageCallBack() {
			@Override
			public void imageCallBack(final int tag,Drawable imageDrawable) {
				// The callback can arrive after the row was recycled, so it searches the list by
				// tag instead of using this holder. A null result means no visible view carries
				// that tag, and then nothing changes.
				TextView imagev = (TextView) listview.findViewWithTag(tag);
				if(imagev!=null){
					imagev.setText("");
					imagev.setBackgroundDrawable(imageDrawable);
				}
			}
		});
		// If the loader returns a cached drawable, it replaces the text at once. Otherwise a
		// transparent background is set so a recycled row does not show an earlier font's image.
		if (drawable != null) {
			holder.iv_fontName.setText("");
			holder.iv_fontName.setBackgroundDrawable(drawable);
		} else {
			holder.iv_fontName.setBackgroundResource(android.R.color.transparent);
		}
		
		// Both views are reset on each bind, because a recycled row may have had either one
		// hidden.
		holder.tv_isDownload.setVisibility(View.VISIBLE);
		holder.layout_info.setVisibility(View.GONE);
		// The states are checked in order 1 to 4, and the first match sets the label. If none
		// matches, the label is hidden and the count and size are shown.
		if (HelpUtil.isDownload(font.getId()+"", null, 1)) {
			holder.tv_isDownload.setText(context.getResources().getString(R.string.downloading));
		} else if (HelpUtil.isDownload(font.getId()+"", null, 2)) {
			holder.tv_isDownload.setText(context.getResources().getString(R.string.downloadpause));
		} else if (HelpUtil.isDownload(font.getId()+"", null, 3)) {
			holder.tv_isDownload.setText(context.getResources().getString(R.string.downloaded));
		} else if (HelpUtil.isDownload(font.getId()+"", null, 4)) {
			holder.tv_isDownload.setText(context.getResources().getString(R.string.installed));
		} else{
			holder.tv_isDownload.setVisibility(View.GONE);
			holder.layout_info.setVisibility(View.VISIBLE);
		}
		
		// Concatenating with "" turns the count into text, so setText does not receive a number
		// that it would treat as a resource id.
		holder.tv_fontDownloadCount.setText("" + font.getFontDownloadCount());
		holder.tv_fontSize.setText(font.getFontSize());
		
		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Download download = new Download();
				download.setLanguage(languageList.get(position));
				Intent it = new Intent(context, PreviewActivity.class);
				it.putExtra("download", download);
				// FLAG_ACTIVITY_NO_HISTORY keeps the preview screen out of the back stack once the
				// user leaves it. The next line casts context to Activity, so this adapter needs
				// an Activity context.
				it.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				context.startActivity(it);
				((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				//保存浏览历史
				AppDBHelp.getInstance(context).saveHistory(languageList.get(position).getLanguageChildList().get(0).getId());
			}
		});
		return convertView;
	}

	/**
	 * Holds the child views found once when a row is inflated, so later binds skip findViewById.
	 */
	class ViewHolder {
		RelativeLayout layout;
		LinearLayout layout_info;
		TextView iv_flag;
		TextView iv_fontName;
		TextView tv_isDownload;
		TextView tv_fontDownloadCount;
		TextView tv_fontSize;
	}
}
