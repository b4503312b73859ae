/*
 * One Robolectric test serves a 4×3 PNG from a local HttpServer and checks the image helpers
 * against it. These are PicassoHelper with its placeholder, error, local-resize, resource and
 * cache-clear paths, DisplayUtil, ImageManager's download cache and its retry after a broken
 * download, and UIHelper's visibility and click helpers. The server records every requested path
 * in hits; later steps count those entries to tell a fetch from a cache hit. The loads finish off
 * the calling thread, so idle pumps the main looper until a condition holds.
 */
package com.veldalin.android.fw.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.utils.DisplayUtil;
import com.ralbetec.babybus.babysongfm.AppHost;
import com.ralbetec.babybus.babysongfm.helper.ImageManager;
import com.sun.net.httpserver.HttpServer;
import com.veldalin.android.fw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PicassoHelperTest {

	/**
	 * Gives null when the view has no drawable or one that is not a BitmapDrawable.
	 */
	private static Bitmap bitmap(ImageView v) {
		Drawable d = v.getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	/**
	 * Drawables loaded from the same resource share one ConstantState. That lets this tell which
	 * resource is shown without comparing pixels.
	 */
	private static boolean shows(ImageView v, int resId) {
		return v.getDrawable() != null
				&& v.getDrawable().getConstantState() == v.getContext().getDrawable(resId).getConstantState();
	}

	/** Runs the main looper, moving the clock on for Picasso's delayed batches, until done. */
	private static void idle(BooleanSupplier done) throws InterruptedException {
		// Has a 20-second wall-clock limit. The 20 ms sleep between rounds gives the loader
		// threads time to work, and each round moves the looper's clock on by 50 ms so that
		// delayed posts run.
		for (long end = System.nanoTime() + 20_000_000_000L; !done.getAsBoolean(); Thread.sleep(20)) {
			assertTrue("timed out", System.nanoTime() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	@Test
	public void imagesReachTheirViews() throws Exception {
		BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		List<String> hits = new CopyOnWriteArrayList<String>();
		// Port 0 lets the system pick a free port, which is read back when the base URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			hits.add(ex.getRequestURI().getPath());
			boolean found = ex.getRequestURI().getPath().endsWith(".png");
			// indexOf finds the first /cut.png entry, so this equals the last index only on the
			// first /cut.png request ever. Other paths give -1 until then, and later /cut.png
			// requests point to the earlier entry.
			if (hits.indexOf("/cut.png") == hits.size() - 1) {
				// The first answer for /cut.png breaks off halfway.
				ex.sendResponseHeaders(200, 0);
				ex.getResponseBody().write(png.toByteArray(), 0, png.size() / 2);
				ex.getResponseBody().flush();
				throw new java.io.IOException("cut");
			}
			// Any path not ending in .png, such as /a.jpg or /gone.jpg, gets 404 with -1, which
			// means no body.
			ex.sendResponseHeaders(found ? 200 : 404, found ? png.size() : -1);
			png.writeTo(ex.getResponseBody());
			ex.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		AppHost.setNetwork(ConnectivityManager.TYPE_WIFI);
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		ImageView net = new ImageView(act), missing = new ImageView(act), local = new ImageView(act), res = new ImageView(act);
		LinearLayout root = new LinearLayout(act);
		// Each view gets a 50×50 layout under a root that the activity shows. The UIHelper calls
		// at the end find these views by id under act and under root.
		for (View v : new View[] { net, missing, local, res }) {
			root.addView(v, 50, 50);
		}
		act.setContentView(root);

		// Picasso: the placeholder at once, then the image, or the error resource.
		PicassoHelper.picassoCompleteInterPic(net, base + "/a.png", R.drawable.icon_empty, R.drawable.thumb_default_download);
		// The placeholder is set synchronously, before any network work.
		assertTrue(shows(net, R.drawable.icon_empty));
		PicassoHelper.picassoCompleteInterPic(missing, base + "/a.jpg", R.drawable.icon_empty, R.drawable.thumb_default_download);
		File file = new File(act.getCacheDir(), "local.png");
		Files.write(file.toPath(), png.toByteArray());
		// The target size is 2×2, so this bitmap is 2 wide while the network one keeps the PNG's
		// width of 4.
		PicassoHelper.picassoLocalPic(local, file.getPath(), 2, 2);
		PicassoHelper.picassoCompleteAssetsPic(res, R.drawable.ic_launcher);
		// /a.jpg gets 404, so missing must end up showing the error resource.
		idle(() -> !shows(net, R.drawable.icon_empty) && shows(missing, R.drawable.thumb_default_download)
				&& bitmap(local) != null && bitmap(res) != null);
		assertEquals(Arrays.asList(4, 2), Arrays.asList(bitmap(net).getWidth(), bitmap(local).getWidth()));
		// Shown again from memory; once the memory cache is cleared, fetched again.
		PicassoHelper.picassoCompleteInterPic(net, base + "/a.png");
		PicassoHelper.picassoCache();
		PicassoHelper.picassoCompleteInterPic(net, base + "/a.png");
		idle(() -> hits.stream().filter("/a.png"::equals).count() == 2 && bitmap(net) != null);

		// DisplayUtil
		ImageView shown = new ImageView(act);
		DisplayUtil.displayResources(shown, R.drawable.icon_empty);
		assertTrue(shows(shown, R.drawable.icon_empty));
		// A null drawable clears the view.
		DisplayUtil.displayDrawable(shown, null);
		assertNull(shown.getDrawable());
		DisplayUtil.displayBitmap(shown, bitmap(net));
		assertEquals(bitmap(net), bitmap(shown));

		// ImageManager gives the latest caller only its own image, downloads once, then serves
		// from its cache.
		List<Bitmap> got = new ArrayList<Bitmap>();
		ImageManager.getInstance().getNetBitmap(base + "/gone.jpg", got::add);
		ImageManager.getInstance().getNetBitmap(base + "/cover.png", got::add);
		// A null delivered for /gone.jpg would make get(0).getWidth() throw, so passing here also
		// shows that the 404 delivered nothing to got.
		idle(() -> !got.isEmpty());
		assertEquals(4, got.get(0).getWidth());
		got.clear();
		// No idle before the assert: a cached image reaches the callback before getNetBitmap
		// returns.
		ImageManager.getInstance().getNetBitmap(base + "/cover.png", got::add);
		assertEquals(4, got.get(0).getWidth());
		assertEquals(4, ImageManager.getInstance().getLocalBitmap(base + "/cover.png").getWidth());
		// Exactly one /cover.png hit across three reads shows the image was downloaded only once.
		hits.removeIf(p -> !p.equals("/cover.png"));
		assertEquals(1, hits.size());
		// A download that broke off leaves nothing in the cache, so the next request fetches it.
		got.clear();
		ImageManager.getInstance().getNetBitmap(base + "/cut.png", got::add);
		idle(() -> !got.isEmpty());
		assertNull(ImageManager.getInstance().getLocalBitmap(base + "/cut.png"));
		got.clear();
		ImageManager.getInstance().getNetBitmap(base + "/cut.png", got::add);
		idle(() -> !got.isEmpty());
		assertEquals(4, got.get(0).getWidth());
		// One cut-off fetch and one full fetch.
		assertEquals(2, hits.stream().filter("/cut.png"::equals).count());
		server.stop(0);

		// UIHelper
		int[] clicks = new int[1];
		net.setId(android.R.id.icon);
		local.setId(android.R.id.icon1);
		// android.R.id.empty is not in this layout, and the call goes on without it. The same
		// holds for the null view entry two lines down and for the id and null entries given to
		// setViewClickEvent.
		UIHelper.visibleViews(act, View.GONE, android.R.id.icon, android.R.id.empty);
		UIHelper.visibleViews(root, View.INVISIBLE, android.R.id.icon1);
		UIHelper.visibleViews(View.GONE, res, null);
		assertEquals(Arrays.asList(View.GONE, View.INVISIBLE, View.GONE),
				Arrays.asList(net.getVisibility(), local.getVisibility(), res.getVisibility()));
		UIHelper.setViewClickEvent(act, v -> clicks[0]++, android.R.id.icon, android.R.id.empty);
		UIHelper.setViewClickEvent(root, v -> clicks[0] += 10, android.R.id.icon1);
		UIHelper.setViewClickEvent(v -> clicks[0] += 100, res, null);
		net.performClick();
		local.performClick();
		res.performClick();
		// 1 + 10 + 100 = 111 shows that each of the three forms set its listener on its own view
		// exactly once.
		assertEquals(111, clicks[0]);
	}
}
