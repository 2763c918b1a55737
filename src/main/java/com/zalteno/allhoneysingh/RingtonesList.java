/*
 * Shows a list of ringtones fetched as XML from a remote address, with an action-bar dropdown and
 * banner and interstitial ads. When a network is available, DownloadFileAsync turns each song
 * element into a map in songsList and builds the adapter off the UI thread. onPostExecute then
 * attaches the adapter and loads an interstitial. A tap reads the title and ringtone URL from the
 * shared NodeList nl at the tapped position and starts RingtonePlayer, so list rows and nl must
 * stay in the same order. Without a network only an alert appears and nothing loads.
 */
package com.zalteno.allhoneysingh;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.zalteno.allhoneysinghh.Utils;
import com.zalteno.allhoneysinghh.XMLParser;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RingtonesList extends SherlockActivity implements
		ActionBar.OnNavigationListener {

	ProgressDialog progressDialog;
	ListView list;
	RingtonesListAdapter adapter;
	XMLParser parser;
	String xml;
	Document doc;
	NodeList nl;
	Element e;
	HashMap<String, String> map;

	/**
	 * Tag names looked up inside each song element; the same strings serve as the keys of each row
	 * map.
	 */
	static final String KEY_ID = "id";
	static final String KEY_TITLE = "title";
	static final String KEY_SONG = "song";
	static final String KEY_ARTIST = "artist";
	static final String KEY_DURATION = "duration";
	static final String KEY_RURL = "ringtone_url";

	ArrayList<HashMap<String, String>> songsList = new ArrayList<HashMap<String, String>>();
	private InterstitialAd interstitial;

	/**
	 * Fills the action-bar dropdown from the locations array; selections are delivered to
	 * onNavigationItemSelected.
	 */
	public void sherlockbar() {
		ArrayAdapter<CharSequence> list = ArrayAdapter.createFromResource(
				getSupportActionBar().getThemedContext(), R.array.locations,
				R.layout.sherlock_spinner_item);
		list.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);

		getSupportActionBar().setNavigationMode(
				ActionBar.NAVIGATION_MODE_LIST);
		getSupportActionBar().setListNavigationCallbacks(list, this);
	}

	/**
	 * Requests a full-screen ad and shows it as soon as it finishes loading.
	 */
	public void interstitialload() {
		// Create the InterstitialAd and set the adUnitId (interstitial ad unit
		// ID).
		interstitial = new InterstitialAd(this);
		interstitial
				.setAdUnitId(getString(R.string.admob_fullscreen_id));

		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

		// Begin loading your interstitial.
		interstitial.loadAd(adRequest);

		// Set the AdListener.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				interstitial.show();
			}
		});
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}

	/**
	 * True only when there is an active network and it reports connected; a null NetworkInfo means
	 * there is no network.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm
				.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_Sherlock);
		setContentView(R.layout.ringtone_main);
		this.setTitle("Ringtones");
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		sherlockbar();

		if (isNetworkAvailable()) {

			list = (ListView) findViewById(R.id.listrr);
			new DownloadFileAsync().execute();

			AdView mAdView = (AdView) findViewById(R.id.ringtonelistbannerad);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);

			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// nl is assigned in the background task; rows only exist after onPostExecute
					// attaches the adapter, so a tap always finds it set.
					Element element = (Element) nl.item(position);

					Intent in = new Intent(RingtonesList.this,
							RingtonePlayer.class);
					// These keys match what RingtonePlayer reads back: "index", KEY_TITLE
					// ("title") and "ringurl".
					in.putExtra("index", position);
					in.putExtra(KEY_TITLE, parser.getValue(element, KEY_TITLE));
					in.putExtra("ringurl", parser.getValue(element, KEY_RURL));

					startActivity(in);
				}
			});
		} else {

			AlertDialog.Builder builder = new AlertDialog.Builder(
					RingtonesList.this);
			builder.setMessage("No Internet Connection").setTitle(
					"Connection Problem").setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
						}
					});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
	}

	/**
	 * Decodes the Base64 list address and returns it as UTF-8 text; it returns null if the
	 * encoding is unsupported.
	 */
	public String getListUrl() {
		byte[] data = Base64
				.decode("aHR0cDovLzE5Mi4xODUuMzUuNjUvfmlkb21haW4vcmRhcHBzL0hzaW5naC9ocm5nL2hybmdfbGlzdC54bWw=",
						Base64.DEFAULT);
		String actual = null;
		try {
			actual = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e1) {

		}
		return actual;
	}

	/**
	 * Passes the selected dropdown position to Utils.MenuItemClick with the application context,
	 * and reports the event as not handled.
	 */
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		Utils.MenuItemClick(itemPosition, getApplicationContext());
		return false;
	}

	/**
	 * Runs in this order: onPreExecute shows the dialog, doInBackground fetches and parses the
	 * list, and onPostExecute attaches the adapter, closes the dialog and loads the interstitial.
	 */
	class DownloadFileAsync extends AsyncTask<Object, Void, String> {

		@Override
		protected String doInBackground(Object... params) {
			parser = new XMLParser();
			// This fetch is a blocking network call, which is why it runs in doInBackground.
			xml = parser.getXmlFromUrl(getListUrl());

			doc = parser.getDomElement(xml);
			nl = doc.getElementsByTagName(KEY_SONG);

			for (int i = 0; i < nl.getLength(); i++) {

				// Each song gets a new map, so the rows do not share a single map.
				map = new HashMap<String, String>();
				e = (Element) nl.item(i);
				map.put(KEY_ID, parser.getValue(e, KEY_ID));
				map.put(KEY_TITLE, parser.getValue(e, KEY_TITLE));
				map.put(KEY_ARTIST, parser.getValue(e, KEY_ARTIST));
				map.put(KEY_DURATION, parser.getValue(e, KEY_DURATION));
				map.put(KEY_RURL, parser.getValue(e, KEY_RURL));

				songsList.add(map);

				// A new adapter is built on each pass and only the last one, wrapping the full
				// list, is kept; with no song elements the loop never runs and adapter stays null.
				adapter = new RingtonesListAdapter(RingtonesList.this,
						songsList);

			}
			return null;

		}

		@Override
		protected void onPostExecute(String xml) {

			// onPostExecute runs on the UI thread, so the adapter can be attached to the ListView
			// here.
			list.setAdapter(adapter);
			progressDialog.dismiss();
			interstitialload();

			super.onPostExecute(xml);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(RingtonesList.this, "", "Loading....",
					false);
		}

	}

}
