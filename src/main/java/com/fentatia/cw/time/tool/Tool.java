/*
 * Shows a short toast with the given text.
 */
package com.fentatia.cw.time.tool;

import android.content.Context;
import android.widget.Toast;

public class Tool {
	public static void myToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
