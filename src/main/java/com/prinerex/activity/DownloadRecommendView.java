/*
 * Shows a grid of twelve recommended entries. getView inflates the layout and starts a background
 * read of the recommendations cached as JSON in SharedPreferences, falling back to a bundled
 * asset. It then posts the grid adapter to the UI thread. When external storage and the network
 * are both available, getView also sends a new recommendation request through FontManage, passing
 * no callback to this view.
 */
package com.prinerex.activity;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.prinerex.adapter.SearchGridAdapter;
import com.prinerex.manager.FontManage;
import com.prinerex.model.Ad;
import com.prinerex.request.GetSeachRecommendRequest;
import com.prinerex.util.FileUtil;
import com.prinerex.util.HelpUtil;
import com.prinerex.util.IOUtil;
import com.prinerex.util.PreferencesHelper;

import java.util.List;

public class DownloadRecommendView {
	
	private Context context;
	private View view;
	private GridView gridview;
	private LinearLayout loading;

	private Handler handler = new Handler();
	private List<Ad> adList = null;
	
	public View getView(Context context){
		this.context = context;
		initView();
		// The cached list is read whatever the storage or network state; the checks below only
		// decide whether a new request is sent.
		new Thread(){
			public void run() {
				load();
			};
		}.start();
		
		
		if (FileUtil.getSDPath(context) == null)
			Toast.makeText(context, R.string.notification_sdcard_unexist, 1500).show();
		else if (HelpUtil.checkNetWorkInfo(context) == 0)
			Toast.makeText(context, R.string.notification_network_unuse, 1500).show();
		else{
			// With a null callback, nothing in this view reacts when the request finishes.
			FontManage.getInstance().webServerRequest(context, new GetSeachRecommendRequest(0), null);
		}
		return view;
	}
	
	private void initView(){
		view = LayoutInflater.from(context).inflate(R.layout.activity_download_recommend, null);
		loading = (LinearLayout) view.findViewById(R.id.loading);
		gridview = (GridView) view.findViewById(R.id.gridview);
		gridview.setVisibility(View.GONE);
	}
	
	private void load(){
		// An empty cached string throws so it takes the same asset fallback as malformed JSON. If
		// both reads fail, adList stays null.
		PreferencesHelper preferencesHelper = new PreferencesHelper(context.getSharedPreferences("searchrecommend_preferences", Context.MODE_PRIVATE));
		String json = preferencesHelper.getString("searchrecommend");
		try{
			if(TextUtils.isEmpty(json))
				throw new Exception();
			adList = HelpUtil.JsonToAdList(json);
		}catch(Exception e){
			try {
				adList = HelpUtil.JsonToAdList(IOUtil.InputStream2String(context.getResources().getAssets().open("searchrecommend_preferences")));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		
		// At least 12 entries are required and only the first 12 are shown. With fewer, the
		// loading indicator stays and the grid stays hidden.
		if (adList == null || adList.size() < 12)
			return;
		
		handler.post(new Runnable() {
			@Override
			public void run() {
				loading.setVisibility(View.GONE);
				gridview.setVisibility(View.VISIBLE);
				// adList is read here on the UI thread after the worker thread has assigned it.
				gridview.setAdapter(new SearchGridAdapter(context, adList.subList(0, 12),gridview));
			}
		});
	}

}
