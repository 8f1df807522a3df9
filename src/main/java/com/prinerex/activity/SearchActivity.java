/*
 * Runs the search screen. It first shows a grid of recommended ads; typing a query and pressing
 * the keyboard's search action replaces the grid with matching local fonts. onCreate sets up the
 * views, starts a thread that loads ad JSON from saved preferences or a bundled asset, and sends a
 * request for fresh recommendations. Background threads leave the views alone and hand their
 * results to the handler, whose message 0 shows the ad grid and message 1 shows the result list.
 * When the More button opens SearchCommendMoreActivity, adList is passed on through
 * FontApplication.
 */
package com.prinerex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.prinerex.adapter.SearchGridAdapter;
import com.prinerex.adapter.SearchResultAdapter;
import com.prinerex.manager.FontManage;
import com.prinerex.model.Ad;
import com.prinerex.model.Font;
import com.prinerex.model.Language;
import com.prinerex.request.GetSeachRecommendRequest;
import com.prinerex.util.HelpUtil;
import com.prinerex.util.IOUtil;
import com.prinerex.util.PreferencesHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索界面
 */
public class SearchActivity extends Activity {

	private ListView listview;
	private LinearLayout loading;
	private GridView gridview;
	private RelativeLayout layout_grid;
	private TextView tv_result;
	private SearchResultAdapter searchResultAdapter;
	private SearchGridAdapter searchGridAdapter;
	/**
	 * Filled by the loader thread; null until it finishes, and it stays null if both sources fail.
	 */
	private List<Ad> adList;
	/**
	 * Results of the latest finished search, set only on the handler's thread.
	 */
	private List<Language> languageList;
	
	/**
	 * 执行UI线程任务处理
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				instanceGridView();
				break;
				
			case 1:
				instanceListView();
				break;

			}

		};
	};

	@Override
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState); 
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search); 
        
        initView();
		// A missing network only shows a notice; the cached load and the request still go ahead.
		if (HelpUtil.checkNetWorkInfo(this)==0) {
			Toast.makeText(this, R.string.notification_network_unuse, 1500).show();
		}
        new Thread(){  
            public void run() {   
            		load();
            };} .start();
     	FontManage.getInstance().webServerRequest(this,new GetSeachRecommendRequest(0), null);
        
    }  
	
	private void initView(){
		gridview = (GridView) findViewById(R.id.listview_grid);
		listview = (ListView) findViewById(R.id.listview);
		loading = (LinearLayout) findViewById(R.id.loading);
		layout_grid = (RelativeLayout) findViewById(R.id.layout_grid);
		tv_result = (TextView) findViewById(R.id.tv_result);
		
		findViewById(R.id.layout_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.layout_more).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands over the current adList; if it is still null, the next screen keeps its
				// loading state.
				FontApplication.getInstance().setMoreAdList(adList);
				startActivity(new Intent(SearchActivity.this, SearchCommendMoreActivity.class));
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		final EditText search_src_text = (EditText) findViewById(R.id.search_src_text); 
		search_src_text.setOnEditorActionListener(new OnEditorActionListener() {

		@Override  
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
		    // Only the search key acts here; other editor actions return false so their default
		    // handling still runs.
		    if (actionId == EditorInfo.IME_ACTION_SEARCH) {  
		    	loading.setVisibility(View.VISIBLE);
		    	//隐藏输入法
		    	InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    	inputMethodManager.hideSoftInputFromWindow(SearchActivity.this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		    	// The query is trimmed, so input made only of spaces counts as empty.
		    	getSearchResultRequest(search_src_text.getText().toString().trim());
		        return true;  
		    }  
		    return false;  
		}  
		});  
	}
	
	private void getSearchResultRequest(final String search_src_text){
		// An empty query skips the thread and redraws the list at once, showing the last search's
		// results or the no-result text if there were none.
		if (!TextUtils.isEmpty(search_src_text)) {
			new Thread(){  
	            public void run() {
	            	// getDownloadList runs on this worker thread before the matching starts.
	            	HelpUtil.getDownloadList(SearchActivity.this);
	            	seach(search_src_text);
	            };} .start();
		}
		else {
			instanceListView();
		}
	}
	
	
	private void instanceGridView(){
		loading.setVisibility(View.GONE);
		layout_grid.setVisibility(View.VISIBLE);
		listview.setVisibility(View.GONE);
		// The first 12 ads fill the grid. load() only posts what 0 when there are at least 12, so
		// subList cannot go out of range here.
		searchGridAdapter = new SearchGridAdapter(SearchActivity.this, adList.subList(0, 12),gridview);
		gridview.setAdapter(searchGridAdapter);
	}
	
	private void instanceListView(){
		loading.setVisibility(View.GONE);
		layout_grid.setVisibility(View.GONE);
			// A non-empty result shows the list and hides the no-result text; an empty or null
			// result does the reverse.
			if (languageList!=null&&languageList.size()>0) {
				listview.setVisibility(View.VISIBLE);
				tv_result.setVisibility(View.GONE);
				searchResultAdapter = new SearchResultAdapter(SearchActivity.this, languageList,listview);
				listview.setAdapter(searchResultAdapter);
			}else {
				listview.setVisibility(View.GONE);
				tv_result.setVisibility(View.VISIBLE);
		}
	}
	
	private void load() {
		// Same fallback as the recommendation page: the JSON saved under searchrecommend, or the
		// bundled asset when the saved text is empty or fails to parse.
		String str = new PreferencesHelper(getSharedPreferences("searchrecommend_preferences",Context.MODE_PRIVATE)).getString("searchrecommend");
		try {
			if (TextUtils.isEmpty(str)) {
				throw new Exception();
			}
			adList = HelpUtil.JsonToAdList(str);
		} catch (Exception e) {
			try {
				adList = HelpUtil.JsonToAdList(IOUtil.InputStream2String(getResources().getAssets().open("searchrecommend_preferences")));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		// With fewer than 12 ads the grid stays hidden; otherwise the work is posted so the grid
		// is built on the handler's thread.
		if (adList!=null&&adList.size()>=12) {
			handler.post(new Runnable() {
				public void run() {
					handler.sendEmptyMessage(0);
				}
			});
		}
	}
	
	public void seach(String key){
		// Matching is a case-insensitive substring search over every font of every local language.
		// For the key Sans, opensans contains sans at index 4, so OpenSans matches. Each match
		// becomes its own one-font Language with the parent's name and child count, so a language
		// with three matches gives three rows.
		List<Language> list = FontApplication.getInstance().getLocalLanguageList();
		// Built apart and handed over on the UI thread, so a search still running does not mix
		// into another's results or the list on screen.
		final List<Language> result = new ArrayList<Language>();
		
		for (int i=0;i<list.size();i++) {
			for (int j=0;j<list.get(i).getLanguageChildList().size();j++) {
				Font font = list.get(i).getLanguageChildList().get(j);
				if (font.getFontName().toLowerCase().indexOf(key.toLowerCase())>-1) {
					Language languageTmp = new Language();
					languageTmp.setLanguageName(list.get(i).getLanguageName());
					languageTmp.setLanguageChildCount(list.get(i).getLanguageChildCount());
					List<Font> tmpList = new ArrayList<Font>();
					tmpList.add(font);
					languageTmp.setLanguageChildList(tmpList);
					result.add(languageTmp);
				}
			}
		}
		
		handler.post(new Runnable() {
			public void run() {
				languageList = result;
				handler.sendEmptyMessage(1);
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Closes with the same fade that is used when the More screen opens.
		super.onBackPressed();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	@Override
	protected void onResume() {  
	    // Umeng analytics session tracking needs onResume and onPause paired on every visit.
	    MobclickAgent.onResume(this);  
	    super.onResume();  
	}  
	@Override  
	protected void onPause() {  
	    MobclickAgent.onPause(this);  
	    super.onPause();  
	}  
}
