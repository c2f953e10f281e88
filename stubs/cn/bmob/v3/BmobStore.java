/*
 * Part of the stubs/ replacement of the Bmob SDK (cn.bmob.v3) and of its server, written from the
 * calls the app makes. This class is the "server": it keeps every table in one JSON file under the
 * app's files dir (bmob_store.json), reads it on each call and writes it after each change. It is
 * not part of the SDK's API; it is public only because BmobFile and BmobUpdateAgent, in other
 * packages, use it.
 *
 * Layout of the file:
 *   { "tables": { "<table>": { "<objectId>": { "objectId", "createdAt", "updatedAt", fields... } } },
 *     "currentUser": "<objectId>", "versions": { "<versionCode>": "<versionName>" } }
 * Values: String, Number and Boolean as they are; BmobDate as its "yyyy-MM-dd HH:mm:ss" string;
 * BmobFile as {"__type":"File","filename","url"}; a bean as {"__type":"Pointer","className","objectId"}.
 * A user's password is kept only as a salted SHA-256 hash, and never read back into objects.
 *
 * Error codes given to onFailure/onError: 101 no such object (or objectId missing), or wrong
 * username/password at login; 200 username missing; 201 password missing; 202 username taken;
 * 9015 anything else (unreadable store, missing local file, unknown bean class).
 */
package cn.bmob.v3;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.datatype.BmobFile;

public final class BmobStore {
	static final int NOT_FOUND = 101;
	static final int USERNAME_MISSING = 200;
	static final int PASSWORD_MISSING = 201;
	static final int USERNAME_TAKEN = 202;
	static final int OTHER = 9015;

	static final String USER_TABLE = "_User";
	private static final String FILE = "bmob_store.json";
	private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final Object LOCK = new Object();
	private static final SecureRandom RANDOM = new SecureRandom();

	private BmobStore() {
	}

	/** A refused request: the code and message go to the listener's failure method. */
	static final class Failure extends Exception {
		private static final long serialVersionUID = 1L;
		final int code;

		Failure(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** One row change of an update: the values to write and the amounts to add. */
	static final class Change {
		final String table;
		final String objectId;
		final JSONObject values;
		final Map<String, Number> increments;

		Change(String table, String objectId, JSONObject values, Map<String, Number> increments) {
			this.table = table;
			this.objectId = objectId;
			this.values = values;
			this.increments = increments;
		}
	}

	/** Answers come later on the main thread, as from the server. */
	public static void post(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}

	static Failure failure(Exception e) {
		if (e instanceof Failure) {
			return (Failure) e;
		}
		return new Failure(OTHER, String.valueOf(e));
	}

	// ---- the file ----

	private static JSONObject read(Context context) throws IOException, JSONException {
		File file = new File(context.getFilesDir(), FILE);
		if (!file.exists()) {
			return new JSONObject();
		}
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			return new JSONObject(new String(out.toByteArray(), "UTF-8"));
		} finally {
			in.close();
		}
	}

	private static void write(Context context, JSONObject store) throws IOException {
		File dir = context.getFilesDir();
		dir.mkdirs();
		File tmp = new File(dir, FILE + ".tmp");
		OutputStream out = new FileOutputStream(tmp);
		try {
			out.write(store.toString().getBytes("UTF-8"));
		} finally {
			out.close();
		}
		if (!tmp.renameTo(new File(dir, FILE))) {
			throw new IOException("cannot write " + FILE);
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
	}

	private static JSONObject table(JSONObject store, String name) throws JSONException {
		JSONObject tables = store.optJSONObject("tables");
		if (tables == null) {
			tables = new JSONObject();
			store.put("tables", tables);
		}
		JSONObject table = tables.optJSONObject(name);
		if (table == null) {
			table = new JSONObject();
			tables.put(name, table);
		}
		return table;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	private static String newId(JSONObject table) {
		String id;
		do {
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < 10; i++) {
				b.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
			}
			id = b.toString();
		} while (table.has(id));
		return id;
	}

	// ---- beans and values ----

	static String tableName(Class<?> cls) {
		return BmobUser.class.isAssignableFrom(cls) ? USER_TABLE : cls.getSimpleName();
	}

	/** The bean's own fields: declared, non-static, non-transient, up to (excluding) BmobObject. */
	static List<Field> fields(Class<?> cls) {
		List<Field> list = new ArrayList<Field>();
		Set<String> names = new HashSet<String>();
		for (Class<?> c = cls; c != null && c != BmobObject.class && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || !names.add(f.getName())) {
					continue;
				}
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	/** The object's non-null field values (a bean not yet saved, or a file not uploaded, counts as null). */
	static JSONObject encodeFields(BmobObject obj, Set<String> skip) {
		JSONObject values = new JSONObject();
		try {
			for (Field f : fields(obj.getClass())) {
				Object v = f.get(obj);
				if (v == null || skip.contains(f.getName())
						|| (v instanceof BmobObject && ((BmobObject) v).getObjectId() == null)
						|| (v instanceof BmobFile && ((BmobFile) v).getFileUrl() == null)) {
					continue;
				}
				values.put(f.getName(), encodeValue(v));
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}

	static Object encodeValue(Object v) throws JSONException {
		if (v == null) {
			return JSONObject.NULL;
		}
		if (v instanceof String || v instanceof Number || v instanceof Boolean) {
			return v;
		}
		if (v instanceof BmobDate) {
			return ((BmobDate) v).getDate();
		}
		if (v instanceof BmobFile) {
			JSONObject file = new JSONObject();
			file.put("__type", "File");
			file.put("filename", fileField((BmobFile) v, "filename"));
			file.put("url", ((BmobFile) v).getFileUrl());
			return file;
		}
		if (v instanceof BmobObject) {
			JSONObject pointer = new JSONObject();
			pointer.put("__type", "Pointer");
			pointer.put("className", tableName(v.getClass()));
			pointer.put("objectId", ((BmobObject) v).getObjectId());
			return pointer;
		}
		throw new IllegalArgumentException("unsupported value type " + v.getClass().getName());
	}

	// BmobFile lives in another package and shows only the SDK's members, so its fields are
	// reached by reflection here.
	private static Object fileField(BmobFile file, String name) {
		try {
			Field f = BmobFile.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(file);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static BmobFile newFile(String filename, String url) throws Exception {
		BmobFile file = new BmobFile((File) null);
		Field f = BmobFile.class.getDeclaredField("filename");
		f.setAccessible(true);
		f.set(file, filename);
		f = BmobFile.class.getDeclaredField("url");
		f.setAccessible(true);
		f.set(file, url);
		return file;
	}

	private static <T> T newInstance(Class<T> cls) throws Exception {
		Constructor<T> c = cls.getDeclaredConstructor();
		c.setAccessible(true);
		return c.newInstance();
	}

	/** A stored row as an instance of cls; pointers hold only their objectId unless included. */
	private static <T> T toObject(JSONObject store, JSONObject row, Class<T> cls, List<String> include)
			throws Exception {
		T obj = newInstance(cls);
		BmobObject bean = (BmobObject) obj;
		bean.setObjectId(row.optString("objectId", null));
		bean.setCreatedAt(row.optString("createdAt", null));
		for (Field f : fields(cls)) {
			if (f.getDeclaringClass() == BmobUser.class && f.getName().equals("password")) {
				continue;
			}
			Object v = row.opt(f.getName());
			if (v != null && v != JSONObject.NULL) {
				f.set(obj, decodeValue(store, v, f.getType(), f.getName(), include));
			}
		}
		return obj;
	}

	private static Object decodeValue(JSONObject store, Object v, Class<?> type, String name, List<String> include)
			throws Exception {
		if (type == String.class) {
			return String.valueOf(v);
		}
		if (type == Boolean.class || type == boolean.class) {
			return v instanceof Boolean ? v : Boolean.valueOf(String.valueOf(v));
		}
		if (v instanceof Number) {
			Number n = (Number) v;
			if (type == Integer.class || type == int.class) {
				return n.intValue();
			} else if (type == Long.class || type == long.class) {
				return n.longValue();
			} else if (type == Double.class || type == double.class) {
				return n.doubleValue();
			} else if (type == Float.class || type == float.class) {
				return n.floatValue();
			} else if (type == Short.class || type == short.class) {
				return n.shortValue();
			} else if (type == Byte.class || type == byte.class) {
				return n.byteValue();
			} else if (type == Number.class) {
				return n;
			}
		}
		if (type == BmobDate.class) {
			return new BmobDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(String.valueOf(v)));
		}
		if (type == BmobFile.class) {
			JSONObject file = (JSONObject) v;
			return newFile(file.optString("filename", null), file.optString("url", null));
		}
		if (BmobObject.class.isAssignableFrom(type)) {
			JSONObject pointer = (JSONObject) v;
			String id = pointer.optString("objectId", null);
			if (included(include, name)) {
				JSONObject target = table(store, pointer.optString("className", tableName(type))).optJSONObject(id);
				if (target != null) {
					return toObject(store, target, type, below(include, name));
				}
			}
			BmobObject bean = (BmobObject) newInstance(type);
			bean.setObjectId(id);
			return bean;
		}
		throw new IllegalArgumentException("unsupported field " + name + " of type " + type.getName());
	}

	private static boolean included(List<String> include, String name) {
		for (String path : include) {
			if (path.equals(name) || path.startsWith(name + ".")) {
				return true;
			}
		}
		return false;
	}

	private static List<String> below(List<String> include, String name) {
		List<String> list = new ArrayList<String>();
		for (String path : include) {
			if (path.startsWith(name + ".")) {
				list.add(path.substring(name.length() + 1));
			}
		}
		return list;
	}

	/**
	 * The bean class T of a FindListener<T> or GetListener<T> subclass (anonymous or named), found
	 * by walking up the listener's generic superclasses.
	 */
	static Class<?> beanClass(Object listener, Class<?> base) throws Failure {
		Map<TypeVariable<?>, Type> bound = new HashMap<TypeVariable<?>, Type>();
		for (Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			Class<?> parent = c.getSuperclass();
			Type generic = c.getGenericSuperclass();
			if (generic instanceof ParameterizedType) {
				Type[] args = ((ParameterizedType) generic).getActualTypeArguments();
				TypeVariable<?>[] vars = parent.getTypeParameters();
				for (int i = 0; i < args.length && i < vars.length; i++) {
					Type a = args[i];
					bound.put(vars[i], bound.containsKey(a) ? bound.get(a) : a);
				}
			}
			if (parent == base) {
				Type t = bound.get(base.getTypeParameters()[0]);
				if (t instanceof ParameterizedType) {
					t = ((ParameterizedType) t).getRawType();
				}
				if (t instanceof Class && BmobObject.class.isAssignableFrom((Class<?>) t)) {
					return (Class<?>) t;
				}
				break;
			}
		}
		throw new Failure(OTHER, "cannot tell the bean class of " + listener.getClass().getName());
	}

	// ---- matching and ordering ----

	private static boolean isNull(Object v) {
		return v == null || v == JSONObject.NULL;
	}

	private static boolean same(Object stored, Object wanted) {
		if (isNull(wanted) || isNull(stored)) {
			return isNull(wanted) && isNull(stored);
		}
		if (wanted instanceof JSONObject && stored instanceof JSONObject) {
			JSONObject w = (JSONObject) wanted;
			JSONObject s = (JSONObject) stored;
			String key = "File".equals(w.optString("__type")) ? "url" : "objectId";
			return w.has(key) && w.optString(key).equals(s.optString(key, null));
		}
		if (wanted instanceof Number && stored instanceof Number) {
			return ((Number) wanted).doubleValue() == ((Number) stored).doubleValue();
		}
		return wanted.equals(stored);
	}

	private static int compare(Object a, Object b) {
		if (isNull(a) || isNull(b)) {
			return isNull(a) == isNull(b) ? 0 : (isNull(a) ? -1 : 1);
		}
		if (a instanceof Number && b instanceof Number) {
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		}
		if (a instanceof Boolean && b instanceof Boolean) {
			return ((Boolean) a).compareTo((Boolean) b);
		}
		if (a instanceof JSONObject && b instanceof JSONObject) {
			a = ((JSONObject) a).optString("objectId", ((JSONObject) a).optString("url"));
			b = ((JSONObject) b).optString("objectId", ((JSONObject) b).optString("url"));
		}
		return String.valueOf(a).compareTo(String.valueOf(b));
	}

	/** The value at a field or a dotted path ("act.endTime"), following pointers in the store. */
	private static Object valueAt(JSONObject store, JSONObject row, String path) throws JSONException {
		String[] steps = path.split("\\.");
		Object v = row;
		for (String step : steps) {
			if (v instanceof JSONObject && "Pointer".equals(((JSONObject) v).optString("__type"))) {
				JSONObject pointer = (JSONObject) v;
				v = table(store, pointer.optString("className")).optJSONObject(pointer.optString("objectId"));
			}
			if (!(v instanceof JSONObject)) {
				return null;
			}
			v = ((JSONObject) v).opt(step);
		}
		return v;
	}

	// ---- requests ----

	static <T> List<T> find(Context context, Class<T> cls, Map<String, Object> where, List<String> include,
			String order) throws Failure {
		synchronized (LOCK) {
			try {
				final JSONObject store = read(context);
				JSONObject table = table(store, tableName(cls));
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (Iterator<String> it = table.keys(); it.hasNext();) {
					JSONObject row = table.getJSONObject(it.next());
					boolean ok = true;
					for (Map.Entry<String, Object> e : where.entrySet()) {
						ok = ok && same(row.opt(e.getKey()), e.getValue());
					}
					if (ok) {
						rows.add(row);
					}
				}
				if (order != null) {
					final String[] keys = order.split(",");
					Collections.sort(rows, new Comparator<JSONObject>() {
						@Override
						public int compare(JSONObject a, JSONObject b) {
							for (String key : keys) {
								key = key.trim();
								boolean down = key.startsWith("-");
								String path = down ? key.substring(1) : key;
								try {
									int c = BmobStore.compare(valueAt(store, a, path), valueAt(store, b, path));
									if (c != 0) {
										return down ? -c : c;
									}
								} catch (JSONException e) {
									throw new IllegalStateException(e);
								}
							}
							return 0;
						}
					});
				}
				List<T> list = new ArrayList<T>();
				for (JSONObject row : rows) {
					list.add(toObject(store, row, cls, include));
				}
				return list;
			} catch (Exception e) {
				throw failure(e);
			}
		}
	}

	static <T> T get(Context context, Class<T> cls, String objectId, List<String> include) throws Failure {
		synchronized (LOCK) {
			try {
				JSONObject store = read(context);
				JSONObject row = objectId == null ? null : table(store, tableName(cls)).optJSONObject(objectId);
				if (row == null) {
					throw new Failure(NOT_FOUND, "object not found for " + objectId + ".");
				}
				return toObject(store, row, cls, include);
			} catch (Exception e) {
				throw failure(e);
			}
		}
	}

	/**
	 * Adds a row and returns it. For the user table it refuses a missing or taken username; with
	 * signUp it also needs a password and makes the new user current.
	 */
	static JSONObject insert(Context context, String tableName, JSONObject values, boolean signUp) throws Failure {
		synchronized (LOCK) {
			try {
				JSONObject store = read(context);
				JSONObject table = table(store, tableName);
				JSONObject row = new JSONObject();
				String id = newId(table);
				String now = now();
				row.put("objectId", id);
				row.put("createdAt", now);
				row.put("updatedAt", now);
				for (Iterator<String> it = values.keys(); it.hasNext();) {
					String key = it.next();
					row.put(key, values.get(key));
				}
				if (USER_TABLE.equals(tableName)) {
					if (row.optString("username").length() == 0) {
						throw new Failure(USERNAME_MISSING, "username is missing or empty.");
					}
					if (signUp && row.optString("password").length() == 0) {
						throw new Failure(PASSWORD_MISSING, "password is missing or empty.");
					}
					checkUsername(table, id, row.optString("username"));
					hashPassword(row);
					if (signUp) {
						store.put("currentUser", id);
					}
				}
				table.put(id, row);
				write(context, store);
				return row;
			} catch (Exception e) {
				throw failure(e);
			}
		}
	}

	/** Applies the changes, all or none: every row must exist first. */
	static void update(Context context, List<Change> changes) throws Failure {
		synchronized (LOCK) {
			try {
				JSONObject store = read(context);
				for (Change change : changes) {
					if (change.objectId == null || !table(store, change.table).has(change.objectId)) {
						throw new Failure(NOT_FOUND, change.objectId == null ? "objectId is missing."
								: "object not found for " + change.objectId + ".");
					}
				}
				String now = now();
				for (Change change : changes) {
					JSONObject table = table(store, change.table);
					JSONObject row = table.getJSONObject(change.objectId);
					for (Iterator<String> it = change.values.keys(); it.hasNext();) {
						String key = it.next();
						row.put(key, change.values.get(key));
					}
					for (Map.Entry<String, Number> inc : change.increments.entrySet()) {
						row.put(inc.getKey(), add(row.opt(inc.getKey()), inc.getValue()));
					}
					if (USER_TABLE.equals(change.table)) {
						if (change.values.has("username")) {
							checkUsername(table, change.objectId, row.optString("username"));
						}
						hashPassword(row);
					}
					row.put("updatedAt", now);
				}
				write(context, store);
			} catch (Exception e) {
				throw failure(e);
			}
		}
	}

	private static Number add(Object stored, Number amount) {
		Number base = stored instanceof Number ? (Number) stored : Integer.valueOf(0);
		if (isWhole(base) && isWhole(amount)) {
			long sum = base.longValue() + amount.longValue();
			return sum == (int) sum ? Integer.valueOf((int) sum) : Long.valueOf(sum);
		}
		return base.doubleValue() + amount.doubleValue();
	}

	private static boolean isWhole(Number n) {
		return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
	}

	private static void checkUsername(JSONObject table, String ownId, String username) throws Failure {
		for (Iterator<String> it = table.keys(); it.hasNext();) {
			String id = it.next();
			if (!id.equals(ownId) && username.equals(table.optJSONObject(id).optString("username", null))) {
				throw new Failure(USERNAME_TAKEN, "username '" + username + "' already taken.");
			}
		}
	}

	/** Replaces a plain "password" in a user row by a salt and a hash. */
	private static void hashPassword(JSONObject row) throws Exception {
		if (!row.has("password")) {
			return;
		}
		byte[] salt = new byte[16];
		RANDOM.nextBytes(salt);
		String saltHex = hex(salt);
		row.put("_passwordSalt", saltHex);
		row.put("_passwordHash", hash(saltHex, row.getString("password")));
		row.remove("password");
	}

	private static String hash(String salt, String password) throws Exception {
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		return hex(md.digest((salt + password).getBytes("UTF-8")));
	}

	private static String hex(byte[] bytes) {
		StringBuilder b = new StringBuilder();
		for (byte x : bytes) {
			b.append(String.format("%02x", x & 0xff));
		}
		return b.toString();
	}

	/** Checks a username and password; on success makes that user current and fills target. */
	static void login(Context context, BmobUser target, String username, String password) throws Failure {
		synchronized (LOCK) {
			try {
				JSONObject store = read(context);
				JSONObject table = table(store, USER_TABLE);
				JSONObject found = null;
				for (Iterator<String> it = table.keys(); it.hasNext();) {
					JSONObject row = table.getJSONObject(it.next());
					if (username != null && username.equals(row.optString("username", null))) {
						found = row;
					}
				}
				if (found == null || password == null
						|| !hash(found.optString("_passwordSalt"), password).equals(found.optString("_passwordHash"))) {
					throw new Failure(NOT_FOUND, "username or password incorrect.");
				}
				store.put("currentUser", found.getString("objectId"));
				write(context, store);
				fill(target, store, found);
			} catch (Exception e) {
				throw failure(e);
			}
		}
	}

	/** Copies a stored row's values into an existing object (its password field is left as it is). */
	private static void fill(BmobObject target, JSONObject store, JSONObject row) throws Exception {
		BmobObject read = toObject(store, row, target.getClass(), Collections.<String>emptyList());
		target.setObjectId(read.getObjectId());
		target.setCreatedAt(read.getCreatedAt());
		for (Field f : fields(target.getClass())) {
			Object v = f.get(read);
			if (v != null) {
				f.set(target, v);
			}
		}
	}

	static <T> T currentUser(Context context, Class<T> cls) {
		synchronized (LOCK) {
			try {
				JSONObject store = read(context);
				String id = store.optString("currentUser", null);
				JSONObject row = id == null ? null : table(store, USER_TABLE).optJSONObject(id);
				return row == null ? null : toObject(store, row, cls, Collections.<String>emptyList());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	static void logOut(Context context) {
		synchronized (LOCK) {
			try {
				JSONObject store = read(context);
				if (store.has("currentUser")) {
					store.remove("currentUser");
					write(context, store);
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	// ---- files and versions ----

	/** Copies a local file into the store's files and returns its file: URL. */
	public static String storeFile(Context context, File file) throws IOException {
		if (file == null || !file.isFile()) {
			throw new IOException("no such file: " + file);
		}
		File dir = new File(context.getFilesDir(), "bmob_files");
		dir.mkdirs();
		File copy;
		do {
			copy = new File(dir, newId(new JSONObject()) + "_" + file.getName());
		} while (copy.exists());
		InputStream in = new FileInputStream(file);
		try {
			OutputStream out = new FileOutputStream(copy);
			try {
				copy(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		return Uri.fromFile(copy).toString();
	}

	/** Records a version of the app as known to the server. */
	public static void recordVersion(Context context, int versionCode, String versionName) throws IOException {
		synchronized (LOCK) {
			try {
				JSONObject store = read(context);
				JSONObject versions = store.optJSONObject("versions");
				if (versions == null) {
					versions = new JSONObject();
					store.put("versions", versions);
				}
				versions.put(String.valueOf(versionCode), versionName == null ? "" : versionName);
				write(context, store);
			} catch (JSONException e) {
				throw new IOException(e);
			}
		}
	}

	/** The newest recorded version as {versionCode, versionName}, or null when none is recorded. */
	public static Object[] newestVersion(Context context) throws IOException {
		synchronized (LOCK) {
			try {
				JSONObject versions = read(context).optJSONObject("versions");
				Object[] newest = null;
				JSONArray names = versions == null ? null : versions.names();
				for (int i = 0; names != null && i < names.length(); i++) {
					int code = Integer.parseInt(names.getString(i));
					if (newest == null || code > (Integer) newest[0]) {
						newest = new Object[] { code, versions.getString(names.getString(i)) };
					}
				}
				return newest;
			} catch (JSONException e) {
				throw new IOException(e);
			}
		}
	}
}
