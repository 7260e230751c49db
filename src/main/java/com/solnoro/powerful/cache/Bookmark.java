/*
 * Holds one bookmarked position as an entry index and a chapter index, and turns that pair into a
 * single store string.
 */
package com.solnoro.powerful.cache;

import nplus.n.p.NPStringFogPlus;

public class Bookmark {

	/**-------------------------
	 *   Public data fields
	 */
	public int entryIndex;
	public int chapterIndex;

	/**-------------------------
	 *   Constructors
	 */
	public Bookmark(int eIndex, int cIndex) {
		entryIndex = eIndex;
		chapterIndex = cIndex;
	}

	/**-------------------------
	 *   Public member methods
	 */
	public String toStoreString() {
		// Entry index comes first and chapter index second, with a decoded constant before each
		// and another one closing the string.
		return NPStringFogPlus.decode(new byte[]{}) + entryIndex + NPStringFogPlus.decode(new byte[]{}) + chapterIndex + NPStringFogPlus.decode(new byte[]{});
	}
}
