/*
 * Lists the fonts recorded in the local history database, grouped by the app-wide language index.
 * getView inflates the layout and hides everything. loadView then queries on a worker thread and
 * posts the result back, either as an adapter on the list or as an empty-history message.
 * updateListView only refreshes an adapter that an earlier load created.
 */
package com.prinerex.activity;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prinerex.adapter.HistoryAdapter;
import com.prinerex.model.Font;
import com.prinerex.model.Language;
import com.prinerex.util.AppDBHelp;
import com.prinerex.util.FileUtil;
import com.prinerex.util.HelpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史记录页面
 */
public class HistoryView {
	private Activity context;
	private Handler handler;
	private LinearLayout loading;
	private ListView history_listview;
	private TextView flag;							//提示没有数据
	private List<Language> languagesList;
	private HistoryAdapter historyAdapter;
	/**
	 * Stops loadView from starting a second load. It is set before the worker starts and cleared
	 * in the posted completion, or at once when there is no storage.
	 */
	private boolean isLoading;						//是否正在加载

	
	public View getView(Activity context) {
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.activity_history, null);
		loading = (LinearLayout)view.findViewById(R.id.loading);
		history_listview = (ListView) view.findViewById(R.id.history_listview);
		flag = (TextView) view.findViewById(R.id.flag);
		initView();
		return view;
	}
	
	public void updateListView() {
		if (historyAdapter != null) {
			historyAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Resets to a fresh empty list and hides both the list and the empty message. It runs at
	 * creation and at the start of each load.
	 */
	private void initView() {
		languagesList = new ArrayList<Language>();
		flag.setVisibility(View.GONE);
		history_listview.setVisibility(View.GONE);
	}
	
	public void loadView() {
		// Repeat calls while a load is in flight are ignored, so the button or tab can be pressed
		// again safely.
		if(!isLoading) {
			isLoading = true;
			initView();
			
			loading.setVisibility(View.VISIBLE);

			//判断SD卡有没有安装
			if(FileUtil.getSDPath(context) == null) {
				Toast.makeText(context, R.string.notification_sdcard_unexist, 1500).show();	
				isLoading = false;
				loading.setVisibility(View.GONE);
			} else {
				// The Handler is created here, on the caller's thread, so the completion below
				// runs on that thread and may touch the views.
				handler = new Handler();
				new Thread() {
					public void run() {
						findByLocalData();
						handler.post(new Runnable() {
							@Override
							public void run() {
								isLoading = false;
								loading.setVisibility(View.GONE);
								// The worker replaces languagesList; a null or empty result shows
								// the empty-history text and creates no adapter.
								if (languagesList == null || languagesList.size() < 1) {
									flag.setText(R.string.empty_history);
									flag.setVisibility(View.VISIBLE);
								} else {
									HelpUtil.getDownloadList(context);
									history_listview.setVisibility(View.VISIBLE);
									historyAdapter = new HistoryAdapter(context, languagesList, history_listview);
									history_listview.setAdapter(historyAdapter);
								}
							}
						});
					}
				}.start();
			}
		}
	}

	
	/**
	 * Runs on the worker thread. Flag 1 tells findLocalDataByFlag to group the history fonts
	 * against the language index that FontApplication holds.
	 */
	private void findByLocalData() {
		//获取本地历史记录
		List<Font> fontList = AppDBHelp.getInstance(context).findHistory();
		//累索引
		languagesList = HelpUtil.findLocalDataByFlag(FontApplication.getInstance().getLocalLanguageList(), fontList, 1);
	}
	
	
}
