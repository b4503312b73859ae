/*
 * Base Activity that gives every subclass a shared screen frame, a swipe-back gesture, a
 * close-by-broadcast hook and ready-made custom action bar titles. onCreate sets up the
 * SwipeBackActivityHelper, registers a receiver that finishes the activity, reads back-animation
 * extras from the Intent, and inflates activity_base, whose root GuideLayout receives the subclass
 * layout through the overridden setContentView methods. The content view and the global loading
 * and error frames are switched so that one of them is visible at a time, with the frame texts and
 * images set by a GlobalView. The back key, the ActionBar up action and taps on title back
 * controls all end in the abstract doBack, and initializationData runs the subclass setup hooks in
 * a fixed order.
 */
package com.veldalin.android.fw.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldalin.android.fw.BaseGlobalViewImpl;
import com.veldalin.android.fw.GlobalView;
import com.veldalin.android.fw.R;
import com.veldalin.android.fw.broadcastreceiver.CloseActivityReceiver;
import com.veldalin.android.fw.click.RepeatClick;
import com.veldalin.android.fw.helper.DeviceHelper;
import com.veldalin.android.fw.helper.Helper;
import com.veldalin.android.fw.helper.ResourceHelper;
import com.babybus.android.wiget.GuideLayout;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.Utils;
import me.imid.swipebacklayout.lib.app.SwipeBackActivityBase;
import me.imid.swipebacklayout.lib.app.SwipeBackActivityHelper;

/**
 * 基类 - Activity基类
 * 包含功能：
 * 1.设置回退动画
 * 2.设置ActionBar-V7 - 相关方法
 * 3.设置返回按钮监听回调
 * 4.设置全局载入框样式监听回调
 * 5.设置自定义标题View - 相关方法
 * 6.增加左右滑动返回功能
 */
public abstract class BaseActionBarActivity extends ActionBarActivity implements
		RepeatClick, SwipeBackActivityBase {

	/**
	 * Used only to log menu taps that were dropped as repeated clicks.
	 */
	private static final String TAG = BaseActionBarActivity.class.getSimpleName();

	/** 广播KEY, 销毁Activity - 组成: 包名 + ".CloseActivityReceiver" **/
	public final static String BROADCAST_KEY_CLOSE_ACTIVITY = BaseApplication.getInstance().getPackageName() + ".CloseActivityReceiver";
	/** 布局文件根布局id **/
	GuideLayout container;
	/** 正真显示内容区域frame **/
	View contentFrame;
	/** 全局载入框 **/
	FrameLayout globalLoadingFrame, globalErrorFrame;
	/** 全局载入框界面绑定 **/
	GlobalView globalViewImpl;
	/** 销毁Activity广播 **/
	CloseActivityReceiver closeReceiver;

	/** 回退动画 **/
	String activityAnimType = "";
	/**
	 * Animation resource ids read from the Intent extras; they stay 0 when absent, and setBackAnim
	 * passes them to overridePendingTransition, where 0 means no animation.
	 */
	int backEnterAnim = 0;
	int backExitAnim = 0;

	/**
	 * Created in onCreate; getSwipeBackLayout and everything that uses it dereference this field,
	 * so none of them may be called before onCreate.
	 */
	private SwipeBackActivityHelper mHelper;

	/** 上次点击时间，用于判断重复点击 **/
	private static long lastClickTime;

	/**
	 * The order matters: the helper must exist before getSwipeBackLayout is used, and the base
	 * layout must be inflated before the global frames are looked up. Subclasses must call
	 * super.onCreate before their own setContentView, because setContentFrame adds to container.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHelper = new SwipeBackActivityHelper(this);
		mHelper.onActivityCreate();	
		// Registered this early so a close broadcast can finish the activity as soon as it exists;
		// onDestroy unregisters it.
		registerCloseReceiver();

		// Must run before any back animation is applied, since setBackAnim reads the fields filled
		// here.
		getAnimParams();// 获取动画参数
		
		// 设置屏幕多少像素相应滑动手势
		getSwipeBackLayout().setEdgeSize(DeviceHelper.getScreenWidth());
		// 从左边缘滑动
		getSwipeBackLayout().setEdgeTrackingEnabled( SwipeBackLayout.EDGE_LEFT);
		//默认不启用滑动手势
		getSwipeBackLayout().setEnableGesture(false);
		// Runs the abstract setResultForSwipeBack just before the library finishes the activity,
		// so a subclass can set a result for a swipe that never reaches doBack.
		getSwipeBackLayout().setSwipeProcess(new SwipeBackLayout.SwipeProcess() {
			@Override
			public void beforeFinishActivity(Activity act){
				setResultForSwipeBack(act);
			}
		});
		// Calls the superclass version on purpose: this class's own setContentView overloads
		// insert into container, which is still null at this point.
		super.setContentView(R.layout.activity_base);
		// contentFrame is still null here, so the overridden findViewById falls back to the swipe
		// helper only if the window itself lacks the view.
		container = (GuideLayout) findViewById(R.id.container);
		// At first contentFrame is the placeholder from activity_base; setContentFrame later
		// points it at the subclass layout.
		contentFrame = findViewById(R.id.contentFrame);
		// Called from inside onCreate, so an overriding getGlobalViewImpl runs before any fields
		// the subclass sets after super.onCreate.
		globalViewImpl = getGlobalViewImpl();
		initGlobalView();
		// The content starts visible, with the loading and error frames hidden.
		showContentFrame();
	}

	/**
	 * 获取动画参数
	 * KEY_ACTIVITYANIMTYPE
	 * KEY_BACKENTERANIM
	 * KEY_BACKEXITANIM
	 */
	private void getAnimParams() {
		// Each value is read only when its key is present, so a missing key keeps the default
		// empty type or 0 id.
		Intent intent = getIntent();
		if (Helper.isNotNull(intent)) {
			Bundle bundle = intent.getExtras();
			if (Helper.isNotNull(bundle)) {
				if (bundle.containsKey("KEY_ACTIVITYANIMTYPE")) {
					activityAnimType = bundle.getString("KEY_ACTIVITYANIMTYPE");
				}
				if (bundle.containsKey("KEY_BACKENTERANIM")) {
					backEnterAnim = bundle.getInt("KEY_BACKENTERANIM", 0);
				}
				if (bundle.containsKey("KEY_BACKEXITANIM")) {
					backExitAnim = bundle.getInt("KEY_BACKEXITANIM", 0);
				}
			}
		}
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The swipe helper needs this call after the window content has been set up.
		mHelper.onPostCreate();
	}

	/**
	 * Searches the window hierarchy first; when nothing matches it searches the current
	 * contentFrame subtree, or, only while contentFrame is still null, the swipe helper. A view
	 * that none of them holds yields null.
	 */
	@Override
	public View findViewById(int id) {
		View v = super.findViewById(id);
		if (v == null) {
			if (contentFrame != null) {
				v = contentFrame.findViewById(id);
			} else if (mHelper != null) {
				v = mHelper.findViewById(id);
			}
		}
		return v;
	}

	/**
	 * @return the SwipeBackLayout associated with this activity.
	 */
	@Override
	public SwipeBackLayout getSwipeBackLayout() {
		return mHelper.getSwipeBackLayout();
	}

	/**
	 * 设置是否启用左右滑动返回功能
	 * @param enable
	 */
	@Override
	public void setSwipeBackEnable(boolean enable) {
		// All title builders call this, so the last builder used decides whether the edge swipe
		// works.
		getSwipeBackLayout().setEnableGesture(enable);
	}

	/**
	 * 滑动返回,自动从左向右滑,直到销毁
	 */
	@Override
	public void scrollToFinishActivity() {
		// Makes the window translucent first so the activity underneath shows while the content
		// slides away.
		Utils.convertActivityToTranslucent(this);
		getSwipeBackLayout().scrollToFinishActivity();
	}

	/**
	 * 注册广播
	 */
	private void registerCloseReceiver() {
		// The action is the package name plus a fixed suffix, and each instance registers its own
		// receiver, so one broadcast with this action finishes every live subclass instance.
		IntentFilter filter = new IntentFilter(BROADCAST_KEY_CLOSE_ACTIVITY);
		closeReceiver = new CloseActivityReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				BaseActionBarActivity.this.finish();
			}
		};
		registerReceiver(closeReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers an activity that is destroyed before registerCloseReceiver
		// assigned the receiver.
		if (closeReceiver != null) {
			unregisterReceiver(closeReceiver);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back presses reach doBack with keyCode -1 and a null event, so implementations must
		// accept a null KeyEvent.
		doBack(-1, null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of a back press is handled; auto-repeats from a held key go to
		// the default handling. Returning true consumes the press so the default back handling
		// does not also run for it.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			doBack(keyCode, event);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 当返回键处理时需要重写该方法
	 * @param keyCode 按键值
	 * @param event 按键类型
	 */
	protected abstract void doBack(int keyCode, KeyEvent event);

	/**
	 * 设置回退事件
	 * 应用于ActionBar的up按钮
	 */
	@Override
	public boolean onSupportNavigateUp() {
		doBack(-1, null);
		return true;
	}

	@Override
	public boolean isRepeatClick() {
		// lastClickTime is static, so the 300 ms window is shared by all activities of this type.
		// Example: an accepted tap at 1000 ms stores 1000; a tap at 1200 ms (gap 200) is a repeat
		// and leaves 1000 stored; a tap at 1350 ms (gap 350) is accepted and stores 1350. A gap of
		// 0 or less counts as a new click.
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 300) {
			return true;
		} else {
			lastClickTime = time;
			return false;
		}
	}

	/**
	 * 设置回退动画
	 */
	public void setBackAnim() {
		// The two named types use fixed animation pairs; any other value, including the empty
		// default, uses the ids from the extras. Like any overridePendingTransition call, it takes
		// effect only right after finish or startActivity.
		if ("slide".equals(activityAnimType)) {
			overridePendingTransition(R.anim.pull_right_in, R.anim.pull_right_out);
		} else if ("pushup".equals(activityAnimType)) {
			overridePendingTransition(R.anim.pull_bottom_in, R.anim.pull_bottom_out);
		} else {
			overridePendingTransition(backEnterAnim, backExitAnim);
		}
	}

	// ******************************************* 设置View开始 *******************************************

	@Override
	public void setContentView(int layoutResID) {
		// Every setContentView overload ends in setContentFrame, so subclass layouts land inside
		// the base frame instead of replacing it.
		setContentFrame(ResourceHelper.loadLayout(this, layoutResID));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// The layout params argument is ignored; the view is added with whatever params it already
		// carries.
		setContentFrame(view);
	}

	@Override
	public void setContentView(View view) {
		setContentFrame(view);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The repeat check runs first, so every menu tap, including the home item, updates the
		// shared click timer.
		if (!isRepeatClick()) {
			switch (item.getItemId()) {
			case android.R.id.home:
				return super.onOptionsItemSelected(item);
			default:
				// Items other than home go to doOptionsItemSelected, which subclasses override.
				return doOptionsItemSelected(item);
			}
		} else {
			Log.i(TAG, "isRepeatClick");
			// A repeated tap is reported as handled so no other menu handling runs for it.
			return true;
		}
	}

	/**
	 * The default consumes every non-home item without doing anything.
	 */
	public boolean doOptionsItemSelected(MenuItem item) {
		return true;
	}

	/**
	 * 设置内容布局
	 */
	public void setContentFrame(View view) {
		// The field now points to the new view, but the previous one stays in the container. Each
		// call adds another child, and the show methods toggle only the newest one.
		contentFrame = view;
		// Index 0 makes it the first child, so it is drawn beneath the container's other children.
		container.addView(contentFrame, 0);
	}

	/**
	 * 初始化globalViewImpl
	 */
	public void initGlobalView() {

		// Both frames come from activity_base and are looked up through the overridden
		// findViewById.
		globalLoadingFrame = (FrameLayout) findViewById(R.id.globalLoadingFrame);

		globalErrorFrame = (FrameLayout) findViewById(R.id.globalErrorFrame);

		// Gives the GlobalView the two frames it fills with loading, error and no-data content.
		globalViewImpl.initGlobalView(globalLoadingFrame, globalErrorFrame);
	}

	/**
	 * 显示内容区域frame
	 */
	public void showContentFrame() {
		// The GlobalView hook runs before the visibility switch; afterwards only the content frame
		// is visible.
		globalViewImpl.beforeShowContent();
		contentFrame.setVisibility(View.VISIBLE);
		globalLoadingFrame.setVisibility(View.GONE);
		globalErrorFrame.setVisibility(View.GONE);
	}

	/**
	 * 显示Loading界面
	 *
	 * @param loadMsg 加载信息
	 */
	public void showGlobalLoadingFrame(String loadMsg) {
		// The message is handed to the GlobalView before the loading frame becomes the only
		// visible frame.
		globalViewImpl.setLoadingInfo(loadMsg);
		contentFrame.setVisibility(View.GONE);
		globalLoadingFrame.setVisibility(View.VISIBLE);
		globalErrorFrame.setVisibility(View.GONE);
	}

	/**
	 * 显示错误界面
	 *
	 * @param errorImgId 图片资源文件Id
	 * @param errorMsg 错误信息
	 */
	public void showGlobalErrorFrame(int errorImgId, String errorMsg) {
		globalViewImpl.setErrorInfo(errorImgId, errorMsg);
		contentFrame.setVisibility(View.GONE);
		globalLoadingFrame.setVisibility(View.GONE);
		globalErrorFrame.setVisibility(View.VISIBLE);
		// Replaces any earlier listener on the frame, so a tap calls onGlobalErrorClick until
		// another show method sets a different one.
		globalErrorFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onGlobalErrorClick();
			}
		});
	}

	/**
	 * 显示无数据界面
	 *
	 * @param noDataImgId
	 * @param noDataMsg
	 */
	public void showGlobalNoDataFrame(int noDataImgId, String noDataMsg) {
		globalViewImpl.setNoDataInfo(noDataImgId, noDataMsg);
		contentFrame.setVisibility(View.GONE);
		globalLoadingFrame.setVisibility(View.GONE);
		// The no-data state reuses the error frame, so whichever of the two show methods ran last
		// decides which callback a tap invokes.
		globalErrorFrame.setVisibility(View.VISIBLE);
		globalErrorFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onGlobalNoDataClick();
			}
		});
	}

	/**
	 * 显示引导层
	 * @param guideTag 判断是否已经显示
	 * @param guideView 引导View
	 */
	public void showGuideFrame(String guideTag, View guideView) {
		// Only delegates to the root GuideLayout; the content and the global frames are left as
		// they are.
		container.init(guideTag, guideView);
	}

	/**
	 * 显示引导层
	 * @param guideTag 判断是否已经显示
	 * @param id 引导图片id
	 */
	public void showGuideFrame(String guideTag, int id) {
		container.init(guideTag, id);
	}

	/**
	 * 显示带有图片的引导层
	 * @param guideTag 判断是否已经显示
	 * @param bitmapId 引导布局图片id
	 */
	public void showGuideFrameWithBitmap(String guideTag, int bitmapId) {
		container.initWithBitmap(guideTag, bitmapId);
	}

	/**
	 * 处理错误界面点击
	 */
	public abstract void onGlobalErrorClick();

	/**
	 * 处理无数据界面点击
	 */
	public abstract void onGlobalNoDataClick();

	/**
	 * GlobalLoading实现类
	 */
	protected GlobalView getGlobalViewImpl() {
		// Called once from onCreate; override it to supply a different GlobalView for the loading
		// and error frames.
		return new BaseGlobalViewImpl(this);
	}

	// ******************************************* 设置View结束 *******************************************

	// ******************************************* 常用方法开始 ********************************************

	@SuppressWarnings("unchecked")
	public <T extends View> T findView(int id) {
		// The cast is unchecked, so asking for the wrong view type fails with a ClassCastException
		// where the result is assigned, not here.
		return (T) findViewById(id);
	}

	/**
	 * 返回对应id的Fragment
	 *
	 * @param id
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public <T extends Fragment> T findFragmentById(int id) {
		// Looks in the support FragmentManager; like findView, a wrong type fails only at the call
		// site.
		return (T) getSupportFragmentManager().findFragmentById(id);
	}

	/**
	 * 返回对应Tag的Fragment
	 *
	 * @param tag
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public <T extends Fragment> T findFragmentByTag(String tag) {
		return (T) getSupportFragmentManager().findFragmentByTag(tag);
	}

	public ActionBar getActionBarCompatV7() {
		return getSupportActionBar();
	}

	public FragmentManager getFragmentManagerCompatV4() {
		return getSupportFragmentManager();
	}

	public void hideActionBar() {
		ActionBar actionBar = getActionBarCompatV7();
		// getSupportActionBar returns null when the theme has no action bar, so these calls need
		// an action bar theme.
		actionBar.hide();
	}

	public void showActionBar() {
		ActionBar actionBar = getActionBarCompatV7();
		actionBar.show();
	}

	// ****************************************** 常用方法结束 ******************************************

	// ******************************************* 标题栏设置开始 *******************************************

	public void setTitleAsUpAndSwipeBackEnable(int titleId) {
		// Resolves the string resource, then uses the default length limit of 12.
		setTitleAsUpAndSwipeBackEnable(getString(titleId));
	}

	/**
	 * 主要设置带返回按钮标题栏
	 * @param title
	 */
	public void setTitleAsUpAndSwipeBackEnable(String title) {
		setTitleAsUpAndSwipeBackEnable(title, 12);
	}

	public void setTitleAsUpAndSwipeBackEnable(String title, int maxLength) {
		// Both the up button and the title text call doBack with -1 and null, so tapping either
		// one acts like a back press.
		View customView = setTitleCustomView(R.layout.view_actionbar_titleasup);
		ImageButton btn_navigationUp = (ImageButton) customView.findViewById(R.id.btn_navigationup_view_actionbar_titleasup);
		btn_navigationUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doBack(-1, null);
			}
		});
		TextView titleView = (TextView) customView.findViewById(R.id.title_view_actionbar_titleasup);
		titleView.setText(Helper.cutStr(title, maxLength));
		titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doBack(-1, null);
			}
		});
		// Titles with a back button also allow the edge swipe.
		setSwipeBackEnable(true);
	}

	public void setIdentificationTextAsUpAndSwipeBackEnable(int titleId, int identificationID) {
		setIdentificationTextAsUpAndSwipeBackEnable(getString(titleId), identificationID);
	}

	public void setIdentificationTextAsUpAndSwipeBackEnable(String title, int identificationID) {
		setIdentificationTextAsUpAndSwipeBackEnable(title, 12, identificationID);
	}

	/**
	 * 主要设置带返回按钮标题栏
	 * @param title
	 */
	public void setIdentificationTextAsUpAndSwipeBackEnable(String title, int maxLength, int identificationID) {
		// Uses the same layout as setIdentificationAsUpAndSwipeBackEnable, but here the
		// identification id is shown as text.
		View customView = setTitleCustomView(R.layout.view_actionbar_identificationasup);
		ImageButton btn_navigationUp = (ImageButton) customView.findViewById(R.id.btn_navigationup_view_actionbar_identificationasup);
		btn_navigationUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doBack(-1, null);
			}
		});
		TextView titleView = (TextView) customView.findViewById(R.id.title_view_actionbar_identificationasup);
		titleView.setText(Helper.cutStr(title, maxLength));
		titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doBack(-1, null);
			}
		});
		TextView button = (TextView) customView.findViewById(R.id.btn_navigationup_view_actionbar_identificationasup_next);
		// The int is taken as a string resource id, so it must name a string.
		button.setText(identificationID);
		setSwipeBackEnable(true);
	}

	/**
	 * 设置左边和中间均为图片的标题栏
	 * @param left
	 * @param center
	 * @param flag 是否启用左右滑动返回
	 */
	public void setImageButton(int left, int center, boolean flag) {
		// Neither image gets a click listener here, so this bar has no back action; only flag
		// decides whether swiping works.
		View customView = setTitleCustomView(R.layout.view_actionbar_imagebutton);

		ImageButton btn_navigationUp = (ImageButton) customView.findViewById(R.id.btn_navigationup_view_actionbar_identificationasup);
		btn_navigationUp.setBackgroundResource(left);
		ImageView iv_navigationUp = (ImageView) customView.findViewById(R.id.btn_navigationup_view_actionbar_identificationasup_next);
		iv_navigationUp.setBackgroundResource(center);
		setSwipeBackEnable(flag);
	}

	public void setImageTextView(int left, int center, boolean flag) {
		setImageTextView(left, getString(center), flag);
	}

	public void setImageTextView(int left, String center, boolean flag) {
		View customView = setTitleCustomView(R.layout.view_actionbar_image_textview);

		ImageButton btn_navigationUp = (ImageButton) customView.findViewById(R.id.btn_navigationup_view_actionbar_identificationasup);
		btn_navigationUp.setBackgroundResource(left);

		// The surrounding layout and the image button both go back, which widens the tap area
		// beyond the icon.
		findViewById(R.id.ll_navigationup_view_actionbar_identificationasup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doBack(-1, null);
			}
		});
		btn_navigationUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doBack(-1, null);
			}
		});
		TextView tv_navigationUp = (TextView) customView.findViewById(R.id.btn_navigationup_view_actionbar_identificationasup_next);
		tv_navigationUp.setText(center);
		setSwipeBackEnable(flag);
	}

	public void setImageTextView(int left, int center, int right, boolean flag) {
		setImageTextView(left, getString(center), right, flag);
	}

	public void setImageTextView(int left, String center, int right, boolean flag) {
		// Same as the three-argument form plus a right image; the right button gets only its
		// background, with no listener.
		View customView = setTitleCustomView(R.layout.view_actionbar_image_textview_right);

		ImageButton btn_navigationUp = (ImageButton) customView.findViewById(R.id.btn_navigationup_view_actionbar_identificationasup);
		btn_navigationUp.setBackgroundResource(left);

		customView.findViewById(R.id.ll_navigationup_view_actionbar_identificationasup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doBack(-1, null);
			}
		});
		btn_navigationUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doBack(-1, null);
			}
		});
		TextView tv_navigationUp = (TextView) customView.findViewById(R.id.btn_navigationup_view_actionbar_identificationasup_next);
		tv_navigationUp.setText(center);
		ImageButton btn_navigationRight = (ImageButton) customView.findViewById(R.id.btn_navigationup_view_actionbar_identificationasup_right);
		btn_navigationRight.setBackgroundResource(right);
		setSwipeBackEnable(flag);
	}

	public void setIdentificationTextAsUpAndSwipeBackEnableThree(int left, int center) {
		setIdentificationTextAsUpAndSwipeBackEnableThree(getString(left), getString(center));
	}

	/**
	 * 主要设置带返回按钮标题栏
	 * @param left
	 * @param center
	 */
	public void setIdentificationTextAsUpAndSwipeBackEnableThree(String left, String center) {
		// Unlike the Two variant, this one has an up image button as well as the tappable left
		// text, and it turns the swipe off.
		View customView = setTitleCustomView(R.layout.view_actionbar_identificationasup_three);
		ImageButton btn_navigationUp = (ImageButton) customView.findViewById(R.id.btn_navigationup_view_actionbar_identificationasup);
		btn_navigationUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doBack(-1, null);
			}
		});
		TextView titleView = (TextView) customView.findViewById(R.id.title_view_actionbar_identificationasup);
		titleView.setText(left);
		titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doBack(-1, null);
			}
		});
		TextView button = (TextView) customView.findViewById(R.id.btn_navigationup_view_actionbar_identificationasup_next);
		button.setText(center);
		// The Three variant turns swipe off, the Two variant turns it on and the Four variant
		// turns it off, whatever was set before.
		setSwipeBackEnable(false);
	}

	public void setIdentificationTextAsUpAndSwipeBackEnableTwo(int left, int right) {
		setIdentificationTextAsUpAndSwipeBackEnableTwo(getString(left), getString(right));
	}

	/**
	 * 主要设置带返回按钮标题栏
	 * @param left
	 * @param right
	 */
	public void setIdentificationTextAsUpAndSwipeBackEnableTwo(String left, String right) {
		// This layout has no image up button; only the left text goes back.
		View customView = setTitleCustomView(R.layout.view_actionbar_identificationasup_two);
		TextView titleView = (TextView) customView.findViewById(R.id.title_view_actionbar_identificationasup);
		titleView.setText(left);
		titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doBack(-1, null);
			}
		});
		TextView button = (TextView) customView.findViewById(R.id.btn_navigationup_view_actionbar_identificationasup_next);
		button.setText(right);
		setSwipeBackEnable(true);
	}

	public void setIdentificationTextAsUpAndSwipeBackEnableFour(int left, int right) {
		setIdentificationTextAsUpAndSwipeBackEnableFour(left, getString(right));
	}

	/**
	 * 主要设置带返回按钮标题栏
	 * @param left
	 * @param right
	 */
	public void setIdentificationTextAsUpAndSwipeBackEnableFour(int left, String right) {
		// The left part is an image button; both it and its surrounding layout go back on tap.
		View customView = setTitleCustomView(R.layout.view_actionbar_identificationasup_four);
		ImageButton imageButton = (ImageButton) customView.findViewById(R.id.title_view_actionbar_identificationasup);
		imageButton.setBackgroundResource(left);
		customView.findViewById(R.id.ll_title_view_actionbar_identificationasup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doBack(-1, null);
			}
		});
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doBack(-1, null);
			}
		});
		TextView button = (TextView) customView.findViewById(R.id.btn_navigationup_view_actionbar_identificationasup_next);
		button.setText(right);
		setSwipeBackEnable(false);
	}

	/**
	 * 主要设置带返回按钮标题栏
	 * @param titleId
	 * @param identificationID
	 */
	public void setIdentificationAsUpAndSwipeBackEnable(int titleId, int identificationID) {
		setIdentificationAsUpAndSwipeBackEnable(getString(titleId), identificationID);
	}

	/**
	 * 主要设置带返回按钮标题栏
	 * @param title
	 * @param identificationID
	 */
	public void setIdentificationAsUpAndSwipeBackEnable(String title, int identificationID) {
		setIdentificationAsUpAndSwipeBackEnable(title, 12, identificationID);
	}

	public void setIdentificationAsUpAndSwipeBackEnable(String title, int maxLength, int identificationID) {
		// Same layout as the text variant, but here identificationID is set as the background
		// drawable instead of as text.
		View customView = setTitleCustomView(R.layout.view_actionbar_identificationasup);
		ImageButton btn_navigationUp = (ImageButton) customView.findViewById(R.id.btn_navigationup_view_actionbar_identificationasup);
		btn_navigationUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doBack(-1, null);
			}
		});
		TextView titleView = (TextView) customView.findViewById(R.id.title_view_actionbar_identificationasup);
		titleView.setText(Helper.cutStr(title, maxLength));
		titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doBack(-1, null);
			}
		});
		TextView button = (TextView) customView.findViewById(R.id.btn_navigationup_view_actionbar_identificationasup_next);
		button.setBackgroundResource(identificationID);
		setSwipeBackEnable(true);
	}

	public void setLogoTitle(int logoId, int titleId) {
		setLogoTitle(logoId, getString(titleId));
	}

	public void setLogoTitle(int logoId, String title) {
		setLogoTitle(logoId, title, 12);
	}

	public void setLogoTitle(int logoId, String title, int maxLength) {
		// This bar sets no click listeners and does not change the swipe setting.
		View customView = setTitleCustomView(R.layout.view_actionbar_logotitle);
		ImageView logo = (ImageView) customView.findViewById(R.id.logo_view_actionbar_logotitle);
		logo.setBackgroundResource(logoId);
		TextView titleView = (TextView) customView.findViewById(R.id.title_view_actionbar_logotitle);
		titleView.setText(Helper.cutStr(title, maxLength));
	}

	public void setAppTitle(int titleId) {
		// The resource form passes the default limit of 12 explicitly.
		setAppTitle(getString(titleId), 12);
	}

	// 主要主页的标题栏
	public void setAppTitle(String title, int maxLength) {
		View customView = setTitleCustomView(R.layout.view_actionbar_title);
		TextView titleView = (TextView) customView.findViewById(R.id.title_view_actionbar_title);
		titleView.setText(Helper.cutStr(title, maxLength));
	}

	/**
	 * Every title builder goes through here, and each call replaces the previous custom view.
	 * Home, title, logo and up display are all turned off so only the custom view shows.
	 */
	public View setTitleCustomView(int layoutId) {
		ActionBar actionBar = getActionBarCompatV7();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		// Inflating against a throwaway LinearLayout parent with attachToRoot false lets the XML
		// layout params apply without attaching the view; setCustomView then adds it to the bar.
		View customView = getLayoutInflater().inflate( layoutId, new LinearLayout(this), false);
		actionBar.setCustomView(customView);
		actionBar.setDisplayShowCustomEnabled(true);

		return customView;
	}

	public void setCommonActionBar(int title, int drawOption, int labelOption) {
		// Both the title and the option label are string resources here; the two-int-one-string
		// overload only resolves the title.
		setCommonActionBar(getString(title), drawOption, getString(labelOption));
	}

	public void setCommonActionBar(int title, int drawOption, String labelOption) {
		setCommonActionBar(getString(title), drawOption, labelOption);
	}

	/**
	 * 完整的标题栏，并且左右均有按钮
	 *
	 * @param identificationTitleId 中间标题
	 * @param isSwipeBackEnable 是否启用左右滑动返回
	 */
	public void setCompleteActionBar(int identificationTitleId, boolean isSwipeBackEnable) {
		// Passing null as the left text makes the full overload fall back to the default back
		// label.
		setCompleteActionBar(null, getString(identificationTitleId), null, isSwipeBackEnable);
	}

	/**
	 * 完整的标题栏，并且左右均有按钮
	 *
	 * @param identificationTitle 中间标题
	 * @param isSwipeBackEnable 是否启用左右滑动返回
	 */
	public void setCompleteActionBar(String identificationTitle, boolean isSwipeBackEnable) {
		setCompleteActionBar(null, identificationTitle, null, isSwipeBackEnable);
	}

	/**
	 * 完整的标题栏，并且左右均有按钮
	 *
	 * @param identificationTitleId 中间标题
	 * @param labelOptionId 右边标题
	 * @param isSwipeBackEnable 是否启用左右滑动返回
	 */
	public View setCompleteActionBar(int identificationTitleId, int labelOptionId, boolean isSwipeBackEnable) {
		return setCompleteActionBar(null, getString(identificationTitleId), getString(labelOptionId), isSwipeBackEnable);
	}

	/**
	 * 完整的标题栏，并且左右均有按钮
	 *
	 * @param identificationTitle 中间标题
	 * @param labelOption 右边标题
	 * @param isSwipeBackEnable 是否启用左右滑动返回
	 */
	public View setCompleteActionBar(String identificationTitle, String labelOption, boolean isSwipeBackEnable) {
		return setCompleteActionBar(null, identificationTitle, labelOption, isSwipeBackEnable);
	}

	/**
	 * 完整的标题栏，并且左右均有按钮
	 * @param leftStringId 左边标题
	 * @param identificationTitleId 中间标题
	 * @param labelOptionId 右边标题
	 * @param isSwipeBackEnable 是否启用左右滑动返回
	 */
	public View setCompleteActionBar(int leftStringId, int identificationTitleId, int labelOptionId, boolean isSwipeBackEnable) {
		return setCompleteActionBar(getString(leftStringId), getString(identificationTitleId), getString(labelOptionId), isSwipeBackEnable);
	}

	/**
	 * 完整的标题栏，并且左右均有按钮
	 * @param leftString 左边标题
	 * @param identificationTitle 中间标题
	 * @param labelOption 右边标题
	 * @param isSwipeBackEnable 是否启用左右滑动返回
	 */
	public View setCompleteActionBar(String leftString, String identificationTitle, String labelOption, boolean isSwipeBackEnable) {
		// The swipe setting is applied before the bar is built, from the caller's flag.
		setSwipeBackEnable(isSwipeBackEnable);

		View customView = setTitleCustomView(R.layout.view_actionbar_titleup_option);
		ImageButton btn_navigationUp = (ImageButton) customView.findViewById(R.id.btn_navigationup_view_actionbar_titleas_up);
		btn_navigationUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doBack(-1, null);
			}
		});

		TextView  tv_title = (TextView) customView.findViewById(R.id.title_view_actionbar_titleasup);
		// When Helper.isNotEmpty rejects leftString, for example when it is null as passed by the
		// shorter overloads, the framework's back string is shown instead.
		tv_title.setText(!Helper.isNotEmpty(leftString) ? getString(R.string.fwtitle_back) : leftString);
		tv_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doBack(-1, null);
			}
		});

		TextView titleView = (TextView) customView.findViewById(R.id.title_view_actionbar_titleas_up);
		// A missing title or option label becomes an empty string, so the views never show
		// leftover text.
		titleView.setText(!Helper.isNotEmpty(identificationTitle) ? "" : identificationTitle);

		TextView btnoption = (TextView) customView.findViewById(R.id.optionbtn_view_actionbar_titleas_up);
		btnoption.setText(!Helper.isNotEmpty(labelOption) ? "" : labelOption);
		// The option view gets no listener here; the returned custom view lets the caller find it
		// and attach one.
		return customView;
	}

	/**
	 * 完整的标题栏，左边为文字返回按钮
	 */
	public void setCompleteActionBarTwo(int leftString, int identificationTitle, int labelOption, boolean isSwipeBackEnable) {
		setCompleteActionBarTwo(getString(leftString), getString(identificationTitle), getString(labelOption), isSwipeBackEnable);
	}

	/**
	 * 完整的标题栏，左边为文字返回按钮
	 */
	public void setCompleteActionBarTwo(String leftString, String identificationTitle, String labelOption, boolean isSwipeBackEnable) {
		// Same as setCompleteActionBar, but without an image up button and without returning the
		// view.
		setSwipeBackEnable(isSwipeBackEnable);

		View customView = setTitleCustomView(R.layout.view_actionbar_titleup_option_two);

		TextView tv_title = (TextView) customView.findViewById(R.id.title_view_actionbar_titleasup);
		tv_title.setText(!Helper.isNotEmpty(leftString) ? getString(R.string.fwtitle_back) : leftString);
		tv_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doBack(-1, null);
			}
		});

		TextView titleView = (TextView) customView.findViewById(R.id.title_view_actionbar_titleas_up);
		titleView.setText(!Helper.isNotEmpty(identificationTitle) ? "" : identificationTitle);

		TextView btnoption = (TextView) customView.findViewById(R.id.optionbtn_view_actionbar_titleas_up);
		btnoption.setText(!Helper.isNotEmpty(labelOption) ? "" : labelOption);
	}

	/**
	 * 主要设置带返回按钮标题栏
	 * @param title
	 * @param drawOption
	 * @param labelOption
	 */
	public void setCommonActionBar(String title, int drawOption, String labelOption) {
		// This bar always enables the swipe gesture.
		setSwipeBackEnable(true);

		View customView = setTitleCustomView(R.layout.view_actionbar_titleup_optionbtn);
		ImageButton btn_navigationUp = (ImageButton) customView.findViewById(R.id.btn_navigationup_view_actionbar_titleasup);
		btn_navigationUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doBack(-1, null);
			}
		});
		TextView titleView = (TextView) customView.findViewById(R.id.title_view_actionbar_titleasup);
		titleView.setText(Helper.cutStr(title, 12));
		titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doBack(-1, null);
			}
		});

		Button btnoption = (Button) customView.findViewById(R.id.optionbtn_view_actionbar_titleasup);
		// Only positive ids load an icon, so 0 leaves the button with text only.
		if (drawOption > 0) {
			Drawable drawable = getResources().getDrawable( drawOption);// 必須設置圖片大小，否則不顯示
			// getMinimumWidth and getMinimumHeight return the drawable's intrinsic size, or 0 when
			// it has none.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			btnoption.setCompoundDrawables(drawable, null, null, null);// 设置到左边
		}
		// The label is set whether or not an icon was added.
		btnoption.setText(labelOption);
	}

	// ******************************************* 标题栏设置结束 *******************************************

	// ******************************************* 基类必须执行开始 *******************************************

	public void initializationData() {
		// Nothing in this class calls this method; subclasses call it themselves, and the hooks
		// run in this order: read parameters, set up the action bar, build views, then load data.
		getBundleParams();
		initActionBar();
		initViews();
		reload();
	}

	/**
	 * The hooks in this group do nothing by default; only initViews must be implemented.
	 */
	protected void getBundleParams(){};

	protected void initActionBar(){};

	/**
	 * Abstract, so every subclass must build its views here.
	 */
	protected abstract void initViews();

	/**
	 * Also reusable as the retry action, for example from onGlobalErrorClick.
	 */
	protected void reload(){};

	// ******************************************* 基类必须执行结束 *******************************************

	/**
	 * 滑动返回销毁Activity前调用
	 * @param act
	 */
	protected abstract void setResultForSwipeBack(Activity act);
}
