/*
 * Shows the fonts found on external storage, sorted into the saved categories. Its sources are
 * packaged font apps in the app's font folder and loose .ttf files anywhere under the storage
 * root. The category list comes from shared preferences, or from a bundled asset, and each
 * category's child list is cleared and refilled on every scan. loadView runs the scan on a worker
 * thread under a wait dialog, guarded by isRunning. The worker mutates the same lists the adapter
 * holds, then posts message 1 so the grid refreshes and the dialog closes on the Handler's thread.
 */
package com.prinerex.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import com.prinerex.adapter.LocalAdapter;
import com.prinerex.model.Font;
import com.prinerex.model.Language;
import com.prinerex.util.FileUtil;
import com.prinerex.util.HelpUtil;
import com.prinerex.util.IOUtil;
import com.prinerex.util.ObjectComparator;
import com.prinerex.util.PinYinUtil;
import com.prinerex.util.PreferencesHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 本地字体界面
 */
public class LocalView {
	private View view;
	private GridView gridView;
	private Activity context;
	private List<Language> appLanguageList;
	private List<Font> localFontList;
	private List<String> localTTFList, appTTFList;
	private LocalAdapter localAdapter;
	/**
	 * Bound to the thread that constructs this object, so LocalView must be created on the thread
	 * that owns its views. Message 0 is the no-storage warning; message 1 marks a scan as
	 * finished.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 判断SD卡有没有安装
			case 0:
				Toast.makeText(context, R.string.notification_sdcard_unexist,
						1500).show();
				break;
			case 1:
				gridView.setVisibility(View.VISIBLE);
				if (localAdapter != null) {
					localAdapter.notifyDataSetChanged();
				}
				isRunning = false;
				HelpUtil.closeWaitDialog();
				break;
			}

		};
	};
	private boolean isRunning;

	public View getView(Activity context) {
		this.context = context;
		view = LayoutInflater.from(context).inflate(R.layout.activity_local,
				null);
		// 加载谷歌广告
		AdViewInit.AdMobSet(context, view);
		gridView = (GridView) view.findViewById(R.id.grid_local);
		// Without storage no lists or adapter are built; loadView creates them later once storage
		// is present.
		if (FileUtil.getSDPath(context) == null) {
			handler.sendEmptyMessage(0);
		} else {
			initLanguage();
			localAdapter = new LocalAdapter(context, appLanguageList,
					localFontList);
			gridView.setAdapter(localAdapter);
		}
		initCount();
		// This first message 1 shows the grid and clears isRunning even though no scan has run.
		handler.post(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(1);
			}
		});

		view.findViewById(R.id.refresh).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadView();
					}
				});

		return view;
	}

	public void loadView() {
		if (FileUtil.getSDPath(context) == null) {
			handler.sendEmptyMessage(0);
		} else if (isRunning) {
			return;
		} else {
			isRunning = true;
			// A view built without storage has no lists or adapter yet.
			if (localAdapter == null) {
				initLanguage();
				localAdapter = new LocalAdapter(context, appLanguageList, localFontList);
				gridView.setAdapter(localAdapter);
			}
			HelpUtil.buildWaitDialog(context);
			fileFilter();
		}
	}

	// 文件过滤
	private void fileFilter() {
		new Thread() {
			public void run() {
				// Clears the previous results first, so a rescan replaces entries rather than
				// appending duplicates.
				initCount();

				// 文件过滤
				appTTFList = FileUtil.fileStuffFilter(new File(FileUtil
						.getSDPath(context) + "/rightyoo_font/font/"), ".apk",
						null);

				appListToLanguageChildList();

				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// Scans the whole storage root for .ttf files, passing a folder to exclude.
				localTTFList = FileUtil.fileStuffFilter(new File(FileUtil
						.getSDPath(context)), ".ttf",
						new File("/rightyoo_font/"), null);

				localListToLanguageChildList();

				handler.post(new Runnable() {
					@Override
					public void run() {
						handler.sendEmptyMessage(1);
					}
				});
			};
		}.start();
	}

	// 加载本地串
	private void initLanguage() {
		localFontList = new ArrayList<Font>();
		// 加载上次加载的分类
		String json = new PreferencesHelper(context.getSharedPreferences(
				"category_preferences1", Context.MODE_PRIVATE))
				.getString("category");
		if (TextUtils.isEmpty(json)) {
			try {
				json = IOUtil.InputStream2String(context.getResources()
						.getAssets().open("category_preferences1"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			appLanguageList = HelpUtil.JsonToLanguageList(json);
		} catch (Exception e) {
			// If the saved JSON fails to parse, the bundled asset is reloaded and parsed; an
			// exception from that second parse propagates.
			try {
				json = IOUtil.InputStream2String(context.getResources()
						.getAssets().open("category_preferences1"));
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			appLanguageList = HelpUtil.JsonToLanguageList(json);
		} finally {
			// Drops the first category whose name contains the given marker. Breaking right after
			// remove avoids the ConcurrentModificationException that continuing the for-each would
			// raise.
			for (Language ls : appLanguageList) {
				if (ls.getLanguageName().indexOf("出厂") > -1) {
					appLanguageList.remove(ls);
					break;
				}
			}
		}
	}

	// 列表数目置为0
	private void initCount() {
		if (localFontList != null) {
			localFontList.clear();
		}
		// Before initLanguage has run there are no categories, so only the font list is cleared.
		if (appLanguageList == null) {
			return;
		}
		for (Language ls : appLanguageList) {
			if (ls.getLanguageChildList() != null) {
				ls.getLanguageChildList().clear();
			}
		}
	}

	private void appListToLanguageChildList() {
		if (appTTFList == null || appTTFList.size() <= 0)
			return;
		// Each packaged-font path becomes a Font holding only its file path. Flag 2 then has
		// findLocalDataByFlag group these by language.
		List<Font> localList = new ArrayList<Font>();

		for (String string : appTTFList) {
			Font font = new Font();
			font.setFontFile(string);
			localList.add(font);
		}

		List<Language> tmpList = HelpUtil.findLocalDataByFlag(
				FontApplication.getInstance().getLocalLanguageList(), localList,
				2);
		if (tmpList == null || tmpList.size() <= 0)
			return;

		// Merges by category name into the displayed list. If a grouped "A" has 2 fonts and the
		// displayed "A" has an empty list, the result is 2. Groups with no name match are dropped.
		for (Language l : tmpList) {
			for (int i = 0; i < appLanguageList.size(); i++) {
				if (appLanguageList.get(i).getLanguageName()
						.equals(l.getLanguageName())) {
					if (appLanguageList.get(i).getLanguageChildList() == null) {
						appLanguageList.get(i).setLanguageChildList(
								l.getLanguageChildList());
					} else {
						appLanguageList.get(i).getLanguageChildList()
								.addAll(l.getLanguageChildList());
					}
				}
			}
		}

	}

	private void localListToLanguageChildList() {
		if (localTTFList == null || localTTFList.size() <= 0)
			return;

		for (String str : localTTFList) {
			// For "/sdcard/x/MyFont.ttf" the name is "MyFont": the text between the last '/' and
			// the last ".ttf". Its pinyin comes from the first character, 'M'. Paths lacking
			// either marker are skipped.
			int idx1 = str.lastIndexOf("/");
			int idx2 = str.lastIndexOf(".ttf");
			if (idx1 > -1 && idx2 > -1) {
				String filename = str.substring(idx1 + 1, idx2);
				Font font = new Font();
				font.setFontName(filename);
				font.setFontNamePinYin(PinYinUtil.getInstance()
						.getCharacterPinYin(filename.charAt(0)));
				font.setFontFile(str);
				// The displayed size is the file's byte length, formatted by formMatFileSize.
				font.setFontSize(FileUtil.formMatFileSize(new File(str)
						.length()));
				localFontList.add(font);
			}
		}

		// 对字体进行排序
		Collections.sort(localFontList, new ObjectComparator());
	}

	public void destroyView() {
	}
}
