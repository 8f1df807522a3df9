/*
 * Robolectric tests of start-up. They cover an online start, which caches the catalogue of eight
 * languages and reconciles the font folder with the download table, and an offline start. They
 * also cover the first run, with its info screen, shortcut offer and resume offer, a later run of
 * the same version, and failed resumes. The helpers make files in rightyoo_font/font, write and
 * read Download rows by font id, and read per-language caches or write preferences, all through
 * app().
 */
package com.prinerex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.prinerex.activity.InfoActivity;
import com.prinerex.activity.MainActivity;
import com.prinerex.activity.R;
import com.prinerex.model.Download;
import com.prinerex.util.AppDBHelp;
import com.prinerex.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestCase {

	private static File font(String name) throws Exception {
		File f = new File(FileUtil.getSDPath(app()) + "/rightyoo_font/font", name);
		f.getParentFile().mkdirs();
		f.createNewFile();
		return f;
	}

	private static void row(int id, int state) {
		// A row made this way has a total size of 0.
		row(id, state, 0);
	}

	private static void row(int id, int state, long totalByte) {
		Download d = new Download();
		d.setFontID(id);
		d.setDownload_state(state);
		// The row's file name "font"+id matches the files font() creates, for example font201.tmp
		// for id 201.
		d.setFontFileName("font" + id);
		d.setTotalByte(totalByte);
		AppDBHelp.getInstance(app()).saveDownload(d);
	}

	private static Download stored(int id) {
		List<Download> rows = AppDBHelp.getInstance(app()).getDownloadByFontID(Arrays.asList(id), null);
		// The first matching row is returned, or null when the font has none.
		return rows.isEmpty() ? null : rows.get(0);
	}

	private static int state(int id) {
		Download d = stored(id);
		// -1 means no row at all, so a test can wait for a row to appear or change.
		return d == null ? -1 : d.getDownload_state();
	}

	private static String cached(int n) {
		// The result is "" when language n has never been cached.
		return app().getSharedPreferences("category_preferences" + n, 0).getString("category", "");
	}

	private static void prefs(String file, String key, Object value) {
		// A value that is not a Boolean must be an Integer, or the cast throws ClassCastException.
		if (value instanceof Boolean) app().getSharedPreferences(file, 0).edit().putBoolean(key, (Boolean) value).commit();
		else app().getSharedPreferences(file, 0).edit().putInt(key, (Integer) value).commit();
	}

	@Test
	public void onlineStartCachesCatalogueAndReconcilesFontFolder() throws Exception {
		startServer();
		// Font 109 has an .apk and no row, 202 has a .tmp and no row, and 203 has a .tmp and a
		// state-2 row.
		File apk = font("font109.apk"), stray = font("font202.tmp"), unfinished = font("font203.tmp");
		row(203, 2);
		MainActivity main = startApp();
		assertTrue(main.getIntent().getBooleanExtra("splashactivity", false));
		// The wait lasts until all eight per-language caches, category_preferences1 to 8, hold
		// text containing "Server ".
		waitFor("every language cached from the server", () -> IntStream.rangeClosed(1, 8).allMatch(n -> cached(n).contains("Server ")));
		waitFor("stray .tmp deleted", () -> !stray.exists());
		assertEquals(3, state(109)); // font109 is only in the server's list
		assertTrue(apk.exists() && unfinished.exists());
		// The .tmp with no row is deleted, while 203's .tmp is kept and its row moves from 2 to 5.
		assertEquals(5, state(203));
	}

	@Test
	public void offlineStartStillOpensMainScreen() throws Exception {
		offline();
		MainActivity main = startApp();
		assertTrue(main.getIntent().getBooleanExtra("splashactivity", false));
		assertEquals(main.getString(R.string.notification_network_unuse), ShadowToast.getTextOfLatestToast());
		// When offline, nothing is cached, so language 2's cache stays "".
		assertEquals("", cached(2));
	}

	@Test
	public void firstRunShowsInfoThenShortcutThenResumesPausedDownload() throws Exception {
		startServer();
		// The isgoon setting is set in every test where a resume dialog is expected.
		prefs("settingsenior_preferences", "settingsenior_isgoon", true);
		File tmp = font("font201.tmp");
		row(201, 2);
		MainActivity main = startApp();
		Intent info = shadowOf(main).getNextStartedActivity();
		assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
		// The start-up scan moves the paused row from state 2 to 5 before the dialogs are driven.
		waitFor("start-up scan", () -> state(201) == 5);
		// Closing the info screen brings up the shortcut dialog. Its Ok sends the INSTALL_SHORTCUT
		// broadcast, and after that the resume dialog appears.
		Robolectric.buildActivity(InfoActivity.class, info).setup().get().findViewById(R.id.close).performClick();
		AlertDialog shortcut = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.create_shortcut), shadowOf(shortcut).getMessage());
		shortcut.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())));
		AlertDialog resume = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.resume_all_download), shadowOf(resume).getMessage());
		resume.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Resuming has to download from the server to state 3 and leave font201.apk next to the
		// .tmp.
		waitFor("paused download resumed to the end", () -> state(201) == 3);
		assertTrue(new File(tmp.getParent(), "font201.apk").exists());
	}

	@Test
	public void laterRunOfSameVersionSkipsInfoAndOffersResume() throws Exception {
		startServer();
		// Storing the installed versionCode makes this run look like a later run of the same
		// version, so no info screen is started.
		prefs("con.font.rightyoo.run", "versioncode", app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionCode);
		prefs("settingsenior_preferences", "settingsenior_isgoon", true);
		font("font201.tmp");
		row(201, 2);
		MainActivity main = startApp();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(main.getString(R.string.resume_all_download), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void resumedDownloadsKeepTheirOwnSizes() throws Exception {
		System.setProperty("fontserver", "127.0.0.1:1"); // no server: each resumed download fails as it starts
		prefs("con.font.rightyoo.run", "versioncode", app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionCode);
		prefs("settingsenior_preferences", "settingsenior_isgoon", true);
		font("font201.tmp");
		font("font202.tmp");
		row(201, 2, 1000);
		row(202, 2, 2000);
		startApp();
		// Both rows have to reach state 5 before Ok is pressed on the resume dialog.
		waitFor("start-up scan", () -> state(201) == 5 && state(202) == 5);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("both downloads tried", () -> state(201) == 0 && state(202) == 0);
		// Each row must keep its own total after both fail, not one row's value applied to both.
		assertEquals(1000, stored(201).getTotalByte());
		assertEquals(2000, stored(202).getTotalByte());
	}
}
