package com.prinerex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.prinerex.activity.MainActivity;
import com.prinerex.activity.PreviewActivity;
import com.prinerex.activity.SplashActivity;
import com.prinerex.adapter.AdAsyncImageLoader;
import com.prinerex.adapter.LanAsyncImageLoader;
import com.prinerex.download.ApkNotific;
import com.prinerex.download.DownloadProviderManager;
import com.prinerex.service.DownloadService;
import com.prinerex.util.AppDBHelp;
import com.prinerex.util.RuiyouPre;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import fontserver.FontServer;

/**
 * What every test shares: the app's singletons start anew for each test (Robolectric gives each
 * test a new application), the font server stand-in on a free port when a test asks for it, and
 * waiting for the app's worker threads while the main looper runs.
 */
public abstract class AppTestCase {
	private static final String DEFAULT_SERVER = System.getProperty("fontserver");
	protected FontServer server;

	@Before
	public void resetSingletons() throws Exception {
		clear(DownloadProviderManager.class, "instance");
		clear(ApkNotific.class, "instance");
		clear(AppDBHelp.class, "instance");
		clear(RuiyouPre.class, "instance");
		clear(LanAsyncImageLoader.class, "SmallInstance");
		clear(AdAsyncImageLoader.class, "Instance");
		clear(DownloadService.class, "nm");
		clear(DownloadService.class, "myHandler");
		clear(DownloadService.class, "context");
		DownloadService.download.clear();
		MainActivity.ma = null;
		PreviewActivity.pa = null;
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
		System.setProperty("fontserver", DEFAULT_SERVER);
	}

	/** Starts the font server stand-in and points the app at it. */
	protected void startServer() throws Exception {
		server = FontServer.start(0);
		System.setProperty("fontserver", "127.0.0.1:" + server.getPort());
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	protected static void offline() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** Starts the app from its launcher activity and returns the main screen SplashActivity opens. */
	protected static MainActivity startApp() throws Exception {
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		waitFor("SplashActivity opens the main screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent main = shadowOf(splash).getNextStartedActivity();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		idle();
		return activity;
	}

	/** Runs the main looper (with its frames) for a moment. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Runs the main looper until the condition holds, failing after 20 s. */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting: " + what);
			}
			idle();
			Thread.sleep(20);
		}
	}

	/** Runs the main looper until an activity is started whose intent matches; starts before it are dropped. */
	protected static Intent started(String what, java.util.function.Predicate<Intent> which) throws Exception {
		final Intent[] found = new Intent[1];
		waitFor(what, () -> {
			for (Intent i; found[0] == null && (i = shadowOf((android.app.Application) app()).getNextStartedActivity()) != null; ) {
				found[0] = which.test(i) ? i : null;
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static void clear(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}
}
