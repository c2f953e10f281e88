/*
 * Part of the stubs/ replacement of the Bmob SDK (cn.bmob.v3) and of its server, written from the
 * calls the app makes. initAppVersion records the installed version in the store (see
 * cn.bmob.v3.BmobStore); forceUpdate compares the installed version with the newest recorded one.
 */
package cn.bmob.v3.update;

import android.content.Context;
import android.content.pm.PackageInfo;

import cn.bmob.v3.BmobStore;
import cn.bmob.v3.listener.BmobUpdateListener;

@SuppressWarnings("deprecation")
public class BmobUpdateAgent {
	private static BmobUpdateListener listener;

	/** Records the installed versionCode (and versionName) as a known version. */
	public static void initAppVersion(Context context) {
		try {
			PackageInfo info = installed(context);
			BmobStore.recordVersion(context, info.versionCode, info.versionName);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Answers later on the main thread, to the listener set at that time: 0 with the newest
	 * version when a recorded version is newer than the installed one, else 1.
	 */
	public static void forceUpdate(final Context context) {
		BmobStore.post(new Runnable() {
			@Override
			public void run() {
				int status = 1;
				UpdateResponse response;
				try {
					PackageInfo info = installed(context);
					Object[] newest = BmobStore.newestVersion(context);
					if (newest != null && (Integer) newest[0] > info.versionCode) {
						status = 0;
						response = new UpdateResponse((Integer) newest[0], (String) newest[1]);
					} else {
						response = new UpdateResponse(info.versionCode, info.versionName);
					}
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
				BmobUpdateListener l = listener;
				if (l != null) {
					l.onUpdateReturned(status, response);
				}
			}
		});
	}

	public static void setUpdateListener(BmobUpdateListener updateListener) {
		listener = updateListener;
	}

	private static PackageInfo installed(Context context) throws Exception {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	}
}
