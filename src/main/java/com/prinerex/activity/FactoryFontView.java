/*
 * Shows a grid of factory fonts read from a bundled asset. getView inflates the layout with the
 * spinner shown, and loadView then parses the asset on a worker thread. The worker posts the
 * adapter setup through a Handler created in getView, so getView must be called first, on the
 * thread that may touch the views.
 */
package com.prinerex.activity;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.prinerex.adapter.FactoryFontAdapter;
import com.prinerex.model.Language;
import com.prinerex.util.FileUtil;
import com.prinerex.util.HelpUtil;
import com.prinerex.util.IOUtil;

import java.io.IOException;

public class FactoryFontView {
	private View view;
	private Context context;
	private GridView gridview;
	private Language language;
	private LinearLayout loading;
	private Handler handler = null;

	public View getView(Context context) {
		this.context = context;
		handler = new Handler();
		view = LayoutInflater.from(context).inflate(R.layout.activity_factoryfont, null);
		loading = (LinearLayout) view.findViewById(R.id.loading);
		gridview = (GridView) view.findViewById(R.id.gridview);
		loading.setVisibility(View.VISIBLE);
		gridview.setVisibility(View.GONE);
		return view;
	}

	public void loadView() {
		new Thread(){public void run() {
			load();
		}}.start();
		//判断SD卡有没有安装
		if(FileUtil.getSDPath(context) == null) {
			// The storage and network checks only warn. The asset load has already started and
			// runs either way.
			Toast.makeText(context, R.string.notification_sdcard_unexist, 1500).show();
		} else if (HelpUtil.checkNetWorkInfo(context) == 0) {
			Toast.makeText(context, R.string.notification_network_unuse, 1500).show();
		}
	}
	
	public void load() {
		try {
			// Reads the bundled JSON asset and maps it onto a single Language, whose entries feed
			// the grid adapter.
			String json = IOUtil.InputStream2String(context.getResources().getAssets().open("factory_preferences"));
			language = HelpUtil.JsonToObject(json, Language.class);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// On IOException the field keeps its old value, null on the first load, so the spinner
			// stays and the grid stays hidden.
			if (language != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						loading.setVisibility(View.GONE);
						gridview.setVisibility(View.VISIBLE);
						gridview.setAdapter(new FactoryFontAdapter(context,
								language, gridview));
					}
				});
			}
		}
	}

}
