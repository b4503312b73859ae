/*
 * Fills the loading and error frames that an activity supplies with the framework's own layouts,
 * then sets their text and image. initGlobalView inflates both layouts and looks up the progress
 * bar, the loading text and the error image and text, so it must run before any setter. Each
 * setter falls back to a built-in string resource when the given message is empty according to
 * Helper.isEmpty.
 */
package com.veldalin.android.fw;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldalin.android.fw.helper.Helper;

public class BaseGlobalViewImpl implements GlobalView {

	// 基类

	/** 所属Activity */
	Activity act;

	/** 耗时功能或网络请求时的提示条 */
	ProgressBar progressBar_globalLoading;

	/** 提示语Tv */
	TextView text_globalLoading;
	/** 提示图片 */
	ImageView img_globalError;
	/** 错误信息Tv */
	TextView text_globalError;

	/**
	 * Keeps the activity only to reach its layout inflater in initGlobalView.
	 */
	public BaseGlobalViewImpl(Activity act) {
		this.act = act;
	}

	@Override
	public void initGlobalView(FrameLayout loadingView, FrameLayout errorView) {
		// Inflating with a root attaches each layout as a child of the given frame, which is why
		// the lookups below search inside loadingView and errorView.
		act.getLayoutInflater().inflate(R.layout.view_globalloading_fw, loadingView);
		act.getLayoutInflater().inflate(R.layout.view_globalerror_fw, errorView);

		progressBar_globalLoading = (ProgressBar) loadingView
				.findViewById(R.id.progressBar_globalLoading_fw);
		text_globalLoading = (TextView) loadingView
				.findViewById(R.id.text_globalLoading_fw);
		img_globalError = (ImageView) errorView
				.findViewById(R.id.img_globalError_fw);
		text_globalError = (TextView) errorView
				.findViewById(R.id.text_globalError_fw);
	}

	@Override
	public void setLoadingInfo(String loadMsg) {
		if (Helper.isEmpty(loadMsg)) {
			text_globalLoading.setText(R.string.hint_loading);
		} else {
			text_globalLoading.setText(loadMsg);
		}
	}

	@Override
	public void setErrorInfo(int errImgId, String errorMsg) {
		// Error and no-data states share img_globalError and text_globalError, so whichever call
		// came last decides the picture and text shown.
		img_globalError.setImageResource(errImgId);
		if (Helper.isEmpty(errorMsg)) {
			text_globalError.setText(R.string.hint_networkerror);
		} else {
			text_globalError.setText(errorMsg);
		}
	}

	@Override
	public void setNoDataInfo(int noDataImgId, String noDataMsg) {
		img_globalError.setImageResource(noDataImgId);
		if (Helper.isEmpty(noDataMsg)) {
			text_globalError.setText(R.string.hint_nodata);
		} else {
			text_globalError.setText(noDataMsg);
		}
	}

	@Override
	public void beforeShowContent() {

	}
}
