/*
 * Robolectric tests of the main screen after start-up: its five pages and their tabs, the sliding
 * left menu, leaving with the back key, running without a files directory, the left menu's six
 * items, and how often ads are asked for. The two shadow classes replace the interstitial calls
 * and count them in static fields. start() zeroes those counters before each test. It then starts
 * the app offline and drains every queued started intent, so started() in a test sees only intents
 * that the test itself caused.
 */
package com.prinerex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;
import com.prinerex.activity.*;
import com.prinerex.util.RuiyouPre;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { MainScreenTest.Shows.class, MainScreenTest.Loads.class })
public class MainScreenTest extends AppTestCase {
	// Index i here must be the tab for pager page i, because highlighted() and the tab-click
	// checks compare tab positions with page numbers: tv_tab3 sits at index 2 and opens page 2.
	private static final int[] TABS = { R.id.tv_tab1, R.id.tv_tab2, R.id.tv_tab3, R.id.tv_tab4, R.id.tv_tab5 };
	private MainActivity main;

	/** Counts interstitial requests (both ad stand-ins serve nothing). */
	@Implements(MobileCore.class)
	public static class Shows {
		/**
		 * The count is static because the shadowed method is static; it has no instance to hang
		 * on.
		 */
		static int count;

		@Implementation
		protected static void showInterstitial(Activity activity, CallbackResponse callback) {
			count++;
			// The shadow still answers INTERSTITIAL_NOT_READY, so app code that waits for the
			// confirmation carries on as it would without the shadow.
			if (callback != null) callback.onConfirmation(CallbackResponse.TYPE.INTERSTITIAL_NOT_READY);
		}
	}

	@Implements(InterstitialAd.class)
	public static class Loads {
		static int count;

		@Implementation
		protected void loadAd(AdRequest request) {
			count++;
		}
	}

	@Before
	public void start() throws Exception {
		// Both counters are static and would otherwise carry earlier calls into this test's
		// assertions.
		Shows.count = Loads.count = 0;
		offline();
		// The loop on the next line pops queued start intents until getNextStartedActivity returns
		// null, so no start-up intent is left to be mistaken for one a test caused.
		main = startApp();
		while (started() != null); // first run: InfoActivity
	}

	private List<Integer> highlighted() {
		// A tab counts as highlighted when its background was inflated from R.drawable.tab_bottom;
		// the result is the list of such indexes, for example [2] after tv_tab3 is clicked.
		return IntStream.range(0, 5).filter(i -> shadowOf(main.findViewById(TABS[i]).getBackground()).getCreatedFromResId() == R.drawable.tab_bottom)
				.boxed().collect(Collectors.toList());
	}

	private int menuMargin() {
		// Running 400 ms of the main looper's posted work lets the menu's move settle before the
		// margin is read. The tests expect -width when the menu is closed and 0 when it is open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		return ((LinearLayout.LayoutParams) main.findViewById(R.id.layout_right).getLayoutParams()).leftMargin;
	}

	private Intent started() {
		// Each call pops the next started intent and returns null once none is left.
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void pagesTabsAndSearch() {
		ViewPager pager = main.findViewById(R.id.viewpager_main);
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(Arrays.asList(0), highlighted());
		main.findViewById(R.id.tv_tab3).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(Arrays.asList(2), highlighted());
		// The page is set directly here, not by a tab click, to show that the highlight follows
		// the page itself.
		pager.setCurrentItem(4);
		assertEquals(Arrays.asList(4), highlighted());
		main.findViewById(R.id.layout_seacher).performClick();
		assertEquals(SearchActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void menuOpensAndClosesByButtonKeyAndTap() {
		// The left menu's declared width is taken as the closed margin's size, so a closed menu
		// sits wholly off the left edge.
		int width = main.findViewById(R.id.layout_left).getLayoutParams().width;
		assertEquals(-width, menuMargin());
		main.findViewById(R.id.layout_menubutton).performClick();
		assertEquals(0, menuMargin());
		// The menu key is sent with a null event; each press flips the menu between open and
		// closed.
		main.onKeyDown(KeyEvent.KEYCODE_MENU, null);
		assertEquals(-width, menuMargin());
		main.onKeyDown(KeyEvent.KEYCODE_MENU, null);
		assertEquals(0, menuMargin());
		// a finger tap on the menu, under its items
		View left = main.findViewById(R.id.layout_left);
		int[] at = new int[2];
		left.getLocationInWindow(at);
		// The tap lands at the horizontal centre of the menu and 5 px above its bottom edge, below
		// the list rows.
		float x = at[0] + left.getWidth() / 2f, y = at[1] + left.getHeight() - 5;
		// The down event comes at time 0 and the up event at 50 ms, at the same point, so the pair
		// reads as a tap rather than a drag.
		main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		assertEquals(-width, menuMargin());
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() {
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(main.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
		// Waiting 2100 ms lets the two-second window of the first press run out. The second press
		// then only starts a new window, and the third press, inside that window, finishes the
		// activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(main.isFinishing());
		// other keys (volume) go on to the system
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	/** The main screen on a phone whose storage can be taken away. */
	public static class StoragelessMain extends MainActivity {
		/**
		 * This is read on every getFilesDir() call, so a test can take the directory away or give
		 * it back between steps.
		 */
		static boolean none;

		@Override
		public File getFilesDir() {
			// A null files directory is how the activity sees missing storage.
			return none ? null : super.getFilesDir();
		}
	}

	@Test
	public void screensWithoutStorageRecoverWhenItComes() throws Exception {
		StoragelessMain.none = true;
		// Setup runs while storage is missing, so the activity shows the
		// notification_sdcard_unexist toast instead of building its views.
		StoragelessMain bare = Robolectric.buildActivity(StoragelessMain.class).setup().get();
		assertEquals(bare.getString(R.string.notification_sdcard_unexist), ShadowToast.getTextOfLatestToast());
		bare.onKeyDown(KeyEvent.KEYCODE_MENU, null); // no views, no menu
		View local = new LocalView().getView(bare);
		CatalogueTest.touch("amber.ttf");
		// Storage comes back before the refresh, so that scan can read the folder.
		StoragelessMain.none = false;
		local.findViewById(R.id.refresh).performClick();
		// The scan's progress dialog closing marks the end of the scan.
		waitFor("the scan", () -> !ShadowDialog.getLatestDialog().isShowing());
		GridView cells = local.findViewById(R.id.grid_local);
		assertEquals(9, cells.getAdapter().getCount());

		// A second activity is built with main's launch intent while storage is present. Storage
		// is removed only after setup, so the history tab then opens without a files directory.
		StoragelessMain history = Robolectric.buildActivity(StoragelessMain.class, main.getIntent()).setup().get();
		StoragelessMain.none = true;
		history.findViewById(R.id.tv_tab4).performClick();
		View page = (View) history.findViewById(R.id.history_listview).getParent();
		// Without storage the history page must not leave its loading view showing.
		assertEquals(View.GONE, page.findViewById(R.id.loading).getVisibility());
		StoragelessMain.none = false;
		// Leaving tab 4 and coming back reloads the history, now with storage, and the
		// empty-history flag has to appear.
		history.findViewById(R.id.tv_tab1).performClick();
		history.findViewById(R.id.tv_tab4).performClick();
		waitFor("the empty-history text", () -> page.findViewById(R.id.flag).getVisibility() == View.VISIBLE);
	}

	@Test
	public void leftMenuItemsReachTheirScreens() {
		ListView menu = main.findViewById(R.id.listview_menu);
		assertEquals("Settings", ((TextView) menu.getChildAt(0).findViewById(R.id.tv_menuName)).getText().toString());
		// Each item's outcome is stored: the started class name, or the intent's data when it has
		// no component. Failing that, a showing dialog is stored as "view" when it holds a custom
		// view, or as "title: message". Null means nothing happened.
		Object[] got = new Object[6];
		for (int i = 0; i < 6; i++) {
			menu.performItemClick(menu.getChildAt(i), i, i);
			idle();
			Intent started = started();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			got[i] = started != null ? (started.getComponent() != null ? started.getComponent().getClassName() : started.getData())
					: dialog != null && dialog.isShowing() ? (shadowOf(dialog).getView() != null ? "view" : shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage()) : null;
			// A dismissed dialog stays the latest one until a new dialog appears, so the isShowing
			// check above keeps an old dialog from being counted for the next item.
			if (dialog != null) dialog.dismiss();
		}
		assertEquals(SettingSeniorActivity.class.getName(), got[0]);
		// The second item starts an intent with no component, so its Uri data is recorded;
		// String.valueOf turns it into text.
		assertEquals("mailto:", String.valueOf(got[1]));
		assertTrue(String.valueOf(got[2]).startsWith("Support Me: "));
		assertTrue(String.valueOf(got[3]).contains("5 star rating"));
		assertEquals(HelpActivity.class.getName(), got[4]);
		assertEquals("view", got[5]);
	}

	@Test
	public void bannerHiddenAndInterstitialAtMostOnceADay() {
		// Only the day of the month is compared, because that is what getPushDate returns here.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		ViewPager pager = main.findViewById(R.id.viewpager_main);
		pager.setCurrentItem(1);
		pager.setCurrentItem(0);
		// Page 1 is entered twice, but the interstitial is shown only once, and MCKEY1 records
		// today's day.
		pager.setCurrentItem(1);
		assertEquals(1, Shows.count);
		assertEquals(today, RuiyouPre.getInstance(main).getPushDate("MCKEY1"));
		pager.setCurrentItem(2);
		// The banner's AdView in this build reports onAdFailedToLoad on every load, so its adLay
		// space ends up GONE.
		assertEquals(View.GONE, main.findViewById(R.id.adLay).getVisibility());
		AdViewInit.showChaping(main);
		AdViewInit.showChaping(main);
		// Two showChaping calls on the same day lead to one loadAd; the day is recorded under
		// "appmain".
		assertEquals(1, Loads.count);
		assertEquals(today, RuiyouPre.getInstance(main).getPushDate("appmain"));
	}
}
