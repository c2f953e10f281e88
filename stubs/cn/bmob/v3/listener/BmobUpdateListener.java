// Part of the stubs/ replacement of the Bmob SDK and its server.
// Called later on the main looper by BmobUpdateAgent.forceUpdate.
package cn.bmob.v3.listener;

import cn.bmob.v3.update.UpdateResponse;

public interface BmobUpdateListener {
	/** updateStatus 0: a newer version is recorded; 1: none. */
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
