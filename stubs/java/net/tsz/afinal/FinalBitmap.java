/*
 * Stand-in for the image loading library. display() shows the loading image, then loads the URL
 * (http, https or file) off the main thread into the disk cache, decodes it and sets it on the
 * view. A cached file is not fetched again; an empty URL leaves the loading image.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalBitmap {
	private static final ExecutorService loader = Executors.newFixedThreadPool(2);
	/** The URL each view waits for, so a recycled view shows only its latest image. */
	private static final Map<ImageView, String> pending = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	private final Context context;
	private int loadingImage = 0;
	private String diskCachePath = null;

	private FinalBitmap(Context context) {
		this.context = context;
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	public void configLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void configDiskCachePath(String path) {
		diskCachePath = path;
	}

	public void display(final ImageView view, final String url) {
		if (loadingImage != 0)
			view.setImageResource(loadingImage);
		pending.put(view, url == null ? "" : url);
		if (TextUtils.isEmpty(url))
			return;
		String folder = diskCachePath != null ? diskCachePath : context.getCacheDir() + "/images";
		final File file = new File(folder, url.replaceAll("[^A-Za-z0-9._-]", "_"));
		final Handler main = new Handler(Looper.getMainLooper());
		loader.execute(new Runnable() {
			@Override
			public void run() {
				if (!file.exists() && !fetch(url, file))
					return;
				// Every display decodes the file from disk again at full size in this stub, unlike
				// the library, which keeps decoded bitmaps in a memory cache.
				final Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
				if (bitmap == null)
					return;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(pending.get(view)))
							view.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	private static boolean fetch(String url, File file) {
		File part = new File(file.getPath() + ".part");
		try {
			file.getParentFile().mkdirs();
			InputStream in = new URL(url).openStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1)
					out.write(buffer, 0, read);
			} finally {
				out.close();
				in.close();
			}
			return part.renameTo(file);
		} catch (IOException e) {
			part.delete();
			return false;
		}
	}
}
