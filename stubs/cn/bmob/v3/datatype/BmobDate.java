// Part of the stubs/ replacement of the Bmob SDK and its server.
package cn.bmob.v3.datatype;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BmobDate implements Serializable {
	private final String date;

	public BmobDate(Date date) {
		this.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
	}

	/** "yyyy-MM-dd HH:mm:ss", local time. */
	public String getDate() {
		return date;
	}
}
