/*
 * Keeps the user's bookmarks as a list that is loaded from and saved to one app file through
 * FileUtil. The constructor reads that file as a JSON array of objects, each with two integer
 * fields. save builds the file text from each bookmark's store string, and clearBookmarks
 * overwrites the file with a decoded constant. Lookup and removal match a bookmark only when both
 * indices are equal.
 */
package com.solnoro.powerful.cache;

import android.content.Context;

import java.util.ArrayList;

import nplus.n.p.NPStringFogPlus;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solnoro.powerful.util.FileUtil;

public class BookmarkList extends ArrayList<Bookmark> {

	/**-------------------------
	 *   Private static fields
	 */
	private static String fileName = NPStringFogPlus.decode(new byte[]{});
	
	/**-------------------------
	 *   Constructors
	 */
	public BookmarkList(Context context) {
		// A read or parse failure is swallowed, so the list holds whatever was added before the
		// failure, possibly nothing.
		try {
			String fileData = FileUtil.readFile(context, fileName);
			JSONArray array = new JSONArray(fileData);
			if (array != null) {
				for (int i=0; i<array.length(); i++){
				    JSONObject bookmark = array.getJSONObject(i);
					// optInt gives 0 for a missing or non-numeric field, so an incomplete object
					// still becomes a bookmark at index 0.
					int entryIndex = bookmark.optInt(NPStringFogPlus.decode(new byte[]{}));
					int chapterIndex = bookmark.optInt(NPStringFogPlus.decode(new byte[]{}));
					add(new Bookmark(entryIndex, chapterIndex));
				}
			}
		} catch (Exception e) {
		}
	}

	/**-------------------------
	 *   Private member methods
	 */
	private String serialize() {
		// A decoded prefix and suffix wrap the whole text, and a decoded separator goes between
		// items but never before the first one.
		String result = NPStringFogPlus.decode(new byte[]{});
		for (int i=0; i<size(); i++) {
			if (i==0) {
				result += get(i).toStoreString();
			} else {
				result += NPStringFogPlus.decode(new byte[]{}) + get(i).toStoreString();
			}
		}
		result += NPStringFogPlus.decode(new byte[]{});
		return result;
	}

	/**-------------------------
	 *   Static methods
	 */
	static public void clearBookmarks(Context context) {
		FileUtil.writeFile(context, fileName, NPStringFogPlus.decode(new byte[]{}));
	}
	
	/**-------------------------
	 *   Public member methods
	 */
	public void removeAt(int index) {
		remove(index);
	}
	
	public void save(Context context) {
		FileUtil.writeFile(context, fileName, serialize());
	}

	public boolean hasBookmark(int entryIndex, int chapterIndex) {
		boolean result = false;
		for (int i=0; i<this.size(); i++) {
			if ((this.get(i).entryIndex == entryIndex) && (this.get(i).chapterIndex == chapterIndex)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Only the first match is removed, so duplicate bookmarks for the same pair survive one call.
	 */
	public void removeBookmark(int entryIndex, int chapterIndex) {
		for (int i=0; i<this.size(); i++) {
			if ((this.get(i).entryIndex == entryIndex) && (this.get(i).chapterIndex == chapterIndex)) {
				this.remove(i);
				break;
			}
		}
	}
}
