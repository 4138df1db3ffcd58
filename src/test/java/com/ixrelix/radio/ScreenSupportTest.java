package com.ixrelix.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.ixrelix.radio.stubs.StreamServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

/** Jobs 1, 6 and 11: screen 115572 opens from its launcher entry, shares, and ResolvedWeight orders. */
@RunWith(RobolectricTestRunner.class)
public class ScreenSupportTest {

	private static StreamServer server;
	private final Application app = RuntimeEnvironment.getApplication();
	private final Map<String, Service> services = new HashMap<>();
	private String label;

	@BeforeClass
	public static void startServer() throws IOException {
		server = StreamServer.start(8765);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Opens screen 115572 from its launcher entry, as Android does; the screen binds the real AudioService. */
	private Radio115572 open() {
		AudioService audio = Robolectric.buildService(AudioService.class).create().get();
		services.put(AudioService.class.getName(), audio);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), audio.onBind(null));
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(launcher, 0)) {
			if (entry.activityInfo.name.equals(Radio115572.class.getName())) {
				label = entry.activityInfo.loadLabel(app.getPackageManager()).toString();
				return Robolectric.buildActivity(Radio115572.class, launcher.setClassName(app, entry.activityInfo.name)).setup().get();
			}
		}
		throw new AssertionError("no launcher entry for Radio115572");
	}

	/** Runs the services the screen started (playlist manager, AudioService), then the loopers. */
	private void settle() throws Exception {
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			String name = started.getComponent().getClassName();
			Service service = services.get(name);
			if (service == null) {
				service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), started).create().get();
				services.put(name, service);
			}
			service.onStartCommand(started, 0, 1);
		}
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			if (looper.getThread().isAlive()) {
				shadowOf(looper).idle();
			}
		}
	}

	/** Settles until the screen's playlist has come from its manager, and registers its media. */
	private void awaitPlaylist(Radio115572 screen) throws Exception {
		for (int round = 0; round < 50 && screen.playlist == null; round++) {
			settle();
			Thread.sleep(50);
		}
		AudioServiceTest.registerMedia(app, screen.playlist);
	}

	private static String sharedText(Radio115572 screen) {
		Intent sent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		return sent.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void opensWithBarMenuBackgroundAndControls() {
		Radio115572 screen = open();
		assertEquals(label, screen.getSupportActionBar().getTitle());
		Menu menu = new PopupMenu(screen, screen.getListView()).getMenu();
		assertTrue(screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
		assertNotNull(menu.findItem(R.id.refresh));
		assertNotNull(menu.findItem(R.id.stop));
		assertNotNull(menu.findItem(R.id.goto_current_track));
		assertNotNull(menu.findItem(R.id.share));
		ImageView background = (ImageView) screen.findViewById(R.id.background_image);
		assertNotNull(background.getDrawable());
		ViewGroup frame = (ViewGroup) background.getParent();
		assertTrue(frame.indexOfChild(background) < frame.indexOfChild(screen.findViewById(R.id.background_frosting)));
		assertNotNull(screen.findViewById(R.id.play));
		assertNotNull(screen.findViewById(R.id.stop));
	}

	@Test
	public void shareMenuItemSendsTheStationNameThenWhatPlays() throws Exception {
		Radio115572 screen = open();
		assertTrue(shadowOf(screen).clickMenuItem(R.id.share));
		assertEquals("Listening to " + label, sharedText(screen));
		awaitPlaylist(screen);
		shadowOf(screen.getListView()).performItemClick(0);
		settle();
		assertTrue(screen.audioService.isPlaying());
		AudioItem playing = screen.playlist.getItem(0);
		assertTrue(shadowOf(screen).clickMenuItem(R.id.share));
		assertEquals("Listening to " + playing.getTitle() + " " + playing.getUri(), sharedText(screen));
	}

	@Test
	public void rowMenuShareSendsTheRowsTrack() throws Exception {
		Radio115572 screen = open();
		awaitPlaylist(screen);
		RoboMenuItem share = new RoboMenuItem(1);
		share.setGroupId(4);
		screen.onContextItemSelected(share);
		assertTrue(sharedText(screen).startsWith("Listening to " + screen.playlist.getItem(1).getTitle()));
	}

	@Test
	public void resolvedWeightsSortHighestFirst() {
		List<ResolvedWeight> list = new ArrayList<ResolvedWeight>();
		for (float weight : new float[] {0.5f, 2.0f, 0.0f, 1.0f}) {
			ResolvedWeight entry = new ResolvedWeight(new ResolverGroup(), new ResolveInfo());
			entry.weight = weight;
			list.add(entry);
		}
		Collections.sort(list);
		assertEquals(2.0f, list.get(0).weight, 0f);
		assertEquals(1.0f, list.get(1).weight, 0f);
		assertEquals(0.5f, list.get(2).weight, 0f);
		assertEquals(0.0f, list.get(3).weight, 0f);
	}
}
