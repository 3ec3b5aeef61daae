/*
 * Captures what a data loader reports when it finishes, so a test can run the loader on its own
 * thread and then read the status, result and error it ended with.
 */
package net.torverex.android.library.guide;

import net.torverex.android.library.guide.data.DataLoader;
import net.torverex.android.library.guide.data.DataLoaderListener;

/** A loader's listener that keeps the finishing code and result. */
public class Loaded implements DataLoaderListener {
	/**
	 * Stays -1 until onDataFinish is called, so a loader that only errors, or never finishes,
	 * leaves it at -1.
	 */
	public int status = -1;
	public Object result;
	public Exception error;

	/** Runs the loader on this thread, as its own thread would, and returns what it finished with. */
	public static Loaded run(DataLoader loader) {
		Loaded loaded = new Loaded();
		// The listener has to be set before run, because run reports through it. The cast throws
		// ClassCastException for a loader that is not a Runnable.
		loader.setLoaderListener(loaded);
		((Runnable) loader).run();
		return loaded;
	}

	@Override
	public boolean onDataStart(DataLoader loader) {
		return false;
	}

	@Override
	public boolean onDataLoading(int total, DataLoader loader) {
		return false;
	}

	@Override
	public void onDataFinish(int status, Object result) {
		this.status = status;
		this.result = result;
	}

	@Override
	public void onDataError(int err, Exception exception) {
		error = exception;
	}
}
