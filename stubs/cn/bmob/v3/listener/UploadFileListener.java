/*
 * Part of the stubs/ replacement of the Bmob SDK (cn.bmob.v3) and of its server, written from the
 * calls the app makes. Called later on the main thread.
 */
package cn.bmob.v3.listener;

public abstract class UploadFileListener {
	public abstract void onSuccess();

	/** code and message say why, e.g. 101 no such object; see cn.bmob.v3.BmobStore for the codes. */
	public abstract void onFailure(int code, String msg);
}
