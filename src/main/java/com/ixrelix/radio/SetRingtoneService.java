package com.ixrelix.radio;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the audio of AUDIO_ITEM (an asset in AUDIO_FOLDER, or else what its URL serves) to the
 * device's ringtone, notification or alarm storage by RINGTONE_TYPE, adds it to the media store and
 * sets it as that default sound. Broadcasts RINGTONE_SET, or ERROR when it can't.
 */
public class SetRingtoneService extends IntentService {
	private static final String EXTRA_AUDIO_ITEM = "com.ixrelix.radio.SetRingtoneService.AUDIO_ITEM";
	private static final String EXTRA_AUDIO_FOLDER = "com.ixrelix.radio.SetRingtoneService.AUDIO_FOLDER";
	private static final String EXTRA_RINGTONE_TYPE = "com.ixrelix.radio.SetRingtoneService.RINGTONE_TYPE";
	private static final String ACTION_RINGTONE_SET = "com.ixrelix.radio.SetRingtoneService.RINGTONE_SET";
	private static final String ACTION_ERROR = "com.ixrelix.radio.SetRingtoneService.ERROR";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
		String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
		int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		String action = ACTION_RINGTONE_SET;
		try {
			RingtoneManager.setActualDefaultRingtoneUri(this, type, saveSound(item, folder, type));
		} catch (IOException | SecurityException e) {
			e.printStackTrace();
			action = ACTION_ERROR;
		}
		Intent result = new Intent(action);
		result.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(result);
	}

	private static String getStorageDirectory(int type) {
		if (type == RingtoneManager.TYPE_NOTIFICATION) {
			return Environment.DIRECTORY_NOTIFICATIONS;
		} else if (type == RingtoneManager.TYPE_ALARM) {
			return Environment.DIRECTORY_ALARMS;
		}
		return Environment.DIRECTORY_RINGTONES;
	}

	/**
	 * Copies the item's audio, under the file name of its uri, into the storage for the sound type
	 * and adds it to the media store as that kind of sound. Returns its content uri.
	 */
	private Uri saveSound(AudioItem item, String folder, int type) throws IOException {
		String uri = item.getUri();
		InputStream in;
		if (item.isLocal()) {
			// asset paths are relative to the playlist's folder when it has one, as the screens open them
			in = getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + uri : uri);
		} else {
			in = HttpUtils.openConnection(uri, null, null, 30000, 60000).getInputStream();
		}
		try {
			String name = new File(uri).getName();
			String directory = getStorageDirectory(type);
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
			values.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton()
					.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name)));
			values.put(MediaStore.Audio.AudioColumns.ARTIST, item.getArtist());
			values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
			values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
			values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
			values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
			Uri sound;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				// From Android 10 the media store makes the file in the storage it is given; it is
				// written through its content uri.
				values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
				values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
				sound = insert(values);
				copy(in, getContentResolver().openOutputStream(sound));
			} else {
				File storage = Environment.getExternalStoragePublicDirectory(directory);
				storage.mkdirs();
				File file = new File(storage, name);
				copy(in, new FileOutputStream(file));
				values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
				sound = insert(values);
			}
			return sound;
		} finally {
			in.close();
		}
	}

	private Uri insert(ContentValues values) throws IOException {
		Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		if (uri == null) {
			throw new IOException("Not added to the media store: " + values);
		}
		return uri;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
		}
	}
}
