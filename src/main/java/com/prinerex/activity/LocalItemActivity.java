/*
 * Lists the fonts of one category, which arrives in the intent as a parcelable Language and also
 * supplies the title. Before display, each font without a pinyin key gets one from the first
 * character of its name. The list is then sorted with ObjectComparator and handed to
 * LocalItemAdapter, which groups rows by that key.
 */
package com.prinerex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.prinerex.adapter.LocalItemAdapter;
import com.prinerex.model.Font;
import com.prinerex.model.Language;
import com.prinerex.util.ObjectComparator;
import com.prinerex.util.PinYinUtil;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 本地某一类的字体列表，按拼音排序，LocalItemAdapter 按首字母分组
 */
public class LocalItemActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_local_item);

		// The "language" extra must be present, because both the title and the list are built from
		// it.
		Language language = getIntent().getParcelableExtra("language");
		((TextView) findViewById(R.id.tv_title)).setText(language.getLanguageName());
		findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		if (language.getLanguageChildList() != null) {
			for (Font font : language.getLanguageChildList()) {
				// Only the first character is converted, which is enough to group rows by initial.
				// A font with an empty name keeps an empty key.
				if (TextUtils.isEmpty(font.getFontNamePinYin()) && !TextUtils.isEmpty(font.getFontName()))
					font.setFontNamePinYin(PinYinUtil.getInstance().getCharacterPinYin(font.getFontName().charAt(0)));
			}
			Collections.sort(language.getLanguageChildList(), new ObjectComparator());
		} else {
			// A null list is replaced by an empty one, so the adapter always gets a list to count.
			language.setLanguageChildList(new ArrayList<Font>());
		}
		ListView listview = (ListView) findViewById(R.id.listview_local);
		listview.setAdapter(new LocalItemAdapter(this, language));
	}
}
