/*
 * Part of the stubs/ replacement of the Bmob SDK (cn.bmob.v3) and of its server, written from the
 * calls the app makes. uploadblock copies the file into the store's files (under the app's files
 * dir) and gives it a file: URL that java.net.URL can open a stream on.
 */
package cn.bmob.v3.datatype;

import android.content.Context;

import java.io.File;
import java.io.Serializable;

import cn.bmob.v3.BmobStore;
import cn.bmob.v3.listener.UploadFileListener;

public class BmobFile implements Serializable {
	private static final long serialVersionUID = 1L;

	// The store reads and sets filename and url by reflection when a bean is stored or read.
	private File file;
	private String filename;
	private String url;

	public BmobFile(File file) {
		this.file = file;
		this.filename = file == null ? null : file.getName();
	}

	/** On success getFileUrl() gives the stored copy's URL; a missing local file gives onFailure(9015, ...). */
	public void uploadblock(final Context context, final UploadFileListener listener) {
		BmobStore.post(new Runnable() {
			@Override
			public void run() {
				try {
					url = BmobStore.storeFile(context, file);
				} catch (Exception e) {
					if (listener != null) {
						listener.onFailure(9015, "upload failed: " + e.getMessage());
					}
					return;
				}
				if (listener != null) {
					listener.onSuccess();
				}
			}
		});
	}

	/** The file: URL of the uploaded copy, or null before the upload. */
	public String getFileUrl() {
		return url;
	}
}
