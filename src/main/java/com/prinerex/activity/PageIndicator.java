/*
 * Contract for an indicator bound to a ViewPager with an optional start page; it receives page
 * events and can forward them to another listener.
 */
package com.prinerex.activity;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    
    
    public void setViewPager(ViewPager view);
    
    public void setViewPager(ViewPager view, int initialPosition);
    
    public void setCurrentItem(int item);
    
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
    
    public void notifyDataSetChanged();
}
