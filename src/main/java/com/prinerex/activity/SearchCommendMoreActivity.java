/*
 * Shows the full recommended-ad list that SearchActivity hands over through FontApplication. The
 * first four ads appear as named icons at the top and the rest fill a list below. The list sits
 * inside a ScrollView, so its height is set to the sum of its rows and the whole page scrolls as
 * one. The loading view is hidden, and the content shown, only after both parts are filled.
 */
package com.prinerex.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prinerex.adapter.AdAsyncImageLoader;
import com.prinerex.adapter.AdAsyncImageLoader.ImageCallback;
import com.prinerex.adapter.SearchRecommendMoreAdapter;
import com.prinerex.model.Ad;

import java.util.List;

/**
 * 搜索推荐更多页
 */
@SuppressWarnings("deprecation")
public class SearchCommendMoreActivity extends Activity{

	private LinearLayout layout_main,loading;
	private ScrollView scrollview;
	private ListView listview;
	
	private List<Ad> adList;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState); 
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search_commend_more); 
        
        loading = (LinearLayout) findViewById(R.id.loading);
        layout_main = (LinearLayout) findViewById(R.id.layout_main);
        listview = (ListView) findViewById(R.id.listview);
        scrollview = (ScrollView) findViewById(R.id.scrollview);
        
        findViewById(R.id.layout_head).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
        
        adList = FontApplication.getInstance().getMoreAdList();
        // Needs at least 4 ads: 4 icons, then subList(4, size). With null, the views stay as the layout
        // defines them.
        if (adList!=null) {
        	instanceTopLinearView();
        	// The list gets every ad after the fourth, so the four top entries plus the list cover
        	// the whole handed-over list.
        	listview.setAdapter(new SearchRecommendMoreAdapter(this, adList.subList(4, adList.size()),listview));
        	// Must follow setAdapter, since the height is measured from the adapter's rows.
        	setListViewHeightBasedOnChildren(listview);
        	// Returns the page to the top after the list has grown.
        	scrollview.smoothScrollTo(0, 0);
        	loading.setVisibility(View.GONE);
        	listview.setVisibility(View.VISIBLE);
        	layout_main.setVisibility(View.VISIBLE);
		}
        
    }
	
	private void instanceTopLinearView(){
		List<Ad> adListTmp = adList.subList(0, 4);
	        ((TextView)findViewById(R.id.tv_name1)).setText(adListTmp.get(0).getWallpaperName());
	        ((TextView)findViewById(R.id.tv_name2)).setText(adListTmp.get(1).getWallpaperName());
	        ((TextView)findViewById(R.id.tv_name3)).setText(adListTmp.get(2).getWallpaperName());
	        ((TextView)findViewById(R.id.tv_name4)).setText(adListTmp.get(3).getWallpaperName());
		
		ImageView[] view = {(ImageView) findViewById(R.id.im_icon1), (ImageView) findViewById(R.id.im_icon2), (ImageView) findViewById(R.id.im_icon3),
				(ImageView) findViewById(R.id.im_icon4)};

	        for (int i=0;i<view.length;i++) {
	    	    final View v = view[i];
	    	    // Either path may supply the icon: a non-null return is set right away, and the
	    	    // callback sets the drawable it receives. v is captured on each pass, so each
	    	    // callback sets its own icon.
	    	    Drawable cacheImage = AdAsyncImageLoader.getImgInstance(SearchCommendMoreActivity.this).loadDrawable(adListTmp.get(i).getWallpaperIconURL(),new ImageCallback() {
	    		public void imageLoaded(Drawable imageDrawable, String imageUrl) {
		    		if (imageDrawable!=null) {
		    			v.setBackgroundDrawable(imageDrawable);
					}
	    		}
		    	});
	    	    if (cacheImage!=null) {
	    	    	v.setBackgroundDrawable(cacheImage);
	    	    }
	        }
	        
		
	}
	
	/**
	 * Measures each row with measure(0, 0), which passes a zero, unspecified spec, and sums the
	 * heights. The result makes the ListView tall enough to show every row without scrolling on
	 * its own.
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) {  
        // 获取ListView对应的Adapter  
        ListAdapter listAdapter = listView.getAdapter();   
        if (listAdapter == null) {  
            return;  
        }  
  
        int totalHeight = 0;  
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目  
            View listItem = listAdapter.getView(i, null, listView);  
            listItem.measure(0, 0); // 计算子项View 的宽高  
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度  
        }  
  
        ViewGroup.LayoutParams params = listView.getLayoutParams();  
        // For 5 rows of 80 px and a 2 px divider, the height is 400 + 2 * 4 = 408.
        params.height = totalHeight+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));// listView.getDividerHeight()获取子项间分隔符占用的高度
                                                                // params.height最后得到整个ListView完整显示需要的高度  
        listView.setLayoutParams(params);  
    }
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Fades out, matching the fade used to open this screen.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
}
