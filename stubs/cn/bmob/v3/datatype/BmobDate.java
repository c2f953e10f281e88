/*
 * Part of the stubs/ replacement of the Bmob SDK (cn.bmob.v3) and of its server, written from the
 * calls the app makes. Stored as its "yyyy-MM-dd HH:mm:ss" string.
 */
package cn.bmob.v3.datatype;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BmobDate implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String date;

	public BmobDate(Date date) {
		this.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
	}

	/** The date as "yyyy-MM-dd HH:mm:ss" (local time, 24-hour clock). */
	public String getDate() {
		return date;
	}
}
