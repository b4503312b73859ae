/*
 * Drives the app as a user would and prints what the home screen shows. The first launch starts
 * the catalog sync and waits up to 60 s for SyncDataService to stop; the second launch then reads
 * the stored catalog. The channel button is then pressed until the first channel comes back,
 * printing each channel's name, categories and songs on the way. Finally the window is laid out at
 * 480x800 and drawn into a bitmap, which is written out as a PNG. The static readers channel,
 * categories and songs are reused by other tests.
 */
package com.ralbetec.babybus.babysongfm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.ralbetec.babybus.babysongfm.bean.SongListBean;
import com.ralbetec.babybus.babysongfm.home.ui.HomeActivity;
import com.ralbetec.babybus.babysongfm.service.SyncDataService;
import com.ralbetec.babybus.babysongfm.widget.MyGallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start: launches the app as the launcher would, lets the catalog sync run, starts it
 * again, prints each channel the home screen turns to and writes a screenshot to target/home.png. Not a test (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppHost.launch(ConnectivityManager.TYPE_WIFI);
		// the home screen starts the catalog sync (once a day); the next start shows what it stored
		AppHost.idleUntil(() -> !AppHost.isRunning(SyncDataService.class), 60000);
		HomeActivity home = AppHost.launch(ConnectivityManager.TYPE_WIFI);
		// The first name is the stop mark: each pass prints one channel, clicks, and waits up to
		// 30 s for the name to change, and the loop ends once the name equals the first again.
		String first = channel(home);
		do {
			String shown = channel(home);
			System.out.println("频道: " + shown + "  分类: " + categories(home) + "  歌曲: " + songs(home));
			home.findViewById(R.id.btn_changechannel).performClick();
			AppHost.idleUntil(() -> !shown.equals(channel(home)), 30000);
		} while (!first.equals(channel(home)));
		// Idles 3 s of main-looper time so that work posted after the last turn has run before the
		// capture.
		AppHost.idleFor(3000);

		// EXACTLY specs force the decor view to 480x800 whatever the window's own size is; layout
		// and draw then fill a bitmap of the same size, and NATIVE graphics mode makes draw
		// produce real pixels.
		View root = home.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target directory must already exist, because FileOutputStream does not create
		// missing directories.
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("截图: target/home.png");
	}

	public static String channel(HomeActivity home) {
		return ((TextView) home.findViewById(R.id.tv_channelname)).getText().toString();
	}

	/**
	 * Each child of layout_categoryinfo must contain a tv_radio_shade TextView; the names come
	 * back in on-screen child order.
	 */
	public static List<String> categories(HomeActivity home) {
		LinearLayout layout = (LinearLayout) home.findViewById(R.id.layout_categoryinfo);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < layout.getChildCount(); i++) {
			names.add(((TextView) layout.getChildAt(i).findViewById(R.id.tv_radio_shade)).getText().toString());
		}
		return names;
	}

	public static List<String> songs(HomeActivity home) {
		SpinnerAdapter adapter = ((MyGallery) home.findViewById(R.id.gallery_songlist)).getAdapter();
		List<String> names = new ArrayList<String>();
		// The null check returns an empty list while the gallery has no adapter, rather than
		// throwing.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			names.add(((SongListBean) adapter.getItem(i)).getSong_name());
		}
		return names;
	}
}
