/*
 * Runs the app's main screen: five swipeable pages with a tab bar, a slide-out left menu, search,
 * and prompts to resume paused downloads. All setup in onCreate depends on an external storage
 * path; without one, only a toast is shown and every view field stays null. On a new version code,
 * startup opens InfoActivity, whose close callback leads to the shortcut prompt and then the
 * resume check. Otherwise the resume check runs directly. The static ma field exposes the live
 * instance so download code can call upDateAllListView. The content panel's left margin holds the
 * menu's open or closed state.
 */
package com.prinerex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.prinerex.adapter.LanAsyncImageLoader;
import com.prinerex.adapter.LeftMenuAdapter;
import com.prinerex.adapter.MainViewPagerAdapter;
import com.prinerex.download.ApkNotific;
import com.prinerex.download.DownloadProviderManager;
import com.prinerex.listener.CloseInfoActivityListener;
import com.prinerex.model.Download;
import com.prinerex.model.Font;
import com.prinerex.model.Language;
import com.prinerex.service.DownloadService;
import com.prinerex.util.AppDBHelp;
import com.prinerex.util.FileUtil;
import com.prinerex.util.HelpUtil;
import com.prinerex.util.PreferencesHelper;
import com.prinerex.util.RuiyouPre;
import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener{
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null before creation and after
	 * destruction.
	 */
	public static MainActivity ma = null;
	/**
	 * Layout params of the content panel, shared by onClick and slideMenuAnimate; a leftMargin of
	 * minus the menu width means the menu is closed, and 0 means it is open.
	 */
	private LinearLayout.LayoutParams layout_rightParams;
	private LinearLayout layout_left,layout_right,layout_menubutton;
	private ImageView iv_menu;
	/**
	 * Tab i selects ViewPager page i; changeTabBg walks these by the same index.
	 */
	private LinearLayout[] tv_tabs;
	private ViewPager viewpager;
	private RecomenedView recommedView;
	private CategoryView categoryView;
	private LocalView localView;
	private HistoryView historyView;
	private FactoryFontView factoryFontView;
	private List<View> list;
	/**
	 * True for 2 seconds after a first back press; a second press in that window finishes the
	 * activity.
	 */
	private boolean isFinish;
	protected int pageNum = 0;
	protected int pageSize = 0;
	protected int msgID = 1;
	protected int StartIndex = 0;
	protected int Tab = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ma = this;
		
		// Sets up the shared small-image loader before any page view is built.
		LanAsyncImageLoader.getSmallImgInstance(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// Without a storage path, no services are started, no views are built, no dialogs are
		// shown and the ad SDK is not initialized.
		if(FileUtil.getSDPath(this)!=null){
			// A Download left on the application opens PreviewActivity once and is then cleared,
			// so a later onCreate does not open it again; NO_HISTORY keeps the preview off the
			// back stack.
			if(FontApplication.getInstance().getDownload()!=null){
				Intent in = new Intent(this,PreviewActivity.class);
				in.putExtra("download", FontApplication.getInstance().getDownload());
				in.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(in);
				FontApplication.getInstance().setDownload(null);
			}
			startService(new Intent(this, ApkNotific.class));
			startService(new Intent(this, DownloadService.class));
			initView();
			showVersionDialog();
			MobileCore.init(this, "YOUR_MOBILECORE_DEV_HASH", MobileCore.LOG_TYPE.DEBUG, MobileCore.AD_UNITS.INTERSTITIAL); 
		}else{
			Toast.makeText(this, R.string.notification_sdcard_unexist, 1500).show();
		}
	}
	private void initView(){
		layout_menubutton = (LinearLayout) findViewById(R.id.layout_menubutton);
		layout_menubutton.setOnClickListener(this);
		findViewById(R.id.layout_seacher).setOnClickListener(this);
		iv_menu = (ImageView)findViewById(R.id.iv_menu);
		layout_left = (LinearLayout) findViewById(R.id.layout_left);
		layout_left.setOnClickListener(this);
		ListView listview_menu = (ListView) findViewById(R.id.listview_menu);
		LeftMenuAdapter leftMenuAdapter = new LeftMenuAdapter(this,this.getResources().getStringArray(R.array.left_menu));
		listview_menu.setAdapter(leftMenuAdapter);
		listview_menu.setOnItemClickListener( listViewListenter);
		layout_right = (LinearLayout) findViewById(R.id.layout_right);
		// The panel is made as wide as the display and pulled left by the menu's width, so the app
		// starts with the menu closed; a 200-pixel menu gives leftMargin -200.
		layout_rightParams = (LinearLayout.LayoutParams) layout_right.getLayoutParams();
		layout_rightParams.width = this.getWindowManager().getDefaultDisplay().getWidth();
		layout_rightParams.leftMargin = -layout_left.getLayoutParams().width;
		layout_right.setLayoutParams(layout_rightParams);
		
		tv_tabs = new LinearLayout[5];
		tv_tabs[0] = (LinearLayout) findViewById(R.id.tv_tab1);
		tv_tabs[0].setOnClickListener(this);
		tv_tabs[1] = (LinearLayout) findViewById(R.id.tv_tab2);
		tv_tabs[1].setOnClickListener(this);
		tv_tabs[2] = (LinearLayout) findViewById(R.id.tv_tab3);
		tv_tabs[2].setOnClickListener(this);
		tv_tabs[3] = (LinearLayout) findViewById(R.id.tv_tab4);
		tv_tabs[3].setOnClickListener(this);
		tv_tabs[4] = (LinearLayout) findViewById(R.id.tv_tab5);
		tv_tabs[4].setOnClickListener(this);
		// Each tab gets a fifth of what HelpUtil.getMobileParams(this, 0) returns, e.g. 720 gives
		// 144 pixels per tab.
		for(int i=0;i<5;i++)
			tv_tabs[i].setLayoutParams(new LinearLayout.LayoutParams((int)(HelpUtil.getMobileParams(this, 0)/5f),LinearLayout.LayoutParams.MATCH_PARENT));
		
		recommedView = new RecomenedView();
		categoryView = new CategoryView();
		historyView = new HistoryView();
		localView = new LocalView();
		factoryFontView = new FactoryFontView();
		
		list = new ArrayList<View>();
		// The order of adds fixes the page indexes used by onClick and onPageSelected: 0
		// recommended, 1 category, 2 local, 3 history, 4 factory fonts.
		list.add(recommedView.getView(this));
		list.add(categoryView.getView(this));
		list.add(localView.getView(this));
		list.add(historyView.getView(this));
		list.add(factoryFontView.getView(this));
		
		viewpager = (ViewPager) findViewById(R.id.viewpager_main);
		viewpager.setAdapter(new MainViewPagerAdapter(list));
		viewpager.setOnPageChangeListener(this);
		// The ViewPager does not report the starting page, so the first tab is highlighted here.
		changeTabBg(0);
	}
	private void showVersionDialog(){
		// The new version code is saved before InfoActivity starts, so the info screen appears
		// once per version; the listener set on InfoActivity then continues with the shortcut
		// prompt.
		PreferencesHelper sp = new PreferencesHelper(getSharedPreferences("con.font.rightyoo.run",Context.MODE_PRIVATE));
		int versioncode = HelpUtil.getVersionCode(this);
		if(versioncode>sp.getInt("versioncode", 0)){
			sp.put("versioncode",versioncode);
			startActivity(new Intent(MainActivity.this,InfoActivity.class));		
			InfoActivity.setOnClickListener(new CloseInfoActivityListener() {
				@Override
				public void close() {
					showShortCutDialog();
				}
			});
		}else{
			showResumDialog();
		}
		
	}
	public  void showShortCutDialog(){
		PreferencesHelper pre = new PreferencesHelper(getSharedPreferences("con.font.rightyoo.run",Context.MODE_PRIVATE));
		// Both answers, and a stored true, end in showResumDialog, so the resume check always
		// follows this step.
		if(!pre.getBoolean("runstate")){
			new AlertDialog.Builder(this)  
			.setTitle("Information")
			.setMessage(R.string.create_shortcut)
			.setCancelable(false)
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {  
				@Override  
				public void onClick(DialogInterface dialog, int whichButton) {
					createShortCut();
					showResumDialog();
				}  
			})  
			.setNegativeButton("No", new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					showResumDialog();	
				}  
			}) .show(); 
		}else{
			showResumDialog();	
		}
	}
	private void showResumDialog(){
		// The resume prompt runs only when the launch intent has the splashactivity extra set and
		// FontApplication.isGoonClick() is true, and only when the database reports at least one
		// paused download.
		if(getIntent().getBooleanExtra("splashactivity",false)&&FontApplication.getInstance().isGoonClick()){
			if(AppDBHelp.getInstance(this).getPauseDownlaod().size()>0)
			loadPauseDownload();
		}
	}
	private void createShortCut(){
		// Asks the launcher to add a shortcut named after the app; duplicate=false asks it not to
		// add a second copy, and the shortcut opens SplashActivity.
		Intent shortCut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortCut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		shortCut.putExtra("duplicate", false);
		Parcelable icon = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.icon);
		shortCut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
		shortCut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		sendBroadcast(shortCut);
	}
	private void loadPauseDownload(){
		final List<Download> downloadList = getDownloadsByFontID(AppDBHelp.getInstance(this).getPauseDownlaod());
		// Made on the UI thread, so every Runnable posted to it runs on the main thread.
		final Handler handler = new Handler();
		if(downloadList!=null&&downloadList.size()>0){
		new AlertDialog.Builder(this)  
		.setTitle("Information")
		.setMessage(R.string.resume_all_download)
		.setCancelable(false)
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialog, int whichButton) {
				// A network check result of 0 or a missing storage path stops the resume with a
				// toast, and nothing is changed.
				if(HelpUtil.checkNetWorkInfo(MainActivity.this)==0){
    				Toast.makeText(MainActivity.this, R.string.notification_network_unuse, 1500).show();
    			}else if(FileUtil.getSDPath(MainActivity.this)==null){
    				Toast.makeText(MainActivity.this, R.string.notification_sdcard_unexist, 1500).show();
    			}else{
    				// The thread does no download work itself; it posts one Runnable per download,
    				// and those run on the main thread in list order.
    				new Thread(){
						public void run() {
							for(final Download download : downloadList){
								handler.post(new Runnable() {
									
									@Override
									public void run() {
										// A negative font id takes its default phone font name and
										// apk from the language's first child.
										if(download.getFontID()<0){
											download.setDefaultMobilePhoneFont(download.getLanguage().getLanguageChildList().get(0).getFontName());
											download.setDefaultMobilePhoneFontApk(download.getLanguage().getLanguageChildList().get(0).getFontFile());
										}
										// State 1 is stored in the database before the
										// notification is registered and the download is
										// requested.
										download.setDownload_state(1);
										AppDBHelp.getInstance(MainActivity.this).updateDownload(download);
										// Every download after the first cancels any notification
										// already shown for its font id before registering a new
										// one; index is a field, so it keeps counting across later
										// resumes in this instance.
										if(index!=0){
											ApkNotific.getInstance(MainActivity.this).cancelNotification(download.getFontID());
										}
										index++;
										ApkNotific.getInstance(MainActivity.this).registNotification(download);
										DownloadProviderManager.getInstance(MainActivity.this).requestDownload(download);
									}
								});
								
							}
							super.run();
						}
					}.start();
    				
    			}
			}  
		})  
		.setNegativeButton("No", new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}  
		}) .show(); 
		}
	}
	/**
	 * Builds Fonts that carry only an id, and HelpUtil.findLocalDataByFlag with flag 1 matches
	 * them against the local language list. Each matched language yields one Download keyed by its
	 * first child's id. That child's stored total bytes are copied when the database has a row for
	 * it. An empty id list gives an empty result, and each matched language needs at least one
	 * child.
	 */
	private List<Download> getDownloadsByFontID(List<Integer> fontIDList){
		List<Download> downloadList = new ArrayList<Download>();
		List<Font> fontList = new ArrayList<Font>();
		for(Integer fontID:fontIDList){
			Font font = new Font();
			font.setId(fontID);
			fontList.add(font);
		}
		List<Language> languageList = HelpUtil.findLocalDataByFlag(FontApplication.getInstance().getLocalLanguageList(), fontList, 1);
		List<Download> tmpDownload = new ArrayList<Download>();
		for(Language language :languageList){
			Download download = new Download();
			// Queried with this font's id, so every Download gets its own total bytes.
			List<Download> downloadS = AppDBHelp.getInstance(this).getDownloadByFontID(Collections.singletonList(language.getLanguageChildList().get(0).getId()), null);
			if(downloadS!=null&&downloadS.size()>0){
				download.setTotalByte(downloadS.get(0).getTotalByte());
			}
			download.setFontID(language.getLanguageChildList().get(0).getId());
			download.setLanguage(language);
			downloadList.add(download);			
		}
		return downloadList;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code, not the request code, so any activity returning result 1
		// reloads the local page.
		switch (resultCode) {
		case 1:
			localView.loadView();
			break;
		default:
			break;
		}
	}
	private AdapterView.OnItemClickListener listViewListenter = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Positions follow the R.array.left_menu order: settings (started for result 1),
			// feedback, support, vote, help and about; any other position only closes the menu.
			switch (position) {
			case 0:
				startActivityForResult(new Intent(MainActivity.this,SettingSeniorActivity.class), 1);
				break;
			case 1:
				FeedbackAgent agent = new FeedbackAgent(MainActivity.this);
				agent.startFeedbackActivity();
				break;
			case 2:
				showSupportDialog();
				break;	
			case 3:
				showVoteDialog();
				break;	
			case 4:
				MainActivity.this.startActivity(new Intent(MainActivity.this,HelpActivity.class));
				break;
			case 5:
				showAboutDialog();
				break;	
			}
			// Every menu choice closes the menu: the panel slides by minus the menu width and
			// keeps that margin, and the menu icon shows it closed.
			slideMenuAnimate(0, -layout_left.getLayoutParams().width, -layout_left.getLayoutParams().width);
			changeMenuBg(-layout_left.getLayoutParams().width);
			
		}};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(isFinish) finish();
			else{
				isFinish = true;
				Toast.makeText(this, R.string.exit, Toast.LENGTH_SHORT).show();
				// Clears the flag after 2000 ms, so a slower second press only shows the toast
				// again.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						isFinish = false;
					}
				}, 2000);
			}
			break;
		case KeyEvent.KEYCODE_MENU:
			// Without storage the views were never set up, so there is no menu.
			if(layout_menubutton != null) onClick(layout_menubutton);
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_menubutton:
			int beginX,endX,marginX;
			// From closed (margin -200 for a 200-pixel menu), the panel slides 0 to 200 and ends
			// at margin 0; from any other margin, it slides 0 to -200 and ends closed.
			if(layout_rightParams.leftMargin == -layout_left.getLayoutParams().width){
				beginX = 0;
				endX = layout_left.getLayoutParams().width;
				marginX = 0;
			}else{
				beginX = 0;
				endX = -layout_left.getLayoutParams().width;
				marginX = -layout_left.getLayoutParams().width;
				
			}
			slideMenuAnimate(beginX,endX,marginX);
			this.changeMenuBg(marginX);
			break;
		case R.id.layout_seacher:
			startActivity(new Intent(this,SearchActivity.class));
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		// A tap on the menu panel toggles it the same way as the menu button.
		case R.id.layout_left:
			onClick(layout_menubutton);
			break;
		case R.id.tv_tab1:
			viewpager.setCurrentItem(0);
			break;
		case R.id.tv_tab2:
			viewpager.setCurrentItem(1);
			break;
		case R.id.tv_tab3:
			viewpager.setCurrentItem(2);
			break;
		case R.id.tv_tab4:
			viewpager.setCurrentItem(3);
			break;
		case R.id.tv_tab5:
			viewpager.setCurrentItem(4);
			break;
		}
	}
	/**
	 * The translation only moves what is drawn; the real margin is set in onAnimationEnd, so
	 * layout and touch areas change only after the 300 ms slide.
	 */
	public void slideMenuAnimate(int beginx,int endx,final int marginX){
		TranslateAnimation right_slide = new TranslateAnimation(beginx,endx,0,0);	
		right_slide.setDuration(300);
		right_slide.setFillEnabled(true);
		right_slide.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				layout_rightParams.setMargins(marginX, 0, 0, 0);
				layout_right.setLayoutParams(layout_rightParams);
			}
		});
		layout_right.startAnimation(right_slide);
	}
	/**
	 * A margin of 0 or more (open) shows the menu drawable, and a negative margin (closed) shows
	 * menuspread.
	 */
	private void changeMenuBg(int marginX){
		if(marginX>=0)iv_menu.setBackgroundResource(R.drawable.menu);
		else iv_menu.setBackgroundResource(R.drawable.menuspread);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	@Override
	public void onPageSelected(int page) {
		changeTabBg(page);
		switch (page) {
		case 1:
			showMC("MCKEY1");
			break;
		case 2:
			showMC("MCKEY2");
			break;
		case 3:
			historyView.loadView();
			break;
		case 4:
			factoryFontView.loadView();
			break;
		}
	}
	// Shows the interstitial at most once per day of month for the given key
	private void showMC(final String key){
		if(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)!=RuiyouPre.getInstance(this).getPushDate(key)){
			// The SDK is initialized again before each show, as well as in onCreate.
			MobileCore.init(this, "YOUR_MOBILECORE_DEV_HASH", MobileCore.LOG_TYPE.DEBUG, MobileCore.AD_UNITS.INTERSTITIAL); 
			MobileCore.showInterstitial(this, new CallbackResponse() {

					@Override
					public void onConfirmation(CallbackResponse.TYPE type) {
						// The day is saved only when the confirmation callback fires; until then,
						// each selection of the page tries again.
						RuiyouPre.getInstance(MainActivity.this).savePushDate(key, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
						
					}
				}); 
		}		
	}
	/**
	 * Loops over the page list, so the list and the tab array must stay the same length.
	 */
	private void changeTabBg(int selectedIndex){
		for(int i=0;i<list.size();i++){
			if(i == selectedIndex){
				tv_tabs[i].setBackgroundResource(R.drawable.tab_bottom);
			}else{
				tv_tabs[i].setBackgroundResource(android.R.color.transparent);
			}
		}
	}
	@Override
	protected void onDestroy() {
		// If storage was missing these views are null and the exception is swallowed, yet the
		// finally block still clears the app-wide download, install list and system info and calls
		// super; history and factory views are not destroyed here.
		try {
			this.recommedView.destroyView();
			this.categoryView.destroyView();
			this.localView.destroyView();
		} catch (Exception e) {
		}finally{
			FontApplication.getInstance().setDownload(null);
			FontApplication.getInstance().setInstallList(null);
			FontApplication.getInstance().setSystemInfoMap(null);
			super.onDestroy();
		}
		// Only the notification service is stopped; DownloadService keeps running after this
		// activity ends.
		ma = null;
		stopService(new Intent(this, ApkNotific.class));		
	}
	/**
	 * Called from download threads: the state lists are re-read there, the open lists are
	 * refreshed on the UI thread.
	 */
	public void upDateAllListView(){
		HelpUtil.getDownloadList(this);
		HelpUtil.getDownloadingList(this);
		HelpUtil.getDownloadPauseList(this);
		HelpUtil.getDownloadInstallList(this);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Null checks cover calls made before initView has run or when storage was
				// missing.
				if(categoryView != null) categoryView.updateLisView();
				if(historyView != null) historyView.updateListView();
			}
		});
	}
	private void showSupportDialog(){
    	// The texts come from remote config parameters, with built-in fallbacks when empty. The
    	// negative Yes Sure button opens the store page for the configured package, and Not Now
    	// only dismisses the dialog.
    	String appName = MobclickAgent.getConfigParams(this, "appName");
    	String des = MobclickAgent.getConfigParams(this, "appDes");
    	String pkgName = MobclickAgent.getConfigParams(this, "pkgName");
    	if(TextUtils.isEmpty(appName)) appName = "Crazy Grandpa Run";
    	if(TextUtils.isEmpty(des)) des = "Awsome Run Game!";
    	if(TextUtils.isEmpty(pkgName)) pkgName = "com.example.runner";
    	final String finalPkgName = pkgName;
    	new AlertDialog.Builder(this)
		.setTitle("Support Me")
		.setMessage(appName+" is our supporter,you can support us by downloading the free app. "+des)
		.setPositiveButton("Not Now", null)
		.setNegativeButton("Yes Sure", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Uri uri = Uri.parse("market://details?id="+finalPkgName);
				Intent it = new Intent(Intent.ACTION_VIEW,uri);
				startActivity(it);
			}
		}).show();
    }
	private void showVoteDialog(){
		new AlertDialog.Builder(this)
		.setTitle("About")
		.setMessage("Do you enjoy this free font app?Please leave a 5 star rating if you do!")
		.setPositiveButton("Not Now", null)
		.setNegativeButton("Yes Sure", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Opens the store listing of this app's own package through the market: scheme.
				Uri uri = Uri.parse("market://details?id="+MainActivity.this.getPackageName());
				Intent it = new Intent(Intent.ACTION_VIEW,uri);
				startActivity(it);
			}
		}).show();
	}
	
	/**
	 * The dialog shows the inflated about layout with no buttons, so back or a tap outside
	 * dismisses it.
	 */
	private void showAboutDialog(){
		new AlertDialog.Builder(this)
		.setTitle("About")
		.setView(getLayoutInflater().inflate(R.layout.about,null)).show();
	}
	@Override
	protected void onResume() {
		// Analytics sessions are opened here and closed in onPause, so the two calls stay paired.
		MobclickAgent.onResume(this);
		super.onResume();
	}
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	// Number of paused downloads resumed so far
	private int index;
}
