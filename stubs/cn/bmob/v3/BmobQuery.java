// Part of the stubs/ replacement of the Bmob SDK and its server.
// A query of the table of the bean class that the listener names as T (see BmobStore).
package cn.bmob.v3;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetListener;

public class BmobQuery<T> {
	private final Map<String, Object> where = new HashMap<String, Object>();
	private final List<String> include = new ArrayList<String>();
	private String order;

	/** A bean matches by its objectId, any other value by equality. */
	public BmobQuery<T> addWhereEqualTo(String key, Object value) {
		where.put(key, BmobStore.encode(value));
		return this;
	}

	/** Bean fields to fill, comma-separated; a dotted path ("act.joinUser") fills each step that exists. */
	public BmobQuery<T> include(String keys) {
		include.addAll(Arrays.asList(keys.split(",")));
		return this;
	}

	/** A field or dotted path, "-" first for descending. */
	public BmobQuery<T> order(String key) {
		order = key;
		return this;
	}

	public void findObjects(final Context context, final FindListener<T> listener) {
		new BmobStore.Call(listener) {
			@Override
			protected Object call() throws Exception {
				Class<?> cls = BmobStore.beanClass(listener.getClass(), FindListener.class);
				return BmobStore.find(context, cls, where, include, order);
			}
		};
	}

	/** The object of objectId, else onFailure(101, ...). */
	public void getObject(final Context context, final String objectId, final GetListener<T> listener) {
		new BmobStore.Call(listener) {
			@Override
			protected Object call() throws Exception {
				List<Object> found = BmobStore.find(context, BmobStore.beanClass(listener.getClass(), GetListener.class),
						Collections.<String, Object>singletonMap("objectId", objectId), include, null);
				if (found.isEmpty()) throw new BmobStore.Failure(101, "object not found for " + objectId + ".");
				return found.get(0);
			}
		};
	}

	/** Nothing is cached. */
	public static void clearAllCachedResults(Context context) {
	}
}
