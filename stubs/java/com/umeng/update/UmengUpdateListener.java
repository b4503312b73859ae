// Stand-in for the Umeng update SDK's interface of the same name: receives an update check's result.
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
