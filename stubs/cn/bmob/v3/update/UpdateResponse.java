/*
 * Part of the stubs/ replacement of the Bmob SDK (cn.bmob.v3) and of its server, written from the
 * calls the app makes. The newest version of the app the store has recorded.
 */
package cn.bmob.v3.update;

public class UpdateResponse {
	public final int versionCode;
	public final String versionName;

	UpdateResponse(int versionCode, String versionName) {
		this.versionCode = versionCode;
		this.versionName = versionName;
	}
}
