/*
 * Drives the main screen's Recommend, Category and Factory pages through Robolectric and checks
 * the catalogue rules behind them. Before startApp, each test either starts the local font server
 * with startServer or cuts the network with offline, so the lists come either from that server or
 * from cached preferences and bundled assets. Helpers read results back. previewFont unpacks the
 * Download parceled into the next PreviewActivity start. request blocks on a FontManage call until
 * its callback fires. category reads one numbered preferences file. text and touch are
 * package-visible because the local and history tests reuse them.
 */
package com.prinerex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.prinerex.activity.MainActivity;
import com.prinerex.activity.PreviewActivity;
import com.prinerex.activity.R;
import com.prinerex.manager.FontManage;
import com.prinerex.model.Download;
import com.prinerex.model.Font;
import com.prinerex.model.Language;
import com.prinerex.request.BaseRequest;
import com.prinerex.request.GetCategoryRequest;
import com.prinerex.util.AppDBHelp;
import com.prinerex.util.FileUtil;
import com.prinerex.util.HelpUtil;
import com.prinerex.util.IOUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;

/** The Recommend, Category and Factory pages, and the catalogue rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest extends AppTestCase {

	@Test
	public void recommendPageShowsPagerAndGridAndOpensPreview() throws Exception {
		// This must come before startApp, because startServer sets the fontserver property that
		// the app's requests use.
		startServer();
		MainActivity main = startApp();
		GridView grid = main.findViewById(R.id.gridview);
		// Six grid children mean the recommend list is bound. The pager and its indicator dots are
		// checked only after that.
		waitFor("the recommend list", () -> grid.getChildCount() == 6);
		assertEquals(3, ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount());
		ViewGroup dots = main.findViewById(R.id.layout__indicator);
		assertEquals(3, dots.getChildCount());
		// The first dot's inner view is drawn from the focused indicator drawable, so page 0
		// starts out as the selected one.
		assertEquals(R.drawable.page_indicator_focused, shadowOf(((ViewGroup) dots.getChildAt(0)).getChildAt(0).getBackground()).getCreatedFromResId());
		// the cached list, else the asset's, whichever the server's refresh reached first
		assertTrue(Arrays.asList("楷体", "Server 黑体").contains(text(main.getWindow().getDecorView(), R.id.viewpager_fontName)));
		// Pictures are saved under rightyoo_font in the storage root, in head/ for pager images
		// and grid/ for grid images. The test waits for one of each before tapping.
		String root = FileUtil.getSDPath(app()) + "/rightyoo_font/";
		waitFor("pictures on storage", () -> new File(root + "head/r201.png").exists() && new File(root + "grid/r602.png").exists());
		// Tapping the name in the third cell opens the preview of font 302. The same tap also puts
		// 302 first in the history table.
		grid.getChildAt(2).findViewById(R.id.tv_gridFontName).performClick();
		assertEquals(302, previewFont().getId().intValue());
		assertEquals(302, AppDBHelp.getInstance(app()).findHistory().get(0).getId().intValue());
	}

	@Test
	public void recommendSlotsFillAcrossLanguagesInOrder() throws Exception {
		// two languages with 3 + 2 featured fonts and 4 + 4 grid fonts: the first 3 and the first 6 are shown
		StringBuilder json = new StringBuilder("[");
		// Ids run on across both languages. A gets ids 1–7: 1–3 are featured (isHeadOrGrid 1) and
		// 4–7 are grid. B gets ids 8–13: 8–9 are featured and 10–13 are grid. With three pager
		// slots, 8 and 9 are left out. With six cells, the grid takes 4–7 and then 10–11.
		int id = 1;
		for (String language : new String[] { "A", "B" }) {
			// Both languages reuse language id 1; only their names and child lists differ.
			json.append(json.length() > 1 ? "," : "").append("{\"id\":1,\"languageName\":\"" + language + "\",\"languageChildList\":[");
			for (int i = 0; i < (language.equals("A") ? 7 : 6); i++, id++)
				json.append(i > 0 ? "," : "").append("{\"id\":" + id + ",\"fontName\":\"f" + id + "\",\"isHeadOrGrid\":" + (i < (language.equals("A") ? 3 : 2) ? 1 : 2) + "}");
			json.append("]}");
		}
		// The list is written to the recommend preferences before launch, with the network
		// reported as down, so the page is built from this JSON.
		app().getSharedPreferences("recommend_preferences", 0).edit().putString("recommend", json.append("]").toString()).commit();
		offline();
		MainActivity main = startApp();
		GridView grid = main.findViewById(R.id.gridview);
		waitFor("the recommend list", () -> grid.getChildCount() == 6);
		ViewPager pager = main.findViewById(R.id.viewpager);
		String[] heads = new String[3], cells = new String[6];
		for (int i = 0; i < 3; i++) {
			pager.setCurrentItem(i);
			heads[i] = text(main.getWindow().getDecorView(), R.id.viewpager_fontName);
		}
		for (int i = 0; i < 6; i++) cells[i] = text(grid.getChildAt(i), R.id.tv_gridFontName);
		assertArrayEquals(new String[] { "f1", "f2", "f3" }, heads);
		assertArrayEquals(new String[] { "f4", "f5", "f6", "f7", "f10", "f11" }, cells);
	}

	@Test
	public void categoryGroupExpandsAloneWithRowsThatOpenPreview() throws Exception {
		// A one-byte package file for font 202 is enough for its row, the second English font, to
		// show the downloaded label.
		touch("rightyoo_font/font/font202.apk");
		offline();
		MainActivity main = startApp();
		ExpandableListView list = main.findViewById(R.id.expandlistview_category);
		// More than two children means the group headers are laid out. Child 1 is the English
		// group, and its count shows its three fonts.
		waitFor("the groups", () -> list.getChildCount() > 2);
		assertEquals(8, list.getExpandableListAdapter().getGroupCount());
		assertEquals("English", text(list.getChildAt(1), R.id.tv_languageName));
		assertEquals("3", text(list.getChildAt(1), R.id.tv_childCount));
		// group clicks the header through performItemClick, as a tap would.
		group(list, 1);
		waitFor("English expands", () -> list.isGroupExpanded(1) && list.getChildCount() > 4);
		View serif = list.getChildAt(2), sans = list.getChildAt(3);
		assertEquals("Classic Serif", text(serif, R.id.iv_fontName));
		assertEquals("123", text(serif, R.id.tv_downcount));
		assertEquals("2.7M", text(serif, R.id.tv_fontSize));
		assertEquals(View.GONE, serif.findViewById(R.id.tv_isDownload).getVisibility());
		assertEquals(R.drawable.ic_new, shadowOf(serif.findViewById(R.id.iv_fontState).getBackground()).getCreatedFromResId());
		assertEquals(app().getString(R.string.downloaded), text(sans, R.id.tv_isDownload));
		group(list, 2);
		waitFor("Japanese expands", () -> list.isGroupExpanded(2));
		// Expanding Japanese collapses English. After the idle, child 3 is the first Japanese font
		// row, which is Mincho Light with id 301.
		assertFalse(list.isGroupExpanded(1));
		idle();
		list.getChildAt(3).findViewById(R.id.layout).performClick();
		assertEquals("Mincho Light", previewFont().getFontName());
		assertEquals(301, AppDBHelp.getInstance(app()).findHistory().get(0).getId().intValue());
	}

	@Test
	public void factoryPageOpensPreviewOfPhoneFont() throws Exception {
		offline();
		MainActivity main = startApp();
		// The fifth tab switches to the Factory page, whose grid lists four fonts.
		main.findViewById(R.id.tv_tab5).performClick();
		GridView grid = main.findViewById(R.id.gridview);
		waitFor("the factory fonts", () -> grid.getChildCount() == 4);
		assertEquals("Phone Rounded", text(grid.getChildAt(1), R.id.tv_fontpic));
		grid.getChildAt(1).findViewById(R.id.layout).performClick();
		// Factory entries carry negative ids; the second cell is -2. Its package and font name are
		// also copied into the phone-font fields of the Download.
		Download download = started("the preview", i -> i.hasExtra("download")).getParcelableExtra("download");
		assertEquals(-2, download.getLanguage().getLanguageChildList().get(0).getId().intValue());
		assertEquals("Phone Rounded", download.getLanguage().getLanguageChildList().get(0).getFontName());
		assertEquals("factory2.apk", download.getDefaultMobilePhoneFontApk());
		assertEquals("Phone Rounded", download.getDefaultMobilePhoneFont());
	}

	@Test
	public void jsonThatDoesNotParseFallsBackToAsset() throws Exception {
		// The recommend cache holds text that does not parse as JSON, yet the page must still show
		// the bundled asset's first featured name.
		app().getSharedPreferences("recommend_preferences", 0).edit().putString("recommend", "{broken").commit();
		offline();
		MainActivity main = startApp();
		waitFor("the recommend page from the asset", () -> "楷体".equals(text(main.getWindow().getDecorView(), R.id.viewpager_fontName)));

		// This server answers every path with the four bytes "busy", which is not a usable
		// category reply.
		HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		busy.createContext("/", x -> {
			x.sendResponseHeaders(200, 4);
			x.getResponseBody().write("busy".getBytes());
			x.close();
		});
		busy.start();
		// Points the app at this server; stopServer restores the default property after the test.
		System.setProperty("fontserver", "127.0.0.1:" + busy.getAddress().getPort());
		try {
			request(new GetCategoryRequest(2, 5, "Russian"));
		} finally {
			busy.stop(0);
		}
		// After the bad reply, category preferences file 5 holds exactly the text of the bundled
		// category_preferences5 asset.
		assertEquals(IOUtil.InputStream2String(app().getAssets().open("category_preferences5")), category(5));
	}

	@Test
	public void categoryReplyIsCachedUnderItsLanguageFile() throws Exception {
		startServer();
		// The second constructor argument picks the preferences file. 3 stores the Japanese reply.
		// -1 with no language stores into file 1, and file 2 stays empty.
		request(new GetCategoryRequest(2, 3, "Japanese"));
		assertTrue(category(3).contains("Server Mincho"));
		request(new GetCategoryRequest(2, -1, null));
		assertTrue(category(1).contains("Server 黑体"));
		assertEquals("", category(2));
	}

	@Test
	public void findLocalDataByFlagMatchesIdOrFileName() {
		// Flag 1 matches by id. 202 is found under English and 999 matches nothing, so one
		// language comes back, with Modern Sans as its first child.
		List<Language> all = HelpUtil.loadLocalData(app());
		List<Language> byId = HelpUtil.findLocalDataByFlag(all, Arrays.asList(font(202, null), font(999, null)), 1);
		assertEquals(1, byId.size());
		assertEquals("English", byId.get(0).getLanguageName());
		assertEquals("Modern Sans", byId.get(0).getLanguageChildList().get(0).getFontName());
		// Flag 2 matches by file name. The id-only font 202 and the bare font999.apk find nothing.
		// The path ending in font303.apk finds language 3's Brush Kana, which comes back with the
		// caller's path as its font file.
		List<Language> byFile = HelpUtil.findLocalDataByFlag(all, Arrays.asList(font(202, null), font(null, "/sd/x/font303.apk"), font(null, "font999.apk")), 2);
		assertEquals(1, byFile.size());
		assertEquals(3, byFile.get(0).getId().intValue());
		Font found = byFile.get(0).getLanguageChildList().get(0);
		assertEquals("Brush Kana", found.getFontName());
		assertEquals("/sd/x/font303.apk", found.getFontFile());
	}

	private static Font previewFont() throws Exception {
		// Takes the next PreviewActivity start, dropping starts queued before it. The font is the
		// first child of the parceled language.
		Download download = started("the preview", i -> i.getComponent() != null && i.getComponent().getClassName().equals(PreviewActivity.class.getName())).getParcelableExtra("download");
		return download.getLanguage().getLanguageChildList().get(0);
	}

	private static void group(ExpandableListView list, int group) {
		// ExpandableListView's item click expects the flat position of the group header; the group
		// index is passed as the id.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), group);
	}

	/**
	 * Spins the main looper until the FontManage callback sets the flag. A reply that never comes
	 * fails after waitFor's 20 s.
	 */
	private static void request(BaseRequest request) throws Exception {
		boolean[] done = new boolean[1];
		FontManage.getInstance().webServerRequest(app(), request, id -> done[0] = true);
		waitFor("the server reply", () -> done[0]);
	}

	private static String category(int n) {
		// Replies are kept per number: for example, n = 3 reads category_preferences3 under key
		// category. A missing file or key reads as an empty string.
		return app().getSharedPreferences("category_preferences" + n, 0).getString("category", "");
	}

	private static Font font(Integer id, String file) {
		Font font = new Font();
		font.setId(id);
		font.setFontFile(file);
		return font;
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Parent folders are made first. A single byte is enough for the tests to make a package or
	 * font look present on storage.
	 */
	static void touch(String name) throws Exception {
		File file = new File(FileUtil.getSDPath(app()), name);
		file.getParentFile().mkdirs();
		java.nio.file.Files.write(file.toPath(), new byte[] { 1 });
	}
}
