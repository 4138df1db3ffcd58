package com.ixrelix.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.ixrelix.radio.stubs.StreamServer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Jobs 1 to 7 on screen 115576, opened from its launcher entry: the services it binds and starts
 * run, the stream server stand-in serves its playlist file, live stream and status page.
 */
@RunWith(RobolectricTestRunner.class)
public class Radio115576Test {

	private static final String MANAGER = "com.ixrelix.radio.Radio115576.PlaylistManager.";
	private static StreamServer server;
	private final Application app = RuntimeEnvironment.getApplication();
	private final Map<String, Service> services = new HashMap<>();
	private final List<String> started = new ArrayList<>();
	private AudioService audio;
	private ActivityController<Radio115576> controller;
	private Radio115576 screen;

	@BeforeClass
	public static void startServer() throws IOException {
		server = StreamServer.start(8765);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() throws Exception {
		audio = Robolectric.buildService(AudioService.class).create().get();
		services.put(AudioService.class.getName(), audio);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				audio.onBind(null));
		screen = open();
		AudioServiceTest.registerMedia(app, screen.playlist);
	}

	@After
	public void tearDown() {
		DataSource.reset();
	}

	/** Opens the screen from its launcher entry and runs what it starts until its playlist is there. */
	private Radio115576 open() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(launcher, 0)) {
			if (entry.activityInfo.name.equals(Radio115576.class.getName())) {
				controller = Robolectric.buildActivity(Radio115576.class,
						launcher.setClassName(app, entry.activityInfo.name)).setup();
				Radio115576 opened = controller.get();
				settleUntil(() -> opened.playlist != null);
				settle();
				return opened;
			}
		}
		throw new AssertionError("no launcher entry for Radio115576");
	}

	/** Runs the services the screen started, then the loopers, until the condition holds. */
	private void settleUntil(BooleanSupplier done) throws Exception {
		for (int round = 0; round < 100 && !done.getAsBoolean(); round++) {
			Intent intent;
			while ((intent = shadowOf(app).getNextStartedService()) != null) {
				started.add(intent.getAction());
				String name = intent.getComponent().getClassName();
				Service service = services.get(name);
				if (service == null) {
					service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
					services.put(name, service);
				}
				service.onStartCommand(intent, 0, started.size());
			}
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				if (looper.getThread().isAlive()) {
					shadowOf(looper).idle();
				}
			}
			Thread.sleep(30);
		}
		assertTrue("did not settle", done.getAsBoolean());
	}

	private void settle() throws Exception {
		int[] rounds = {0};
		settleUntil(() -> ++rounds[0] > 10);
	}

	private void tapRow(int position) throws Exception {
		shadowOf(screen.getListView()).performItemClick(position);
		settle();
	}

	private void click(int id) throws Exception {
		screen.findViewById(id).performClick();
		settle();
	}

	private void menu(Radio115576 on, int id) {
		on.onOptionsItemSelected(new ActionMenuItem(on, 0, id, 0, 0, ""));
	}

	/** A row menu entry: group 4 is Share, 6 Track info; the item id is the row. */
	private void rowMenu(int group, int position) throws Exception {
		RoboMenuItem item = new RoboMenuItem(position);
		item.setGroupId(group);
		screen.onContextItemSelected(item);
		settle();
	}

	private static Menu optionsMenu(Radio115576 on) {
		Menu menu = new PopupMenu(on, on.getListView()).getMenu();
		assertTrue(on.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
		return menu;
	}

	private String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	private String shown(int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	private int visibility(int id) {
		return screen.findViewById(id).getVisibility();
	}

	private String sharedText() {
		Intent sent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		return sent.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void opensWithListBackgroundControlsAndMenu() {
		assertEquals(MANAGER + "action.LOAD", started.get(0));
		// no saved playlist yet: it is expanded from the arrays, its playlist entry resolved
		assertTrue(started.contains(MANAGER + "action.EXPAND"));
		assertEquals(6, screen.getListAdapter().getCount());
		assertEquals("Station 115576 Track 1", ((AudioItem) screen.getListAdapter().getItem(0)).getTitle());
		assertEquals("Station 76 Live", ((AudioItem) screen.getListAdapter().getItem(3)).getTitle());
		assertEquals("Station 76", screen.getSupportActionBar().getTitle());
		assertNotNull(((ImageView) screen.findViewById(R.id.background_image)).getDrawable());
		assertEquals(View.VISIBLE, visibility(R.id.play));
		assertEquals(View.GONE, visibility(R.id.pause));
		assertEquals("0:00", shown(R.id.time_current));
		Menu menu = optionsMenu(screen);
		assertNotNull(menu.findItem(R.id.refresh));
		assertNotNull(menu.findItem(R.id.share));
		assertNotNull(menu.findItem(R.id.repeat_mode_all));
	}

	@Test
	public void tappingARowPlaysIt() throws Exception {
		tapRow(3);
		assertEquals(PlayerState.Playing, audio.getState());
		assertSame(screen.playlist.getItem(3), audio.getCurrentItem());
		assertEquals("Station 76 Live", shown(R.id.track_title));
		// the running time is updated every second while playing
		ShadowLooper.idleMainLooper(65, TimeUnit.SECONDS);
		assertTrue(shown(R.id.time_current).startsWith("1:0"));
		assertEquals(View.VISIBLE, visibility(R.id.pause));
		assertEquals(View.GONE, visibility(R.id.play));
	}

	@Test
	public void controlButtonsAndMenuStop() throws Exception {
		tapRow(4);
		click(R.id.pause);
		assertEquals(PlayerState.Paused, audio.getState());
		assertEquals(View.VISIBLE, visibility(R.id.play));
		click(R.id.play);
		assertEquals(PlayerState.Playing, audio.getState());
		click(R.id.next);
		assertSame(screen.playlist.getItem(5), audio.getCurrentItem());
		click(R.id.prev);
		assertSame(screen.playlist.getItem(4), audio.getCurrentItem());
		click(R.id.stop);
		assertEquals(PlayerState.Stopped, audio.getState());
		assertEquals(View.VISIBLE, visibility(R.id.play));
		assertEquals("", shown(R.id.track_title));
		tapRow(3);
		menu(screen, R.id.stop);
		settle();
		assertEquals(PlayerState.Stopped, audio.getState());
	}

	@Test
	public void shuffleAndRepeatFromBoxesAndMenu() throws Exception {
		SharedPreferences prefs = app.getSharedPreferences("com.ixrelix.radio.AudioActivity", 0);
		tapRow(4);
		click(R.id.indicator_shuffle_box);
		click(R.id.indicator_repeat_box);
		assertEquals(PlaylistMode.SHUFFLE, screen.playlist.getPlaylistMode());
		assertEquals(PlaylistMode.SHUFFLE, audio.getPlaybackMode());
		assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
		assertEquals(RepeatMode.ONE_TRACK, audio.getCurrentPlaylist().getRepeatMode());
		assertEquals("ONE_TRACK", prefs.getString("REPEAT_MODE", null));
		menu(screen, R.id.shuffle_mode_off);
		menu(screen, R.id.repeat_mode_all);
		assertEquals(PlaylistMode.SEQUENTIAL, audio.getPlaybackMode());
		assertEquals("SEQUENTIAL", prefs.getString("PLAYLIST_MODE", null));
		assertEquals(RepeatMode.ALL_TRACKS, screen.playlist.getRepeatMode());
		assertEquals("ALL_TRACKS", prefs.getString("REPEAT_MODE", null));
	}

	@Test
	public void savedPlaylistLoadsAndRefreshExpandsAgain() throws Exception {
		assertTrue(new File(app.getFilesDir(), "Radio115576_playlist.json").exists());
		controller.pause().stop().destroy();
		started.clear();
		Radio115576 again = open();
		// within a day the saved playlist is loaded, not expanded, and written back
		assertTrue(started.contains(MANAGER + "action.LOAD"));
		assertFalse(started.contains(MANAGER + "action.EXPAND"));
		assertEquals(MANAGER + "action.SAVE", started.get(started.size() - 1));
		assertEquals(6, again.getListAdapter().getCount());
		assertEquals("Night Tune", again.playlist.getItem(5).getTitle());
		Menu menu = optionsMenu(again);
		Playlist loaded = again.playlist;
		menu(again, R.id.refresh);
		assertNotNull(menu.findItem(R.id.refresh).getActionView());
		settleUntil(() -> menu.findItem(R.id.refresh).getActionView() == null);
		assertTrue(started.contains(MANAGER + "action.EXPAND"));
		assertFalse(loaded == again.playlist);
		assertEquals(6, again.getListAdapter().getCount());
	}

	@Test
	public void refreshWithTheServerDownEndsTheSpinnerAndKeepsTheList() throws Exception {
		Menu menu = optionsMenu(screen);
		Playlist shown = screen.playlist;
		server.stop();
		try {
			menu(screen, R.id.refresh);
			settleUntil(() -> menu.findItem(R.id.refresh).getActionView() == null);
		} finally {
			server = StreamServer.start(8765);
		}
		assertEquals(PlaylistStatus.ERROR_EXPANDING, Radio115576_PlaylistManager.getStatus(screen));
		assertSame(shown, screen.playlist);
	}

	@Test
	public void shareSendsWhatPlaysOrTheChosenRow() throws Exception {
		assertTrue(shadowOf(screen).clickMenuItem(R.id.share));
		assertEquals("Listening to Station 76", sharedText());
		tapRow(3);
		assertTrue(shadowOf(screen).clickMenuItem(R.id.share));
		assertEquals("Listening to Station 76 Live http://localhost:8765/stream/station76", sharedText());
		rowMenu(4, 4);
		assertEquals("Listening to Station 76 Jingle", sharedText());
	}

	@Test
	public void trackInfoShowsTheLiveStreamsStatus() throws Exception {
		rowMenu(6, 3);
		settleUntil(() -> screen.showingTrackInfo);
		AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
		View view = info.findViewById(R.id.scrollview).getRootView();
		assertTrue(text(view, R.id.title_text).startsWith("Station 76 Live"));
		assertTrue(text(view, R.id.shoutcast_text).startsWith("Stream is online"));
		assertTrue(text(view, R.id.shoutcast_text).endsWith("Bitrate: 128 kbps"));
		assertEquals(View.GONE, view.findViewById(R.id.artist_text).getVisibility());
		info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(screen.showingTrackInfo);
	}

	@Test
	public void trackInfoShowsAnAssetsTags() throws Exception {
		String folder = screen.playlist.getFolder();
		try (AssetFileDescriptor asset = app.getAssets().openFd(folder + "/jingle.wav")) {
			DataSource source = DataSource.toDataSource("asset@" + asset.getStartOffset());
			ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Night Owls");
			ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Late Hours");
			ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
		}
		rowMenu(6, 4);
		settleUntil(() -> screen.showingTrackInfo);
		View view = ShadowDialog.getLatestDialog().findViewById(R.id.scrollview).getRootView();
		assertEquals("Station 76 Jingle", text(view, R.id.title_text));
		assertEquals("Night Owls", text(view, R.id.artist_text));
		assertEquals("Late Hours", text(view, R.id.album_text));
		assertEquals("1999", text(view, R.id.year_text));
		assertEquals("Night jingle", text(view, R.id.description_text));
	}

	@Test
	public void trackInfoOfAnAssetNotInThePackageShowsTitleAndDescriptionOnly() throws Exception {
		screen.gettingTrackInfo = new AudioItem("missing.wav", "Lost Tune", "Not in the package", TrackType.ASSET);
		screen.showDialog(3);
		settle();
		assertTrue(screen.showingTrackInfo);
		View view = ShadowDialog.getLatestDialog().findViewById(R.id.scrollview).getRootView();
		assertEquals("Lost Tune", text(view, R.id.title_text));
		assertEquals(View.GONE, view.findViewById(R.id.artist_text).getVisibility());
		assertEquals("Not in the package", text(view, R.id.description_text));
	}

	@Test
	public void trackInfoWithoutAPendingTrackShowsTheToast() throws Exception {
		screen.showDialog(3);
		settle();
		assertEquals("Unable to get the track info", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.showingTrackInfo);
	}
}
