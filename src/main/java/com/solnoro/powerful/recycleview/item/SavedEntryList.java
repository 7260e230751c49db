/*
 * Keeps a list of Category entries that is loaded from a stored JSON array when constructed and
 * written back by save. The constructor reads the file named by storageKey, builds one Category
 * from six string fields of each object, and appends it. Lookups and removals match entries on
 * name and title. Changes stay in memory until save writes the whole list using each entry's
 * describe output.
 */
package com.solnoro.powerful.recycleview.item;

import android.content.Context;

import java.util.ArrayList;

import nplus.n.p.NPStringFogPlus;

import org.json.JSONArray;
import org.json.JSONObject;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.solnoro.powerful.util.FileUtil;

public class SavedEntryList extends ArrayList<Category> {

  /**
   * The constructor reads and save writes the file under this one static name, so both always use
   * the same file.
   */
  private static String storageKey = NPStringFogPlus.decode(new byte[]{});


  /**
   * Any failure while reading or parsing, such as text that is not a JSON array, is caught and
   * printed. The list then keeps whatever entries were added before the error, and stays empty if
   * the error came before the loop.
   */
  public SavedEntryList(Context ctx) {
    try {
      String fileData = FileUtil.readFile(ctx, storageKey);
      JSONArray list = new JSONArray(fileData);
      Category entry = null;
      if(list != null) {
      for (int i = 0; i < list.length(); i++) {
        JSONObject obj = list.getJSONObject(i);
        // optString gives an empty string instead of throwing when a key is absent, so an object
        // missing a field still becomes an entry.
        String name = obj.optString(NPStringFogPlus.decode(new byte[]{}));
        String title = obj.optString(NPStringFogPlus.decode(new byte[]{}));
        String url = obj.optString(NPStringFogPlus.decode(new byte[]{}));
        String cover = obj.optString(NPStringFogPlus.decode(new byte[]{}));
        String type = obj.optString(NPStringFogPlus.decode(new byte[]{}));
        String tag = obj.optString(NPStringFogPlus.decode(new byte[]{}));
        // The fifth constructor argument is always null here, so loaded entries never take that
        // value from the file.
        entry = new Category(name, title, url, cover, null, type, tag);
        add(entry);
        }
      }

    } catch (Exception e) {
      ThrowableExtension.printStackTrace(e);
    }
  }

  /**
   * Joins each entry's describe text: a decoded prefix, the first entry, a decoded separator
   * before every later entry, then a decoded suffix. For entries A, B and C the result is
   * prefix+A+sep+B+sep+C+suffix; with no entries it is prefix+suffix.
   */
  private String serialize() {
    String result = NPStringFogPlus.decode(new byte[]{});
    for (int i = 0; i < size(); i++) {
      if (i == 0) {
        result += get(i).describe();
        continue;
      }

      result += NPStringFogPlus.decode(new byte[]{})
          + get(i).describe();
    }
    result += NPStringFogPlus.decode(new byte[]{});

    return result;
  }

  public void removeAt(int i) {
    remove(i);
  }

  /**
   * Overwrites the stored file with the current list, so removals last only if this is called
   * after them.
   */
  public void save(Context ctx) {
    FileUtil.writeFile(ctx, storageKey, serialize());
  }

  /**
   * Stops at the first entry whose name and title both equal the arguments. equals is called on
   * the stored values, so an entry with a null name or title throws.
   */
  public boolean containsEntry(String name, String title) {
    boolean result = false;
    for (int i = 0; i < size(); i++) {
      if (get(i).getName().equals(name) && get(i).getTitle().equals(title)) {
        result = true;
        break;
      }
    }
    return result;
  }

  /**
   * Removes only the first match, so later copies with the same name and title stay in the list.
   */
  public void removeEntry(String name, String title) {
    for (int i = 0; i < size(); i++) {
      if (get(i).getName().equals(name) && get(i).getTitle().equals(title)) {
        remove(i);
        break;
      }
    }
  }

}
