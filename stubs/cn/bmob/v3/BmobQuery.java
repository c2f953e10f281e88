/*
 * Part of the stubs/ replacement of the Bmob SDK (cn.bmob.v3) and of its server, written from the
 * calls the app makes. A query reads the bean's table from the store (see BmobStore); the bean
 * class is taken from the listener's type argument. Answers come later on the main thread.
 */
package cn.bmob.v3;

import android.content.Context;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetListener;

public class BmobQuery<T> {
	private final Map<String, Object> where = new LinkedHashMap<String, Object>();
	private final List<String> include = new ArrayList<String>();
	private String order;

	/** A bean value matches a pointer by its objectId; any other value matches by equality. */
	public BmobQuery<T> addWhereEqualTo(String key, Object value) {
		try {
			where.put(key, BmobStore.encodeValue(value));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return this;
	}

	/** Pointer fields to fill with their rows; dotted paths ("act.joinUser") fill each step that exists. */
	public BmobQuery<T> include(String keys) {
		for (String key : keys.split(",")) {
			if (key.trim().length() > 0) {
				include.add(key.trim());
			}
		}
		return this;
	}

	/** Sorts by a field or dotted path, "-" first for descending; several keys separated by commas. */
	public BmobQuery<T> order(String keys) {
		order = keys;
		return this;
	}

	public void findObjects(final Context context, final FindListener<T> listener) {
		final Map<String, Object> where = new LinkedHashMap<String, Object>(this.where);
		final List<String> include = new ArrayList<String>(this.include);
		final String order = this.order;
		BmobStore.post(new Runnable() {
			@Override
			@SuppressWarnings("unchecked")
			public void run() {
				List<T> list;
				try {
					Class<T> cls = (Class<T>) BmobStore.beanClass(listener, FindListener.class);
					list = BmobStore.find(context, cls, where, include, order);
				} catch (BmobStore.Failure f) {
					listener.onError(f.code, f.getMessage());
					return;
				}
				listener.onSuccess(list);
			}
		});
	}

	/** Finds the row of objectId, else onFailure(101, ...). */
	public void getObject(final Context context, final String objectId, final GetListener<T> listener) {
		final List<String> include = new ArrayList<String>(this.include);
		BmobStore.post(new Runnable() {
			@Override
			@SuppressWarnings("unchecked")
			public void run() {
				T object;
				try {
					Class<T> cls = (Class<T>) BmobStore.beanClass(listener, GetListener.class);
					object = BmobStore.get(context, cls, objectId, include);
				} catch (BmobStore.Failure f) {
					listener.onFailure(f.code, f.getMessage());
					return;
				}
				listener.onSuccess(object);
			}
		});
	}

	/** Nothing is cached: every query reads the store. */
	public static void clearAllCachedResults(Context context) {
	}
}
