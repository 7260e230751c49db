/*
 * Holds one entry's title fields, flags and its ordered Channel chapters. joinChapter builds a
 * chapter's text by putting a decoded separator between lines but not after the last line.
 */
package com.solnoro.powerful.cache;

import java.util.ArrayList;

import nplus.n.p.NPStringFogPlus;

public class CacheEntry {

	/**-------------------------
	 *   Public data fields
	 */
	public String title;
	public String subtitle = "";
	public String name;

	public int index;
	public boolean locked = false;
	public boolean fromFile = false;
	
	public ArrayList<Channel> chapters = new ArrayList<Channel>();

	/**-------------------------
	 *   Public member methods
	 */
	
	public String joinChapter(int index) {
		// An index outside chapters makes get throw IndexOutOfBoundsException, and an empty
		// chapter yields an empty string.
		String joined = "";
		for (int j = 0; j < chapters.get(index).lines.size(); j++) {
			joined += (j == (chapters.get(index).lines.size() - 1)) ? chapters.get(index).lines.get(j) : chapters.get(index).lines.get(j) + NPStringFogPlus.decode(new byte[]{});
		}
		return joined;
	}
}
