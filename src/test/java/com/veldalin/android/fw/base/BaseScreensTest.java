/*
 * Robolectric tests for the two base screens, run through the subclasses Plain and Bar, which
 * count their callbacks into the shared calls array. They cover the global loading, error and
 * no-data frames, the guide overlays, the action-bar title helpers, swipe-back, the repeat-click
 * guard and ApplicationHelper.exit. Most base methods are reached through call by name, so one
 * loop body can exercise both base classes with the same steps. Because calls is static and shared
 * across tests, each check either resets it or compares it with a count taken just before.
 */
package com.veldalin.android.fw.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldalin.android.fw.R;
import com.veldalin.android.fw.helper.ApplicationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {

	/** What the test screens were called back for: error clicks, no-data clicks, backs. */
	static final int[] calls = new int[3];

	/**
	 * initViews does nothing, so the screen's layout is whatever the base class builds.
	 * setResultForSwipeBack sets RESULT_OK, which is how swipe() tells a swipe-back finish from
	 * any other finish.
	 */
	public static class Plain extends BaseActivity {
		@Override protected void initViews() {}
		@Override public void onGlobalErrorClick() { calls[0]++; }
		@Override public void onGlobalNoDataClick() { calls[1]++; }
		@Override protected void doBack(int keyCode, KeyEvent event) { calls[2]++; }
		@Override protected void setResultForSwipeBack(Activity act) { act.setResult(RESULT_OK); }
	}

	/**
	 * Kept identical to Plain so that the same assertions hold for the action-bar base.
	 */
	public static class Bar extends BaseActionBarActivity {
		@Override protected void initViews() {}
		@Override public void onGlobalErrorClick() { calls[0]++; }
		@Override public void onGlobalNoDataClick() { calls[1]++; }
		@Override protected void doBack(int keyCode, KeyEvent event) { calls[2]++; }
		@Override protected void setResultForSwipeBack(Activity act) { act.setResult(RESULT_OK); }
	}

	/**
	 * Tries every public method, inherited ones included, that has the given name and argument
	 * count. When invoke rejects the argument types with IllegalArgumentException, it moves on to
	 * the next overload. A null argument fits any reference parameter, so the first such overload
	 * found takes it. An exception thrown inside the target method comes out wrapped as
	 * InvocationTargetException and is not caught here. If no overload accepts the arguments, the
	 * result is NoSuchMethodException.
	 */
	private static Object call(Object target, String name, Object... args) throws Exception {
		for (java.lang.reflect.Method m : target.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				try {
					return m.invoke(target, args);
				} catch (IllegalArgumentException e) {
					// another overload
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	/**
	 * Walks the tree depth-first in child order and collects the text of every TextView,
	 * subclasses included. titleBar compares the result as an ordered list, so this order matters.
	 */
	private static void texts(View v, List<String> out) {
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	@Test
	public void globalFramesAndGuideLayer() throws Exception {
		// Each screen is created once.
		int[] created = new int[1];
		// The proxy answers every lifecycle callback with null, which is safe because they all
		// return void. Only onActivityCreated is counted.
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { Application.ActivityLifecycleCallbacks.class }, (proxy, method, args) -> {
					created[0] += method.getName().equals("onActivityCreated") ? 1 : 0;
					return null;
				}));
		Plain plain = Robolectric.buildActivity(Plain.class).setup().get();
		Bar bar = Robolectric.buildActivity(Bar.class).setup().get();
		assertEquals(2, created[0]);
		for (Activity a : new Activity[] { plain, bar }) {
			Arrays.fill(calls, 0);
			TextView content = new TextView(a);
			content.setId(android.R.id.text1);
			// The framework's frame views are still found by id after the content is replaced, and
			// their visibility is checked against that of this TextView.
			a.setContentView(content);
			View loading = a.findViewById(R.id.globalLoadingFrame);
			View error = a.findViewById(R.id.globalErrorFrame);
			TextView errorText = (TextView) a.findViewById(R.id.text_globalError_fw);

			// The (String) cast sends a single null argument, so the one-argument overload runs.
			// The next assertion shows that null gives the default loading text.
			call(a, "showGlobalLoadingFrame", (String) null);
			assertEquals(Arrays.asList(View.GONE, View.VISIBLE, View.GONE),
					Arrays.asList(content.getVisibility(), loading.getVisibility(), error.getVisibility()));
			assertEquals("正在加载…", ((TextView) a.findViewById(R.id.text_globalLoading_fw)).getText().toString());
			call(a, "showGlobalErrorFrame", 0, "出错了");
			assertEquals("出错了", errorText.getText().toString());
			// The error frame is clicked once while it shows the error and once, below, while it
			// shows no-data. The counts at the check below (one error click, one no-data click)
			// show that the same view dispatches according to which mode was shown last.
			error.performClick();
			// No-data reuses the error frame and its text view. A null message gives the default
			// no-data text.
			call(a, "showGlobalNoDataFrame", 0, null);
			assertEquals(Arrays.asList(View.GONE, View.GONE, View.VISIBLE),
					Arrays.asList(content.getVisibility(), loading.getVisibility(), error.getVisibility()));
			assertEquals("暂无数据", errorText.getText().toString());
			error.performClick();
			assertEquals(Arrays.asList(1, 1), Arrays.asList(calls[0], calls[1]));
			call(a, "showContentFrame");
			assertEquals(View.VISIBLE, content.getVisibility());

			// The guide layer goes over the content once per tag, and a tap takes it away.
			ViewGroup container = (ViewGroup) a.findViewById(R.id.container);
			int children = container.getChildCount();
			String tag = "guide_" + a.getClass().getSimpleName();
			// The same tag is passed twice, first with a view id and then with the view itself,
			// but together they add only one layer. The bitmap call uses a different tag and adds
			// a second layer, hence children + 2.
			call(a, "showGuideFrame", tag, android.R.id.text1);
			call(a, "showGuideFrame", tag, content);
			call(a, "showGuideFrameWithBitmap", tag + "_bitmap", R.drawable.icon_empty);
			assertEquals(children + 2, container.getChildCount());
			// The last layer added sits at children + 1 and is tapped first. Because of &&, the
			// lower layer is tapped only if the first tap was handled.
			assertTrue(container.getChildAt(children + 1).performClick() && container.getChildAt(children).performClick());
			// Both tags were already shown once, so nothing is added even though their layers are
			// gone; the child count stays at the baseline.
			call(a, "showGuideFrame", tag, android.R.id.text1);
			call(a, "showGuideFrameWithBitmap", tag + "_bitmap", R.drawable.icon_empty);
			assertEquals(children, container.getChildCount());
		}
	}

	/**
	 * Runs the setter, which replaces the action bar's custom view, then reads that new view's
	 * non-empty texts in layout order. Each id in backIds is clicked once, and doBack must have
	 * run exactly once per click. With no ids given, only the texts are checked.
	 */
	private static void titleBar(Bar bar, Runnable set, List<String> shown, int... backIds) {
		set.run();
		View custom = bar.getSupportActionBar().getCustomView();
		List<String> texts = new ArrayList<String>();
		texts(custom, texts);
		// removeAll drops every empty string, not just the first, since some layouts keep
		// TextViews that hold no text.
		texts.removeAll(Arrays.asList(""));
		assertEquals(shown, texts);
		int backs = calls[2];
		for (int id : backIds) {
			custom.findViewById(id).performClick();
		}
		assertEquals(backs + backIds.length, calls[2]);
	}

	@Test
	public void titleBarHelpersShowTextsAndGoBack() {
		Bar b = Robolectric.buildActivity(Bar.class).setup().get();
		int icon = R.drawable.icon_empty;
		// The 13-character title becomes its first 12 characters plus "…", which is the
		// Helper.cutStr rule with a limit of 12.
		titleBar(b, () -> b.setTitleAsUpAndSwipeBackEnable("一二三四五六七八九十一二三"), Arrays.asList("一二三四五六七八九十一二…"),
				R.id.btn_navigationup_view_actionbar_titleasup, R.id.title_view_actionbar_titleasup);
		// The second label comes from the string resource R.string.fwtitle_back.
		titleBar(b, () -> b.setIdentificationTextAsUpAndSwipeBackEnable("一二三四五六七八九十一二三", R.string.fwtitle_back), Arrays.asList("一二三四五六七八九十一二…", "返回"),
				R.id.btn_navigationup_view_actionbar_identificationasup, R.id.title_view_actionbar_identificationasup);
		titleBar(b, () -> b.setImageButton(icon, icon, false), Arrays.<String> asList());
		titleBar(b, () -> b.setImageTextView(icon, "中间", true), Arrays.asList("中间"),
				R.id.ll_navigationup_view_actionbar_identificationasup, R.id.btn_navigationup_view_actionbar_identificationasup);
		titleBar(b, () -> b.setImageTextView(icon, "中间", icon, true), Arrays.asList("中间"),
				R.id.ll_navigationup_view_actionbar_identificationasup, R.id.btn_navigationup_view_actionbar_identificationasup);
		titleBar(b, () -> b.setIdentificationTextAsUpAndSwipeBackEnableThree("左", "中"), Arrays.asList("左", "中"),
				R.id.btn_navigationup_view_actionbar_identificationasup, R.id.title_view_actionbar_identificationasup);
		titleBar(b, () -> b.setIdentificationTextAsUpAndSwipeBackEnableTwo("左", "右"), Arrays.asList("左", "右"),
				R.id.title_view_actionbar_identificationasup);
		titleBar(b, () -> b.setIdentificationTextAsUpAndSwipeBackEnableFour(icon, "右"), Arrays.asList("右"),
				R.id.ll_title_view_actionbar_identificationasup, R.id.title_view_actionbar_identificationasup);
		// The explicit limit of 4 gives "ABCDEFGHIJ" → "ABCD…".
		titleBar(b, () -> b.setIdentificationAsUpAndSwipeBackEnable("ABCDEFGHIJ", 4, icon), Arrays.asList("ABCD…"),
				R.id.btn_navigationup_view_actionbar_identificationasup, R.id.title_view_actionbar_identificationasup);
		titleBar(b, () -> b.setLogoTitle(icon, "标志"), Arrays.asList("标志"));
		titleBar(b, () -> b.setAppTitle("应用", 12), Arrays.asList("应用"));
		// A null left text falls back to the same back label that fwtitle_back gives.
		titleBar(b, () -> b.setCompleteActionBar(null, "中", "选项", true), Arrays.asList("返回", "中", "选项"),
				R.id.btn_navigationup_view_actionbar_titleas_up, R.id.title_view_actionbar_titleasup);
		titleBar(b, () -> b.setCompleteActionBarTwo("左", "中", "选项", false), Arrays.asList("左", "中", "选项"),
				R.id.title_view_actionbar_titleasup);
		titleBar(b, () -> b.setCommonActionBar("标题", icon, "选项"), Arrays.asList("标题", "选项"),
				R.id.btn_navigationup_view_actionbar_titleasup, R.id.title_view_actionbar_titleasup);
	}

	/** Drags from the left edge to 60 % of the width and lets the slide-out run. */
	private static boolean swipe(Activity a) {
		View decor = a.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		// The move ends at 60% of the decor's width. For a 480-pixel-wide decor, for example, that
		// is x = 288.
		float x = decor.getWidth() * 0.6f;
		// The touch starts 5 pixels from the left edge; y = 200 stays the same for all three
		// events.
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 200, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, 200, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, 200, 0));
		// Advances the paused main looper by 500 ms so that the slide-out and the finish it
		// triggers both run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Only setResultForSwipeBack sets RESULT_OK in these screens, so true means the finish
		// came through the swipe-back path.
		return a.isFinishing() && shadowOf(a).getResultCode() == Activity.RESULT_OK;
	}

	@Test
	public void swipeBackRepeatClickAndExit() throws Exception {
		Plain plain = Robolectric.buildActivity(Plain.class).setup().get();
		Bar bar = Robolectric.buildActivity(Bar.class).setup().get();
		// Separate screens are swiped, so that plain and bar stay alive for the exit check at the
		// end. A plain screen swipes back by default.
		assertTrue(swipe(Robolectric.buildActivity(Plain.class).setup().get()));
		Bar swiped = Robolectric.buildActivity(Bar.class).setup().get();
		// An action-bar screen does not swipe back until setTitleAsUpAndSwipeBackEnable has been
		// called on it.
		assertFalse(swipe(swiped));
		swiped.setTitleAsUpAndSwipeBackEnable("标题");
		assertTrue(swipe(swiped));

		// 300 ms rule: a click under 300 ms after the last accepted one is a repeat and leaves the
		// stamp; one 300 ms or more after it is taken and stamped.
		for (Class<?> type : new Class<?>[] { BaseActivity.class, BaseActionBarActivity.class }) {
			Object a = type == BaseActivity.class ? plain : bar;
			// lastClickTime is a static field declared separately on each base class, so it is
			// read and written with a null target, and each class keeps its own stamp.
			java.lang.reflect.Field last = type.getDeclaredField("lastClickTime");
			last.setAccessible(true);
			// 50 ms ago is under 300, so the click is a repeat and the stamp must stay at before.
			long before = System.currentTimeMillis() - 50;
			last.set(null, before);
			assertEquals(true, call(a, "isRepeatClick"));
			assertEquals(before, last.get(null));
			// 300 ms ago is not under 300, so the click is accepted and the stamp moves to the
			// present, later than before.
			last.set(null, System.currentTimeMillis() - 300);
			assertEquals(false, call(a, "isRepeatClick"));
			assertTrue((Long) last.get(null) > before);
		}

		assertFalse(plain.isFinishing() || bar.isFinishing());
		// Exiting from plain must also finish bar. The check follows idle(), so any work that exit
		// posted to the main looper has run by then.
		ApplicationHelper.exit(plain);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(plain.isFinishing() && bar.isFinishing());
	}
}
