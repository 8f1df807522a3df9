/*
 * Builds the font preview screen for the first font of a given language entry, in one of two
 * modes. With no file name it shows a spinner and loads the font's download thumbnail, either from
 * a cached file or through a web request. Both paths end in callback, which fills in the uploader
 * name and image. With a file name it loads that font file as a typeface for the sample text
 * instead. getView must run first, because it sets the context, inflates the layout and picks the
 * font that every other method reads.
 */
package com.prinerex.activity;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinerex.listener.LoadDataCallback;
import com.prinerex.manager.FontManage;
import com.prinerex.model.Font;
import com.prinerex.model.Language;
import com.prinerex.request.GetDownloadPicRequest;
import com.prinerex.request.GetFactoryPicRequest;
import com.prinerex.request.IRequest;
import com.prinerex.util.FileUtil;

import java.io.File;

public class DownloadThumView implements LoadDataCallback {
	private Activity context;
	private View view;
	private ImageView thum_img;
	public TextView tv_uploadname1, tv_uploadname2, tv_changed_font;
	private Handler handler;
	private LinearLayout loading, thum_layout;
	private Language language;
	private Font font;
	private BitmapDrawable bitmap;

	public View getView(Activity context, Language language, String filename) {
		this.context = context;
		this.language = language;
		initView();
		// An empty name means thumbnail mode; the Handler is created only here, on the calling
		// thread, because getDownloadThum posts to it on the cached-file path.
		if (TextUtils.isEmpty(filename)) {
			handler = new Handler();
			getDownloadThum(); // 获取下载缩径图
		} else {
			change(filename);
		}
		return view;
	}

	private void initView() {
		view = LayoutInflater.from(context).inflate(
				R.layout.activity_download_thum, null);
		// 加载谷歌广告
		AdViewInit.AdMobSet(context, view);
		loading = (LinearLayout) view.findViewById(R.id.loading);
		loading.setVisibility(View.VISIBLE);
		thum_img = (ImageView) view.findViewById(R.id.thum_img);
		tv_uploadname1 = (TextView) view.findViewById(R.id.tv_uploadname1);
		thum_layout = (LinearLayout) view.findViewById(R.id.thum_layout);
		thum_layout.setVisibility(View.GONE);
		tv_uploadname2 = (TextView) view.findViewById(R.id.tv_uploadname2);
		// Only the first child is shown; an empty child list makes get(0) throw
		// IndexOutOfBoundsException.
		font = language.getLanguageChildList().get(0);
	}

	private void instanceView() {
		loading.setVisibility(View.GONE);
		thum_layout.setVisibility(View.VISIBLE);
		tv_uploadname1.setText(font.getUploadUsername()); // 上传者名字
		// If the cached thumbnail is missing, or decodeBitmap returns null, the image keeps its
		// layout background and only the name is filled in.
		if (new File(FileUtil.getSDPath(context) + "/rightyoo_font/thum/"
				+ font.getFontDownloadThum()).exists()) {
			bitmap = (BitmapDrawable) FileUtil.decodeBitmap(context, "/rightyoo_font/thum/"
					+ font.getFontDownloadThum());
			if(bitmap != null) {
				thum_img.setBackgroundDrawable(bitmap);
			}
		}
	}

	// 获取下载缩径图
	private void getDownloadThum() {
		if (new File(FileUtil.getSDPath(context) + "/rightyoo_font/thum/"
				+ font.getFontDownloadThum()).exists()) {
			bitmap = (BitmapDrawable) FileUtil.decodeBitmap(context, "/rightyoo_font/thum/"
					+ font.getFontDownloadThum());
			// The cached path still goes through callback, posted to the Handler, so both paths
			// finish the same way and view changes run on the Handler's thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback(0);
				}
			});
		} else {
			// A positive id selects the download-thumbnail request; zero or negative ids fall back
			// to the factory-picture request keyed by font name. This object is the listener, so a
			// completed request also ends in callback.
			if (font.getId() > 0) {
				// web服务下载
				FontManage.getInstance().webServerRequest(context,
						new GetDownloadPicRequest(IRequest.GET_DOWNLOADTHUM, font.getId(),
								font.getFontDownloadThum(), 2),
						DownloadThumView.this);
			} else {
				// 厂商图片
				FontManage.getInstance().webServerRequest(context,
						new GetFactoryPicRequest(IRequest.GET_FACTORYFONT,
								font.getFontName(), font.getFontDownloadThum(), 0L),
						DownloadThumView.this);
			}
		}
	}

	// 释放缩略图
	public void stopLoadDatThread() {
		// Only drops this object's reference; the ImageView keeps any drawable already set.
		bitmap = null;
	}
	@Override
	public void callback(Integer commandId) {
		instanceView();
	}

	// 修改字体
	public void change(String filename) {
		try {
			// An empty or missing file skips the typeface change, but the thumbnail layout is
			// still hidden.
			if (!TextUtils.isEmpty(filename) && new File(filename).exists()) {
				tv_changed_font = (TextView) view.findViewById(R.id.tv_changed_font);
				Typeface tf = Typeface.createFromFile(filename); // 更改字体
				tv_changed_font.setTypeface(tf);
			}
			thum_layout.setVisibility(View.GONE);
		} catch (RuntimeException e) {
			thum_layout.setVisibility(View.VISIBLE);
			new Thread() {
				public void run() {
				}
			}.start();
		} finally {
			// Runs in every case, so the uploader name, the hidden spinner and the visible content
			// layout do not depend on whether the font loaded.
			tv_uploadname2.setText(font.getUploadUsername()); // 上传者名字
			loading.setVisibility(View.GONE);
			LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout);
			layout.setVisibility(View.VISIBLE);
		}
	}
}
