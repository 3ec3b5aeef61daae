/*
 * Callbacks a loader fires on start, on progress with a total, on finish with a status and result
 * object, and on error.
 */
package net.torverex.android.library.guide.data;

public interface DataLoaderListener {

	boolean onDataStart(DataLoader loader);

	boolean onDataLoading(int total, DataLoader loader);

	void onDataFinish(int status, Object resource);

	void onDataError(int err, Exception exception);

}
