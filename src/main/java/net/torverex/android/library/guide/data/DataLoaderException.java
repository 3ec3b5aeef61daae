/*
 * Checked exception for loader failures, built empty, from a message, or wrapping another
 * exception as its cause.
 */
package net.torverex.android.library.guide.data;

public class DataLoaderException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public DataLoaderException() {
		super();
	}

	public DataLoaderException(Exception e) {
		super(e);
	}

	public DataLoaderException(String message) {
		super(message);
	}}
