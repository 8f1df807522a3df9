package com.prinerex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.TextView;

import com.prinerex.activity.MainActivity;
import com.prinerex.activity.R;
import com.prinerex.activity.SplashActivity;
import com.prinerex.model.Language;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as a launcher would (SplashActivity, then the MainActivity it opens), prints what
 * the main screen shows and saves a screenshot as BUILD_DIR/app-launcher.png. Not a test: run it
 * with -Dtest=AppLauncher; the font server is the one -Dfontserver names.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup().get();
		// SplashActivity's start-up work runs on its own threads and opens MainActivity when done
		Intent main = null;
		for (int i = 0; i < 600 && main == null; i++) {
			idle(50);
			main = shadowOf(splash).getNextStartedActivity();
		}
		if (main == null) {
			throw new IllegalStateException("SplashActivity did not start MainActivity");
		}
		System.out.println("SplashActivity started " + main.getComponent().getClassName() + " extras " + main.getExtras());

		MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		for (int i = 0; i < 60; i++) {
			idle(50);
		}

		int[] tabs = { R.id.tv_tab1, R.id.tv_tab2, R.id.tv_tab3, R.id.tv_tab4, R.id.tv_tab5 };
		List<String> labels = new ArrayList<String>();
		for (int id : tabs) {
			labels.addAll(texts(activity.findViewById(id)));
		}
		System.out.println("Tabs: " + labels);
		// the featured fonts: the name under the pager, page by page
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		TextView featuredName = (TextView) activity.findViewById(R.id.viewpager_fontName);
		List<String> featured = new ArrayList<String>();
		for (int i = 0; pager.getAdapter() != null && i < pager.getAdapter().getCount(); i++) {
			pager.setCurrentItem(i, false);
			idle(0);
			featured.add(featuredName.getText().toString());
		}
		pager.setCurrentItem(0, false);
		idle(0);
		System.out.println("Recommend pager: " + featured);
		// the grid cells show a picture, or the font's name until the picture is there
		Adapter grid = ((GridView) activity.findViewById(R.id.gridview)).getAdapter();
		List<String> cells = new ArrayList<String>();
		for (int i = 0; grid != null && i < grid.getCount(); i++) {
			Language language = (Language) grid.getItem(i);
			cells.add(language.getLanguageChildList() == null ? "(empty)" : language.getLanguageChildList().get(0).getFontName());
		}
		System.out.println("Recommend grid: " + cells);

		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File(System.getProperty("build.dir", "target"), "app-launcher.png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}

	private static Intent launcherIntent() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
	}

	/** Runs the main looper (with its frames), then gives the app's worker threads some time. */
	private static void idle(long millis) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		Thread.sleep(millis);
	}

	/** The texts of the shown TextViews in a view tree. */
	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
