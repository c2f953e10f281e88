/*
 * Part of the stubs/ replacement of the Bmob SDK and its server: this class is the server. All
 * tables (one per bean class; users share "_User") are kept in one JSON file under the app's files
 * dir, read on each call: { "<table>": { "<objectId>": row }, "currentUser": id, "version": code }.
 * A row holds objectId, createdAt and the bean's non-null fields: a BmobDate as its string, a
 * BmobFile as its URL, a bean as its objectId; a user's password as given, never read back.
 * Failure codes: 101 no such row or wrong login, 202 username taken, 9015 anything else.
 * Public only for BmobFile and BmobUpdateAgent.
 */
package cn.bmob.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Scanner;
import java.util.UUID;

import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.bmob.v3.listener.UploadFileListener;

public final class BmobStore {
	static final List<String> NONE = Collections.emptyList();

	static class Failure extends Exception {
		final int code;

		Failure(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** A request: call() runs later on the main looper; its result or failure goes to the listener. */
	public abstract static class Call implements Runnable {
		private final Object l;

		protected Call(Object listener) {
			l = listener;
			new Handler(Looper.getMainLooper()).post(this);
		}

		protected abstract Object call() throws Exception;

		@Override
		@SuppressWarnings({ "unchecked", "rawtypes" })
		public void run() {
			Object r;
			try {
				r = call();
			} catch (Exception e) {
				int c = e instanceof Failure ? ((Failure) e).code : 9015;
				String m = e instanceof Failure ? e.getMessage() : e.toString();
				if (l instanceof SaveListener) ((SaveListener) l).onFailure(c, m);
				if (l instanceof UpdateListener) ((UpdateListener) l).onFailure(c, m);
				if (l instanceof UploadFileListener) ((UploadFileListener) l).onFailure(c, m);
				if (l instanceof FindListener) ((FindListener) l).onError(c, m);
				if (l instanceof GetListener) ((GetListener) l).onFailure(c, m);
				return;
			}
			if (l instanceof SaveListener) ((SaveListener) l).onSuccess();
			if (l instanceof UpdateListener) ((UpdateListener) l).onSuccess();
			if (l instanceof UploadFileListener) ((UploadFileListener) l).onSuccess();
			if (l instanceof FindListener) ((FindListener) l).onSuccess((List) r);
			if (l instanceof GetListener) ((GetListener) l).onSuccess(r);
		}
	}

	static JSONObject read(Context context) throws Exception {
		File file = new File(context.getFilesDir(), "bmob_store.json");
		if (!file.exists()) return new JSONObject();
		try (Scanner in = new Scanner(file, "UTF-8")) {
			return new JSONObject(in.useDelimiter("\\A").next());
		}
	}

	static void write(Context context, JSONObject store) throws Exception {
		try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), "bmob_store.json"))) {
			out.write(store.toString().getBytes("UTF-8"));
		}
	}

	static JSONObject table(JSONObject store, Class<?> cls) throws JSONException {
		String name = BmobUser.class.isAssignableFrom(cls) ? "_User" : cls.getSimpleName();
		if (!store.has(name)) store.put(name, new JSONObject());
		return store.getJSONObject(name);
	}

	/** The bean's non-static, non-transient fields, BmobObject's own included. */
	static List<Field> fields(Class<?> cls) {
		List<Field> list = new ArrayList<Field>();
		for (Class<?> c = cls; c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
					f.setAccessible(true);
					list.add(f);
				}
			}
		}
		return list;
	}

	static Object encode(Object v) {
		if (v instanceof BmobDate) return ((BmobDate) v).getDate();
		if (v instanceof BmobFile) return ((BmobFile) v).getFileUrl();
		return v instanceof BmobObject ? ((BmobObject) v).objectId : v;
	}

	/** The object's non-null fields but objectId and createdAt (an unsaved bean or file counts as null). */
	static JSONObject values(BmobObject o) throws Exception {
		JSONObject values = new JSONObject();
		for (Field f : fields(o.getClass())) {
			if (f.getDeclaringClass() != BmobObject.class) values.putOpt(f.getName(), encode(f.get(o)));
		}
		return values;
	}

	/** A row as an object of cls; a bean field holds only its objectId unless include names it. */
	static <T> T decode(JSONObject store, Class<T> cls, JSONObject row, List<String> include) throws Exception {
		T o = cls.getConstructor().newInstance();
		for (Field f : fields(cls)) {
			String name = f.getName();
			Class<?> type = f.getType();
			Object v = row.opt(name);
			if (v == null || name.equals("password")) continue;
			if (type == BmobDate.class) {
				v = new BmobDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse((String) v));
			} else if (type == BmobFile.class) {
				v = new BmobFile((String) v);
			} else if (BmobObject.class.isAssignableFrom(type)) {
				List<String> below = new ArrayList<String>();
				for (String path : include) {
					if (path.equals(name) || path.startsWith(name + ".")) {
						below.add(path.substring(Math.min(path.length(), name.length() + 1)));
					}
				}
				JSONObject target = below.isEmpty() ? null : table(store, type).optJSONObject((String) v);
				v = decode(store, type, target != null ? target : new JSONObject().put("objectId", v), below);
			}
			f.set(o, v);
		}
		return o;
	}

	/** T of the listener's class, which extends base<T> (FindListener or GetListener). */
	static Class<?> beanClass(Class<?> c, Class<?> base) {
		Type t = c.getGenericSuperclass();
		if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == base) {
			return (Class<?>) ((ParameterizedType) t).getActualTypeArguments()[0];
		}
		return beanClass(c.getSuperclass(), base);
	}

	/** The value at a field or dotted path ("act.endTime"), following bean fields to their rows. */
	private static Object valueAt(JSONObject store, Class<?> cls, JSONObject row, String path) throws Exception {
		int dot = path.indexOf('.');
		if (dot < 0) return row.opt(path);
		String name = path.substring(0, dot);
		for (Field f : fields(cls)) {
			if (f.getName().equals(name)) cls = f.getType();
		}
		row = table(store, cls).optJSONObject(row.optString(name));
		return row == null ? null : valueAt(store, cls, row, path.substring(dot + 1));
	}

	/** The rows equal to where, ordered by a field or dotted path ("-" first: descending), as objects of cls. */
	static List<Object> find(Context context, Class<?> cls, Map<String, Object> where, List<String> include,
			String order) throws Exception {
		JSONObject store = read(context);
		JSONObject table = table(store, cls);
		final boolean down = order != null && order.startsWith("-");
		final Map<JSONObject, Object> keys = new HashMap<JSONObject, Object>();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Iterator<String> it = table.keys(); it.hasNext();) {
			JSONObject row = table.getJSONObject(it.next());
			boolean match = true;
			for (Map.Entry<String, Object> e : where.entrySet()) {
				match &= Objects.equals(e.getValue(), row.opt(e.getKey()));
			}
			if (match) {
				rows.add(row);
				keys.put(row, order == null ? null : valueAt(store, cls, row, order.substring(down ? 1 : 0)));
			}
		}
		Collections.sort(rows, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				Object x = keys.get(a), y = keys.get(b);
				int c = x == null || y == null ? (x == null ? 0 : 1) - (y == null ? 0 : 1)
						: x instanceof Integer ? ((Integer) x).compareTo((Integer) y) : x.toString().compareTo(y.toString());
				return down ? -c : c;
			}
		});
		List<Object> list = new ArrayList<Object>();
		for (JSONObject row : rows) list.add(decode(store, cls, row, include));
		return list;
	}

	/** Adds the object's row; signUp refuses a taken username and makes the new user current. */
	static void insert(final Context context, final BmobObject o, final boolean signUp, Object listener) {
		new Call(listener) {
			@Override
			protected Object call() throws Exception {
				JSONObject store = read(context);
				JSONObject row = values(o);
				Map<String, Object> name = Collections.singletonMap("username", row.opt("username"));
				if (signUp && !find(context, BmobUser.class, name, NONE, null).isEmpty()) {
					throw new Failure(202, "username '" + row.optString("username") + "' already taken.");
				}
				String id = UUID.randomUUID().toString().substring(24);
				row.put("objectId", id).put("createdAt", new BmobDate(new Date()).getDate());
				table(store, o.getClass()).put(id, row);
				if (signUp) store.put("currentUser", id);
				write(context, store);
				o.objectId = id;
				o.createdAt = row.getString("createdAt");
				return null;
			}
		};
	}

	/**
	 * Writes each object's non-null fields and pending increments to its row (or row id); all or none.
	 * An object listed twice gets its increments each time, so its fields as loaded don't undo them.
	 */
	static void update(final Context context, final List<BmobObject> objects, final String id, Object listener) {
		new Call(listener) {
			@Override
			protected Object call() throws Exception {
				JSONObject store = read(context);
				for (BmobObject o : objects) {
					String rowId = id != null ? id : o.objectId;
					JSONObject row = table(store, o.getClass()).optJSONObject(rowId);
					if (row == null) throw new Failure(101, "object not found for " + rowId + ".");
					JSONObject values = values(o);
					if (o.increments != null) {
						for (Map.Entry<String, Integer> e : o.increments.entrySet()) {
							values.put(e.getKey(), row.optInt(e.getKey()) + e.getValue());
						}
					}
					for (Iterator<String> it = values.keys(); it.hasNext();) {
						String key = it.next();
						row.put(key, values.get(key));
					}
				}
				write(context, store);
				for (BmobObject o : objects) o.increments = null;
				return null;
			}
		};
	}

	static void login(final Context context, final String username, final String password, Object listener) {
		new Call(listener) {
			@Override
			protected Object call() throws Exception {
				Map<String, Object> where = new HashMap<String, Object>();
				where.put("username", username);
				where.put("password", password);
				List<Object> found = find(context, BmobUser.class, where, NONE, null);
				if (found.isEmpty()) throw new Failure(101, "username or password incorrect.");
				setCurrentUser(context, ((BmobObject) found.get(0)).objectId);
				return null;
			}
		};
	}

	static <T> T currentUser(Context context, Class<T> cls) {
		try {
			JSONObject store = read(context);
			JSONObject row = table(store, BmobUser.class).optJSONObject(store.optString("currentUser"));
			return row == null ? null : decode(store, cls, row, NONE);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** null logs out. */
	static void setCurrentUser(Context context, String id) {
		try {
			write(context, read(context).put("currentUser", id));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Records a version code of the app (0 records none) and gives the newest one recorded. */
	public static int version(Context context, int code) {
		try {
			JSONObject store = read(context);
			write(context, store.put("version", Math.max(code, store.optInt("version"))));
			return store.getInt("version");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
