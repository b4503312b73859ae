/*
 * Contract for filling and updating BaseActivity's loading and error overlays, with a hook that
 * runs before content is shown.
 */
package com.veldalin.android.fw;

import android.widget.FrameLayout;

public interface GlobalView {
	/** 注入Loading,ErrorFrame */
	public void initGlobalView(FrameLayout loadingView, FrameLayout errorView);

	public void setLoadingInfo(String loadMsg);

	public void setErrorInfo(int errImgId, String errorMsg);

	public void setNoDataInfo(int noDataImgId, String noDataMsg);

	public void beforeShowContent();
}
