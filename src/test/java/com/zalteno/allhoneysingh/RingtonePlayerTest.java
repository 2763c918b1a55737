/*
 * Drives the RingtonePlayer screen under Robolectric, reaching it the way a user does: the setup
 * loads the list screen, taps its first row and starts the player with the intent that tap
 * produced. That intent's audio URL is registered with ShadowMediaPlayer as a 3-second track. A
 * create listener captures the shadow of the activity's media player, so tests can watch its
 * state. Tests then cover the title and volume on opening, play, pause, resume and completion,
 * live volume changes, setting and sharing the ringtone, failed downloads, and stopping on back or
 * pause.
 */
package com.zalteno.allhoneysingh;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore.Audio.Media;
import android.provider.Settings;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RingtonePlayerTest {

	/**
	 * Where setting or sharing is expected to write the downloaded audio; the share and
	 * content-values checks compare against this exact path.
	 */
	static final File SAVED = new File("/mnt/sdcard/Honey Singh/honeysingh.mp3");

	ActivityController<RingtonePlayer> controller;
	RingtonePlayer activity;
	/**
	 * Filled only when the activity creates a MediaPlayer; until then it is null.
	 */
	ShadowMediaPlayer player;
	DataSource song;

	/** Taps the first row of the loaded list, and opens the player that the tap asks for. */
	@Before
	public void openFromTheList() throws Exception {
		RingtonesList list = RingtonesListTest.loaded();
		shadowOf((ListView) list.findViewById(R.id.listrr)).performItemClick(0);
		Intent opened = shadowOf(list).getNextStartedActivity();
		// the device's part: its media player takes the site's audio as 3 seconds long
		song = DataSource.toDataSource(opened.getStringExtra("ringurl"));
		// 3000 ms long with no preparation delay, so progress and completion follow plain
		// arithmetic on the looper clock.
		ShadowMediaPlayer.addMediaInfo(song, new MediaInfo(3000, 0));
		// Keeps the most recently created player, so after a second openFromTheList this field
		// points at the new activity's player.
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
		controller = Robolectric.buildActivity(RingtonePlayer.class, opened).setup();
		activity = controller.get();
	}

	/**
	 * Taps play, then idles until the player is in the wanted state and the latest dialog has
	 * closed; the assertion fails if ten seconds pass first.
	 */
	Button tapPlayUntil(State state) throws Exception {
		Button play = activity.findViewById(R.id.rpPlay);
		play.performClick();
		Launcher.idleUntil(() -> player.getState() == state && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(state, player.getState());
		return play;
	}

	/**
	 * The drawable resource the button's background came from, which tells play art from pause
	 * art.
	 */
	static int art(Button play) {
		return shadowOf(play.getBackground()).getCreatedFromResId();
	}

	/**
	 * Opens the options dialog and taps an item: 0 sets the ringtone and 1 shares it.
	 */
	void chooseOption(int which) {
		activity.findViewById(R.id.rpoption).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}

	static void assertSavedFromTheSite() throws Exception {
		// The bytes must match the site's morning_bell.mp3, the audio behind the first list row.
		assertArrayEquals(Files.readAllBytes(new File("stubs/ringtone-site/ringtonesite/morning_bell.mp3").toPath()),
				Files.readAllBytes(SAVED.toPath()));
	}

	@Test
	public void opensWithTheSongsTitleAndVolume() {
		TextView title = activity.findViewById(R.id.ringtitle);
		assertEquals("Morning Bell", title.getText().toString());
		assertTrue(title.getAnimation() instanceof TranslateAnimation);
		assertEquals(70, ((SeekBar) activity.findViewById(R.id.rpvolume)).getProgress());
	}

	@Test
	public void playsPausesResumesAndCompletes() throws Exception {
		Button play = tapPlayUntil(State.STARTED);
		ProgressDialog buffering = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Buffering Ringtone Wait...", shadowOf(buffering).getMessage());
		assertEquals(song, player.getDataSource());
		assertEquals(R.drawable.pausebutton_ui, art(play));

		ProgressBar progress = activity.findViewById(R.id.rProgressBar);
		// One second of a 3000 ms track gives 1000 * 100 / 3000 = 33 after integer division, so
		// the bar runs in percent.
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(33, progress.getProgress());
		// Reaches into the real MediaPlayer for its buffering listener and calls it directly with
		// 60 percent.
		MediaPlayer.OnBufferingUpdateListener buffered = ReflectionHelpers.getField(
				ReflectionHelpers.getField(player, "player"), "mOnBufferingUpdateListener");
		buffered.onBufferingUpdate(null, 60);
		assertEquals(60, progress.getSecondaryProgress());

		tapPlayUntil(State.PAUSED);
		assertEquals(R.drawable.playbutton_ui, art(play));
		tapPlayUntil(State.STARTED);
		// Resuming shows no new dialog, so the buffering one is still the latest.
		assertSame(buffering, ShadowDialog.getLatestDialog());
		assertEquals(R.drawable.pausebutton_ui, art(play));

		// Three more seconds cover the remaining 2000 ms, so playback completes and the button
		// goes back to play art.
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(State.PLAYBACK_COMPLETED, player.getState());
		assertEquals(R.drawable.playbutton_ui, art(play));
	}

	@Test
	public void volumeFollowsTheBarWhilePlaying() throws Exception {
		SeekBar volume = activity.findViewById(R.id.rpvolume);
		volume.setProgress(30);
		assertEquals(0f, player.getLeftVolume(), 0.001); // not playing: never set
		tapPlayUntil(State.STARTED);
		volume.setProgress(40);
		// A bar value of 40 becomes 0.4, the progress divided by 100, on both channels.
		assertEquals(0.4f, player.getLeftVolume(), 0.001);
		assertEquals(0.4f, player.getRightVolume(), 0.001);
	}

	@Test
	public void setsTheRingtone() throws Exception {
		ContentResolver resolver = activity.getContentResolver();
		NotificationManager notifications = activity.getSystemService(NotificationManager.class);
		chooseOption(0);
		ProgressDialog setting = (ProgressDialog) ShadowDialog.getLatestDialog();
		// Waits for both a posted notification and a closed dialog, because either may come first.
		Launcher.idleUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty() && !setting.isShowing());

		assertSavedFromTheSite();
		// The first delete matches the saved path in the _data column, clearing any row for that
		// file before the insert.
		assertEquals("_data=\"" + SAVED + "\"", shadowOf(resolver).getDeleteStatements().get(0).getWhere());
		ContentValues values = shadowOf(resolver).getInsertStatements().get(0).getContentValues();
		assertEquals(SAVED.getPath(), values.getAsString(Media.DATA));
		assertEquals("honeysingh", values.getAsString(Media.TITLE));
		assertEquals("audio/mp3", values.getAsString(Media.MIME_TYPE));
		assertEquals("ExampleStudio", values.getAsString(Media.ARTIST));
		assertEquals("true false false false", values.getAsBoolean(Media.IS_RINGTONE) + " "
				+ values.getAsBoolean(Media.IS_NOTIFICATION) + " " + values.getAsBoolean(Media.IS_ALARM) + " "
				+ values.getAsBoolean(Media.IS_MUSIC));
		// The ringtone setting holds the content URI of the inserted row, id 1.
		assertEquals("content://media/internal/audio/media/1", Settings.System.getString(resolver, Settings.System.RINGTONE));

		assertFalse(setting.isShowing());
		assertEquals("Morning Bell has beed set as Ringtone. Click For More Apps", shadowOf(
				shadowOf(notifications).getAllNotifications().get(0)).getContentText());
	}

	@Test
	public void sharesTheRingtone() throws Exception {
		chooseOption(1);
		// A one-slot array lets the lambda keep the intent, since getNextStartedActivity removes
		// each intent it returns.
		Intent[] started = new Intent[1];
		Launcher.idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);

		assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
		assertEquals("Share ringtone via", started[0].getStringExtra(Intent.EXTRA_TITLE));
		Intent send = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("audio/mp3", send.getType());
		assertEquals(Uri.fromFile(SAVED), send.getParcelableExtra(Intent.EXTRA_STREAM));
		// Sharing downloads the same file to the same path before offering it.
		assertSavedFromTheSite();
	}

	@Test
	public void failedSetOrShareClosesItsDialogAndSaysSo() throws Exception {
		activity.ringurl = "http://ringtones.example/audio/missing.mp3"; // the site answers 404
		String[] said = { "Could not set ringtone", "Could not share ringtone" };
		// Both options run on one activity, and each must close its own waiting dialog and show
		// its own toast.
		for (int which = 0; which < 2; which++) {
			chooseOption(which);
			ProgressDialog waiting = (ProgressDialog) ShadowDialog.getLatestDialog();
			Launcher.idleUntil(() -> !waiting.isShowing());
			assertFalse(waiting.isShowing());
			assertEquals(said[which], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void backOrPausingStopsThePlayerAndCloses() throws Exception {
		tapPlayUntil(State.STARTED);
		activity.onBackPressed();
		assertEquals(State.IDLE, player.getState());
		assertTrue(activity.isFinishing());

		// Rebuilds the list, the activity, the controller and the player fields, so pausing is
		// checked on a fresh player.
		openFromTheList();
		tapPlayUntil(State.STARTED);
		// Drives the activity through onPause, which must stop the player and finish the screen as
		// back does.
		controller.pause();
		assertEquals(State.IDLE, player.getState());
		assertTrue(activity.isFinishing());
	}
}
