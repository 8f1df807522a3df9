/*
 * Binds a list of Language entries to history rows, each showing the first Font of its entry.
 * getView reuses a tagged ViewHolder, sizes and fills the font-name view, and asks the shared
 * LanAsyncImageLoader for the preview picture. A cached picture is applied at once; a downloaded
 * one reaches the row later through a callback that finds the view by its font-id tag in the
 * ListView. The row then shows either a download state from HelpUtil or the font's download count
 * and size, and tapping it opens PreviewActivity with that entry's fonts wrapped in a Download.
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
import com.prinerex.util.HelpUtil;

import java.util.List;

public class HistoryAdapter extends BaseAdapter{
	private Context context;
	private List<Language> languagesList;
	/**
	 * Searched by the image callback for the view tagged with a font id, so a picture that arrives
	 * after its row has scrolled away finds no view and is dropped.
	 */
	private ListView listview;
	/**
	 * Overwritten on every getView call; it holds the entry of the row bound last.
	 */
	private Language language;
	/**
	 * A shared singleton, so its picture cache spans every adapter that uses it.
	 */
	protected LanAsyncImageLoader asyncImageLoader;

	public HistoryAdapter(Context context,List<Language> fontList,ListView listview){
		this.context = context;
		this.asyncImageLoader = LanAsyncImageLoader.getSmallImgInstance(context);
		this.languagesList=fontList;
		this.listview = listview;
	} 
	 
	@Override
	public int getCount() {
		return languagesList.size();
	} 

	@Override
	public Language getItem(int position) {
		return languagesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder viewHolder;
		// A null entry yields an empty plain View instead of a row.
		language = getItem(position);
		if (language != null){
			// Only the first child font drives the row; an entry with an empty child list throws
			// here.
			final Font font = language.getLanguageChildList().get(0);
			// A bare view left by a null entry has no holder and is inflated anew.
			if (convertView == null || convertView.getTag() == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.activity_history_item, null);
				viewHolder = new ViewHolder();
				viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
				viewHolder.layout_info = (LinearLayout) convertView.findViewById(R.id.layout_info);
				viewHolder.iv_fontName = (TextView) convertView.findViewById(R.id.iv_fontName);
				viewHolder.iv_flag = (TextView) convertView.findViewById(R.id.iv_flag);
				viewHolder.tv_fontDownloadCount = (TextView) convertView.findViewById(R.id.tv_fontDownloadCount);
				viewHolder.tv = (TextView) convertView.findViewById(R.id.tv);
				viewHolder.tv_fontSize = (TextView) convertView.findViewById(R.id.tv_fontSize);
				viewHolder.tv_isDownload = (TextView) convertView.findViewById(R.id.tv_isDownload);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The listener is replaced on each bind so a recycled row opens its current position.
			// A fresh Language copies this entry's name and child list, and the context has to be
			// an Activity for the transition call.
			viewHolder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Download download = new Download();
					Language language = new Language();
					language.setLanguageName(getItem(position).getLanguageName());
					language.setLanguageChildList(languagesList.subList(position, position+1).get(0).getLanguageChildList());
					download.setLanguage(language);
					Intent intent = new Intent(context, PreviewActivity.class);
					intent.putExtra("download", download);
					// NO_HISTORY keeps the preview out of the back stack once the user leaves it.
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
			});
			//根据字体名字长度来动态设置控件宽度
			RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) viewHolder.iv_fontName.getLayoutParams();
			// Caps the width at nine characters: a 12-character name gives 9 * 20 = 180 times the
			// HelpUtil.getMobileParams factor, and a 4-character name gives 80 times it.
			int nameLenth = font.getFontName().length()>9?9:font.getFontName().length();
			params.width = (int) (nameLenth * 20 * HelpUtil.getMobileParams(context,2));
			viewHolder.iv_fontName.setLayoutParams(params);
			
			viewHolder.iv_fontName.setText(font.getFontName());
			// The image callback matches this font-id tag, so a picture lands only on the view
			// currently showing this font.
			viewHolder.iv_fontName.setTag(font.getId());
			// Category 0 asks for the preview picture. A cached one comes back now; otherwise null
			// is returned and the callback fires later on this thread's looper.
			Drawable dra = asyncImageLoader.loadDrawable(0, language, new LanAsyncImageLoader.ImageCallBack() {
				@Override
				public void imageCallBack(int fontId, Drawable drawable) {
					TextView textview = (TextView) listview.findViewWithTag(fontId);
					if (textview != null){
						textview.setText("");
						textview.setBackgroundDrawable(drawable);
					}
				}
			});
			// The name text is cleared when the picture shows it. Otherwise the text is restored,
			// and an empty drawable replaces any picture left from a recycled row.
			if (dra != null) {
				viewHolder.iv_fontName.setText("");
				viewHolder.iv_fontName.setBackgroundDrawable(dra);
			} else {
				viewHolder.iv_fontName.setText(font.getFontName());
				viewHolder.iv_fontName.setBackgroundDrawable(new BitmapDrawable());
			}
			// A null state counts as 0. State 1 shows the new badge and 2 the hot badge; any other
			// value keeps whatever badge the view already had.
			int flg = font.getFontState()==null?0:font.getFontState();
			switch (flg){
				case 1:
					viewHolder.iv_flag.setBackgroundResource(R.drawable.ic_new);
					break;
				case 2:
					viewHolder.iv_flag.setBackgroundResource(R.drawable.ic_hot);
					break;
				case 0:
					viewHolder.iv_flag.setBackgroundDrawable(new BitmapDrawable());
					break;
				default:
					break;
			}
			// Both are reset before choosing, since a recycled row may carry the other layout.
			viewHolder.tv_isDownload.setVisibility(View.VISIBLE);
			viewHolder.layout_info.setVisibility(View.GONE);
			// HelpUtil states 1 to 4 are tried in order, and the first match names the label. A
			// font in none of them shows its count and size instead.
			if (HelpUtil.isDownload(font.getId()+"", null,1))
				viewHolder.tv_isDownload.setText(context.getResources().getString(R.string.downloading));
			else if (HelpUtil.isDownload(font.getId()+"", null,2))
				viewHolder.tv_isDownload.setText(context.getResources().getString(R.string.downloadpause));
			else if (HelpUtil.isDownload(font.getId()+"", null,3))
				viewHolder.tv_isDownload.setText(context.getResources().getString(R.string.downloaded));
			else if (HelpUtil.isDownload(font.getId()+"", null,4))
				viewHolder.tv_isDownload.setText(context.getResources().getString(R.string.installed));
			else{
				viewHolder.tv_fontDownloadCount.setText(font.getFontDownloadCount()+"");
				viewHolder.tv_fontSize.setText(font.getFontSize());
				viewHolder.tv_isDownload.setVisibility(View.GONE);
				viewHolder.layout_info.setVisibility(View.VISIBLE);
			}
		}else{
			convertView = new View(context);
		}
		return convertView;
	}
	
	/**
	 * Keeps the row's child views on the row tag so rebinding skips findViewById.
	 */
	class ViewHolder {
		RelativeLayout layout;
		TextView iv_fontName;
		TextView iv_flag;
		TextView tv_fontDownloadCount;
		TextView tv;
		TextView tv_fontSize;
		TextView tv_isDownload;
		LinearLayout layout_info;
	}
}
