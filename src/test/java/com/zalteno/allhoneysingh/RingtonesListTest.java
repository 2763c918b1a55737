/*
 * Drives the RingtonesList screen under Robolectric against the local ringtone site. loaded()
 * starts the site, builds the activity and idles until the list has an adapter; RingtonePlayerTest
 * uses the same helper. Tests cover the action bar's list navigation, the rows and ads once
 * loading ends, the alert shown with no network, the More Apps item, and the intent a row tap
 * starts.
 */
package com.zalteno.allhoneysingh;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ringtonesite.RingtoneSite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RingtonesListTest {

	/** Opens the list screen and waits for its songs to load from the stand-in site. */
	static RingtonesList loaded() throws Exception {
		// Returns at once if the site is already running, so each test can call this.
		RingtoneSite.start();
		RingtonesList activity = Robolectric.buildActivity(RingtonesList.class).setup().get();
		// A set adapter marks the end of loading; waiting stops after ten seconds.
		Launcher.idleUntil(() -> ((ListView) activity.findViewById(R.id.listrr)).getAdapter() != null);
		return activity;
	}

	@Test
	public void opensWithSherlockListNavigation() throws Exception {
		RingtonesList activity = loaded();
		assertEquals("Ringtones", activity.getTitle());
		assertEquals(ActionBar.NAVIGATION_MODE_LIST, activity.getSupportActionBar().getNavigationMode());
		// Two items: Ringtones at 0 and More Apps at 1.
		assertEquals(2, activity.getSupportActionBar().getNavigationItemCount());
	}

	@Test
	public void loadsSongsFromTheSite() throws Exception {
		RingtonesList activity = loaded();
		// The latest dialog is the loading one, and it must already be closed once the adapter is
		// in place.
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Loading....", shadowOf(loading).getMessage());
		assertFalse(loading.isShowing());

		ListView list = (ListView) activity.findViewById(R.id.listrr);
		// Three rows, one per song in the site's list.xml.
		assertEquals(3, list.getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Evening Chime", ((TextView) row.findViewById(R.id.title)).getText().toString());
		// The duration row shows minutes and seconds.
		assertEquals("0:02", ((TextView) row.findViewById(R.id.duration)).getText().toString());

		assertEquals("Ad", ((TextView) activity.findViewById(R.id.ringtonelistbannerad)).getText());
		// The banner's loadAd sets its label to "Ad", and showing the full-screen ad posts a toast
		// naming its ad unit, so this proves it was loaded and shown with the admob_fullscreen_id
		// unit.
		assertEquals("Ad " + activity.getString(R.string.admob_fullscreen_id), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutNetworkShowsConnectionProblem() {
		Application app = RuntimeEnvironment.getApplication();
		// A null active network is what the screen treats as no connection.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		// No idling is needed because the alert is shown during setup.
		Robolectric.buildActivity(RingtonesList.class).setup();

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Connection Problem", shadowOf(alert).getTitle());
		assertEquals("No Internet Connection", shadowOf(alert).getMessage());
		// The positive button must dismiss the alert once the main looper runs.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(app.getMainLooper()).idle();
		assertFalse(alert.isShowing());
	}

	@Test
	public void moreAppsOpensTheStoreAndRingtonesStartsNothing() throws Exception {
		RingtonesList activity = loaded();
		Application app = RuntimeEnvironment.getApplication();
		// Loading alone starts nothing.
		assertNull(shadowOf(app).getNextStartedActivity());

		activity.getSupportActionBar().setSelectedNavigationItem(1);
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/search?q=ExampleDev", store.getDataString());
		// The flags must be exactly FLAG_ACTIVITY_NEW_TASK, the only one Utils.MenuItemClick adds.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, store.getFlags());

		shadowOf(app.getMainLooper()).idle();
		shadowOf(app).clearNextStartedActivities(); // Robolectric's spinner tells of a selection twice
		// Only selecting item 1 opens the store, so item 0 must leave the queue empty.
		activity.getSupportActionBar().setSelectedNavigationItem(0);
		shadowOf(app.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void tappingARowOpensItsPlayer() throws Exception {
		RingtonesList activity = loaded();
		shadowOf((ListView) activity.findViewById(R.id.listrr)).performItemClick(2);

		Intent player = shadowOf(activity).getNextStartedActivity();
		assertEquals(RingtonePlayer.class.getName(), player.getComponent().getClassName());
		// The extras carry the tapped position with the row's title and audio URL, which
		// RingtonePlayer reads when it opens.
		assertEquals(2, player.getIntExtra("index", -1));
		assertEquals("Night Pulse", player.getStringExtra("title"));
		assertEquals("http://ringtones.example/audio/night_pulse.mp3", player.getStringExtra("ringurl"));
	}
}
