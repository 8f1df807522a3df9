/*
 * Previews one font on a three-page pager and drives its download through a single button. The
 * button's label and action follow a state number. A font from local storage only previews the ttf
 * that sits beside its file. A remote font reads its saved state from AppDBHelp, registers this
 * activity with DownloadProviderManager, and gets progress through updateDownloadState, which
 * switches the pages to the downloaded ttf once the package is ready to install. The static pa
 * field points at the newest instance, and onDestroy clears it only when it still points here.
 */
package com.prinerex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prinerex.adapter.MainViewPagerAdapter;
import com.prinerex.download.ApkNotific;
import com.prinerex.download.DownloadProviderManager;
import com.prinerex.model.Download;
import com.prinerex.model.Font;
import com.prinerex.util.AppDBHelp;
import com.prinerex.util.FileUtil;
import com.prinerex.util.HelpUtil;
import com.prinerex.util.SansumgPhoneUnit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 字体预览页：示例文字、缩略图、推荐应用三页，以及随下载状态变化的按钮
 * （0 下载，1 暂停，2/5 继续，3 安装，4 应用）。
 */
public class PreviewActivity extends Activity {

	/**
	 * Set in onCreate before the notification redirect check, so even a page that finishes at once
	 * is held here until its onDestroy.
	 */
	public static PreviewActivity pa = null;

	/**
	 * Its Language's first child is the font shown. The same object is saved to the database and
	 * passed to the download manager.
	 */
	private Download download;
	private Font font;
	private DownloadPreviewView previewView;
	private DownloadThumView thumView;
	private Button btn_download;
	private ProgressBar progressBar;
	/**
	 * Holds the current download state, read from the database and then updated by
	 * updateDownloadState. It decides both the button label and what a click does.
	 */
	private int state;
	/**
	 * True when the intent carries a non-empty "local" path. Such pages never read the download
	 * database or register with the manager.
	 */
	private boolean isLocal;
	/**
	 * Records whether setActivity(this) was called, so onDestroy detaches the manager only when
	 * this page attached it.
	 */
	private boolean isRegistered;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pa = this;
		download = getIntent().getParcelableExtra("download");
		// 从通知打开而应用未运行：交给 MainActivity 重新打开预览
		if ("YES".equals(getIntent().getStringExtra("ABC")) && MainActivity.ma == null) {
			FontApplication.getInstance().setDownload(download);
			Intent intent = new Intent(this, SplashActivity.class);
			// A new task is needed because no running activity of the app exists to start from.
			// This instance finishes before any layout is set.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
			return;
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_preview);

		// Only the first font of the language is previewed, so the list must hold at least one
		// font.
		font = download.getLanguage().getLanguageChildList().get(0);
		String local = getIntent().getStringExtra("local");
		isLocal = !TextUtils.isEmpty(local);
		if (!isLocal) {
			// The font id is the database key. DownloadThread requests by id only when the id is
			// positive, and otherwise by the name and package copied below.
			download.setFontID(font.getId());
			// 出厂字体按名字和包名下载
			if (font.getId() < 0) {
				download.setDefaultMobilePhoneFont(font.getFontName());
				download.setDefaultMobilePhoneFontApk(font.getFontFile());
			}
		}

		findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tv_fontName)).setText(font.getFontName());
		btn_download = (Button) findViewById(R.id.btn_download);
		progressBar = (ProgressBar) findViewById(R.id.progress_download);

		// Stays null unless a ttf is found, and null skips previewView.change below.
		String fontPath = null;
		if (isLocal) {
			// 本地的 apk 用解压在旁边的 ttf
			fontPath = local.endsWith(".apk") ? getTTFPath(local) : local;
		} else {
			// The ttf is looked for only in states 3 and 4, the install and apply states. Earlier
			// states have only a partial temp file.
			state = getDBState();
			if (state == 3 || state == 4)
				fontPath = getTTFPath(getFontFolder() + font.getFontFile());
		}

		previewView = new DownloadPreviewView();
		thumView = new DownloadThumView();
		List<View> views = new ArrayList<View>();
		views.add(previewView.getView(this, download.getLanguage(), fontPath));
		views.add(thumView.getView(this, download.getLanguage(), fontPath));
		views.add(new DownloadRecommendView().getView(this));
		ViewPager viewpager = (ViewPager) findViewById(R.id.viewpager_preview);
		// A limit of two keeps all three pages alive, so updates from updateDownloadState also
		// reach pages that are not on screen.
		viewpager.setOffscreenPageLimit(2);
		viewpager.setAdapter(new MainViewPagerAdapter(views));
		if (!TextUtils.isEmpty(fontPath))
			previewView.change(fontPath, font);

		if (isLocal) {
			btn_download.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		} else {
			// 暂停的下载按临时文件显示进度
			File tmp = new File(getFontFolder() + font.getFontFile().replace(".apk", ".tmp"));
			if (download.getTotalByte() > 0 && tmp.exists())
				progressBar.setProgress((int) (tmp.length() * 100 / download.getTotalByte()));
			updateButton();
			btn_download.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onButtonClick();
				}
			});
			DownloadProviderManager.getInstance(this).setActivity(this);
			isRegistered = true;
		}
		AdViewInit.showChaping(this);
	}

	/** 数据库里这个字体的下载状态，没有记录为0 */
	private int getDBState() {
		List<Integer> ids = new ArrayList<Integer>();
		ids.add(font.getId());
		List<Download> list = AppDBHelp.getInstance(this).getDownloadByFontID(ids, null);
		if (list != null && list.size() > 0) {
			// Copies the stored total into download so onCreate can work out the progress of a
			// paused download.
			if (list.get(0).getTotalByte() > 0)
				download.setTotalByte(list.get(0).getTotalByte());
			return list.get(0).getDownload_state();
		}
		return 0;
	}

	private String getFontFolder() {
		// Packages, their .tmp files and the extracted ttf files all live here. startDownload
		// stores the same folder, relative to the storage root, as tmpAPKPath.
		return FileUtil.getSDPath(this) + "/rightyoo_font/font/";
	}

	/** apk 旁的 NAME.ttf，没有则 NAME_en.ttf，都没有为 null */
	private String getTTFPath(String apkPath) {
		// Example: a path ending in Song.apk tries Song.ttf first, then Song_en.ttf, in the same
		// folder.
		String ttf = apkPath.replace(".apk", ".ttf");
		if (new File(ttf).exists())
			return ttf;
		ttf = apkPath.replace(".apk", "_en.ttf");
		return new File(ttf).exists() ? ttf : null;
	}

	private void onButtonClick() {
		// Clicks follow the cached state, which updateDownloadState keeps current while the page
		// is registered.
		switch (state) {
		case 1:
			DownloadProviderManager.getInstance(this).pauseDownload(download);
			break;
		case 3:
			FileUtil.installedAPK(this, getFontFolder() + font.getFontFile());
			break;
		case 4:
			SansumgPhoneUnit.goToSet(this);
			break;
		default:
			// 0 下载，2/5 继续
			startDownload();
			break;
		}
	}

	private void startDownload() {
		// Neither a network failure nor a storage failure changes state, so the button keeps its
		// label and can be pressed again.
		if (HelpUtil.checkNetWorkInfo(this) == 0) {
			Toast.makeText(this, R.string.notification_network_unuse, 1500).show();
		} else if (FileUtil.getSDPath(this) == null) {
			Toast.makeText(this, R.string.notification_sdcard_unexist, 1500).show();
		} else {
			// fontFileName drops .apk because AppDBHelp.updateDownloadState matches files by their
			// bare name. tmpAPKPath is relative, and DownloadThread puts the storage root in front
			// of it.
			download.setFontFileName(font.getFontFile().replace(".apk", ""));
			download.setTmpAPKPath("/rightyoo_font/font/" + font.getFontFile().replace(".apk", ".tmp"));
			download.setDownload_state(1);
			// The record is saved as state 1 before the request, so it is counted among unfinished
			// downloads by AppDBHelp.getTmpDownlaod.
			AppDBHelp.getInstance(this).saveDownload(download);
			if (FontApplication.getInstance().isNotifyClick()) {
				ApkNotific.getInstance(this).registNotification(download);
			}
			DownloadProviderManager.getInstance(this).requestDownload(download);
			// Set locally at once, so the button shows pause without waiting for the first state
			// callback.
			state = 1;
			updateButton();
		}
	}

	private void updateButton() {
		switch (state) {
		case 1:
			btn_download.setText(R.string.preview_pause);
			break;
		case 2:
		case 5:
			btn_download.setText(R.string.preview_continue);
			break;
		case 3:
			btn_download.setText(R.string.preview_install);
			break;
		case 4:
			btn_download.setText(R.string.preview_apply);
			break;
		default:
			btn_download.setText(R.string.preview_download);
			break;
		}
		// The bar shows for downloading and for both paused states. INVISIBLE, unlike GONE, keeps
		// the bar's space in the layout.
		progressBar.setVisibility(state == 1 || state == 2 || state == 5 ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 下载线程经 DownloadProviderManager 在主线程调用；只处理本页的字体。
	 * 完成（100%且状态3）后用下载的字体显示示例文字和缩略图。
	 */
	public void updateDownloadState(Download d) {
		// Updates for other fonts, and any update arriving on a local preview, are ignored.
		if (d == null || font == null || isLocal || d.getFontID() != font.getId())
			return;
		state = d.getDownload_state();
		progressBar.setProgress(d.getProgress());
		// The pages switch to the downloaded ttf only on this step. If no ttf is found beside the
		// package, the earlier rendering stays.
		if (d.getProgress() == 100 && state == 3) {
			String ttfPath = getTTFPath(getFontFolder() + font.getFontFile());
			if (ttfPath != null) {
				previewView.change(ttfPath, font);
				thumView.change(ttfPath);
			}
		}
		updateButton();
	}

	@Override
	protected void onDestroy() {
		// 通知重新打开预览时，旧页面可能在新页面创建之后才销毁
		if (pa == this) {
			pa = null;
			// A page that redirected to the splash screen never registered, so it leaves the
			// manager's activity alone.
			if (isRegistered)
				DownloadProviderManager.getInstance(this).setActivity(null);
		}
		super.onDestroy();
	}
}
