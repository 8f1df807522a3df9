/*
 * Shows a static info screen whose close button notifies a listener shared across all instances,
 * then finishes. The listener is static, so it must be set through setOnClickListener before the
 * screen opens, and it stays set for later instances.
 */
package com.prinerex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.prinerex.listener.CloseInfoActivityListener;

/**
 * 关于我们
 */
public class InfoActivity extends Activity  implements View.OnClickListener {
	private static CloseInfoActivityListener closeInfoActivityListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.info);
		findViewById(R.id.close).setOnClickListener(this);
		
	}
	
	//设置关闭监听器
	public static void setOnClickListener(CloseInfoActivityListener close) {
		closeInfoActivityListener = close;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			if(closeInfoActivityListener != null) {
				closeInfoActivityListener.close();
			}
			finish();
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed already finishes; the onClick call that follows is what notifies the
		// close listener.
		super.onBackPressed();
		onClick(findViewById(R.id.close));
	}
}
