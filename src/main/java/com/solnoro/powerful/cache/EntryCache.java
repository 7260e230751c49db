/*
 * Builds a list of CacheEntry objects from two sources: an encrypted data file read through
 * FileUtil, and text files in a directory on external storage. The constructor only decodes the
 * data file into the json field. loadJson must then be called to parse entries from that text and
 * append the directory's entries through loadCacheFiles, which adds to the names list that
 * loadJson creates. Static helpers write, export, list-delete and clear the directory's files.
 * findPosition and collectBookmarks work on the list after it has been loaded.
 */
package com.solnoro.powerful.cache;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;
import android.widget.Toast;

import com.solnoro.powerful.PlayerActivity;
import com.solnoro.powerful.SplashActivity;
import com.solnoro.powerful.util.Crypto;
import com.solnoro.powerful.util.FileUtil;
import com.setting.MySettings;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import nplus.n.p.NPStringFogPlus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntryCache extends ArrayList<CacheEntry> {

	/**-------------------------
	 *   Public data fields
	 */
	public static ArrayList<String> names;

	/**-------------------------
	 *   Public static constants
	 */
	public static final String dataFileName = NPStringFogPlus.decode(new byte[]{}) + SplashActivity.appVersionName;
	/**
	 * Every static file helper and loadCacheFiles work inside this directory.
	 */
	public static final String cacheDirPath = Environment.getExternalStorageDirectory().getPath() + NPStringFogPlus.decode(new byte[]{}) + SplashActivity.appName + NPStringFogPlus.decode(new byte[]{});

	/**-------------------------
	 *   Private data fields
	 */
	private MySettings settings;
	/**
	 * If a decoding step throws, this keeps the text from the last step that succeeded.
	 */
	private String json;

	/**-------------------------
	 *   Constructors
	 */
	public EntryCache(Context context) {
		settings = new MySettings(context);
		json = NPStringFogPlus.decode(new byte[]{});
		// The key is 16 characters, taken from positions 7 to 22 of the hex digest. It is computed
		// outside the try, so a failure here leaves the constructor with an exception.
		String key = Crypto.digestHex(SplashActivity.secretKey + new MySettings(PlayerActivity.appContext).getString(NPStringFogPlus.decode(new byte[]{}))).substring(7, 23);
		try {
			// Skip the header, reverse the replacements, then decrypt and inflate
			json = FileUtil.readFile(context, dataFileName);
			// The two cuts drop the first 128 characters. A shorter file makes substring throw,
			// and the catch below handles that.
			json = json.substring(64);
			json = json.substring(64);
			// The six replacements run in this order, each on the output of the one before, so
			// reordering them can change the text that is decrypted.
			json = json.replace(NPStringFogPlus.decode(new byte[]{}), NPStringFogPlus.decode(new byte[]{}));
			json = json.replace(NPStringFogPlus.decode(new byte[]{}), NPStringFogPlus.decode(new byte[]{}));
			json = json.replace(NPStringFogPlus.decode(new byte[]{}), NPStringFogPlus.decode(new byte[]{}));
			json = json.replace(NPStringFogPlus.decode(new byte[]{}), NPStringFogPlus.decode(new byte[]{}));
			json = json.replace(NPStringFogPlus.decode(new byte[]{}), NPStringFogPlus.decode(new byte[]{}));
			json = json.replace(NPStringFogPlus.decode(new byte[]{}), NPStringFogPlus.decode(new byte[]{}));
			// The pipeline is decrypt, Base64-decode, inflate, then decode the bytes with a
			// decoded charset name. inflate returns null on bad data, and building the String from
			// null then throws into the catch.
			json = Crypto.decrypt(json, key);
			json = new String(inflate(Base64.decode(json, Base64.DEFAULT)), NPStringFogPlus.decode(new byte[]{}));
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			// On any failure the mode setting is reset to 0 and a toast is shown. The list stays
			// empty until loadJson parses whatever json now holds.
			new MySettings(PlayerActivity.appContext).setMode(0);
			Toast.makeText(PlayerActivity.appContext, NPStringFogPlus.decode(new byte[]{}), 1).show();
		}
	}

	/**-------------------------
	 *   Public member methods
	 */

	public static void deleteFileAt(int index) {
		// index is 1-based over the unsorted listFiles order and counts every file. It matches the
		// numbers toJson hands out, not the sorted entry.index from loadCacheFiles. An index of 0
		// or past the end deletes nothing.
		try {
			int iFile = 0;
			File cacheDir = new File(cacheDirPath);
			File[] files = cacheDir.listFiles();
			if (files == null) return;
			for (File fh : files) {
				iFile++;
				if (iFile == index) {
					fh.delete();
				}
			}
			// This runs after the loop whether or not a file was deleted.
			PlayerActivity.initialize(new Object[] { true });
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * The path is built from cacheDirPath, a decoded constant, filePath and a decoded suffix. This
	 * method does not create the directory, so if it is missing, opening the stream fails and the
	 * error is only printed.
	 */
	public static void writeFile(String filePath, String data) {
		try (FileOutputStream outputStream = new FileOutputStream(new File(cacheDirPath + NPStringFogPlus.decode(new byte[]{}) + filePath + NPStringFogPlus.decode(new byte[]{})));
			 OutputStreamWriter myOutWriter = new OutputStreamWriter(outputStream, NPStringFogPlus.decode(new byte[]{}))) {
			myOutWriter.write(data);
			// The explicit closes flush the data before initialize reloads. The try-with-resources
			// close that follows does nothing more on these streams.
			myOutWriter.close();
			outputStream.close();
			PlayerActivity.initialize(new Object[] { true });
		} catch (FileNotFoundException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (UnsupportedEncodingException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (IOException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Decompresses zlib data in 256-byte steps into a buffer that starts at the input's length and
	 * grows as needed. It returns null instead of throwing when the data is bad.
	 */
	public static byte[] inflate(byte[] data) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream(data.length);
		Inflater decompressor = new Inflater();
		byte[] output = null;
		try {
			decompressor.setInput(data);
			byte[] buf = new byte[256];
			while (!decompressor.finished()) {
				int byteCount = decompressor.inflate(buf);
				// If no bytes come out while the Inflater needs more input or a dictionary,
				// finished() would never turn true. Throwing here ends what would otherwise be an
				// endless loop.
				if (byteCount == 0 && (decompressor.needsInput() || decompressor.needsDictionary())) throw new DataFormatException();
				outputStream.write(buf, 0, byteCount);
			}
			output = outputStream.toByteArray();
			outputStream.close();
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		} finally {
			// Runs on success and failure alike, so the Inflater's native memory is always
			// released.
			decompressor.end();
		}
		return output;
	}

	/**
	 * Exports the directory as one JSON object whose single array has, for each matching file, its
	 * number, its title and only its marked lines. It returns null when listing fails, for example
	 * if mkdirs could not create the directory.
	 */
	public static JSONObject toJson() {
		int index = 0;
		JSONObject json = new JSONObject();
		File cacheDir = new File(cacheDirPath);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		try {
			File[] files = cacheDir.listFiles();
			if (files == null) return null;
			JSONArray jEntries = new JSONArray();
			for (File file : files) {
				// The counter rises for every listed file, skipped ones included. If the second
				// file does not match, the third still gets "3", the same number deleteFileAt
				// uses.
				index++;
				String fileName = file.getName();
				if (fileName.endsWith(NPStringFogPlus.decode(new byte[]{}))) {
					String title = fileName.substring(0, fileName.lastIndexOf(NPStringFogPlus.decode(new byte[]{})));
					JSONObject jEntry = new JSONObject();
					jEntry.put(NPStringFogPlus.decode(new byte[]{}), "" + index);
					jEntry.put(NPStringFogPlus.decode(new byte[]{}), title);
					String cStr = "";
					try (FileReader finput = new FileReader(file);
						 BufferedReader br = new BufferedReader(finput)) {
						String line;
						while ((line = br.readLine()) != null) {
							if (line.contains(NPStringFogPlus.decode(new byte[]{}))) {
								// Each kept line ends with CRLF, so cStr stays empty when no line
								// contains the marker.
								cStr += line + "\r\n";
							}
						}
						br.close();
						finput.close();
					} catch (IOException e) {
						ThrowableExtension.printStackTrace(e);
					}
					jEntry.put(NPStringFogPlus.decode(new byte[]{}), cStr);
					jEntries.put(jEntry);
				}
			}
			json.put(NPStringFogPlus.decode(new byte[]{}), jEntries);
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
		return json;
	}

	/**
	 * Deletes each listed item. File.delete returns false for a non-empty subdirectory, so such
	 * folders stay in place.
	 */
	public static void clearCache() {
		try {
			File f = new File(cacheDirPath);
			if (!f.exists()) {
				f.mkdirs();
			}
			File[] files = f.listFiles();
			if (files == null) return;
			for (File fh : files) {
				fh.delete();
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Parses json into entries and then appends the directory's entries. Entries are added to this
	 * list rather than replacing it, while names starts over each time.
	 */
	public void loadJson() {
		try {
			String title;
			names = new ArrayList<>();
			JSONArray jEntries = new JSONArray();
			try {
				// If parsing fails, jEntries stays an empty array, so only the directory's files
				// are loaded.
				jEntries = new JSONArray(json);
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
				Toast.makeText(PlayerActivity.appContext, NPStringFogPlus.decode(new byte[]{}), Toast.LENGTH_LONG).show();
			}
			for (int i = 0; i < jEntries.length(); i++) {
				CacheEntry entry = new CacheEntry();
				JSONObject jEntry = jEntries.getJSONObject(i);
				entry.title = jEntry.optString(NPStringFogPlus.decode(new byte[]{}));
				// A missing subtitle becomes "", and a missing title also becomes "" through
				// optString.
				entry.subtitle = jEntry.optString(NPStringFogPlus.decode(new byte[]{}), "");
				title = entry.title;
				if (!title.equals(NPStringFogPlus.decode(new byte[]{}))) {
					names.add(title);
				}
				// A flagged title is still recorded in names, but its entry is left out of the
				// list.
				if (settings.getBoolean(NPStringFogPlus.decode(new byte[]{}) + title)) continue;
				JSONArray jChapters = jEntry.optJSONArray(NPStringFogPlus.decode(new byte[]{}));
				if (jChapters != null) {
					for (int j = 0; j < jChapters.length(); j++) {
						Channel channel = new Channel();
						JSONObject jChapter = jChapters.getJSONObject(j);
						// A missing id becomes 0. These ids are what findPosition searches for,
						// and file chapters are numbered after the last one.
						channel.id = jChapter.optInt(NPStringFogPlus.decode(new byte[]{}));
						channel.name = jChapter.optString(NPStringFogPlus.decode(new byte[]{}));
						JSONArray jLines = jChapter.optJSONArray(NPStringFogPlus.decode(new byte[]{}));
						if (jLines != null) {
							for (int k = 0; k < jLines.length(); k++) {
								channel.lines.add(jLines.optString(k));
							}
						}
						entry.chapters.add(channel);
					}
				}
				// An entry with no chapters array is still added, with an empty chapter list.
				add(entry);
			}
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
		loadCacheFiles();
	}

	/**
	 * Gathers bookmarked chapters into entry 0, so entry 0 serves as the bookmark collection.
	 * Entry index 0 itself is never a source. A duplicate bookmark, or a second call, adds the
	 * chapter again.
	 */
	public void collectBookmarks(BookmarkList bookmarks) {
		try {
			for (int i = 0; i < bookmarks.size(); i++) {
				int eIndex = bookmarks.get(i).entryIndex;
				int cIndex = bookmarks.get(i).chapterIndex;
				int eCount = size();
				if ((eIndex > 0) && (eIndex < eCount)) {
					// With 3 entries, bookmark (2,1) passes when entry 2 has at least 2 chapters.
					// The same Channel object is then added to entry 0, so it sits in both lists.
					int cCount = get(eIndex).chapters.size();
					if ((cIndex >= 0) && (cIndex < cCount)) {
						get(0).chapters.add(get(eIndex).chapters.get(cIndex));
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the entry and chapter positions of the first chapter with this id, under two decoded
	 * keys. When nothing matches, both values are 0, which looks the same as a real match at the
	 * first chapter of the first entry.
	 */
	public HashMap<String, Integer> findPosition(int id) {
		HashMap<String, Integer> output = new HashMap<>();
		try {
			for (int i = 0; i < size(); i++) {
				for (int j = 0; j < get(i).chapters.size(); j++) {
					if (id == get(i).chapters.get(j).id) {
						output.put(NPStringFogPlus.decode(new byte[]{}), i);
						output.put(NPStringFogPlus.decode(new byte[]{}), j);
						return output;
					}
				}
			}
		} catch (Exception e) {
		}
		output.put(NPStringFogPlus.decode(new byte[]{}), 0);
		output.put(NPStringFogPlus.decode(new byte[]{}), 0);
		return output;
	}

	/**
	 * Turns each regular file with the decoded suffix into an entry, after sorting the files. The
	 * title and subtitle come from the file name, and chapters come from marked lines. Chapter ids
	 * continue the numbering of the entries already in the list. It relies on names having been
	 * created by loadJson.
	 */
	public void loadCacheFiles() {
		try {
			String entryName, cName;
			File cacheDir = new File(cacheDirPath);
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			File[] files = cacheDir.listFiles();
			if (files == null) return;
			List<File> cacheFiles = new ArrayList<>();
			for (File file : files) {
				if (file.isFile() && file.getName().endsWith(NPStringFogPlus.decode(new byte[]{})))
					cacheFiles.add(file);
			}

			// Numbered files sort by their number; files without one go last
			class SortFiles implements Comparator<File> {
				@SuppressWarnings("SuspiciousMethodCalls")
				public int compareFileNumbers(File s, Object t) {
					String sNumber = s.getName().contains(NPStringFogPlus.decode(new byte[]{})) ? s.getName().split(NPStringFogPlus.decode(new byte[]{}))[0] : "";
					String tNumber = ((File) t).getName().contains(NPStringFogPlus.decode(new byte[]{})) ? ((File) t).getName().split(NPStringFogPlus.decode(new byte[]{}))[0] : "";
					// The number is the text before the first separator. Two numbered names
					// compare as integers, so "9" sorts before "10". Otherwise Boolean.compare
					// puts numbered files first, and two unnumbered files compare equal, so the
					// stable Collections.sort keeps their listing order.
					boolean sNumbered = sNumber.matches("\\d+"), tNumbered = tNumber.matches("\\d+");
					return sNumbered && tNumbered ? Integer.compare(Integer.parseInt(sNumber), Integer.parseInt(tNumber)) : Boolean.compare(tNumbered, sNumbered);
				}

				@Override
				public int compare(File s, File t) {
					return compareFileNumbers(s, t);
				}
			}
			SortFiles fileComparator = new SortFiles();
			Collections.sort(cacheFiles, fileComparator);

			int fIndex = 0;
			for (File file : cacheFiles) {
				entryName = file.getName();
				CacheEntry entry = new CacheEntry();
				if (entryName.endsWith(NPStringFogPlus.decode(new byte[]{}))) {
					fIndex++;
					// The index is 1-based in sorted order and counts only kept files. It can
					// differ from the numbers toJson and deleteFileAt use.
					entry.index = fIndex;
					entry.name = entryName.substring(0, (entryName.lastIndexOf(NPStringFogPlus.decode(new byte[]{}))));
					cName = entryName;
					// When the separator is present, only the second split piece is used for title
					// parsing.
					if (cName.contains(NPStringFogPlus.decode(new byte[]{}))) {
						String[] iStr = cName.split(NPStringFogPlus.decode(new byte[]{}));
						cName = iStr[1];
					}
					if (cName.contains(NPStringFogPlus.decode(new byte[]{}))) {
						// The name is split only when the marker sits strictly inside cName. The
						// title is then the part before it, and the subtitle is the next piece of
						// the name with its last suffix removed. Otherwise the subtitle is empty.
						if ((cName.indexOf(NPStringFogPlus.decode(new byte[]{})) > 0) && cName.indexOf(NPStringFogPlus.decode(new byte[]{})) < (cName.length() - 1)) {
							String[] cStrs = cName.split(NPStringFogPlus.decode(new byte[]{}));
							entry.title = cStrs[0];
							entry.subtitle = cName.substring(0, (cName.lastIndexOf(NPStringFogPlus.decode(new byte[]{})))).split(NPStringFogPlus.decode(new byte[]{}))[1];
						} else {
							entry.title = cName.substring(0, (cName.lastIndexOf(NPStringFogPlus.decode(new byte[]{}))));
							entry.subtitle = "";
						}
					} else {
						entry.title = cName.substring(0, (cName.lastIndexOf(NPStringFogPlus.decode(new byte[]{}))));
						entry.subtitle = "";
					}

					if (!entry.title.equals(NPStringFogPlus.decode(new byte[]{}))) {
						names.add(entry.title);
					}

					if (settings.getBoolean(NPStringFogPlus.decode(new byte[]{}) + entry.title)) continue;

					try (FileReader finput = new FileReader(file);
						 BufferedReader br = new BufferedReader(finput)) {
						ArrayList<String> cKeys = new ArrayList<>();
						ArrayList<ArrayList<String>> cValues = new ArrayList<>();
						String line;
						// Each matching line holds a chapter name and its lines; lines of a repeated name are merged
						while ((line = br.readLine()) != null) {
							if (line.contains(NPStringFogPlus.decode(new byte[]{}))) {
								// The chapter name is the text before the first marker. The +1
								// skips one character from the marker's position before the
								// chapter's lines begin.
								String chapterTitle = line.substring(0, line.indexOf(NPStringFogPlus.decode(new byte[]{})));
								String chapterLines = line.substring(line.indexOf(NPStringFogPlus.decode(new byte[]{})) + 1);
								ArrayList<String> lines = new ArrayList<>();
								if (chapterLines.contains(NPStringFogPlus.decode(new byte[]{}))) {
									for (String cLine : chapterLines.split(NPStringFogPlus.decode(new byte[]{}))) {
										lines.add(cLine);
									}
								} else {
									lines.add(chapterLines);
								}
								// Chapters keep the order in which their names first appear. A
								// repeated name adds its lines to the earlier chapter.
								if (!cKeys.contains(chapterTitle)) {
									cKeys.add(chapterTitle);
									cValues.add(lines);
								} else {
									cValues.get(cKeys.indexOf(chapterTitle)).addAll(lines);
								}
							}
						}

						// If the current last entry's last chapter has id 41, this file's chapters
						// get 42, 43 and so on. With no earlier chapters they start at 1.
						int cId = lastChapterId() + 1;
						for (int k = 0; k < cKeys.size(); k++) {
							Channel channel = new Channel();
							channel.id = cId;
							channel.name = cKeys.get(k);
							channel.lines = cValues.get(k);
							entry.chapters.add(channel);
							cId++;
						}
						br.close();
						finput.close();
						// A read failure keeps the entry out of the list, because add sits inside
						// this try.
						entry.fromFile = true;
						add(entry);
					} catch (IOException e) {
						ThrowableExtension.printStackTrace(e);
					}
				}
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Returns the id of the last chapter of the last entry, not the largest id. It returns 0 when
	 * the list is empty or the last entry has no chapters, because the resulting exception is
	 * caught.
	 */
	public int lastChapterId() {
		int output = 0;
		try {
			int chapterIndex = get(size() - 1).chapters.size() - 1;
			int chapterId = get(size() - 1).chapters.get(chapterIndex).id;
			output = chapterId;
		} catch (Exception ignored) {
		}
		return output;
	}
}
