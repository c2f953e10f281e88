/*
 * Stand-in for the Tencent XG push SDK (no registry serves it, and its push service can't be
 * reached here): registering and unregistering do nothing and send nothing.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {
	public static void registerPush(Context context) {
	}

	public static void registerPush(Context context, String account) {
	}

	public static void unregisterPush(Context context) {
	}
}
