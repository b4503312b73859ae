// Stand-in for the SwipeBackLayout library's class of the same name: creates an activity's
// SwipeBackLayout and, after onCreate, wraps the window's content in it.
package me.imid.swipebacklayout.lib.app;

import android.app.Activity;
import android.view.View;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class SwipeBackActivityHelper {

	private Activity mActivity;
	private SwipeBackLayout mSwipeBackLayout;

	public SwipeBackActivityHelper(Activity activity) {
		mActivity = activity;
	}

	public void onActivityCreate() {
		// The library also makes the window background transparent here; this stub leaves it
		// unchanged.
		mSwipeBackLayout = new SwipeBackLayout(mActivity);
	}

	public void onPostCreate() {
		mSwipeBackLayout.attachToActivity(mActivity);
	}

	public View findViewById(int id) {
		return mSwipeBackLayout == null ? null : mSwipeBackLayout.findViewById(id);
	}

	public SwipeBackLayout getSwipeBackLayout() {
		return mSwipeBackLayout;
	}
}
