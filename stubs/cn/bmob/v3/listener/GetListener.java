// Part of the stubs/ replacement of the Bmob SDK and its server.
// Called later on the main looper; the query reads the bean class from T.
package cn.bmob.v3.listener;

public abstract class GetListener<T> {
	public abstract void onSuccess(T object);

	public abstract void onFailure(int code, String msg);
}
