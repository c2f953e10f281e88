// Part of the stubs/ replacement of the Bmob SDK and its server.
// Called later on the main looper; the query reads the bean class from T.
package cn.bmob.v3.listener;

import java.util.List;

public abstract class FindListener<T> {
	public abstract void onSuccess(List<T> list);

	public abstract void onError(int code, String msg);
}
