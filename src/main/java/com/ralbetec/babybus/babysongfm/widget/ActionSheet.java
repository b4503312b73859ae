/*
 * Bottom action sheet implemented as a view-less fragment. Builder.show packs the titles and the
 * outside-tap flag into arguments and adds the fragment by tag. onCreateView then builds a dimmed
 * background and a bottom panel, adds them straight to the activity's content view, and returns
 * null. A tap on a button or on the background calls dismiss, which removes the fragment.
 * onDestroyView then plays the exit animations, removes the views afterwards and reports the
 * result.
 */
package com.ralbetec.babybus.babysongfm.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldalin.android.fw.helper.Helper;
import com.ralbetec.babybus.babysongfm.R;

/**
 * 底部按钮菜单：盖在当前 Activity 内容上，半透明遮罩 + 从底部滑出的一列按钮和取消按钮。
 * 颜色取自 Activity 主题（ActionSheetStyleIOS7 的 actionSheet* 项）
 */
public class ActionSheet extends Fragment implements View.OnClickListener {

	public interface ActionSheetListener {
		void onDismiss(ActionSheet actionSheet, boolean isCancel);

		void onOtherButtonClick(ActionSheet actionSheet, int index);
	}

	private static final String ARG_OTHER_BUTTON_TITLES = "other_button_titles";
	private static final String ARG_CANCEL_BUTTON_TITLE = "cancel_button_title";
	private static final String ARG_CANCELABLE_ONTOUCHOUTSIDE = "cancelable_ontouchoutside";
	/**
	 * Button tags carry the index: titled buttons get 0 and up, cancel gets -1 and the background
	 * gets -2, so onClick can treat index < 0 as a cancel.
	 */
	private static final int TAG_BG = -2;
	private static final int TAG_CANCEL = -1;
	private static final int ANIM_DURATION = 200;

	private ActionSheetListener mListener;
	private boolean mDismissed = false;
	/**
	 * Starts true so that any dismissal not caused by a titled button, including a direct
	 * dismiss() call, is reported as a cancel.
	 */
	private boolean mIsCancel = true;
	private ViewGroup mContentView;
	private FrameLayout mRootView;
	private View mBgView;
	private LinearLayout mPanel;

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(context, fragmentManager);
	}

	public void dismiss() {
		// Guards against removing the fragment twice when dismiss is called again during the exit
		// animation.
		if (mDismissed) {
			return;
		}
		mDismissed = true;
		getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getActivity();
		Bundle args = getArguments();
		float density = getResources().getDisplayMetrics().density;
		int textColor = themeColor(R.attr.actionSheetTextColor, 0xFF007AFF);

		mRootView = new FrameLayout(context);
		mBgView = new View(context);
		mBgView.setBackgroundColor(themeColor(R.attr.actionSheetBackground, 0x80000000));
		mBgView.setTag(TAG_BG);
		mBgView.setOnClickListener(this);
		mRootView.addView(mBgView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		mPanel = new LinearLayout(context);
		mPanel.setOrientation(LinearLayout.VERTICAL);
		// A clickable panel consumes taps on its padding, so they never reach the background
		// behind it.
		mPanel.setClickable(true);
		int padding = (int) (8 * density);
		mPanel.setPadding(padding, padding, padding, padding);
		String[] titles = args.getStringArray(ARG_OTHER_BUTTON_TITLES);
		if (Helper.isNotNull(titles)) {
			for (int i = 0; i < titles.length; i++) {
				// The first button gets no top margin and later ones get 1px, which leaves a thin
				// gap between buttons. The cancel button gets an 8dp margin, which sets it apart.
				mPanel.addView(createButton(titles[i], i, textColor), buttonParams(density, 0 == i ? 0 : 1));
			}
		}
		TextView cancel = createButton(args.getString(ARG_CANCEL_BUTTON_TITLE), TAG_CANCEL, themeColor(R.attr.actionSheetCancelTextColor, 0xFFFF3B30));
		cancel.setTypeface(Typeface.DEFAULT_BOLD);
		mPanel.addView(cancel, buttonParams(density, padding));
		mRootView.addView(mPanel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		mContentView = (ViewGroup) getActivity().findViewById(android.R.id.content);
		mContentView.addView(mRootView);
		mBgView.startAnimation(anim(new AlphaAnimation(0, 1)));
		mPanel.startAnimation(anim(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0)));
		// The views live in the content view, not a fragment container, so the sheet covers the
		// whole activity. The fragment itself reports no view.
		return null;
	}

	@Override
	public void onDestroyView() {
		mBgView.startAnimation(anim(new AlphaAnimation(1, 0)));
		mPanel.startAnimation(anim(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1)));
		// Removal waits ANIM_DURATION so the exit animation can finish; fill-after keeps the panel
		// off-screen until then.
		mRootView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mContentView.removeView(mRootView);
			}
		}, ANIM_DURATION);
		// Runs on every removal, whether from a tap or from dismiss called in code, and passes the
		// mIsCancel value set by the last tap.
		if (Helper.isNotNull(mListener)) {
			mListener.onDismiss(this, mIsCancel);
		}
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		int index = (Integer) v.getTag();
		// 收起动画期间的点击不再处理
		if (mDismissed || TAG_BG == index && !getArguments().getBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE)) {
			return;
		}
		if (index >= 0 && Helper.isNotNull(mListener)) {
			mListener.onOtherButtonClick(this, index);
		}
		// A titled button gives false; cancel or background gives true.
		mIsCancel = index < 0;
		dismiss();
	}

	private TextView createButton(String title, int tag, int textColor) {
		TextView button = new TextView(getActivity());
		button.setText(title);
		button.setTextColor(textColor);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		button.setGravity(Gravity.CENTER);
		StateListDrawable background = new StateListDrawable();
		background.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(0xFFD9D9D9));
		// The empty state set matches every state, so it must come after the pressed entry;
		// otherwise the pressed color would never be chosen.
		background.addState(new int[0], new ColorDrawable(themeColor(R.attr.actionSheetButtonColor, 0xFFF7F7F7)));
		button.setBackgroundDrawable(background);
		button.setTag(tag);
		button.setOnClickListener(this);
		return button;
	}

	private LinearLayout.LayoutParams buttonParams(float density, int topMargin) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density));
		params.topMargin = topMargin;
		return params;
	}

	private Animation anim(Animation animation) {
		animation.setDuration(ANIM_DURATION);
		// Fill-after keeps each view at its final animated position, visible after entry and
		// hidden after exit.
		animation.setFillAfter(true);
		return animation;
	}

	private int themeColor(int attr, int defColor) {
		TypedValue value = new TypedValue();
		// resolveAttribute with resolveRefs true follows references. value.data is used as a color
		// whenever the attribute resolves, and the default applies only when the theme lacks the
		// attribute.
		return getActivity().getTheme().resolveAttribute(attr, value, true) ? value.data : defColor;
	}

	public static class Builder {

		private Context mContext;
		private FragmentManager mFragmentManager;
		private String[] mOtherButtonTitles;
		private String mCancelButtonTitle;
		private boolean mCancelableOnTouchOutside;
		private ActionSheetListener mListener;

		public Builder(Context context, FragmentManager fragmentManager) {
			mContext = context;
			mFragmentManager = fragmentManager;
		}

		public Builder setOtherButtonTitles(String... otherButtonTitles) {
			mOtherButtonTitles = otherButtonTitles;
			return this;
		}

		public Builder setCancelButtonTitle(String cancelButtonTitle) {
			mCancelButtonTitle = cancelButtonTitle;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			mCancelableOnTouchOutside = cancelable;
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			mListener = listener;
			return this;
		}

		/**
		 * The tag passed to add is the class's simple name. Until show is called, every Builder
		 * setter only stores its value.
		 */
		public ActionSheet show() {
			Bundle args = new Bundle();
			args.putStringArray(ARG_OTHER_BUTTON_TITLES, mOtherButtonTitles);
			args.putString(ARG_CANCEL_BUTTON_TITLE, mCancelButtonTitle);
			args.putBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE, mCancelableOnTouchOutside);
			ActionSheet actionSheet = (ActionSheet) Fragment.instantiate(mContext, ActionSheet.class.getName(), args);
			// The listener is set on the new instance directly; the Bundle carries only titles and
			// the outside-tap flag.
			actionSheet.mListener = mListener;
			mFragmentManager.beginTransaction().add(actionSheet, ActionSheet.class.getSimpleName()).commitAllowingStateLoss();
			return actionSheet;
		}
	}
}
