/*
 * Part of the stubs/ replacement of the Bmob SDK (cn.bmob.v3) and of its server, written from the
 * calls the app makes. Called later on the main thread by BmobUpdateAgent.forceUpdate.
 */
package cn.bmob.v3.listener;

import cn.bmob.v3.update.UpdateResponse;

public interface BmobUpdateListener {
	/** updateStatus 0: a newer version exists (described by updateInfo); 1: none. */
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
