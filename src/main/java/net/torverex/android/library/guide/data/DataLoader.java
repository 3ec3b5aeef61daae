/*
 * Defines the listener hook every loader exposes, plus shared result codes (0–2) and error codes
 * starting at 0x1000.
 */
package net.torverex.android.library.guide.data;

public interface DataLoader {

	public static final int CODE_RESULT_SUCC = 0;
	public static final int CODE_RESULT_ERR = 1;
	public static final int CODE_RESULT_CANCEL = 2;
	
	public static final int CODE_ERR_NETWORK = 0x1000;
	public static final int CODE_ERR_VSAPI = 0x1001;
	
	void setLoaderListener(DataLoaderListener listener);
}
