/*
 * Part of the stubs/ replacement of the Bmob SDK (cn.bmob.v3) and of its server, written from the
 * calls the app makes. A bean's fields are stored as one row of the table named after its class
 * (see BmobStore). Answers come later on the main thread.
 */
package cn.bmob.v3;

import android.content.Context;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

public class BmobObject implements Serializable {
	private static final long serialVersionUID = 1L;

	private String objectId;
	private String createdAt;
	/** Amounts to add to stored numbers at this object's next update. */
	private transient Map<String, Number> increments;

	public String getObjectId() {
		return objectId;
	}

	void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	/** The creation time, "yyyy-MM-dd HH:mm:ss". */
	public String getCreatedAt() {
		return createdAt;
	}

	void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	/** Adds a new row holding the non-null fields; on success the object has its objectId and createdAt. */
	public void save(final Context context, final SaveListener listener) {
		final String table = BmobStore.tableName(getClass());
		final JSONObject values = BmobStore.encodeFields(this, Collections.<String>emptySet());
		BmobStore.post(new Runnable() {
			@Override
			public void run() {
				JSONObject row;
				try {
					row = BmobStore.insert(context, table, values, false);
				} catch (BmobStore.Failure f) {
					if (listener != null) {
						listener.onFailure(f.code, f.getMessage());
					}
					return;
				}
				setObjectId(row.optString("objectId"));
				setCreatedAt(row.optString("createdAt"));
				if (listener != null) {
					listener.onSuccess();
				}
			}
		});
	}

	/** Writes the non-null fields to this object's own row. */
	public void update(Context context, UpdateListener listener) {
		update(context, objectId, listener);
	}

	/** Writes the non-null fields to the row of objectId (pending increments are added instead). */
	public void update(Context context, String objectId, UpdateListener listener) {
		List<BmobStore.Change> changes = new ArrayList<BmobStore.Change>();
		changes.add(change(objectId));
		apply(context, changes, listener);
	}

	/** The field's amount is added to the stored number, once, at this object's next update. */
	public void increment(String key, Number amount) {
		if (increments == null) {
			increments = new HashMap<String, Number>();
		}
		Number old = increments.get(key);
		if (old == null) {
			increments.put(key, amount);
		} else if (isWhole(old) && isWhole(amount)) {
			increments.put(key, old.longValue() + amount.longValue());
		} else {
			increments.put(key, old.doubleValue() + amount.doubleValue());
		}
	}

	/** Updates each object in its own row; all of them or, if one row is missing, none. */
	public void updateBatch(Context context, List<BmobObject> objects, UpdateListener listener) {
		List<BmobStore.Change> changes = new ArrayList<BmobStore.Change>();
		for (BmobObject object : objects) {
			changes.add(object.change(object.getObjectId()));
		}
		apply(context, changes, listener);
	}

	private static boolean isWhole(Number n) {
		return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
	}

	/** The request for an update, taken now; the pending increments go with it. */
	private BmobStore.Change change(String id) {
		Map<String, Number> incs = increments == null ? new HashMap<String, Number>() : increments;
		increments = null;
		JSONObject values = BmobStore.encodeFields(this, incs.keySet());
		return new BmobStore.Change(BmobStore.tableName(getClass()), id, values, incs);
	}

	private static void apply(final Context context, final List<BmobStore.Change> changes,
			final UpdateListener listener) {
		BmobStore.post(new Runnable() {
			@Override
			public void run() {
				try {
					BmobStore.update(context, changes);
				} catch (BmobStore.Failure f) {
					if (listener != null) {
						listener.onFailure(f.code, f.getMessage());
					}
					return;
				}
				if (listener != null) {
					listener.onSuccess();
				}
			}
		});
	}
}
