/*
 * Part of the stubs/ replacement of the Bmob SDK (cn.bmob.v3) and of its server, written from the
 * calls the app makes. Users, whatever their subclass, share the "_User" table; the current
 * user's objectId is kept in the store (see BmobStore).
 */
package cn.bmob.v3;

import android.content.Context;

import org.json.JSONObject;

import java.util.Collections;

import cn.bmob.v3.listener.SaveListener;

public class BmobUser extends BmobObject {
	private static final long serialVersionUID = 1L;

	private String username;
	/** Only set by setPassword: the store keeps a hash and never gives the password back. */
	private String password;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Succeeds only for a stored username with a matching password; the user becomes current and
	 * this object gets the stored values. Otherwise onFailure(101, ...).
	 */
	public void login(final Context context, final SaveListener listener) {
		final String name = username;
		final String pass = password;
		BmobStore.post(new Runnable() {
			@Override
			public void run() {
				try {
					BmobStore.login(context, BmobUser.this, name, pass);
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

	/**
	 * Creates the user, which then becomes current. A missing username gives 200, a missing
	 * password 201, a taken username 202.
	 */
	public void signUp(final Context context, final SaveListener listener) {
		final JSONObject values = BmobStore.encodeFields(this, Collections.<String>emptySet());
		BmobStore.post(new Runnable() {
			@Override
			public void run() {
				JSONObject row;
				try {
					row = BmobStore.insert(context, BmobStore.USER_TABLE, values, true);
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

	/** The current user's stored row as the given class (without its password), or null. */
	public static <T> T getCurrentUser(Context context, Class<T> clazz) {
		return BmobStore.currentUser(context, clazz);
	}

	public static void logOut(Context context) {
		BmobStore.logOut(context);
	}
}
