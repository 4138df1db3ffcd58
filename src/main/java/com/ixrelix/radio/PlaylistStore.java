package com.ixrelix.radio;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

/**
 * Writes a playlist as JSON into the app's files, with the time it was saved, and reads it back.
 * Its state tells the playlist managers whether the task is pending, running, cancelled or failed.
 * Another thread cancels it by setting state to CANCELLED; load and save look between steps.
 */
public class PlaylistStore {

	public volatile TaskState state = TaskState.PENDING;
	public long timestamp;
	private Playlist playlist;

	public PlaylistStore() { }

	public PlaylistStore(Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Reads and parses the file; its savedAt goes into timestamp. A missing file throws
	 * FileNotFoundException, an unreadable one or bad content IOException, both leaving the store
	 * FAILED; a cancel leaves it CANCELLED.
	 */
	public void load(Context context, String filename) throws IOException {
		if (isCancelled()) {
			return;
		}
		state = TaskState.RUNNING;
		String text;
		try {
			text = readText(new File(context.getFilesDir(), filename));
		} catch (IOException e) {
			state = TaskState.FAILED;
			throw e;
		}
		if (isCancelled()) {
			return;
		}
		try {
			JSONObject root = new JSONObject(text);
			long savedAt = root.getLong("savedAt");
			Playlist parsed = fromJson(root.getJSONObject("playlist"));
			if (isCancelled()) {
				return;
			}
			timestamp = savedAt;
			playlist = parsed;
			state = TaskState.FINISHED;
		} catch (JSONException | IllegalArgumentException e) {
			state = TaskState.FAILED;
			throw new IOException("not a saved playlist: " + filename, e);
		}
	}

	/**
	 * The playlist that load parsed, or null when none was.
	 */
	public Playlist read(Context context) {
		return playlist;
	}

	/**
	 * Writes the playlist with the time now; a cancel before the write throws
	 * InterruptedIOException and nothing is written.
	 */
	public void save(Context context, String filename) throws IOException {
		if (isCancelled()) {
			throw new InterruptedIOException("cancelled");
		}
		state = TaskState.RUNNING;
		long savedAt = System.currentTimeMillis();
		String text;
		try {
			text = new JSONObject().put("savedAt", savedAt).put("playlist", toJson(playlist)).toString();
		} catch (JSONException e) {
			state = TaskState.FAILED;
			throw new IOException(e);
		}
		if (isCancelled()) {
			throw new InterruptedIOException("cancelled");
		}
		OutputStream out = new FileOutputStream(new File(context.getFilesDir(), filename));
		try {
			out.write(text.getBytes("UTF-8"));
		} catch (IOException e) {
			state = TaskState.FAILED;
			throw e;
		} finally {
			out.close();
		}
		timestamp = savedAt;
		if (!isCancelled()) {
			state = TaskState.FINISHED;
		}
	}

	public boolean isPending() { return state == TaskState.PENDING; }
	public boolean isRunning() { return state == TaskState.RUNNING; }
	public boolean isCancelled() { return state == TaskState.CANCELLED; }
	public boolean isFailed() { return state == TaskState.FAILED; }

	private static String readText(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	private static JSONObject toJson(Playlist p) throws JSONException {
		JSONArray items = new JSONArray();
		for (AudioItem item : p.items) {
			items.put(new JSONObject()
					.put("uri", item.getUri())
					.put("title", item.getTitle())
					.put("description", item.getDescription())
					.put("type", item.getSourceType().name())
					.put("artist", item.getArtist())
					.put("album", item.getAlbum())
					.put("year", item.getYear()));
		}
		return new JSONObject()
				.put("id", p.id)
				.put("url", p.url)
				.put("folder", p.folder)
				.put("fileName", p.fileName)
				.put("fileExtension", p.fileExtension)
				.put("suffix", p.suffix)
				.put("playlistMode", p.playlistMode.name())
				.put("repeatMode", p.repeatMode.name())
				.put("currentIndex", p.currentIndex)
				.put("items", items);
	}

	private static Playlist fromJson(JSONObject json) throws JSONException {
		Playlist p = new Playlist(text(json, "id"), text(json, "url"));
		p.folder = text(json, "folder");
		p.fileName = text(json, "fileName");
		p.fileExtension = text(json, "fileExtension");
		p.suffix = text(json, "suffix");
		p.playlistMode = PlaylistMode.valueOf(json.getString("playlistMode"));
		p.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
		JSONArray items = json.getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			p.items.add(new AudioItem(text(item, "uri"), text(item, "title"), text(item, "description"),
					TrackType.valueOf(item.getString("type")), text(item, "artist"), text(item, "album"), text(item, "year")));
		}
		p.currentIndex = p.hasItem(json.getInt("currentIndex")) ? json.getInt("currentIndex") : -1;
		return p;
	}

	/** A string member, null when absent (null values are left out on writing). */
	private static String text(JSONObject json, String name) throws JSONException {
		return json.isNull(name) ? null : json.getString(name);
	}
}
