/*
 * Robolectric tests of SettingSeniorActivity. Its three switches are checked to survive destroying
 * the screen, through FontApplication. The download-place choice has to move FileUtil.getSDPath.
 * Clearing caches has to delete files under rightyoo_font and report the bytes freed, but a font
 * file with an unfinished download row must be kept. choose() drives a list dialog, and
 * cacheFile() makes zero-filled files of a chosen size.
 */
package com.prinerex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;

import com.prinerex.activity.FontApplication;
import com.prinerex.activity.R;
import com.prinerex.activity.SettingSeniorActivity;
import com.prinerex.model.Download;
import com.prinerex.util.AppDBHelp;
import com.prinerex.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestCase {
	/**
	 * SWITCHES[i] toggles the checkbox picture at IMAGES[i]; the two arrays must stay in the same
	 * order.
	 */
	private static final int[] SWITCHES = { R.id.layout_isGoon, R.id.layout_isSound, R.id.layout_isNotify };
	private static final int[] IMAGES = { R.id.img_isGoon, R.id.img_isSound, R.id.img_isNotify };

	private static boolean checked(SettingSeniorActivity s, int image) {
		// A switch counts as on when its picture's background was inflated from
		// R.drawable.checkbox_s.
		return shadowOf(s.findViewById(image).getBackground()).getCreatedFromResId() == R.drawable.checkbox_s;
	}

	/** Opens a dialog of the screen, ticks the items and presses Ok; returns the dialog shown then. */
	private static AlertDialog choose(SettingSeniorActivity s, int button, int... items) {
		s.findViewById(button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Items are ticked by position in the dialog's list, in the order given.
		for (int item : items) shadowOf(dialog).clickOnItem(item);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Once Ok has run and the posted work is idled, the latest dialog is the result dialog if
		// the screen opened one, or else the same chooser.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static File cacheFile(String path, int bytes) throws Exception {
		File f = new File(FileUtil.getSDPath(app()) + "/rightyoo_font/" + path);
		f.getParentFile().mkdirs();
		// The file holds the given number of zero bytes, so its length sets the size that clearing
		// reports.
		return Files.write(f.toPath(), new byte[bytes]).toFile();
	}

	@Test
	public void switchesToggleAndSurviveLeaving() {
		ActivityController<SettingSeniorActivity> c = Robolectric.buildActivity(SettingSeniorActivity.class).setup();
		for (int id : SWITCHES) c.get().findViewById(id).performClick();
		for (int image : IMAGES) assertTrue(checked(c.get(), image));
		// Destroying the activity has to leave all three switches stored in FontApplication, and a
		// fresh activity has to show them checked again.
		c.pause().stop().destroy();
		FontApplication fa = FontApplication.getInstance();
		assertTrue(fa.isGoonClick() && fa.isSoundClick() && fa.isNotifyClick());
		SettingSeniorActivity again = Robolectric.buildActivity(SettingSeniorActivity.class).setup().get();
		for (int image : IMAGES) assertTrue(checked(again, image));
		again.findViewById(R.id.layout_isSound).performClick();
		assertFalse(checked(again, R.id.img_isSound));
	}

	@Test
	public void downloadPlaceChoiceMovesStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Even with external storage mounted, the path starts out as the app's files directory.
		assertEquals(app().getFilesDir().getAbsolutePath(), FileUtil.getSDPath(app()));
		ActivityController<SettingSeniorActivity> c = Robolectric.buildActivity(SettingSeniorActivity.class).setup();
		choose(c.get(), R.id.downloadpathsetting, 0);
		// Once pause has run, choosing item 0 must have moved the path to the external storage
		// directory.
		c.pause();
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), FileUtil.getSDPath(app()));
	}

	@Test
	public void clearingCachesReportsBytesFreed() throws Exception {
		File head = cacheFile("head/h.png", 1000), font = cacheFile("font/f.ttf", 24);
		SettingSeniorActivity s = Robolectric.buildActivity(SettingSeniorActivity.class).setup().get();
		// Items 0 and 1 are ticked. The two files hold 1000 + 24 = 1024 bytes, which the result
		// reports as "1K", and both files are deleted.
		AlertDialog result = choose(s, R.id.clearcache, 0, 1);
		assertEquals(s.getString(R.string.clearresult, "1K"), shadowOf(result).getMessage());
		assertFalse(head.exists() || font.exists());
	}

	@Test
	public void fontCacheKeptWhileDownloadUnfinished() throws Exception {
		File font = cacheFile("font/font201.tmp", 24);
		Download paused = new Download();
		paused.setFontID(201);
		// State 2 is the same state the StartTest resume tests give a paused download.
		paused.setDownload_state(2);
		AppDBHelp.getInstance(app()).saveDownload(paused);
		SettingSeniorActivity s = Robolectric.buildActivity(SettingSeniorActivity.class).setup().get();
		// Clearing only item 1 while font 201 has that row must bring the clearcache_warn dialog
		// and leave font201.tmp in place.
		AlertDialog warning = choose(s, R.id.clearcache, 1);
		assertEquals(s.getString(R.string.clearcache_warn), shadowOf(warning).getMessage());
		assertTrue(font.exists());
	}
}
