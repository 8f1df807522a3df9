/*
 * Builds the home recommendation page: a three-page header pager with dot indicators and a
 * font-name label, above a six-cell grid. getView inflates the layout, fills both lists with empty
 * placeholder slots and calls loadView. loadView starts a background load of saved or bundled
 * recommendation JSON and also sends a fresh recommendation request. load parses the JSON,
 * parseData writes single-font entries into the placeholder slots, and a handler message then
 * builds both adapters. getView must run first because it creates the slot lists and views that
 * the loader thread and handler share.
 */
package com.prinerex.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinerex.adapter.RecommenedGridAdapter;
import com.prinerex.adapter.RecommenedViewPagerAdapter;
import com.prinerex.manager.FontManage;
import com.prinerex.model.Font;
import com.prinerex.model.Language;
import com.prinerex.request.GetRecommendRequest;
import com.prinerex.request.IRequest;
import com.prinerex.util.FileUtil;
import com.prinerex.util.HelpUtil;
import com.prinerex.util.IOUtil;
import com.prinerex.util.PreferencesHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 首页推荐
 */
public class RecomenedView implements OnPageChangeListener{

	private View view;
	private ViewPager viewpager;
	private TextView viewpager_fontName;
	private GridView gridview;
	private Context context;
	private RecommenedViewPagerAdapter recommenedViewPagerAdapter;
	private RecommenedGridAdapter recommenedGridAdapter;
	private List<Language> languagesList;
	/**
	 * Fixed-size slot lists: getView gives the header 3 slots and the grid 6, and parseData only
	 * replaces entries and never adds any, so these sizes cap what is shown.
	 */
	private List<Language> head_languageList,grid_languageList;
	/**
	 * One dot per header page; changeTabBg loops over exactly 3 of them.
	 */
	private ImageView[] indicatorImageView;
	/**
	 * 执行UI线程任务处理
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// Marks dot 0 and labels the first header slot, matching the pager's starting
				// page.
				changeTabBg(0);
				// The grid's height budget is the first device parameter, minus 230 scaled by the
				// second parameter, minus the frame height. The scaled value is rounded by adding
				// 0.5 before the int cast; for a factor of 1.5, 230 becomes 345.5 and then 345.
				recommenedGridAdapter = new RecommenedGridAdapter(context,grid_languageList,(int) HelpUtil.getMobileParams(context, 1)-(int) (230* HelpUtil.getMobileParams(context, 2)+0.5f)-HelpUtil.getMobileFrameHeight(context),gridview);
				gridview.setAdapter(recommenedGridAdapter);
				recommenedViewPagerAdapter = new RecommenedViewPagerAdapter(context,head_languageList,viewpager);
				viewpager.setAdapter(recommenedViewPagerAdapter);
				break;
			}
		};
	};
	
	public View getView(Context context){
		this.context = context;

		// The lists must exist before loadView starts the loader thread, because parseData writes
		// into them.
		head_languageList = new ArrayList<Language>();
		grid_languageList = new ArrayList<Language>();
		
		view = LayoutInflater.from(context).inflate(R.layout.activity_recommened, null);
		
		viewpager = (ViewPager) view.findViewById(R.id.viewpager); 
		viewpager.setOnPageChangeListener(this);
		viewpager_fontName = (TextView) view.findViewById(R.id.viewpager_fontName);
		
		gridview = (GridView) view.findViewById(R.id.gridview); 

        // 指示器
        ViewGroup layout_indicator = (ViewGroup) view.findViewById(R.id.layout__indicator);
        layout_indicator.removeAllViews();
        // The header gets one placeholder per dot, so the number of pages equals the number of
        // dots.
        indicatorImageView = new ImageView[3];
        for (int i = 0; i < indicatorImageView.length; i++) {
        	Language languageTmp = new Language();
        	head_languageList.add(languageTmp);
        }
        for (int i = 0; i < indicatorImageView.length; i++) {
        	indicatorImageView[i] = new ImageView(context);
            // Each dot is 6 by 6 pixels, and add2View wraps it with side padding.
            indicatorImageView[i].setLayoutParams(new LinearLayout.LayoutParams(6, 6));
            layout_indicator.addView(add2View(context,indicatorImageView[i]));
        }
        
        
        for (int i = 0; i < 6; i++) {
        	Language languageTmp = new Language();
        	grid_languageList.add(languageTmp);
        }
        
        loadView();
		return view;
	}
	
	/**
	 * The loader thread and the request below run independently: the thread shows whatever JSON is
	 * already stored, while the request fetches a newer one.
	 */
	public void loadView(){
		
		
		new Thread(){  
            public void run() {   
            		load();
            };} .start();
        
            
        // Without an SD card path the request is skipped and only a notice is shown; a network
        // check result of 0 is treated as no network.
        if (FileUtil.getSDPath(context)==null) {
    		Toast.makeText(context, R.string.notification_sdcard_unexist, 1500).show();
		}
        else if (HelpUtil.checkNetWorkInfo(context)!=0) {
        	// The locale tag joins the lowercased language and the uppercased country, so zh and
        	// CN give zh_CN.
        	FontManage.getInstance().webServerRequest(context,new GetRecommendRequest(IRequest.GET_RECOMMENDJSON,Locale.getDefault().getLanguage().toLowerCase()+"_"+Locale.getDefault().getCountry().toUpperCase()), null);
		}else {
			Toast.makeText(context, R.string.notification_network_unuse, Toast.LENGTH_SHORT).show();
		}
	        
	}
	
	public void destroyView(){
		
	}
	
	/**
	 * Wraps a child in a wrap-content LinearLayout with 8 px of left and right padding, which
	 * spaces the dots apart.
	 */
	private LinearLayout add2View(Context context,View view) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setPadding(8, 0, 8, 0);
        linearLayout.addView(view);
        return linearLayout;
    }

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Keeps the dot row and the font-name label in step with the page the user swiped to.
	 */
	@Override
	public void onPageSelected(int page) {
		changeTabBg(page);
	}
	
	/**
	 * 设置按钮背景
	 * 
	 * @param index
	 */
	private void changeTabBg(int index) {
		for(int i=0;i<3;i++){
			if (i==index) {
				indicatorImageView[i].setBackgroundResource(R.drawable.page_indicator_focused);
			}else {
				indicatorImageView[i].setBackgroundResource(R.drawable.page_indicator);
			}
		}
		
		// The label shows the first font of the slot; a slot whose child list is null leaves the
		// previous text in place.
		if(head_languageList.get(index)!=null&&head_languageList.get(index).getLanguageChildList()!=null){
			viewpager_fontName.setText(head_languageList.get(index).getLanguageChildList().get(0).getFontName());
		}
	}
	
	
	
	private void parseData(List<Language> languagesList){
		
		// headIndex and gridIndex count filled head and grid slots across all languages, so a later
		// language fills the slots an earlier one left.
		int headIndex =0;
		int gridIndex =0;
		for (Language language:languagesList) {
			// i tracks the font's position for subList.
			int i =0;
			for (Font font : language.getLanguageChildList()) {
				// Each font becomes its own one-font Language that keeps the parent's name, so one
				// language can fill several slots. Fonts whose flag is neither 1 nor 2 are
				// skipped.
				Language language_ = new Language();
				language_.setLanguageName(language.getLanguageName());
				language_.setLanguageChildList(language.getLanguageChildList().subList(i, i+1));
				
				if (font.getIsHeadOrGrid()==1) {
					// A slot is replaced only while it is null or has no id. Fonts beyond the 3
					// head and 6 grid slots are dropped.
					if (headIndex<head_languageList.size()&&(head_languageList.get(headIndex)==null||head_languageList.get(headIndex).getId()==null)) {
						head_languageList.set(headIndex, language_);
						headIndex++;
					}
				}else if (font.getIsHeadOrGrid()==2) {
					if (gridIndex<grid_languageList.size()&&(grid_languageList.get(gridIndex)==null||grid_languageList.get(gridIndex).getId()==null)) {
						grid_languageList.set(gridIndex, language_);
						gridIndex++;
					}
				}
				i++;
			}
		}
		
	}
	
	
	
	public void load(){
		// Prefers the JSON saved under recommend. Empty text jumps to the catch so the bundled
		// asset of the same name is used instead, and any exception while parsing the saved text
		// takes the same path.
		String str = new PreferencesHelper(context.getSharedPreferences("recommend_preferences",Context.MODE_PRIVATE)).getString("recommend");
		try {
			if (TextUtils.isEmpty(str)) {
				throw new Exception();
			}
			languagesList = HelpUtil.JsonToLanguageList(str);
		} catch (Exception e) {
			try {
				String str_assets = IOUtil.InputStream2String(context.getResources().getAssets().open("recommend_preferences"));
				if (!TextUtils.isEmpty(str_assets)) {
					languagesList = HelpUtil.JsonToLanguageList(str_assets);
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		
		// Nothing is shown when neither source yields a language; otherwise the handler builds the
		// adapters from the filled slots.
		if (languagesList!=null&&languagesList.size()>0) {
			parseData(languagesList);
			handler.sendEmptyMessage(2);
		}
	}

}
