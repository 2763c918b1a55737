package com.zalteno.allhoneysinghh;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Utils {

	// the action bar's list navigation: 0 is "Ringtones", this screen; 1 is "More Apps"
	public static void MenuItemClick(int position, Context context) {
		if (position == 1) {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/search?q=ExampleDev"));
			// Android throws when an activity is started outside an activity task without this
			// flag. Any position other than 1 does nothing.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
