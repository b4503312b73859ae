// Stand-in for the SwipeBackLayout library's class of the same name: a FrameLayout around the
// activity's content; a drag from the left edge slides the content and, past a third of the width,
// finishes the activity (after SwipeProcess.beforeFinishActivity, which the public library lacks).
package me.imid.swipebacklayout.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

	/**
	 * The library also has right, bottom and all-edge flags; drag here reads only this bit.
	 */
	public static final int EDGE_LEFT = 1;

	/** Called just before a swipe finishes the activity. */
	public interface SwipeProcess {
		void beforeFinishActivity(Activity act);
	}

	private Activity mActivity;
	private View mContentView;
	private SwipeProcess mSwipeProcess;
	private int mEdgeSize;
	private int mTrackingEdges = EDGE_LEFT;
	private boolean mEnable = true;
	private boolean mTracking;
	private boolean mDragging;
	private float mDownX;
	private float mDownY;
	private final int mTouchSlop;

	public SwipeBackLayout(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mEdgeSize = (int) (20 * getResources().getDisplayMetrics().density);
	}

	/** Moves the window's content into this layout. */
	public void attachToActivity(Activity activity) {
		mActivity = activity;
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		mContentView = decor.getChildAt(0);
		decor.removeView(mContentView);
		addView(mContentView);
		decor.addView(this);
	}

	public void setEdgeSize(int size) {
		mEdgeSize = size;
	}

	public void setEdgeTrackingEnabled(int edgeFlags) {
		mTrackingEdges = edgeFlags;
	}

	public void setEnableGesture(boolean enable) {
		mEnable = enable;
	}

	public void setSwipeProcess(SwipeProcess swipeProcess) {
		mSwipeProcess = swipeProcess;
	}

	/** Slides the content out to the right, then finishes the activity. */
	public void scrollToFinishActivity() {
		// Unlike the library, no edge shadow or scrim is drawn, and the slide is a 200 ms view
		// animation.
		mContentView.animate().translationX(getWidth()).setDuration(200).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (mSwipeProcess != null) {
					mSwipeProcess.beforeFinishActivity(mActivity);
				}
				mActivity.finish();
				mActivity.overridePendingTransition(0, 0);
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The down event goes on to the children; a later horizontal drag is taken from them.
		return drag(ev) && ev.getActionMasked() != MotionEvent.ACTION_DOWN;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return drag(ev);
	}

	private boolean drag(MotionEvent ev) {
		if (!mEnable || (mTrackingEdges & EDGE_LEFT) == 0 || mContentView == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mTracking = mDownX <= mEdgeSize;
			mDragging = false;
			return mTracking;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (!mDragging && mTracking && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
				mDragging = true;
			}
			if (mDragging) {
				mContentView.setTranslationX(Math.max(0, dx));
			}
			return mDragging;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTracking = false;
			if (!mDragging) {
				return false;
			}
			mDragging = false;
			// A fixed third of the width decides here and fling speed is ignored; the library's
			// threshold is settable, and a rightward fling also finishes.
			if (mContentView.getTranslationX() > getWidth() / 3f) {
				scrollToFinishActivity();
			} else {
				mContentView.animate().translationX(0).setDuration(200).setListener(null);
			}
			return true;
		}
		return mDragging;
	}
}
