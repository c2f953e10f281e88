// Part of the stubs/ replacement of the Bmob SDK and its server.
// An upload copies the file under the app's files dir and gives it a file: URL.
package cn.bmob.v3.datatype;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.UUID;

import cn.bmob.v3.BmobStore;
import cn.bmob.v3.listener.UploadFileListener;

public class BmobFile implements Serializable {
	private File file;
	private String url;

	public BmobFile(File file) {
		this.file = file;
	}

	/** An uploaded file, as the store reads it back. */
	public BmobFile(String url) {
		this.url = url;
	}

	public void uploadblock(final Context context, UploadFileListener listener) {
		new BmobStore.Call(listener) {
			@Override
			protected Object call() throws Exception {
				File copy = new File(context.getFilesDir(), "bmob_files/" + UUID.randomUUID() + "_" + file.getName());
				copy.getParentFile().mkdirs();
				try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(copy)) {
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0;) out.write(buffer, 0, n);
				}
				url = Uri.fromFile(copy).toString();
				return null;
			}
		};
	}

	/** The uploaded copy's URL, or null before the upload. */
	public String getFileUrl() {
		return url;
	}
}
