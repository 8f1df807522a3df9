/*
 * Shows the advanced settings screen, with three toggles, a download-path choice and a
 * cache-clearing dialog. onCreate seeds the toggle fields from the FontApplication singleton, and
 * seeds the checkbox images and dialog choices from the settingsenior_preferences file. Clicks
 * then change only the fields, and onPause writes every field back to both the preferences and
 * FontApplication. The path picked in one dialog decides the root directory that the clear-cache
 * dialog deletes from. toClear does the deletion, and refuses it entirely when the font cache is
 * selected and any download with state 2 exists.
 */
package com.prinerex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.prinerex.download.ApkNotific;
import com.prinerex.model.Download;
import com.prinerex.util.AppDBHelp;
import com.prinerex.util.FileUtil;
import com.prinerex.util.PreferencesHelper;

import java.io.File;
import java.util.List;

public class SettingSeniorActivity extends Activity implements View.OnClickListener{
	private PreferencesHelper preferencesHelper;

	private boolean isGoonClick = false;
	private boolean isSoundClick = false;
	private boolean isNotifyClick = false;
	/**
	 * Pending selection while the path dialog is open. Ok copies it into singleChoice and Cancel
	 * copies singleChoice back, so the two are equal whenever that dialog is closed.
	 */
	private int tmpSingleChoice = 0;
	/**
	 * 0 selects the SD path when FileUtil reports one, and 1 selects the phone path. It is stored
	 * as the boolean settingsenior_downloadpath, which is true only for 0.
	 */
	private int singleChoice = 0;
	/**
	 * Index 0 is the picture cache (head, grid, preview and thum directories) and index 1 is the
	 * font directory. The clear-cache dialog edits this array in place.
	 */
	private boolean[] multiChoice = new boolean[2];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_senior);
		
		findViewById(R.id.layout_head).setOnClickListener(this);
		findViewById(R.id.downloadpathsetting).setOnClickListener(this);
		findViewById(R.id.clearcache).setOnClickListener(this);
		findViewById(R.id.layout_isGoon).setOnClickListener(this);
		findViewById(R.id.layout_isSound).setOnClickListener(this);
		findViewById(R.id.layout_isNotify).setOnClickListener(this);
		
		// The toggle fields start from the application singleton, while the checkbox images below
		// come from the stored preferences. A false preference leaves the layout's own image.
		isGoonClick = FontApplication.getInstance().isGoonClick();
		isSoundClick = FontApplication.getInstance().isSoundClick();
		isNotifyClick = FontApplication.getInstance().isNotifyClick();
		
		PreferencesHelper preferencesHelper = new PreferencesHelper(getSharedPreferences("settingsenior_preferences", MODE_PRIVATE));
		if(preferencesHelper.getBoolean("settingsenior_isgoon")){
			findViewById(R.id.img_isGoon).setBackgroundResource(R.drawable.checkbox_s);
		}
		if(preferencesHelper.getBoolean("settingsenior_issilent")){
			findViewById(R.id.img_isSound).setBackgroundResource(R.drawable.checkbox_s);
		}
		if(preferencesHelper.getBoolean("settingsenior_isnotify")){
			findViewById(R.id.img_isNotify).setBackgroundResource(R.drawable.checkbox_s);
		}
		
		
		// When the stored path flag is false, both path fields start at 1 (phone path); otherwise
		// they keep 0.
		if(!preferencesHelper.getBoolean("settingsenior_downloadpath")){
			singleChoice = 1;
			tmpSingleChoice = 1;
		}
		if(preferencesHelper.getBoolean("settingsenior_piccache")){
			multiChoice[0] = true;
		}
		if(preferencesHelper.getBoolean("settingsenior_fontcache")){
			multiChoice[1] = true;
		}
		
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(SettingSeniorActivity.this , MainActivity.class);
		// Hands result code 1, with an intent aimed at MainActivity, back to the starting
		// activity. A click on the header reuses this route.
		setResult(1, intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_head:
			onBackPressed();
			break;
		case R.id.layout_isGoon:
			// Each toggle flips only its field and its image; nothing is stored until onPause.
			isGoonClick = !isGoonClick;
			findViewById(R.id.img_isGoon).setBackgroundResource(isGoonClick ? R.drawable.checkbox_s : R.drawable.checkbox);
			break;
		case R.id.layout_isSound:
			isSoundClick = !isSoundClick;
			findViewById(R.id.img_isSound).setBackgroundResource(isSoundClick ? R.drawable.checkbox_s : R.drawable.checkbox);
			break;
		case R.id.layout_isNotify:
			isNotifyClick = !isNotifyClick;
			findViewById(R.id.img_isNotify).setBackgroundResource(isNotifyClick ? R.drawable.checkbox_s : R.drawable.checkbox);
			break;
		case R.id.downloadpathsetting:
			// Non-cancelable, so the dialog can only close through Ok or Cancel, and both keep
			// tmpSingleChoice and singleChoice in step.
			new AlertDialog.Builder(SettingSeniorActivity.this)
			.setTitle(R.string.downloadpathsetting)
			.setCancelable(false)
			.setSingleChoiceItems(R.array.downloadpathchoice, singleChoice, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					tmpSingleChoice = which;
				}
			})
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					singleChoice = tmpSingleChoice;
					dialog.dismiss();
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					tmpSingleChoice = singleChoice;
					dialog.dismiss();
				}
			})
			.show();
			break;
		case R.id.clearcache:
			// The listener writes straight into multiChoice, so ticks changed here stay even when
			// Cancel is pressed, and onPause later saves them.
			new AlertDialog.Builder(SettingSeniorActivity.this)
			.setTitle(R.string.clearcache)
			.setCancelable(false)
			.setMultiChoiceItems(R.array.clearcachechoice, multiChoice, new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					multiChoice[which] = isChecked;
				}
			})
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Five slots cover the case with both boxes ticked. Unused slots stay null and
					// toClear skips them. Example: with only the font box ticked, file[0] is
					// <root>/rightyoo_font/font/ and file[1..4] are null; with neither box ticked,
					// all five stay null.
					File file[] = new File[5];
					File rootpath = null;
					// The confirmed singleChoice picks the root. The SD path is used only for
					// choice 0 with a non-null SD path; anything else uses the phone path.
					if(singleChoice == 0 && FileUtil.getReallySDPath() != null){
						rootpath = FileUtil.getReallySDPath();
					}else {
						rootpath = FileUtil.getPhonePath(SettingSeniorActivity.this);
					}
					if(multiChoice[0] && multiChoice[1]){
						file[0] = new File(rootpath, "/rightyoo_font/head/");
						file[1] = new File(rootpath, "/rightyoo_font/grid/");
						file[2] = new File(rootpath, "/rightyoo_font/preview/");
						file[3] = new File(rootpath, "/rightyoo_font/thum/");
						file[4] = new File(rootpath, "/rightyoo_font/font/");
					}else if(multiChoice[0]){
						file[0] = new File(rootpath, "/rightyoo_font/head/");
						file[1] = new File(rootpath, "/rightyoo_font/grid/");
						file[2] = new File(rootpath, "/rightyoo_font/preview/");
						file[3] = new File(rootpath, "/rightyoo_font/thum/");
					}else if(multiChoice[1]){
						file[0] = new File(rootpath, "/rightyoo_font/font/");
					}
					if(file != null && file.length > 0){
						toClear(file);
					}
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.show();
			break;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Runs on every pause, so leaving the screen by any route saves the toggles, the path
		// choice and the cache ticks.
		preferencesHelper = new PreferencesHelper(getSharedPreferences("settingsenior_preferences", MODE_PRIVATE));
		preferencesHelper.put("settingsenior_isgoon", isGoonClick);
		FontApplication.getInstance().setGoonClick(isGoonClick);
		
		preferencesHelper.put("settingsenior_issilent", isSoundClick);
		FontApplication.getInstance().setSoundClick(isSoundClick);
		
		preferencesHelper.put("settingsenior_isnotify", isNotifyClick);
		FontApplication.getInstance().setNotifyClick(isNotifyClick);
		
		preferencesHelper.put("settingsenior_downloadpath", singleChoice == 0);
		preferencesHelper.put("settingsenior_piccache", multiChoice[0]);
		preferencesHelper.put("settingsenior_fontcache", multiChoice[1]);
	}
	
	/**
	 * Deletes the given directories and shows the freed size in a dialog. If the font cache is
	 * ticked and the database holds downloads in state 2, it only shows a warning and deletes
	 * nothing, not even the picture directories. If no such downloads exist, it first cancels all
	 * notifications and truncates the download table.
	 */
	private void toClear(final File file[]){
		boolean isClear = true;
		List<Download> downloadingList = AppDBHelp.getInstance(SettingSeniorActivity.this).getDownloadByFontID(null, new int[]{2});
		if(multiChoice[1]){
			if(downloadingList != null && downloadingList.size() > 0){
				isClear = false;
				new AlertDialog.Builder(SettingSeniorActivity.this)
				.setTitle("Information")
				.setCancelable(false)
				.setMessage(R.string.clearcache_warn)
				.setPositiveButton(R.string.iknow, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
			}else{
				ApkNotific.getInstance(SettingSeniorActivity.this).cancelAllNotification();
				AppDBHelp.getInstance(SettingSeniorActivity.this).truncateDownload();
			}
		}
		if(isClear){
			long size = 0;
			for(File f : file){
				if(f != null){
					size += FileUtil.deleteAbosluteFile(f.getAbsolutePath());
					// FileUtil.size is set back to 0 after each directory, while the running total
					// is kept in the local size.
					FileUtil.size = 0;
				}
			}
			// size is the sum of the values returned by deleteAbosluteFile; a total of 0 shows the
			// nothing-cleared message instead.
			if(size > 0){
				new AlertDialog.Builder(SettingSeniorActivity.this)
				.setTitle("Information")
				.setCancelable(false)
				.setMessage(getString(R.string.clearresult, FileUtil.formMatFileSize(size)))
				.setPositiveButton(R.string.iknow, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
			}else{
				new AlertDialog.Builder(SettingSeniorActivity.this)
				.setTitle("Information")
				.setCancelable(false)
				.setMessage(R.string.clearnoresult)
				.setPositiveButton(R.string.iknow, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
			}
		}
	}
}
