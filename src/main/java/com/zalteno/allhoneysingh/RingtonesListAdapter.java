/*
 * Turns the list of song maps built by RingtonesList into row views that show each row's title and
 * duration. It keeps the same list instance it was given and inflates a row only when no recycled
 * view is offered.
 */
package com.zalteno.allhoneysingh;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class RingtonesListAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater = null;
	Uri myUri;
	
	public RingtonesListAdapter(Activity a,
			ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the position itself rather than the row's map; row data is read through the list
		// and nl instead.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		// Reuses the recycled row when one is passed in; otherwise it inflates a new one.
		if (convertView == null)
			vi = inflater.inflate(R.layout.ringtones_row, null);

		TextView title = (TextView) vi.findViewById(R.id.title);
		TextView duration = (TextView) vi.findViewById(R.id.duration);

		HashMap<String, String> song = data.get(position);

		title.setText(song.get(RingtonesList.KEY_TITLE));
		duration.setText(song.get(RingtonesList.KEY_DURATION));

		return vi;
	}
}
