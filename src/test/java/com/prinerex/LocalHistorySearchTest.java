/*
 * Covers the Local, History and search screens, plus downloading an app offered on the search
 * screen. Tests seed storage with touch files or history rows and start the app. They switch pages
 * by clicking tab views, and build each activity the app starts from the intent that opened finds
 * on the start queue. openSearch sets searchActivity. search needs it and types a query, focuses
 * the box and fires the search editor action.
 */
package com.prinerex;

import static com.prinerex.CatalogueTest.text;
import static com.prinerex.CatalogueTest.touch;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Typeface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prinerex.activity.LocalItemActivity;
import com.prinerex.activity.MainActivity;
import com.prinerex.activity.R;
import com.prinerex.activity.SearchActivity;
import com.prinerex.activity.SearchCommendMoreActivity;
import com.prinerex.model.Download;
import com.prinerex.model.Font;
import com.prinerex.service.DownloadService;
import com.prinerex.util.AppDBHelp;
import com.prinerex.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The Local and History pages, search, and downloading a recommended app. */
@RunWith(RobolectricTestRunner.class)
public class LocalHistorySearchTest extends AppTestCase {

	@Test
	public void localPageCountsFontsAndListsThemByPinyin() throws Exception {
		// Three font packages, each with a .ttf, plus two loose .ttf files outside the app folder.
		// The first local group counts 3 and the Others cell counts 2.
		for (String name : new String[] { "font101", "font102", "font103" }) {
			touch("rightyoo_font/font/" + name + ".apk");
			touch("rightyoo_font/font/" + name + ".ttf");
		}
		touch("Fonts/Arial.ttf");
		touch("amber.ttf");
		offline();
		MainActivity main = startApp();
		main.findViewById(R.id.tv_tab3).performClick();
		// Refresh runs a scan behind a dialog; the dialog closing marks the end of the scan.
		main.findViewById(R.id.refresh).performClick();
		GridView grid = main.findViewById(R.id.grid_local);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor("the scan", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("3", text(grid.getChildAt(0), R.id.tv_count));
		assertEquals("0", text(grid.getChildAt(1), R.id.tv_count));
		assertEquals(app().getString(R.string.others), text(grid.getChildAt(8), R.id.tv_languageName));
		assertEquals("2", text(grid.getChildAt(8), R.id.tv_count));

		grid.getChildAt(0).findViewById(R.id.layout).performClick();
		Activity item = Robolectric.buildActivity(LocalItemActivity.class, opened(LocalItemActivity.class)).setup().get();
		ListView rows = item.findViewById(R.id.listview_local);
		// The second row shares the first row's sort letter, so only rows 0 and 2 show a header, K
		// and S.
		String[] names = { "Kaiti Brush", "楷体", "宋体" };
		String[] headers = { "K", null, "S" };
		assertEquals(3, rows.getChildCount());
		for (int i = 0; i < 3; i++) {
			View row = rows.getChildAt(i);
			assertEquals(names[i], text(row, R.id.iv_fontName));
			assertEquals(headers[i] != null, row.findViewById(R.id.sort_key_layout).getVisibility() == View.VISIBLE);
			assertTrue(headers[i] == null || headers[i].equals(text(row, R.id.sort_key)));
		}
		// scrolling up binds the rows bottom first into a recycled view: the header still follows the
		// row above, and a font whose file is gone keeps no other font's typeface
		ListAdapter adapter = rows.getAdapter();
		View recycled = rows.getChildAt(0);
		TextView name = recycled.findViewById(R.id.iv_fontName);
		// Binding position 2 into row 0's view first acts as a recycle. The typeface it leaves
		// must not stay once position 1, whose file is deleted, is bound.
		adapter.getView(2, recycled, rows);
		Typeface shown = name.getTypeface();
		new File(((Font) adapter.getItem(1)).getFontFile()).delete();
		adapter.getView(1, recycled, rows);
		assertEquals(View.GONE, recycled.findViewById(R.id.sort_key_layout).getVisibility());
		assertNotSame(shown, name.getTypeface());
	}

	@Test
	public void historyPageListsOpenedFontsNewestFirst() throws Exception {
		touch("rightyoo_font/font/font202.apk");
		offline();
		MainActivity main = startApp();
		main.findViewById(R.id.tv_tab4).performClick();
		waitFor("the empty-history text", () -> main.findViewById(R.id.flag).getVisibility() == View.VISIBLE);
		assertEquals(app().getString(R.string.empty_history), text(main.getWindow().getDecorView(), R.id.flag));

		// Two saves with 101 last; the list is expected to show 101 first.
		AppDBHelp.getInstance(app()).saveHistory(202);
		AppDBHelp.getInstance(app()).saveHistory(101);
		// Switching away and back reloads the History page so it reads the new rows.
		main.findViewById(R.id.tv_tab1).performClick();
		main.findViewById(R.id.tv_tab4).performClick();
		ListView list = main.findViewById(R.id.history_listview);
		waitFor("the history", () -> list.getChildCount() == 2);
		assertEquals(View.GONE, main.findViewById(R.id.flag).getVisibility());
		assertEquals("楷体", text(list.getChildAt(0), R.id.iv_fontName));
		assertEquals("323", text(list.getChildAt(0), R.id.tv_fontDownloadCount));
		assertEquals("Modern Sans", text(list.getChildAt(1), R.id.iv_fontName));
		assertEquals(app().getString(R.string.downloaded), text(list.getChildAt(1), R.id.tv_isDownload));
	}

	@Test
	public void searchListsMatchingFontsAndMoreShowsApps() throws Exception {
		offline();
		SearchActivity search = openSearch(startApp());
		// An empty query shows the no-result text.
		search("");
		assertEquals(View.VISIBLE, search.findViewById(R.id.tv_result).getVisibility());
		// An upper-case query still finds the three serif fonts, so matching ignores case.
		search("SERIF");
		ListView list = search.findViewById(R.id.listview);
		waitFor("the results", () -> list.getChildCount() == 3);
		assertEquals(View.GONE, search.findViewById(R.id.tv_result).getVisibility());
		assertEquals("Classic Serif", text(list.getChildAt(0), R.id.iv_fontName));
		assertEquals("Madrid Serif", text(list.getChildAt(1), R.id.iv_fontName));
		list.getChildAt(0).findViewById(R.id.layout).performClick();
		Download download = started("the preview", i -> i.hasExtra("download")).getParcelableExtra("download");
		assertEquals(201, download.getLanguage().getLanguageChildList().get(0).getId().intValue());
		assertEquals(201, AppDBHelp.getInstance(app()).findHistory().get(0).getId().intValue());
		// a row that showed the hot badge, bound again to a font with none, shows none
		search("SANS");
		waitFor("the results", () -> list.getAdapter().getCount() == 4);
		View row = list.getAdapter().getView(3, null, list);
		assertEquals("Bavaria Sans", text(row, R.id.iv_fontName));
		// Rebinds the same view to position 0. A background narrower than 1 pixel means no badge
		// is drawn.
		list.getAdapter().getView(0, row, list);
		assertTrue(row.findViewById(R.id.iv_flag).getBackground().getIntrinsicWidth() < 1);

		search.findViewById(R.id.layout_more).performClick();
		Activity more = Robolectric.buildActivity(SearchCommendMoreActivity.class, opened(SearchCommendMoreActivity.class)).setup().get();
		assertEquals("Night Clock", text(more.getWindow().getDecorView(), R.id.tv_name4));
		ListView rest = more.findViewById(R.id.listview);
		assertEquals(12, rest.getAdapter().getCount());
		assertEquals("Quick Notes", text(rest.getChildAt(0), R.id.tv_name));
	}

	@Test
	public void recommendedAppDownloadsThenInstallerOpens() throws Exception {
		startServer();
		MainActivity main = startApp();
		Intent service;
		// Skips started services up to the DownloadService one and creates it by hand, because
		// Robolectric only records service starts.
		while (!(service = shadowOf(main.getApplication()).getNextStartedService()).getComponent().getClassName().equals(DownloadService.class.getName())) {
		}
		Robolectric.buildService(DownloadService.class, service).create();
		SearchActivity search = openSearch(main);
		GridView grid = search.findViewById(R.id.listview_grid);
		waitFor("the apps", () -> grid.getChildCount() == 12);
		// Tapping the first app shows an ongoing notification during the download. Once ad1.apk is
		// on storage, the installer opens and no notification is left.
		grid.getChildAt(0).findViewById(R.id.layout_ad).performClick();
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue((shadowOf(nm).getAllNotifications().get(0).flags & Notification.FLAG_ONGOING_EVENT) != 0);
		File apk = new File(FileUtil.getSDPath(app()), "rightyoo_font/ad1.apk");
		Intent install = started("the installer", i -> "application/vnd.android.package-archive".equals(i.getType()));
		assertEquals(Uri.fromFile(apk), install.getData());
		assertTrue(apk.length() > 0);
		assertEquals(0, shadowOf(nm).size());

		// The third app opens its store page through a market link instead.
		grid.getChildAt(2).findViewById(R.id.layout_ad).performClick();
		assertEquals("market://details?id=org.example.app3", started("the store", i -> Intent.ACTION_VIEW.equals(i.getAction())).getDataString());
	}

	/**
	 * openSearch sets this and search reads it, so openSearch must run first.
	 */
	private SearchActivity searchActivity;

	private SearchActivity openSearch(MainActivity main) throws Exception {
		main.findViewById(R.id.layout_seacher).performClick();
		return searchActivity = Robolectric.buildActivity(SearchActivity.class, opened(SearchActivity.class)).setup().get();
	}

	private void search(String query) {
		EditText box = searchActivity.findViewById(R.id.search_src_text);
		box.setText(query);
		shadowOf(searchActivity).setCurrentFocus(box);
		// The query runs on the editor action, with the box set as the activity's focused view.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
	}

	private static Intent opened(Class<?> activity) throws Exception {
		// Waits for a start of exactly this class, dropping earlier starts, and returns its intent
		// so the test can build the activity.
		return started(activity.getSimpleName(), i -> i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName()));
	}
}
