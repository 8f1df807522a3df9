/*
 * Shows six preview rows, each larger than the one before, for the first font of a Language.
 * Before the font is downloaded, each row shows the font's preview image from the preview folder
 * on external storage. When no font path is given and that file is missing, the image is requested
 * through FontManage, with this object as the callback that refreshes the list. After change or
 * stopLoadDatThread, the rows instead show the font name, drawn in the typeface at fontPath when
 * one is set and loads.
 */
package com.prinerex.activity;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinerex.listener.LoadDataCallback;
import com.prinerex.manager.FontManage;
import com.prinerex.model.Font;
import com.prinerex.model.Language;
import com.prinerex.request.GetDownloadPicRequest;
import com.prinerex.request.GetFactoryPicRequest;
import com.prinerex.request.IRequest;
import com.prinerex.util.FileUtil;
import com.prinerex.util.HelpUtil;

import java.io.File;

public class DownloadPreviewView implements LoadDataCallback {

	private Activity context;
	private View view;
	
	public ListView listview;
	private Handler handler;
	private Language language;
	private Font font;
	private ThisAdapter thisAdapter;
	private String fontPath;
	private boolean isDownloaded = false;
	
	/**
	 * The handler must exist before getDownloadPreview runs, because that method posts through it.
	 * A non-empty fontPath skips the preview fetch.
	 */
	public View getView(Activity context, Language language, String fontPath) {
		this.context = context;
		this.language = language;
		initView();
		handler = new Handler();
		this.fontPath = fontPath;
		if (TextUtils.isEmpty(fontPath))
			getDownloadPreview();
		return view;
	}

	private void initView() {
		view = LayoutInflater.from(context).inflate(R.layout.activity_download_preview, null);
		listview = (ListView) view.findViewById(R.id.history_listview);
		// The language must have at least one child, and only the first font is previewed.
		font = language.getLanguageChildList().get(0);
		thisAdapter = new ThisAdapter();
		listview.setAdapter(thisAdapter);
	}

	/** 获取下载字体预览图 **/
	private void getDownloadPreview() {
		// When the preview file is already on storage, the list is just refreshed.
		File file = new File(FileUtil.getSDPath(context) + "/rightyoo_font/preview/" + font.getFontDownloadPreview());
		if (file.exists()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback(0);
				}
			});
		} else {
			// Fonts with a positive id are fetched with GetDownloadPicRequest; any other font is
			// fetched by name with GetFactoryPicRequest.
			if(font.getId().intValue()>0)
				FontManage.getInstance().webServerRequest(context, new GetDownloadPicRequest(IRequest.GET_DOWNLOADPREVIEW, font.getId(), font.getFontDownloadPreview(), 1), this);
			else{
				FontManage.getInstance().webServerRequest(context, new GetFactoryPicRequest(IRequest.GET_FACTORYFONT, font.getFontName(), font.getFontDownloadPreview(), 0L), this);
			}
		}
	}

	/**
	 * Switches the rows to text rendered with the typeface at the new fontPath.
	 */
	public void change(String fontPath,Font font){
		isDownloaded = true;
		this.fontPath = fontPath;
		this.font = font;
		thisAdapter.notifyDataSetChanged();
	}
	
	class ThisAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Always six rows, each showing the same preview at a growing scale.
			return 6;
		}

		@Override
		public String getItem(int position) {
			return font.getFontDownloadPreview();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View view = LayoutInflater.from(context).inflate(R.layout.activity_download_preview_item, null);
			TextView preview_item_img = (TextView) view.findViewById(R.id.preview_item_img);

			if (isDownloaded) {
				try {
					if (!TextUtils.isEmpty(fontPath)) {
						Typeface typeFace = Typeface.createFromFile(fontPath);
						preview_item_img.setTypeface(typeFace);
					}

					preview_item_img.setTag(position + "");
					// The scale is 1.5 for row 0 and position + 1 after that (row 1 gives 2, row 5
					// gives 6). It multiplies the current text size divided by
					// HelpUtil.getMobileParams(context, 2).
					preview_item_img.setTextSize((int) (((position != 0 ? position + 1 : 1.5)) * (preview_item_img.getTextSize() / HelpUtil.getMobileParams(context, 2))));
					preview_item_img.setText(font.getFontName());
				} catch (Exception e) {
					preview_item_img.setTextSize((int) (((position != 0 ? position + 1 : 1.5)) * (preview_item_img.getTextSize() / HelpUtil.getMobileParams(context, 2))));
					preview_item_img.setText(font.getFontName());
				}
			} else {
				try {
					// Drawable.createFromPath yields null when the file is absent or cannot be
					// decoded, and that case falls back to the font name as text.
					Drawable drawable = Drawable.createFromPath(FileUtil.getSDPath(context) + "/rightyoo_font/preview/" + font.getFontDownloadPreview());
					if (drawable != null) {
						// The item's TextView must sit in a RelativeLayout, since its layout
						// params are cast to that type.
						RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) preview_item_img.getLayoutParams();
						// With p = HelpUtil.getMobileParams(context, 2), row 0 is 45p wide and 15p
						// tall, and row 3 is 135p wide and 30p tall. Both margins use the height
						// factor.
						ll.width = (int) (90 * HelpUtil.getMobileParams(context, 2) * (0.5 + position / 3.0f));
						ll.height = (int) (30 * HelpUtil.getMobileParams(context, 2) * (0.5 + position / 6.0f));
						ll.bottomMargin = (int) (10 * HelpUtil.getMobileParams(context, 2) * (0.5 + position / 6.0f));
						ll.topMargin = (int) (10 * HelpUtil.getMobileParams(context, 2) * (0.5 + position / 6.0f));
						preview_item_img.setLayoutParams(ll);
						preview_item_img.setBackgroundDrawable(drawable);
					} else {
						preview_item_img.setTextSize((int) (((position != 0 ? position + 1 : 1.5)) * (preview_item_img.getTextSize() / HelpUtil.getMobileParams(context, 2))));
						preview_item_img.setText(font.getFontName());
					}
				} catch (Exception e) {
					preview_item_img.setTextSize((int) (((position != 0 ? position + 1 : 1.5)) * (preview_item_img.getTextSize() / HelpUtil.getMobileParams(context, 2))));
					preview_item_img.setText(font.getFontName());
				}
			}
			return view;
		}
	}
	
	
	/**
	 * Only sets isDownloaded, so rows built afterwards use text mode instead of the preview image.
	 */
	public void stopLoadDatThread(){
		isDownloaded = true;
	}

	@Override
	public void callback(Integer commandId) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				thisAdapter.notifyDataSetChanged();
			}
		});
	}
	
	
}
