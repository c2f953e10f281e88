// Part of the stubs/ replacement of the Bmob SDK and its server.
// Users, of any subclass, share the "_User" table (see BmobStore).
package cn.bmob.v3;

import android.content.Context;

import cn.bmob.v3.listener.SaveListener;

public class BmobUser extends BmobObject {
	private String username;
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

	/** Succeeds for a stored username with this password and makes that user current; else onFailure(101, ...). */
	public void login(Context context, SaveListener listener) {
		BmobStore.login(context, username, password, listener);
	}

	/** Adds the user and makes it current; a taken username gives onFailure(202, ...). */
	public void signUp(Context context, SaveListener listener) {
		BmobStore.insert(context, this, true, listener);
	}

	/** The current user's row as clazz (without the password), or null. */
	public static <T> T getCurrentUser(Context context, Class<T> clazz) {
		return BmobStore.currentUser(context, clazz);
	}

	public static void logOut(Context context) {
		BmobStore.setCurrentUser(context, null);
	}
}
