/*
 * Streams one ringtone from the URL passed in the launching intent. It shows playback and
 * buffering progress, and lets the user make the ringtone the default or share it. Play and pause
 * taps run on a worker thread: the shared MediaPlayer is prepared once, tracked by preload, and
 * each later tap starts or pauses it according to playOnTap. While playing,
 * primarySeekBarProgressUpdater redraws progress and reposts itself on the handler every second.
 * Setting and sharing both download into the same file on external storage, then either register
 * it in the media store or pass it to a share chooser.
 */
package com.zalteno.allhoneysingh;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class RingtonePlayer extends Activity implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener {

	TextView ringtitle;
	Button ringplay;
	Button ringoption;

	/**
	 * When true, the next tap starts playback and the next false tap pauses; the play thread flips
	 * it and onCompletion sets it back to true.
	 */
	private boolean playOnTap = true;
	ProgressDialog progressDialog;
	SeekBar rvolume;
	/**
	 * Read right after prepare and used as the divisor for the progress percentage, so it has to
	 * be set before primarySeekBarProgressUpdater first runs.
	 */
	private int mediaFileLengthInMilliseconds; // this value contains the song
												// duration in milliseconds.
	String duration;

	private ProgressBar ringProgressBar;
	private MediaPlayer mpr;
	int volumevalue;
	float finalvolumevalue;
	private final Handler handler = new Handler();
	String ringurl;
	String rptitle;
	/**
	 * Becomes true after the first successful prepare, so later taps skip setDataSource and
	 * prepare, resume the prepared player, and show no buffering dialog.
	 */
	private boolean preload = false;

	HttpURLConnection htp;

	int index;

	/**
	 * Uses notification id 0, so each new notification replaces the earlier one; tapping it opens
	 * the view intent and auto-cancel removes it.
	 */
	private void triggerSetNotification() {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		CharSequence ticker, title;
		ticker = rptitle + " (Honey Singh) has beed set as Ringtone";
		title = rptitle + " has beed set as Ringtone. Click For More Apps";

		final Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=ExampleDev"));
		final PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);
		final Notification notification = new Notification.Builder(this)
				.setContentTitle(ticker).setContentText(title)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentIntent(contentIntent).setAutoCancel(true).build();

		mNotificationManager.notify(0, notification);
	}

	/**
	 * Runs on a worker thread. It downloads ringurl into a fixed file, registers that file in the
	 * media store as a ringtone and makes it the default. An exception at any step goes to
	 * showFailure, which closes the dialog and shows a toast.
	 */
	private void SetRingtone() {
		progressDialog = ProgressDialog.show(this, "Setting Ringtone",
				"Please Wait... ", false);
		new Thread() {
			public void run() {
				try {
					File filerp = new File("/mnt/sdcard/Honey Singh");
					if (!filerp.exists()) {
						filerp.mkdirs();
					}
					File rp = new File(filerp, "honeysingh.mp3");
					if (rp.exists()) {
						rp.delete();
					}
					URL url = new URL(ringurl);
					URLConnection connection = url.openConnection();
					connection.connect();
					try (BufferedInputStream input = new BufferedInputStream(
							url.openStream());
							FileOutputStream output = new FileOutputStream(rp)) {

						byte data[] = new byte[1024];
						int count;
						// Copies the stream in 1 KB chunks until read returns -1 at end of stream;
						// try-with-resources closes both streams even if a write throws.
						while ((count = input.read(data)) != -1) {
							output.write(data, 0, count);
						}
						output.flush();
					}
					

                    // Asks the media scanner to index the newly written file.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + rp)));

					

					ContentValues values = new ContentValues();
					values.put(MediaStore.MediaColumns.DATA,
							rp.getAbsolutePath());
					values.put(MediaStore.MediaColumns.TITLE, "honeysingh");
					values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
					values.put(MediaStore.Audio.Media.ARTIST, "ExampleStudio");
					values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
					values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
					values.put(MediaStore.Audio.Media.IS_ALARM, false);
					values.put(MediaStore.Audio.Media.IS_MUSIC, false);

					Uri uri = MediaStore.Audio.Media.getContentUriForPath(rp.getAbsolutePath());
					
					// Removes any earlier row for the same path before inserting, so repeated sets
					// do not leave duplicate entries for the one fixed file.
					getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=\"" + rp.getAbsolutePath() + "\"", null);
					Uri newUri = getContentResolver().insert(uri, values);
					// The URI of the newly inserted row becomes the system default ringtone.
					RingtoneManager.setActualDefaultRingtoneUri(
							RingtonePlayer.this, RingtoneManager.TYPE_RINGTONE,
							newUri);
					progressDialog.dismiss();
					triggerSetNotification();
				} catch (Exception e) {
					showFailure("Could not set ringtone");
				}
			}
		}.start();

	}

	/**
	 * Downloads into the same path as SetRingtone in the same way. It then opens a chooser that
	 * sends the file as an audio/mp3 stream, with no media store changes.
	 */
	private void ShareRingtone() {
		progressDialog = ProgressDialog.show(this, "Sharing Ringtone",
				"Please Wait...", false);
		new Thread() {
			public void run() {
				try {
					File filerp = new File("/mnt/sdcard/Honey Singh");
					if (!filerp.exists()) {
						filerp.mkdirs();
					}

					File rp = new File(filerp, "honeysingh.mp3");
					if (rp.exists()) {
						rp.delete();
					}
					URL url = new URL(ringurl);
					URLConnection connection = url.openConnection();
					connection.connect();
					try (BufferedInputStream input = new BufferedInputStream(
							url.openStream());
							FileOutputStream output = new FileOutputStream(rp)) {

						byte data[] = new byte[1024];
						int count;
						while ((count = input.read(data)) != -1) {
							output.write(data, 0, count);
						}
						output.flush();
					}

					new File(getExternalCacheDir(), "/honeysingh.mp3");

					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("audio/mp3");

					intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(rp));

					startActivity(Intent.createChooser(intent, "Share ringtone via"));

					progressDialog.dismiss();
				} catch (Exception e) {
					showFailure("Could not share ringtone");
				}
			}
		}.start();
	}

	/**
	 * Posts to the UI thread, so dismissing the dialog and showing the toast happen there,
	 * whichever worker thread failed.
	 */
	private void showFailure(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDialog.dismiss();
				Toast.makeText(RingtonePlayer.this, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Stop followed by reset returns the player to its idle state, so onDestroy can release
		// it.
		if (mpr != null) {
			mpr.stop();
			mpr.reset();
		}
		finish();
		super.onBackPressed();
	}

	@Override
	public void onPause() {
		if (mpr != null) {
			mpr.stop();
			mpr.reset();
		}
		finish();
		super.onPause();
	}

	@Override
	public void onCompletion(MediaPlayer arg0) {
		ringplay.setBackgroundResource(R.drawable.playbutton_ui);
		playOnTap = true;
	}

	@Override
	protected void onDestroy() {
		// Drops pending progress updates so no updater touches the player after release.
		handler.removeCallbacksAndMessages(null);
		mpr.release();
		super.onDestroy();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer arg0, int percent) {
		// The buffered percentage appears as the bar's secondary progress, behind the playback
		// position set by primarySeekBarProgressUpdater.
		ringProgressBar.setSecondaryProgress(percent);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ringtoneplayer);

		ringoption = (Button) findViewById(R.id.rpoption);
		ringplay = (Button) findViewById(R.id.rpPlay);
		ringtitle = (TextView) findViewById(R.id.ringtitle);

		ringProgressBar = (ProgressBar) findViewById(R.id.rProgressBar);
		rvolume = (SeekBar) findViewById(R.id.rpvolume);

		// Reads the three extras that RingtonesList puts on the intent: "index", "title" and
		// "ringurl".
		index = getIntent().getExtras().getInt("index");
		rptitle = getIntent().getExtras().getString("title");
		ringurl = getIntent().getExtras().getString("ringurl");

		ringtitle.setText(rptitle);
		// Slides the title in from 500 px to the right over 17 seconds, repeated 50 more times, to
		// give a marquee effect.
		final TranslateAnimation myanim = new TranslateAnimation(500, 0, 0, 0);
		myanim.setFillAfter(true);
		myanim.setDuration(17000);

		myanim.setRepeatCount(50);
		ringtitle.setAnimation(myanim);

		// Starts the bar at 70; the player volume itself only changes when the bar moves while the
		// player is playing.
		rvolume.setProgress(70);

		mpr = new MediaPlayer();
		mpr.setOnBufferingUpdateListener(this);
		mpr.setOnCompletionListener(this);
		ringplay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Only the first tap shows the buffering dialog, because later taps reuse the
				// already prepared player.
				if (!preload) {
					progressDialog = ProgressDialog.show(RingtonePlayer.this,
							"Loading....", "Buffering Ringtone Wait...", true);
					progressDialog.setCancelable(true);
				}

				if (playOnTap) {
					ringplay.setBackgroundResource(R.drawable.pausebutton_ui);
				} else {
					ringplay.setBackgroundResource(R.drawable.playbutton_ui);

				}

				// prepare blocks while the stream buffers, so starting and pausing run off the UI
				// thread.
				new Thread() {
					public void run() {
						if (playOnTap) {
							try {
								// Cleared before the blocking prepare, so the next tap is treated
								// as a pause.
								playOnTap = false;
								if (!preload) {
									mpr.setDataSource(ringurl);
									mpr.prepare();
								}

								mediaFileLengthInMilliseconds = mpr
										.getDuration();
								mpr.start();
								primarySeekBarProgressUpdater();
								progressDialog.dismiss();
								playOnTap = false;

								if (!preload) {
									preload = true;
								}
								primarySeekBarProgressUpdater();
							} catch (IOException | IllegalArgumentException
									| SecurityException | IllegalStateException e) {
								// Any failure to load or start closes the screen and leaves no
								// half-prepared player in use.
								progressDialog.dismiss();
								finish();
							}

						} else {
							playOnTap = true;
							mpr.pause();
						}

					}

				}.start();
			}
		});

		rvolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				volumevalue = progress;

				if (mpr.isPlaying()) {
					// Maps the bar's 0–100 range onto the player's 0–1 volume, e.g. progress 70
					// becomes 0.7f on both channels.
					finalvolumevalue = (float) (volumevalue / 100.0);
					mpr.setVolume(finalvolumevalue, finalvolumevalue);
				}

			}

		});

		ringoption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Index 0 sets the ringtone and index 1 shares it, matching the checks on which
				// below.
				final String[] option = { "Set As Ringtone",
						"Share Ringtone Via" };
				AlertDialog.Builder builder = new AlertDialog.Builder(
						RingtonePlayer.this);
				builder.setIcon(R.drawable.options);

				builder.setTitle("Options")
						.setItems(option, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								if (which == 0) {
									SetRingtone();
								} else if (which == 1) {
									ShareRingtone();
								}
							}
						});
				builder.create();
				builder.show();
			}

		});

	}

	/**
	 * Sets progress to the position as a percentage of the duration, e.g. 15,000 ms of 30,000 ms
	 * gives 50. While the player is still playing it reposts itself one second later, so updates
	 * stop on their own after a pause or completion.
	 */
	private void primarySeekBarProgressUpdater() {
		ringProgressBar.setProgress((int) (((float) mpr.getCurrentPosition() / mediaFileLengthInMilliseconds) * 100));

		if (mpr.isPlaying()) {
			Runnable updater = new Runnable() {
				@Override
				public void run() {
					primarySeekBarProgressUpdater();
				}
			};

			handler.postDelayed(updater, 1000);
		}

	}
}
