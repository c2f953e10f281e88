/*
 * Stand-in for the Tencent XG push SDK's settings: there is no push service here, so debug mode
 * changes nothing.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
	public static void enableDebug(Context context, boolean debug) {
	}
}
