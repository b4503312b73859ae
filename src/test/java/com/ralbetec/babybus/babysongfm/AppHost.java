/*
 * Drives the app's surroundings under Robolectric: connectivity, one media duration for every
 * player, the services the app starts or stops, the activities it opens, and a local song server.
 * launch clears the app's static singletons through newProcess and then steps Main until it starts
 * HomeActivity. idleUntil is the shared loop: it runs the main looper, then the services, then
 * checks the condition.
 */
package com.ralbetec.babybus.babysongfm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.ralbetec.babybus.babysongfm.base.AppApplication;
import com.ralbetec.babybus.babysongfm.common.PlayListHelper;
import com.ralbetec.babybus.babysongfm.db.LocalDatabaseHelper;
import com.ralbetec.babybus.babysongfm.download.DownloadDBHelper;
import com.ralbetec.babybus.babysongfm.download.DownloadQueue;
import com.ralbetec.babybus.babysongfm.home.ui.HomeActivity;
import com.ralbetec.babybus.babysongfm.home.ui.HomeFragment;
import com.ralbetec.babybus.babysongfm.service.MusicService;
import com.ralbetec.babybus.babysongfm.service.PlayActionQueue;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part under Robolectric, for StartApp and the tests: the network state, the media
 * players' durations, the services the app starts, the activities it opens, and the song server.
 */
public final class AppHost {
	/** What a media player reports as the length of any source it is given, in ms. */
	public static int mediaDuration = 60000;

	/**
	 * Live services keyed by class name. runServices adds and removes entries, and isRunning reads
	 * them.
	 */
	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	/**
	 * Every activity built by launch is kept here so that newProcess can close those of the
	 * current application.
	 */
	private static final List<ActivityController<? extends Activity>> activities = new ArrayList<ActivityController<? extends Activity>>();
	private static int startId;
	private static Process server;

	private AppHost() {
	}

	/** ConnectivityManager.TYPE_WIFI or TYPE_MOBILE connected, or -1 for no network. */
	public static void setNetwork(int type) {
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE));
		// Each type counts as connected only when it equals the requested type. -1 matches
		// neither, so both come out disconnected.
		NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, type);
		NetworkInfo mobile = network(ConnectivityManager.TYPE_MOBILE, type);
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		// The active network is the connected one. With -1 it is null, which NetworkHelper treats
		// as offline.
		cm.setActiveNetworkInfo(type < 0 ? null : (type == ConnectivityManager.TYPE_WIFI ? wifi : mobile));
	}

	private static NetworkInfo network(int type, int connected) {
		boolean on = type == connected;
		return ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}

	/** Creates, starts and stops the services as the system would for what the app asked. */
	public static void runServices() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent intent;
		// Stops are handled before starts, so a service both stopped and started since the last
		// round is destroyed and then created anew.
		while ((intent = app.getNextStoppedService()) != null) {
			// A stop for a service never started here finds nothing and is ignored.
			ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
			if (controller != null) {
				controller.destroy();
			}
		}
		while ((intent = app.getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> controller = services.get(name);
			if (controller == null) {
				controller = build(name, intent).create();
				services.put(name, controller);
			} else {
				// A service that is already running only gets the new intent and another
				// onStartCommand, as on a device, not a second onCreate.
				controller.withIntent(intent);
			}
			controller.startCommand(0, ++startId);
		}
		for (Iterator<ServiceController<? extends Service>> it = services.values().iterator(); it.hasNext();) {
			ServiceController<? extends Service> controller = it.next();
			// Services that called stopSelf are destroyed after the round, so isRunning is false
			// by the next check.
			if (shadowOf(controller.get()).isStoppedBySelf()) {
				controller.destroy();
				it.remove();
			}
		}
	}

	/** Whether a service of this class has been started and has not stopped yet. */
	public static boolean isRunning(Class<? extends Service> type) {
		return services.containsKey(type.getName());
	}

	@SuppressWarnings("unchecked")
	private static ServiceController<? extends Service> build(String name, Intent intent) {
		try {
			return Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper and the services until done says so. */
	public static void idleUntil(BooleanSupplier done, long timeoutMs) {
		// The deadline is checked only after done, so a condition met on the last round still
		// passes.
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			// Posted work runs first, so services it starts are handled in the same round.
			shadowOf(Looper.getMainLooper()).idle();
			runServices();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				// The short sleep lets work on other threads, such as AsyncTask backgrounds, post
				// results before the next round.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Draws the activity's window frame after frame, as the device's display does, until done says so. */
	public static void drawUntil(Activity activity, BooleanSupplier done, long timeoutMs) {
		View root = activity.getWindow().getDecorView();
		// One bitmap the size of the laid-out window is reused for every frame. The window must
		// already have a nonzero size, because createBitmap rejects zero.
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		idleUntil(() -> {
			// Drawing in each round runs the views' onDraw, so work driven by drawing, such as
			// animations, advances as it would on screen.
			root.draw(canvas);
			return done.getAsBoolean();
		}, timeoutMs);
	}

	/** Runs the main looper and the services for ms milliseconds. */
	public static void idleFor(long ms) {
		long end = System.currentTimeMillis() + ms;
		// The timeout allows 10000 ms beyond ms, so the idle loop's own deadline cannot fire
		// before this one.
		idleUntil(() -> System.currentTimeMillis() > end, ms + 10000);
	}

	/**
	 * A new process for the app: Robolectric gives each test a new application but keeps the
	 * classes, so the app's process-wide singletons are cleared here. What an earlier start in
	 * this test left running ends first, as with its process on a device: its activities and
	 * services are destroyed, so their receivers and EventBus registrations go (those of an
	 * earlier test went with its application).
	 */
	public static void newProcess() {
		for (ActivityController<? extends Activity> controller : activities) {
			if (controller.get().getApplication() == RuntimeEnvironment.getApplication()) {
				// close takes each activity through pause, stop and destroy.
				controller.close();
			}
		}
		activities.clear();
		for (ServiceController<? extends Service> controller : services.values()) {
			if (controller.get().getApplication() == RuntimeEnvironment.getApplication()) {
				controller.destroy();
			}
		}
		services.clear();
		// The animation clock's last reading outlives Robolectric's clock reset: read it anew.
		AnimationUtils.currentAnimationTimeMillis();
		// The app's singletons and flags are reset so the next start rebuilds them against the new
		// application; HomeFragment's contentStatus goes back to 1.
		setStatic(LocalDatabaseHelper.class, "_instance", null);
		setStatic(PlayListHelper.class, "_instance", null);
		setStatic(PlayActionQueue.class, "_Instance", null);
		setStatic(PlayActionQueue.class, "mMediaPlayer", null);
		setStatic(MusicService.class, "isRunning", false);
		setStatic(EventBus.class, "defaultInstance", null);
		setStatic(AppApplication.class, "mRecordingSampler", null);
		setStatic(HomeFragment.class, "contentStatus", 1);
		try {
			// DownloadQueue's private constructor is run for its side effects, and the new
			// instance itself is dropped.
			Constructor<DownloadQueue> constructor = DownloadQueue.class.getDeclaredConstructor();
			constructor.setAccessible(true);
			constructor.newInstance();
			// DownloadDBHelper keeps the DAO of the helper it was built with, as Main's init makes it.
			LocalDatabaseHelper.init(RuntimeEnvironment.getApplication());
			Constructor<DownloadDBHelper> db = DownloadDBHelper.class.getDeclaredConstructor();
			db.setAccessible(true);
			setStatic(DownloadDBHelper.class, "_INSTANCE", db.newInstance());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Writes a static field by reflection, private or not. A missing field or a wrong value type
	 * becomes an IllegalStateException, so the test stops at once.
	 */
	private static void setStatic(Class<?> type, String name, Object value) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, value);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Launches Main as the launcher does and follows it to the home screen. */
	public static HomeActivity launch(int network) {
		newProcess();
		// As on a device, a Gallery reports a selection after layout and only when it changed
		// (Robolectric's spinner shadow otherwise calls the listener on every setSelection).
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		// The network and the media durations are set before Main is built, so its first checks
		// already see them.
		setNetwork(network);
		// Every source reports mediaDuration ms and no preparation delay. The field is read each
		// time a source is set, so later changes reach later players too.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(mediaDuration, 0));
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ActivityController<Main> mainController = Robolectric.buildActivity(Main.class, launcher);
		activities.add(mainController);
		Activity main = mainController.setup().get();
		Intent[] next = new Intent[1];
		// Waits up to 40000 ms for Main to start its next activity; the one-slot array lets the
		// lambda hand the intent out.
		idleUntil(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null, 40000);
		// HomeActivity is built from the exact intent Main sent, so its extras arrive as Main set
		// them.
		ActivityController<HomeActivity> homeController = Robolectric.buildActivity(HomeActivity.class, next[0]);
		activities.add(homeController);
		HomeActivity home = homeController.setup().get();
		idleFor(300);
		return home;
	}

	/** Starts the song server stand-in on 127.0.0.1:80 unless one is listening there already. */
	public static synchronized void startServer() throws Exception {
		// Reuses any server already accepting connections on port 80, such as one started by an
		// earlier test in this JVM.
		if (listening()) {
			return;
		}
		// Runs the source file directly with the java launcher from the working directory, and the
		// server shares this process's console.
		server = new ProcessBuilder("java", "stubs/server/SongServer.java").inheritIO().start();
		// The hook ends the server when the JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		long end = System.currentTimeMillis() + 30000;
		while (!listening()) {
			// Gives up after 30000 ms, or at once if the server process has died.
			if (System.currentTimeMillis() > end || !server.isAlive()) {
				throw new IllegalStateException("song server did not start");
			}
			Thread.sleep(100);
		}
	}

	private static boolean listening() {
		try (Socket socket = new Socket()) {
			// A connection within 500 ms counts as listening; a refusal or a timeout counts as not
			// listening.
			socket.connect(new InetSocketAddress("127.0.0.1", 80), 500);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
