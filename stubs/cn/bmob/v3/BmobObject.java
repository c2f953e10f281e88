// Part of the stubs/ replacement of the Bmob SDK and its server.
// A bean is one row of its class's table (see BmobStore).
package cn.bmob.v3;

import android.content.Context;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

public class BmobObject implements Serializable {
	String objectId;
	String createdAt;
	/** Amounts to add to stored numbers at this object's next update. */
	transient Map<String, Integer> increments;

	public String getObjectId() {
		return objectId;
	}

	/** "yyyy-MM-dd HH:mm:ss" */
	public String getCreatedAt() {
		return createdAt;
	}

	public void save(Context context, SaveListener listener) {
		BmobStore.insert(context, this, false, listener);
	}

	public void update(Context context, UpdateListener listener) {
		update(context, objectId, listener);
	}

	public void update(Context context, String objectId, UpdateListener listener) {
		BmobStore.update(context, Collections.singletonList(this), objectId, listener);
	}

	public void increment(String key, Number amount) {
		if (increments == null) increments = new HashMap<String, Integer>();
		Integer old = increments.get(key);
		increments.put(key, (old == null ? 0 : old) + amount.intValue());
	}

	public void updateBatch(Context context, List<BmobObject> objects, UpdateListener listener) {
		BmobStore.update(context, objects, null, listener);
	}
}
