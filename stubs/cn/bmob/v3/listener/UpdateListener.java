// Part of the stubs/ replacement of the Bmob SDK and its server. Called later on the main looper.
package cn.bmob.v3.listener;

public abstract class UpdateListener {
	public abstract void onSuccess();

	public abstract void onFailure(int code, String msg);
}
