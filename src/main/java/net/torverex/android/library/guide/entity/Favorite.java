/*
 * Mutable holder for a content ID, a file ID and a tag, all of which start at zero.
 */
package net.torverex.android.library.guide.entity;

public class Favorite {
	
	public int aiContentID;
	public int aiFileID;
	public int aiTag;
	
	public Favorite() {
		aiContentID = 0;
		aiFileID = 0;
	}

}
