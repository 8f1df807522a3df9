/*
 * Shows a full-screen splash image while a worker thread prepares local font data, then opens
 * MainActivity with the extra splashactivity=true and finishes. With a network connection it
 * requests the category JSON; callback then requests the remaining languages and rescans the local
 * font folder on another thread. Without a connection, the worker thread does the rescan itself.
 * The rescan reconciles the font directory on storage with the download database in a fixed order:
 * .apk files (state 3), then installed packages (state 4), then .tmp files (state 5, or 0 when the
 * file is gone).
 */
package com.prinerex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.prinerex.listener.LoadDataCallback;
import com.prinerex.manager.FontManage;
import com.prinerex.model.Download;
import com.prinerex.model.Font;
import com.prinerex.model.Language;
import com.prinerex.request.GetCategoryRequest;
import com.prinerex.request.IRequest;
import com.prinerex.util.AppDBHelp;
import com.prinerex.util.FileUtil;
import com.prinerex.util.FontInit;
import com.prinerex.util.HelpUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity implements LoadDataCallback{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.updateOnlineConfig(SplashActivity.this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ImageView iv_pic = new ImageView(this);
		iv_pic.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		iv_pic.setBackgroundResource(R.drawable.bg);
		setContentView(iv_pic);
		// The Handler is bound to the main thread's looper because it is created here, and it is
		// passed to FontInit on the worker.
		final Handler handler = new Handler();

		Thread initThread = new Thread(){
			public void run() {
				new FontInit(SplashActivity.this, handler);
				// A non-zero result from checkNetWorkInfo takes the online path.
				if(HelpUtil.checkNetWorkInfo(SplashActivity.this) != 0){
					// MainActivity reads this list before the reply comes (resume offer); the scan in
					// callback() replaces it.
					FontApplication.getInstance().setLocalLanguageList(HelpUtil.loadLocalData(SplashActivity.this));
					// runOnUiThread calls made from this worker are queued in order, so the
					// category request is issued before MainActivity is started.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadCategoryData();
						}
					});
				}else {
					scanFolder();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(SplashActivity.this, R.string.notification_network_unuse, Toast.LENGTH_SHORT).show();
						}
					});
				}
				// Runs on both paths. On the offline path, scanFolder has already finished on this
				// thread; on the online path, the scan started by callback may not have run yet.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(SplashActivity.this, MainActivity.class);
						intent.putExtra("splashactivity", true);
						startActivity(intent);
						finish();
					}
				});
			};
		};
		initThread.start();
	}

	private void loadCategoryData() {
		// The first request passes -1 and no language name, and names this activity as its
		// listener, so its reply triggers callback().
		GetCategoryRequest getCategoryRequest = new GetCategoryRequest(IRequest.GET_CATEGORYJSON, -1, null);
		FontManage.getInstance().webServerRequest(SplashActivity.this, getCategoryRequest, SplashActivity.this);
	}
	
	@Override
	public void callback(Integer commandId) {
		List<Language> llist = HelpUtil.loadCategoryInitData(SplashActivity.this);
		if(llist != null && llist.size() > 0){
			// The loop starts at index 1, so the first language in the stored category data gets
			// no request here. The per-language requests pass no listener.
			for (int i = 1;i < llist.size(); i++) {
				FontManage.getInstance().webServerRequest(SplashActivity.this, new GetCategoryRequest(IRequest.GET_CATEGORYJSON, llist.get(i).getId(), llist.get(i).getLanguageName()), null);
			}
		}
		// The rescan runs on a separate thread, off the thread that called callback.
		new Thread(){
			public void run() {
				scanFolder();
			};
		}.start();
	}
	
	private void scanFolder(){
		// Reloads the language list first because the three passes below read it. tmpOperation
		// runs last, after the apk and installed passes have written their states.
		FontApplication.getInstance().setLocalLanguageList(HelpUtil.loadLocalData(SplashActivity.this));
		
		apkOperation(FontApplication.getInstance().getLocalLanguageList());

		installedOperation(FontApplication.getInstance().getLocalLanguageList());
		
		tmpOperation();
	}
	
	private void apkOperation(List<Language> localLanguageList){
		// Each .apk file in <SD path>/rightyoo_font/font/ becomes a Font holding only its file
		// name. findLocalDataByFlag, with flag 2, matches these against the local languages.
		List<String> filepathList = FileUtil.fileStuffFilter(new File(FileUtil.getSDPath(SplashActivity.this) + "/rightyoo_font/font/"), ".apk", null);
		if(filepathList != null && filepathList.size() > 0){
			List<Font> fontList = new ArrayList<Font>();
			for (String path : filepathList) {
				Font font = new Font();
				font.setFontFile(new File(path).getName());
				fontList.add(font);
			}
			List<Language> languageList = HelpUtil.findLocalDataByFlag(localLanguageList, fontList, 2);
			List<Download> localDownloadList = languageListToDownloadList(languageList, 3);
			if(localDownloadList != null && localDownloadList.size() > 0){
				for (Download d : localDownloadList) {
					// For matched entries with a font file, the byte total from the database is
					// replaced with the file's length on disk, and the package name is read from
					// the apk itself.
					if(d.getLanguage().getLanguageChildList().get(0).getFontFile() != null){
						d.setTotalByte((int)(new File(FileUtil.getSDPath(SplashActivity.this)+ "/rightyoo_font/font/" + d.getLanguage().getLanguageChildList().get(0).getFontFile())).length());
						d.setApkName(HelpUtil.getApkPackageName(SplashActivity.this ,FileUtil.getSDPath(SplashActivity.this) + "/rightyoo_font/font/" + d.getLanguage().getLanguageChildList().get(0).getFontFile()));
					}
				}
				AppDBHelp.getInstance(SplashActivity.this).saveApkDownload(localDownloadList);
			}
		}
		// Second pass: any database entry in state 3 whose apk is gone is set back to 0. For
		// example, font file name abc is checked as <SD path>/rightyoo_font/font/abc.apk.
		List<Download> dbDdownloadList = AppDBHelp.getInstance(SplashActivity.this).getDownloadByFontID(null, new int[]{3});
		if(dbDdownloadList != null && dbDdownloadList.size() > 0){
			for (Download d : dbDdownloadList) {
				if(!new File(FileUtil.getSDPath(SplashActivity.this) + "/rightyoo_font/font/", d.getFontFileName() + ".apk").exists()){
					AppDBHelp.getInstance(SplashActivity.this).saveInStanllStateDownloadbyID(d.getFontID(), 0);
				}
			}
		}
	}
	
	private void tmpOperation(){
		//check local tmp download
		List<String> filepathList = FileUtil.fileStuffFilter(new File(FileUtil.getSDPath(SplashActivity.this) + "/rightyoo_font/font/"), ".tmp", null);
		// Every .tmp file found puts the matching downloads into state 5.
		if(filepathList != null && filepathList.size() > 0){
			AppDBHelp.getInstance(SplashActivity.this).updateDownloadState(filepathList, 5);
		}
		
		//check db error to set download state
		List<String> fontFileNameList = AppDBHelp.getInstance(SplashActivity.this).getTmpDownlaod();
		// Collects database temp entries that have no .tmp file on disk and sets them to state 0.
		// For example, name x is looked up as <SD path>/rightyoo_font/font/x.tmp and, if absent,
		// x.tmp is queued.
		List<String> tmp = new ArrayList<String>();
		if(fontFileNameList != null && fontFileNameList.size() > 0){
			for(String dbfilepath : fontFileNameList){
				if(!HelpUtil.isContain(filepathList, FileUtil.getSDPath(SplashActivity.this) + "/rightyoo_font/font/" + dbfilepath + ".tmp")){
					tmp.add(dbfilepath + ".tmp");
				}
			}
			if(tmp.size() > 0){
				AppDBHelp.getInstance(SplashActivity.this).updateDownloadState(tmp, 0);
			}
		}
		
		if(filepathList != null && filepathList.size() > 0){
			for (String fList : filepathList) {
				// Reverse check: a .tmp file whose name minus .tmp (x.tmp gives x) is not among
				// the database temp entries is deleted.
				if(!HelpUtil.isContain(fontFileNameList, new File(fList).getName().replace(".tmp", ""))){
					new File(fList).delete();
					Log.i("", "hel:删除临时文件" + fList);
				}
			}
		}
		
		// Finally, any .tmp file left beside an entry returned by getEnableDownlaod is deleted.
		List<String> EnableFontFileNameList = AppDBHelp.getInstance(SplashActivity.this).getEnableDownlaod();
		if(EnableFontFileNameList != null && EnableFontFileNameList.size() > 0){
			for(String dbfilepath : EnableFontFileNameList){
				File f = new File(FileUtil.getSDPath(SplashActivity.this) + "/rightyoo_font/font/" + dbfilepath + ".tmp");
				if(f.exists()){
					f.delete();
					Log.i("", "hel:删除临时文件" + dbfilepath + ".tmp");
				}
			}
		}
	}
	
	private void installedOperation(List<Language> localLanguageList){
		// Installed names from FontApplication get .apk appended so they match the same way as the
		// files in apkOperation. Matches become downloads in state 4.
		List<String> installList = FontApplication.getInstance().getInstallList();
		if(installList != null && installList.size() > 0){
			List<Font> fontList = new ArrayList<Font>();
			for (String filename : installList) {
				Font font = new Font();
				font.setFontFile(filename + ".apk");
				fontList.add(font);
			}
			List<Language> languageList = HelpUtil.findLocalDataByFlag(localLanguageList, fontList, 2);
			List<Download> localDownloadList = languageListToDownloadList(languageList, 4);//4 is installed apk
			List<String> status_default = new ArrayList<String>();
			List<Download> status_open = new ArrayList<Download>();
			if(localDownloadList != null && localDownloadList.size() > 0){
				for (Download d : localDownloadList) {
					if(d.getFontFileName() != null){
						d.setApkName(HelpUtil.getInstallPackagenamByLabel(SplashActivity.this, d.getFontFileName().replace(".apk", "")));
					}
					for(Font f : fontList){
						File file = new File(FileUtil.getSDPath(SplashActivity.this) + "/rightyoo_font/font/" + f.getFontFile());
						// fontFileName had .apk stripped in languageListToDownloadList, so it is
						// appended again for the comparison. A missing apk on storage queues the
						// name for state 0, a present one saves the download in state 4, and break
						// stops at the first match.
						if(f.getFontFile().equals(d.getFontFileName() + ".apk")){
							if(!file.exists()){
								status_default.add(f.getFontFile());//0 is defalt
							}else{
								status_open.add(d);
							}
							break;
						}
					}
				}
				if(status_open.size() > 0){
					AppDBHelp.getInstance(SplashActivity.this).saveApkDownload(status_open);
				}
				if(status_default.size() > 0){
					AppDBHelp.getInstance(SplashActivity.this).updateDownloadState(status_default, 0);
				}
			}
		}
	}
	
	/**
	 * Builds one Download per language from its first child font. A negative id also records the
	 * default phone font name and apk, the byte total comes from the database, and fontFileName
	 * drops .apk (foo.apk gives foo). Null or empty input returns an empty list, never null.
	 */
	private List<Download> languageListToDownloadList(List<Language> languageList, int download_state){
		List<Download> downloadList = new ArrayList<Download>();
		if(languageList != null && languageList.size() > 0){
			for (Language language : languageList) {
				Download download = new Download();
				download.setFontID(language.getLanguageChildList().get(0).getId());
				if(download.getFontID() < 0){
					download.setDefaultMobilePhoneFont(language.getLanguageChildList().get(0).getFontName());
					download.setDefaultMobilePhoneFontApk(language.getLanguageChildList().get(0).getFontFile());
				}
				download.setTotalByte(AppDBHelp.getInstance(SplashActivity.this).getTotalByteByID(download.getFontID()));
				download.setDownload_state(download_state);
				download.setFontFileName(language.getLanguageChildList().get(0).getFontFile().replace(".apk", ""));
				download.setLanguage(language);
				downloadList.add(download);
			}
			return downloadList;
		}
		return downloadList;
	}
	

	@Override
	protected void onResume() {
		// Starts analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(SplashActivity.this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(SplashActivity.this);
		super.onPause();
	}
}
