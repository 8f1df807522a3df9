/*
 * Builds the category screen: an expandable list of eight groups labelled from the ln string
 * array, whose children are loaded per group on demand. A floating header stands in for the
 * expanded group's header while that group's rows scroll past the top edge. getView inflates the
 * layout and reads the initial groups on a background thread, after which the handler swaps the
 * loading indicator for the list. Clicking a group refreshes HelpUtil's download lists on a worker
 * thread, then loads that group on the UI thread from SharedPreferences or a bundled asset before
 * expanding it. At most one group is expanded at a time.
 */
package com.prinerex.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinerex.adapter.CategoryAdapter;
import com.prinerex.model.Language;
import com.prinerex.util.FileUtil;
import com.prinerex.util.HelpUtil;
import com.prinerex.util.IOUtil;
import com.prinerex.util.PreferencesHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class CategoryView {

	private Context context;
	private View view;

	private TextView languge, count, flag;
	private ExpandableListView expandlistview_category;
	private View recomenedLoading;
	private LinearLayout view_flotage;
	/**
	 * The handler is created on the constructing thread. Message 0 shows a toast that external
	 * storage is missing; message 2 hides the loading indicator and reveals the list once its
	 * adapter is set.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(context, R.string.notification_sdcard_unexist, 1500).show();
				break;
			case 2:
				recomenedLoading.setVisibility(View.GONE);
				expandlistview_category.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	private Map<Integer, Language> categoryMap;
	private CategoryAdapter expandableAdapter;
	private PreferencesHelper preferencesHelper;
	private String[] ln;

	/**
	 * Position of the expanded group, or -1 when none is expanded. The click listener, the scroll
	 * listener and the floating header all key off it.
	 */
	private int the_group_expand_position = -1;
	private int clickGroupPosition = -1;
	/**
	 * Blocks a second group load from starting until the current one posts its expansion.
	 */
	private boolean isloading;
	/**
	 * True while the floating header is showing, so it is set up once rather than on every scroll
	 * event.
	 */
	private boolean top = false;
	/**
	 * True from an expansion until the next collapse; the scroll logic runs only while it is set.
	 */
	private boolean isExpanding = false;
	/**
	 * Cleared while a worker thread refreshes the download lists, and set again on the UI thread
	 * just before load runs.
	 */
	private boolean reLoadData = true;

	public void updateLisView() {
		if (expandableAdapter != null)
			expandableAdapter.notifyDataSetChanged();
	}

	@SuppressWarnings("deprecation")
	public View getView(Context context) {
		this.context = context;
		// This bare View is what is returned when external storage is missing; otherwise initView
		// replaces it with the inflated layout.
		view = new View(context);
		ln = context.getResources().getStringArray(R.array.ln);
		if (FileUtil.getSDPath(context) == null)
			handler.sendEmptyMessage(0);
		else {
			initView();
			// Initial groups are read off the UI thread. loadLocalData posts the adapter setup
			// back through the handler, so the list stays hidden until then.
			new Thread() {
				public void run() {
					loadLocalData();
				};
			}.start();

			if (HelpUtil.checkNetWorkInfo(context) == 0)
				Toast.makeText(context, R.string.notification_network_unuse, Toast.LENGTH_SHORT).show();
		}
		return view;
	}

	private void initView() {
		view = LayoutInflater.from(context).inflate(R.layout.activity_category, null);

		flag = (TextView) view.findViewById(R.id.flag);
		languge = (TextView) view.findViewById(R.id.languge);
		count = (TextView) view.findViewById(R.id.count);

		expandlistview_category = (ExpandableListView) view.findViewById(R.id.expandlistview_category);
		expandlistview_category.setVisibility(View.GONE);

		recomenedLoading = view.findViewById(R.id.loading);
		recomenedLoading.setVisibility(View.VISIBLE);
		view_flotage = (LinearLayout) view.findViewById(R.id.topGroup);

		view_flotage.setVisibility(View.GONE);
		categoryMap = new HashMap<Integer, Language>();

		expandlistview_category.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v, final int groupPosition, long id) {

				clickGroupPosition = groupPosition;

				// Clicking the expanded group collapses it. Clicking another group first collapses
				// the old one and hides the floating header, then loads and expands the new group.
				if (the_group_expand_position == clickGroupPosition) {
					isExpanding = false;
					expandlistview_category.collapseGroup(clickGroupPosition);
					the_group_expand_position = -1;
				} else {
					if (the_group_expand_position != -1) {
						view_flotage.setVisibility(View.GONE);
						expandlistview_category.collapseGroup(the_group_expand_position);
					}
					the_group_expand_position = clickGroupPosition;

					// While a load is in flight, further clicks still update the expanded position
					// and may collapse groups, but they start no new load.
					if (!isloading) {
						isloading = true;
						new Thread() {
							@Override
							public void run() {
								if (reLoadData) {
									reLoadData = false;
									HelpUtil.getDownloadList(context);
									HelpUtil.getDownloadingList(context);
									HelpUtil.getDownloadPauseList(context);
									HelpUtil.getDownloadInstallList(context);
								}
								handler.post(new Runnable() {
									@Override
									public void run() {
										reLoadData = true;
										// load runs on the UI thread via the handler, so its
										// SharedPreferences and asset reads happen there.
										load(groupPosition);
									}
								});
							}
						}.start();
					}
				}
				return true;
			}
		});

		expandlistview_category.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// pins the header of the expanded group while its children scroll past the top
				int positionInListView = listView.pointToPosition(0, 0);
				// pointToPosition gives -1 when no row sits at the list's top-left corner.
				if (positionInListView != -1) {
					if (isExpanding) {
						// The flat position is converted to a packed group/child pair; child is -1
						// when the top row is a group header.
						long encode = expandlistview_category.getExpandableListPosition(positionInListView);

						int child = ExpandableListView.getPackedPositionChild(encode);
						int group = ExpandableListView.getPackedPositionGroup(encode);

						// The floating header appears the first time a row of the expanded group
						// reaches the top. Tapping it collapses that group and resets the state.
						if (group == the_group_expand_position)
							if (!top) {
								top = true;
								view_flotage.setVisibility(View.VISIBLE);
								view_flotage.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										isExpanding = false;
										expandlistview_category.collapseGroup(the_group_expand_position);
										top = false;
										view_flotage.setVisibility(View.GONE);
										the_group_expand_position = -1;
									}
								});
							}

						// Hide the header when scrolling up onto a group header above the expanded
						// one, or down into any row of a later group.
						if ((top && child == -1 && group < the_group_expand_position) || group > the_group_expand_position) {
							top = false;
							view_flotage.setVisibility(View.GONE);
						}
						if (top) {
							// Header colours cycle in threes by group position. For example, group
							// 4 gives 4 % 3 = 1, so collspand1 with group2.
							switch (the_group_expand_position % 3) {
							case 0:
								flag.setBackgroundResource(R.drawable.collspand3);
								count.setBackgroundResource(R.color.group1);
								break;
							case 1:
								flag.setBackgroundResource(R.drawable.collspand1);
								count.setBackgroundResource(R.color.group2);
								break;
							case 2:
								flag.setBackgroundResource(R.drawable.collspand2);
								count.setBackgroundResource(R.color.group3);
								break;
							}
							// ln and categoryMap must both have an entry for the expanded
							// position.
							languge.setText(ln[the_group_expand_position]);
							count.setText(categoryMap.get(the_group_expand_position).getLanguageChildCount() + "");
						}
					}
				}

			}
		});
	}

	private void load(int groupPosition) {
		// A group counts as loaded once its Language has a child list. Group 0 never starts with
		// one, because loadLocalData nulls it.
		if (categoryMap.get(groupPosition) == null || categoryMap.get(groupPosition).getLanguageChildList() == null) {// load from cache, falling back to assets
			// Each group has its own preferences file named by its 1-based index, so group 2 reads
			// category_preferences3.
			preferencesHelper = new PreferencesHelper(context.getSharedPreferences("category_preferences" + (groupPosition + 1), Context.MODE_PRIVATE));
			String json = preferencesHelper.getString("category");
			try {
				// An empty cached string is turned into an exception so it takes the same asset
				// fallback as a parse failure.
				if (TextUtils.isEmpty(json))
					throw new Exception();
				// Group 0's JSON holds a list, of which only the first Language is used; every
				// other group holds a single Language.
				categoryMap.put(groupPosition, groupPosition == 0 ? HelpUtil.JsonToLanguageList(json).get(0) : HelpUtil.JsonToObject(json, Language.class));
			} catch (Exception e) {
				try {
					// The bundled asset has the same name as the preferences file.
					json = IOUtil.InputStream2String(context.getResources().getAssets().open("category_preferences" + (groupPosition + 1)));
					if (!TextUtils.isEmpty(json))
						categoryMap.put(groupPosition, groupPosition == 0 ? HelpUtil.JsonToLanguageList(json).get(0) : HelpUtil.JsonToObject(json, Language.class));
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			} finally {
				// The group is expanded only when the loaded entry has children. The expansion
				// targets clickGroupPosition, the most recently clicked group.
				if (categoryMap.get(groupPosition).getLanguageChildList() != null)
					handler.post(new Runnable() {
								@Override
								public void run() {
									isloading = false;
									isExpanding = true;
									expandlistview_category.expandGroup(clickGroupPosition);
								}
							});
			}
		} else {
			// Already loaded groups skip the reads and are expanded straight away.
			handler.post(new Runnable() {
				@Override
				public void run() {
					isloading = false;
					isExpanding = true;
					expandlistview_category.expandGroup(clickGroupPosition);
				}
			});
		}
	}

	private void loadLocalData() {
		List<Language> localCategory = HelpUtil.loadCategoryInitData(context);

		// HelpUtil.loadCategoryInitData must return at least eight groups, because indices 0 to 7
		// fill the map.
		for (int i = 0; i < 8; i++) {
			if (i == 0) {
				// Group 0's initial children are dropped, so its list is always fetched by load on
				// its first expansion.
				localCategory.get(i).getLanguageChildList().clear();
				localCategory.get(i).setLanguageChildList(null);
			}
			categoryMap.put(i, localCategory.get(i));
		}
		if (categoryMap == null || categoryMap.size() <= 1)
			return;
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The adapter is built and attached on the UI thread, and only then does message 2
				// reveal the list.
				expandableAdapter = new CategoryAdapter(context, categoryMap, expandlistview_category);
				expandlistview_category.setAdapter(expandableAdapter);
				handler.sendEmptyMessage(2);
			}
		});
	}

	public void destroyView() {
	}


}
