// Part of the stubs/ replacement of the Bmob SDK and its server.
// App versions as the store records them (see cn.bmob.v3.BmobStore).
package cn.bmob.v3.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.bmob.v3.BmobStore;
import cn.bmob.v3.listener.BmobUpdateListener;

public class BmobUpdateAgent {
	private static BmobUpdateListener listener;

	/** Records the installed version code. */
	public static void initAppVersion(Context context) {
		BmobStore.version(context, installed(context));
	}

	/** Answers later, to the listener set by then: 0 when a newer version is recorded, else 1. */
	public static void forceUpdate(final Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				int status = BmobStore.version(context, 0) > installed(context) ? 0 : 1;
				if (listener != null) listener.onUpdateReturned(status, new UpdateResponse());
			}
		});
	}

	public static void setUpdateListener(BmobUpdateListener updateListener) {
		listener = updateListener;
	}

	@SuppressWarnings("deprecation")
	private static int installed(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
