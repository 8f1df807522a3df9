/*
 * Exercises the preview screen and the download path of a font package against the local font
 * server. The button text follows the state stored in the download table. A finished download
 * leaves an .apk and two .ttf files in place of its .tmp file, and a failed one deletes them. Most
 * tests open the preview through open and read results back through state, font and the
 * application's queue of started activities. The last two tests call InstallReceiver directly to
 * see an installed or removed package move a row between states 3 and 4.
 */
package com.prinerex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prinerex.activity.FontApplication;
import com.prinerex.activity.PreviewActivity;
import com.prinerex.activity.R;
import com.prinerex.activity.SplashActivity;
import com.prinerex.model.Download;
import com.prinerex.model.Font;
import com.prinerex.model.Language;
import com.prinerex.request.GetDownloadFontRequest;
import com.prinerex.service.InstallReceiver;
import com.prinerex.util.AppDBHelp;
import com.prinerex.util.FileUtil;
import com.prinerex.util.HelpUtil;
import com.prinerex.util.HttpConnectWrapper;
import com.prinerex.util.IOUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/** The preview, a font download, installed/removed font packages. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends AppTestCase {
	/**
	 * This is the package name a finished download of font 101 records. The receiver tests add and
	 * remove this package.
	 */
	private static final String PKG = "com.monotype.android.font.font101";
	private static final String APK_TYPE = "application/vnd.android.package-archive";

	@Test
	public void previewShowsFontRowsThumbnailAppsAndDownloadButton() throws Exception {
		startServer();
		PreviewActivity pa = open(101);
		assertEquals("楷体", ((TextView) pa.findViewById(R.id.tv_fontName)).getText().toString());
		ListView rows = pa.findViewById(R.id.history_listview);
		// Six sample rows. row binds one through the adapter, so the wait does not depend on the
		// list's layout.
		assertEquals(6, rows.getAdapter().getCount());
		waitFor("the sample rows show the preview picture", () -> row(rows, 0).getBackground() != null);
		((ViewPager) pa.findViewById(R.id.viewpager_preview)).setCurrentItem(1);
		waitFor("the thumbnail page shows the uploader", () -> "linmei".equals(((TextView) pa.findViewById(R.id.tv_uploadname1)).getText().toString()));
		((ViewPager) pa.findViewById(R.id.viewpager_preview)).setCurrentItem(2);
		waitFor("the recommended-apps grid", () -> pa.findViewById(R.id.gridview) != null && pa.findViewById(R.id.gridview).getVisibility() == View.VISIBLE);
		assertEquals(12, ((GridView) pa.findViewById(R.id.gridview)).getAdapter().getCount());
		assertEquals("Download", button(pa).getText().toString());

		// Once the screen is loaded, going offline makes a tap only show the network toast. No row
		// is written, which state reports as -1.
		offline();
		ShadowToast.reset();
		button(pa).performClick();
		assertEquals(pa.getString(R.string.notification_network_unuse), ShadowToast.getTextOfLatestToast());
		assertEquals(-1, state(101));
		assertEquals("Download", button(pa).getText().toString());
	}

	@Test
	public void buttonFollowsTheStoredDownloadState() throws Exception {
		offline();
		// Each stored state pairs with a label: 1 is Pause, 2 and 5 are Continue, 3 is Install and
		// 4 is Apply. Each pass saves the state and opens a new preview.
		int[] states = { 1, 2, 5, 3, 4 };
		String[] texts = { "Pause", "Continue", "Continue", "Install", "Apply" };
		PreviewActivity pa = null;
		for (int i = 0; i < states.length; i++) {
			save(101, states[i], null);
			pa = open(101);
			assertEquals(texts[i], button(pa).getText().toString());
		}
		// Empties the queue of started activities so that the next read returns the start caused
		// by the Apply tap.
		drainStarted();
		button(pa).performClick();
		assertEquals(Settings.ACTION_DISPLAY_SETTINGS, nextStarted().getAction());
	}

	@Test
	public void downloadFetchesUnzipsCountsNotifiesAndInstalls() throws Exception {
		startServer();
		FontApplication.getInstance().setNotifyClick(true);
		PreviewActivity pa = open(101);
		button(pa).performClick();
		assertEquals("Pause", button(pa).getText().toString());
		ViewPager pages = pa.findViewById(R.id.viewpager_preview);
		// The download ends while another page is shown. Page 0 comes back afterwards so its
		// sample rows are checked once the font exists.
		pages.setCurrentItem(2, false);
		waitFor("the download ends", () -> "Install".equals(button(pa).getText().toString()));
		pages.setCurrentItem(0, false);
		idle();

		assertEquals(100, ((ProgressBar) pa.findViewById(R.id.progress_download)).getProgress());
		// The .tmp file is gone, and both .ttf files hold the exact bytes of the server's
		// font.ttf.
		assertFalse(font("font101.tmp").exists());
		assertTrue(font("font101.apk").exists());
		byte[] ttf = Files.readAllBytes(new File("stubs/fontserver/font.ttf").toPath());
		assertArrayEquals(ttf, Files.readAllBytes(font("font101.ttf").toPath()));
		assertArrayEquals(ttf, Files.readAllBytes(font("font101_en.ttf").toPath()));
		Download row = AppDBHelp.getInstance(app()).getDownloadByFontID(Arrays.asList(101), null).get(0);
		assertEquals(3, row.getDownload_state());
		assertEquals(PKG, row.getApkName());
		// The server's count is awaited rather than asserted at once, because it is a separate
		// request.
		waitFor("the download is counted", () -> server.getDownloadCount(101) == 1);
		// The notification id is the font id, 101.
		Notification done = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101);
		assertEquals("楷体 downloaded", done.tickerText.toString());
		// back on the first page, the shown sample rows draw the name in the downloaded font
		TextView sample = ((ListView) pa.findViewById(R.id.history_listview)).getChildAt(0).findViewById(R.id.preview_item_img);
		assertEquals("楷体", sample.getText().toString());
		assertNotNull(sample.getTypeface());
		assertNotSame(Typeface.DEFAULT, sample.getTypeface());

		drainStarted();
		button(pa).performClick();
		// In state 3 the button starts the package installer: a VIEW intent on font101.apk with
		// the package-archive type.
		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(APK_TYPE, install.getType());
		assertEquals(Uri.fromFile(font("font101.apk")), install.getData());

		// a tap on the notification reopens the preview; the app is not running, so through SplashActivity
		done.contentIntent.send();
		idle();
		// Sending the intent finishes the open preview. The preview it starts finishes at create
		// and starts SplashActivity, with the font kept on FontApplication until startApp reopens
		// it.
		assertTrue(pa.isFinishing());
		Intent reopen = nextStarted();
		assertEquals(PreviewActivity.class.getName(), reopen.getComponent().getClassName());
		assertTrue(Robolectric.buildActivity(PreviewActivity.class, reopen).create().get().isFinishing());
		assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(101, FontApplication.getInstance().getDownload().getFontID());
		startApp();
		boolean reopened = false;
		for (Intent i; (i = nextStarted()) != null;)
			reopened |= String.valueOf(i.getComponent()).contains("PreviewActivity") && ((Download) i.getParcelableExtra("download")).getFontID() == 101;
		assertTrue("the main screen reopens the preview", reopened);
	}

	@Test
	public void continueResumesFromTheBytesOnStorage() throws Exception {
		startServer();
		// the whole package as the server sends it (8-byte length first)
		byte[] full = new HttpConnectWrapper(app()).httpPost("http://x/fontsHousekeeper/mobile_getFontsByJson.action",
				new GetDownloadFontRequest(5, 101, "font101.apk", 0).toJson().getBytes(), new Hashtable<String, String>()).readAllBytes();
		// Dropping the prefix leaves full equal to what font101.apk must end up holding.
		full = Arrays.copyOfRange(full, 8, full.length);
		font("").mkdirs();
		// Half the package is stored as a paused .tmp file, with state 2 and the full length in
		// the row. For a 1000-byte package, 500 bytes are on storage, which the bar shows as 50.
		Files.write(font("font101.tmp").toPath(), Arrays.copyOf(full, full.length / 2));
		Download paused = new Download();
		paused.setFontID(101);
		paused.setDownload_state(2);
		paused.setTotalByte(full.length);
		AppDBHelp.getInstance(app()).saveDownload(paused);

		PreviewActivity pa = open(101);
		assertEquals("Continue", button(pa).getText().toString());
		assertEquals(50, ((ProgressBar) pa.findViewById(R.id.progress_download)).getProgress());
		button(pa).performClick();
		waitFor("the download ends", () -> state(101) == 3);
		// Byte equality with the whole package shows the second half joined the first with no
		// overlap and no gap.
		assertArrayEquals(full, Files.readAllBytes(font("font101.apk").toPath()));
	}

	@Test
	public void failedDownloadRemovesItsFilesResetsTheStateAndNotifiesPerFont() throws Exception {
		startServer();
		FontApplication.getInstance().setNotifyClick(true);
		// These are leftover files of font 199. The failed download must delete them, along with
		// any .tmp file.
		font("").mkdirs();
		for (String name : new String[] { "font199.apk", "font199.ttf", "font199_en.ttf" })
			Files.write(font(name).toPath(), new byte[] { 1 });
		PreviewActivity pa = open(199); // a font the server does not know
		button(pa).performClick();
		// A failure leaves state 0 in the table and puts the button back to Download.
		waitFor("the download fails", () -> state(199) == 0 && "Download".equals(button(pa).getText().toString()));
		for (String name : new String[] { "font199.apk", "font199.ttf", "font199_en.ttf", "font199.tmp" })
			assertFalse(name, font(name).exists());

		// a second failure; the first notification still opens its own font
		button(open(198)).performClick();
		// Notifications are keyed by font id, so 198's failure adds a notice rather than replacing
		// 199's. The content intent of 199's notice still opens font 199.
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("the second download fails", () -> shadowOf(nm).getNotification(198) != null && state(198) == 0);
		drainStarted();
		shadowOf(nm).getNotification(199).contentIntent.send();
		idle();
		assertEquals(199, ((Download) nextStarted().getParcelableExtra("download")).getFontID());
	}

	@Test
	public void installedFontPackageMovesTheRowAndOpensFontSettings() throws Exception {
		// The receiver acts only for this manufacturer, so it is set before any broadcast.
		ShadowBuild.setManufacturer("samsung");
		save(101, 3, PKG);
		// Adding the package recorded for font 101 moves its row from 3 to 4 and opens display
		// settings. Removing the package moves it back to 3.
		broadcast(Intent.ACTION_PACKAGE_ADDED, PKG);
		assertEquals(4, state(101));
		assertEquals(Settings.ACTION_DISPLAY_SETTINGS, nextStarted().getAction());
		broadcast(Intent.ACTION_PACKAGE_REMOVED, PKG);
		assertEquals(3, state(101));
	}

	@Test
	public void installReceiverActsOnlyOnSamsungForPackagesInTheTable() throws Exception {
		save(101, 3, PKG);
		broadcast(Intent.ACTION_PACKAGE_ADDED, PKG); // not a Samsung phone
		assertEquals(3, state(101));
		ShadowBuild.setManufacturer("samsung");
		// A package that no row records changes nothing and starts no activity.
		broadcast(Intent.ACTION_PACKAGE_ADDED, "com.other.app");
		assertEquals(3, state(101));
		assertNull(nextStarted());
	}

	/** The preview of the first Chinese catalogue font as CategoryAdapter opens it, with the given id. */
	private static PreviewActivity open(int id) throws Exception {
		// Starts from the first group of the bundled category_preferences1 asset. Its first font
		// is given the test's id and file name, so each id gets its own row and files.
		Language group = HelpUtil.JsonToLanguageList(IOUtil.InputStream2String(app().getAssets().open("category_preferences1"))).get(0);
		Font font = group.getLanguageChildList().get(0);
		font.setId(id);
		font.setFontFile("font" + id + ".apk");
		Language language = new Language();
		language.setId(group.getId());
		language.setLanguageName(group.getLanguageName());
		// The language passed on holds only that one font.
		language.setLanguageChildList(group.getLanguageChildList().subList(0, 1));
		Download download = new Download();
		download.setLanguage(language);
		PreviewActivity pa = Robolectric.buildActivity(PreviewActivity.class,
				new Intent(app(), PreviewActivity.class).putExtra("download", download)).setup().get();
		// One idle lets the screen's posted work run before the test reads the screen.
		idle();
		return pa;
	}

	/**
	 * Writes the row straight to the download table, bypassing the preview.
	 */
	private static Download save(int id, int state, String packageName) {
		Download d = new Download();
		d.setFontID(id);
		d.setDownload_state(state);
		d.setApkName(packageName);
		AppDBHelp.getInstance(app()).saveDownload(d);
		return d;
	}

	private static int state(int id) {
		List<Download> rows = AppDBHelp.getInstance(app()).getDownloadByFontID(Arrays.asList(id), null);
		// -1 means no row at all, which keeps it distinct from state 0.
		return rows.isEmpty() ? -1 : rows.get(0).getDownload_state();
	}

	private static Button button(PreviewActivity pa) {
		return pa.findViewById(R.id.btn_download);
	}

	private static TextView row(ListView rows, int position) {
		// With no view to reuse, the adapter builds a fresh row even when the list has laid out no
		// children.
		return rows.getAdapter().getView(position, null, rows).findViewById(R.id.preview_item_img);
	}

	private static File font(String name) {
		// Download files live in rightyoo_font/font under the storage root; font("") is the folder
		// itself.
		return new File(FileUtil.getSDPath(app()) + "/rightyoo_font/font/" + name);
	}

	/** Robolectric registers manifest receivers without their data scheme, so the receiver is called directly. */
	private static void broadcast(String action, String packageName) {
		new InstallReceiver().onReceive(app(), new Intent(action, Uri.parse("package:" + packageName)));
	}

	private static Intent nextStarted() {
		// Removes and returns the next queued start, or null once the queue is empty.
		return shadowOf((Application) app()).getNextStartedActivity();
	}

	private static void drainStarted() {
		while (nextStarted() != null) {
		}
	}
}
