package com.zalteno.allhoneysingh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ringtonesite.RingtoneSite;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, its host here, doing Android's part and no more: it starts the activity that
 * the manifest marks MAIN/LAUNCHER, lets its list load from the stand-in ringtone site and prints what the screen
 * shows. Run it with mvn -q test -Dtest=Launcher; its name keeps it out of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		RingtoneSite.start();
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// The list's loading dialog closes when the load ends, so the printed screen is the loaded
		// one.
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		System.out.println("Action bar title: " + activity.getActionBar().getTitle());
		print(activity.getWindow().getDecorView(), null);
	}

	/** Runs the main thread's work until done says so, for ten seconds at most, while background work goes on. */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// Wall-clock deadline, because background threads run for real while the main looper only
		// moves when idled.
		long end = System.currentTimeMillis() + 10000;
		// Idles once before the first check, so work already queued counts.
		shadowOf(Looper.getMainLooper()).idle();
		// On timeout it returns quietly; callers assert the state afterwards.
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Prints each shown text on a line, and each item of a list or spinner as a line of its texts. */
	static void print(View view, StringBuilder line) {
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getCount(); i++) {
				StringBuilder item = new StringBuilder(list.getClass().getSimpleName() + " item:");
				// A fresh row view per item, so items beyond the visible screen are printed too.
				print(list.getAdapter().getView(i, null, list), item);
				System.out.println(item);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// line is passed down so that texts inside a list row join that item's line.
				print(((ViewGroup) view).getChildAt(i), line);
			}
		} else if (view instanceof TextView && line != null) {
			line.append(" ").append(((TextView) view).getText());
		} else if (view instanceof TextView && view.isShown()) {
			System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
	}
}
