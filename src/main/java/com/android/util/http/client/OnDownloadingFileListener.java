package com.android.util.http.client;

/**
 * Progress of a file download.
 */
public interface OnDownloadingFileListener {
	/** Called after each chunk; false stops the transfer. */
	boolean onDownloadingFile(String url, long fileLen, long fileWrote);

	/** Called once at the end, whether the file is complete or the transfer was stopped. */
	void onFinishingDownloadingFile(String url, String path, long fileLen, long fileWrote);
}
