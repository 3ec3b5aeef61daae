/*
 * Downloads a URL into a local file on a pool thread and reports progress through
 * OnDownloadingFileListener. The task reads the connection into path plus ".tmp" and calls
 * onDownloadingFile after every read. Only after the loop does it rename the temporary file onto
 * path or delete it. onFinishingDownloadingFile comes last, after that rename or delete, and both
 * callbacks run on the pool thread.
 */
package com.android.util.http.client;

import com.android.util.thread.EasyThreadPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloadUtils {
	private static final int CHUNK = 8 * 1024;

	/**
	 * Streams url (http, https or file) into path on the pool, reporting after each chunk. The
	 * bytes go to path.tmp, which becomes path only once complete. A listener that answers false,
	 * or a failed or short transfer, stops it and removes the partial file.
	 */
	public static void asyncDownloadFile(final String url, final String path,
			final OnDownloadingFileListener listener, EasyThreadPool pool) {
		pool.execute(new Runnable() {
			@Override
			public void run() {
				long fileLen = 0;
				long fileWrote = 0;
				boolean complete = false;
				File file = new File(path + ".tmp");
				try {
					URLConnection connection = new URL(url).openConnection();
					// getContentLengthLong gives -1 when no length is sent; the length check after
					// the loop is then skipped, and such a download counts as complete once the
					// stream ends.
					fileLen = connection.getContentLengthLong();
					File parent = file.getParentFile();
					if (parent != null && !parent.exists())
						parent.mkdirs();
					InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buffer = new byte[CHUNK];
						int read;
						// Set before the loop so that only a refusal, a short stream or an
						// IOException can clear it; for example, a length of 20000 that stops
						// after 8192 + 8192 bytes leaves 16384 written, and the file is deleted.
						complete = true;
						while ((read = in.read(buffer)) != -1) {
							out.write(buffer, 0, read);
							fileWrote += read;
							if (!listener.onDownloadingFile(url, fileLen, fileWrote)) {
								complete = false;
								break;
							}
						}
						// A connection that drops early ends the stream short of its length.
						if (fileLen >= 0 && fileWrote != fileLen)
							complete = false;
					} finally {
						out.close();
						in.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
					complete = false;
				}
				if (!complete)
					file.delete();
				else
					file.renameTo(new File(path));
				// fileWrote holds the bytes actually written, so after a failure it can be less
				// than fileLen.
				listener.onFinishingDownloadingFile(url, path, fileLen, fileWrote);
			}
		});
	}
}
