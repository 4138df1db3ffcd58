/*
 * Runs SetRingtoneService directly with an intent carrying an AudioItem, a playlist folder and a
 * RingtoneManager type, and checks both the action it broadcasts and the default sound it leaves
 * set. setSound builds and starts the service, idles the service's own looper so the queued work
 * runs, then idles the main looper, and returns the last broadcast action. One test sets an asset
 * as the ringtone; the other checks that a remote file missing from the local server gives ERROR
 * and that an existing one is copied byte for byte.
 */
package com.ixrelix.radio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import com.ixrelix.radio.stubs.StreamServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * SetRingtoneService by its intent.
 */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
	/**
	 * Prefix of the service's extra names and of the actions it broadcasts.
	 */
	private static final String NAME = "com.ixrelix.radio.SetRingtoneService.";
	/**
	 * Asset folder of station 115572's playlist; jingle.wav is read from it both by the service
	 * and by the size check.
	 */
	private static final String FOLDER = "Radio115572/radio_playlist_493574_503402_115572";

	private final Application app = RuntimeEnvironment.getApplication();

	/** Runs the service for the item and returns the action it broadcast. */
	private String setSound(AudioItem item, int type) {
		Intent intent = new Intent(app, SetRingtoneService.class).putExtra(NAME + "AUDIO_ITEM", item)
				.putExtra(NAME + "AUDIO_FOLDER", FOLDER).putExtra(NAME + "RINGTONE_TYPE", type);
		// Start flags 0 and start id 1; startCommand only queues the work.
		SetRingtoneService service = Robolectric.buildService(SetRingtoneService.class, intent).create().startCommand(0, 1).get();
		// The work runs on the service's own looper, reached through its mServiceLooper field;
		// idling it runs the copy before any broadcast is read.
		shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
		ShadowLooper.idleMainLooper();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The application keeps every broadcast, so only the last one, from this call, is
		// returned.
		return sent.get(sent.size() - 1).getAction();
	}

	@Test
	public void assetTrackBecomesTheRingtone() throws Exception {
		AudioItem jingle = new AudioItem("jingle.wav", "Station 72 Jingle", "Morning jingle", TrackType.ASSET);
		assertEquals(NAME + "RINGTONE_SET", setSound(jingle, RingtoneManager.TYPE_RINGTONE));
		Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
		try (InputStream copy = app.getContentResolver().openInputStream(ringtone)) {
			// The copy's available() count must equal the asset's length, so the whole file was
			// copied.
			assertEquals(app.getAssets().openFd(FOLDER + "/jingle.wav").getLength(), copy.available());
		}
	}

	@Test
	public void remoteTrackIsCopiedFromItsUrlAndAMissingOneIsAnError() throws Exception {
		StreamServer server = StreamServer.start(8765);
		try {
			AudioItem gone = new AudioItem("http://localhost:8765/files/gone72.ogg", "Gone", "", TrackType.REMOTE);
			// The server has no such file, so the service must broadcast ERROR and leave the alarm
			// sound unset.
			assertEquals(NAME + "ERROR", setSound(gone, RingtoneManager.TYPE_ALARM));
			assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));

			String url = "http://localhost:8765/files/song72.mp3";
			AudioItem remote = new AudioItem(url, "Afternoon Tune", "", TrackType.REMOTE);
			assertEquals(NAME + "RINGTONE_SET", setSound(remote, RingtoneManager.TYPE_ALARM));
			Uri alarm = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM);
			try (InputStream served = new URL(url).openStream();
					InputStream copy = app.getContentResolver().openInputStream(alarm)) {
				// The alarm's content must match, byte for byte, what the server sends for the
				// same address.
				assertArrayEquals(served.readAllBytes(), copy.readAllBytes());
			}
		} finally {
			// Stopped in finally so port 8765 is free for later tests, even when an assertion
			// fails.
			server.stop();
		}
	}
}
