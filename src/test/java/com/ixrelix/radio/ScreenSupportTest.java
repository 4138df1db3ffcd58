package com.ixrelix.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.ixrelix.radio.stubs.StreamServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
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

	private StreamServer server;
	private String label;

	@Before
	public void startServer() throws Exception {
		server = StreamServer.start(8765);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Opens screen 115572 from its launcher entry, as Android does. */
	private Radio115572 open() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(launcher, 0)) {
			if (entry.activityInfo.name.equals(Radio115572.class.getName())) {
				label = entry.activityInfo.loadLabel(app.getPackageManager()).toString();
				return Robolectric.buildActivity(Radio115572.class, launcher.setClassName(app, entry.activityInfo.name)).setup().get();
			}
		}
		throw new AssertionError("no launcher entry for Radio115572");
	}

	/** Runs the services the screen starts (its playlist manager) and the loopers until its playlist is there. */
	private void settle(Radio115572 screen) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (int round = 0; round < 50 && screen.playlist == null; round++) {
			Intent started;
			while ((started = shadowOf(app).getNextStartedService()) != null) {
				Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(android.app.Service.class), started)
						.create().startCommand(0, 1);
			}
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				if (looper.getThread().isAlive()) {
					shadowOf(looper).idle();
				}
			}
			Thread.sleep(100);
		}
		assertNotNull("no playlist arrived", screen.playlist);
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
	public void shareMenuItemSendsTheStationNameThenTheChosenTrack() throws Exception {
		Radio115572 screen = open();
		assertTrue(shadowOf(screen).clickMenuItem(R.id.share));
		assertEquals("Listening to " + label, sharedText(screen));
		settle(screen);
		screen.onListItemClick(screen.getListView(), null, 0, 0);
		assertTrue(shadowOf(screen).clickMenuItem(R.id.share));
		assertTrue(sharedText(screen).startsWith("Listening to " + screen.playlist.getItem(0).getTitle()));
	}

	@Test
	public void rowMenuShareSendsTheRowsTrack() throws Exception {
		Radio115572 screen = open();
		settle(screen);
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
