/*
 * Part of the stubs/ replacement of the Bmob SDK (cn.bmob.v3) and of its server, written from the
 * calls the app makes. Called later on the main thread. The query reads the bean class from T, so
 * a subclass must name it (GetListener<Activity>).
 */
package cn.bmob.v3.listener;

public abstract class GetListener<T> {
	public abstract void onSuccess(T object);

	/** 101 when no row has the objectId. */
	public abstract void onFailure(int code, String msg);
}
