/*
 * Shows the club's beach board as a list of messages, with one header row per day before that
 * day's entries. On first creation it checks for a connected network and starts LoadAllEntries.
 * That task fetches JSON on a background thread, fills entriesList with one map per message and
 * then builds a BeachboardAdapter from it. Without a network only a toast appears. After a
 * finished load the list is saved in the instance state, and a re-created fragment rebuilds the
 * rows from it instead of fetching again. BeachboardItem parses each message's time into the day
 * and time strings that drive both grouping and display.
 */
package de.norrolix.volley;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.norrolix.http.JSONParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeachboardFragment extends ListFragment implements Constants {

	/*edit text and send button*/
	Button send;
	EditText editText;
	
	private ProgressDialog pDialog;
	
	/**
	 * Used by LoadAllEntries.doInBackground for the GET request to url_beachboard.
	 */
	JSONParser jParser = new JSONParser();
	JSONParser jsonParser = new JSONParser();
	/**
	 * Holds one map per message, keyed by TAG_NAME, TAG_NACHRICHT and TAG_TIME, in server order.
	 * It is filled by doInBackground or restored from the saved Bundle, and read back to front
	 * when the rows are built.
	 */
	ArrayList<HashMap<String, String>> entriesList;
	/** True once entriesList holds a finished load; only then is it saved. */
	private boolean loaded;
	// url to get all beachboard entries
	private static String url_beachboard = "http://www.volleyclub.example/app/show_beachboard.php";

	// JSON Node names
	private static final String TAG_SUCCESS = "success";
	/**
	 * These keys name fields of the server's JSON reply and are reused as the keys of each map in
	 * entriesList.
	 */
	private static final String TAG_ENTRIES = "entries";
	private static final String TAG_TIME = "zeit";
	private static final String TAG_NAME = "author";
	private static final String TAG_PID = "id";
	private static final String TAG_NACHRICHT = "nachricht";

	// entries JSONArray
	JSONArray entries = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.show_beachboard, null); 
		getActivity().setTitle("Beachboard SV Musterstadt");
		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key must match the one read in onActivityCreated. An ArrayList of HashMaps of
		// Strings can go into the Bundle as Serializable. A list still loading is not saved, so the
		// re-created fragment loads again.
		if (loaded) {
			outState.putSerializable("Beachboard", entriesList);
		}
	}
	
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// The loading dialog belongs to this activity's window and goes with it.
		if (pDialog != null) {
			pDialog.dismiss();
		}
		super.onDestroy();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// Only a Bundle written by onSaveInstanceState after a finished load holds this key; in
		// every other case a fresh list is made and fetched.
		if (savedInstanceState != null && savedInstanceState.containsKey("Beachboard")) {
			// The cast is unchecked; it relies on onSaveInstanceState having stored an ArrayList
			// of HashMaps under the same key.
			entriesList = (ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("Beachboard");
			loaded = true;
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    String date2ndForm = "";
                    /**
                     * Updating parsed JSON data into ListView
                     * */
                    BeachboardAdapter adapter = new BeachboardAdapter(getActivity());
                    int numberOfHeaders = 0;
                    int numberOfItems = 0;
                    // Walks entriesList from its last element to its first, so rows appear in the
                    // reverse of server order. Example: days A, A, B, B, B read from the end give
                    // the rows header A, two entries, header B, three entries.
                    for (int j = entriesList.size()-1;j >= 0;j--){
                    	BeachboardItem tmp = new BeachboardItem(entriesList.get(j).get(TAG_NAME), entriesList.get(j).get(TAG_TIME), entriesList.get(j).get(TAG_NACHRICHT), entriesList.get(j).get(TAG_PID), BEACHBOARD_ENTRY);
                    	String date2ndFormNew = tmp.onlyDayString;
                    
                    	// date2ndForm starts empty and onlyDayString is always a formatted date,
                    	// so the first element processed always gets a header.
                    	if (!date2ndFormNew.equalsIgnoreCase(date2ndForm)){
                    		/*new day: header row before its entries*/
                    		adapter.add(new BeachboardItem(entriesList.get(j).get(TAG_NAME), entriesList.get(j).get(TAG_TIME), entriesList.get(j).get(TAG_NACHRICHT), entriesList.get(j).get(TAG_PID), BEACHBOARD_HEADER));
                    		numberOfHeaders++;
                    		// numberOfItems counts only the current day's entries, so after the
                    		// loop it holds the size of the last group.
                    		numberOfItems = 0;
                    	}
                    	Log.d(entriesList.get(j).get(TAG_TIME), Integer.toString(numberOfItems));
                    	numberOfItems ++;
                    	adapter.add(tmp);
                    	date2ndForm = date2ndFormNew;
                    }
                    setListAdapter(adapter);
                    // Selects the header of the last day group: (size - numberOfItems) entries
                    // come before it, plus (numberOfHeaders - 1) headers. In the example above
                    // this is 5 - 3 + 2 - 1 = 3, the row of header B. For an empty list the
                    // argument is -1.
                    setSelection(entriesList.size()-numberOfItems+numberOfHeaders-1);
                }
            });
		}
		else {
			// A failed network check leaves this new list empty, and so does a load that does not
			// succeed.
			entriesList = new ArrayList<HashMap<String, String>>();
			if (isNetworkAvailable())
				new LoadAllEntries().execute();
			else Toast.makeText(getActivity(), "Internetverbindung wird ben\u00f6tigt!", Toast.LENGTH_LONG).show();

		}
	}
	/**
	 * Checks that an active network is connected, not that it reaches the server.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, hence the null check before
		// isConnected.
		return activeNetwork != null && activeNetwork.isConnected();
	}
	
	/**
	 * Renders two kinds of row from one list of BeachboardItem, and isHeader picks the layout. The
	 * resource id 0 passed to the superclass is never inflated, because getView inflates its own
	 * rows.
	 */
	public class BeachboardAdapter extends ArrayAdapter<BeachboardItem> {

		public BeachboardAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view;
			BeachboardItem curBBItem = getItem(position);
			if (curBBItem.isHeader){
				view = LayoutInflater.from(getContext()).inflate(R.layout.beachboard_header, null);
				TextView zeit = (TextView) view.findViewById(R.id.beachboard_header_tv);
				// Header text is the weekday name, a space and the dd.MM.yyyy day string.
				zeit.setText(getItem(position).getWeekday() + " " + curBBItem.onlyDayString);
			}
			else{
				view = LayoutInflater.from(getContext()).inflate(R.layout.list_beachboard_entries, null);
				TextView nachricht = (TextView) view.findViewById(R.id.nachricht);
				nachricht.setText(getItem(position).nachricht);
				TextView author = (TextView) view.findViewById(R.id.author);
				author.setText(getItem(position).author);
				TextView zeit = (TextView) view.findViewById(R.id.zeit);
				// Entry rows show only the time of day; the day comes from the header above them.
				zeit.setText(getItem(position).onlyTimeString);
			}
			return view;
		}
	}
	
	/**
	 * Holds one message plus time fields derived once in the constructor. onlyDayString groups the
	 * rows, while onlyTimeString and getWeekday feed the displayed text.
	 */
	private class BeachboardItem{
		private String weekday;
		public String author;
		public String zeit;
		public String nachricht;
		public String id;
		public boolean isHeader;
		
		private final GregorianCalendar calendar;
		
		private final String onlyTimeString;
		private final String onlyDayString;
		
		public BeachboardItem(String author, String zeit, String nachricht, String id, boolean isHeader){
			this.author = author;
			this.zeit = zeit;
			this.nachricht = nachricht;
			this.id = id;
			this.isHeader = isHeader;
			
			// A new GregorianCalendar starts at the current time. If zeit fails to parse, setTime
			// is skipped and the item shows the current time, grouped under today.
			calendar = new GregorianCalendar();
			try {
				// zeit must give the time before the day, for example "18:30 " followed by
				// dd.MM.yyyy. This yields onlyTimeString "18:30".
				calendar.setTime(new SimpleDateFormat("HH:mm dd.MM.yyyy").parse(this.zeit));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			onlyTimeString = new SimpleDateFormat("HH:mm").format(calendar.getTime());
			onlyDayString = new SimpleDateFormat("dd.MM.yyyy").format(calendar.getTime());
		}
		public String getWeekday(){
			String weekday = "Sonntag";
			// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; any other value also
			// gives Sonntag.
			switch(calendar.get(Calendar.DAY_OF_WEEK)){
				case 1:
					weekday = "Sonntag";
					break;
				case 2:
					weekday = "Montag";
					break;
				case 3:
					weekday = "Dienstag";
					break;
				case 4:
					weekday = "Mittwoch";
					break;
				case 5:
					weekday = "Donnerstag";
					break;
				case 6:
					weekday = "Freitag";
					break;
				case 7:
					weekday = "Samstag";
					break;
				default:
					weekday = "Sonntag";
			}
			return weekday;
		}
	}

	/**
	 * Fetches all entries in the background, appends them to entriesList, then rebuilds the list.
	 */
	class LoadAllEntries extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is kept in the fragment field so that both onPostExecute and onDestroy
			// can dismiss it.
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Lade Eintr\u00e4ge");
			pDialog.setIndeterminate(false);
			// The user cannot dismiss the dialog; only onPostExecute or onDestroy closes it.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Sends a GET with no parameters; the reply is read as a JSON object carrying success
			// and entries.
			JSONObject json = jParser.makeHttpRequest(url_beachboard, "GET", params);

			// Check your log cat for JSON reponse
			Log.d("All Entries: ", json.toString());

			try {
				// A missing success key throws JSONException, which is caught below.
				int success = json.getInt(TAG_SUCCESS);
				// Only success == 1 fills the list. Any other value, or a JSON error, leaves
				// entriesList unchanged and an empty list is shown.
				if (success == 1) {
					entries = json.getJSONArray(TAG_ENTRIES);

					// looping through all entries
					for (int i = 0; i < entries.length(); i++) {
						JSONObject c = entries.getJSONObject(i);
						String name = c.getString(TAG_NAME);

						// Line breaks sent as <br /> become newlines for the TextView.
						String nachricht = c.getString(TAG_NACHRICHT).replace("<br />", "\n"); 
						String time = c.getString(TAG_TIME);

						Log.d(name, nachricht);

						// creating new HashMap
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(TAG_NAME, name);
						map.put(TAG_NACHRICHT, nachricht);
						map.put(TAG_TIME, time);

						// Entries are appended to whatever entriesList already holds;
						// onActivityCreated creates it new just before starting the task.
						entriesList.add(map);
					}
					return null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Runs on the UI thread once doInBackground returns, including after a caught JSON error,
		 * so the dialog closes on failure too.
		 */
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			// A fragment left or re-created meanwhile has no activity; its successor loads anew.
			if (getActivity() == null) {
				return;
			}
			loaded = true;
            // runOnUiThread runs the block at once when called from the UI thread, which is where
            // onPostExecute runs.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    String date2ndForm = "";
                    /**
                     * Updating parsed JSON data into ListView
                     * */
                    BeachboardAdapter adapter = new BeachboardAdapter(getActivity());
                    int numberOfHeaders = 0;
                    int numberOfItems = 0;
                    for (int j = entriesList.size()-1;j >= 0;j--){
                    	BeachboardItem tmp = new BeachboardItem(entriesList.get(j).get(TAG_NAME), entriesList.get(j).get(TAG_TIME), entriesList.get(j).get(TAG_NACHRICHT), entriesList.get(j).get(TAG_PID), BEACHBOARD_ENTRY);
                    	String date2ndFormNew = tmp.onlyDayString;

                    	if (!date2ndFormNew.equalsIgnoreCase(date2ndForm)){
                    		/*new day: header row before its entries*/
                    		adapter.add(new BeachboardItem(entriesList.get(j).get(TAG_NAME), entriesList.get(j).get(TAG_TIME), entriesList.get(j).get(TAG_NACHRICHT), entriesList.get(j).get(TAG_PID), BEACHBOARD_HEADER));
                    		numberOfHeaders++;
                    		numberOfItems = 0;
                    	}
                    	Log.d(entriesList.get(j).get(TAG_TIME), Integer.toString(numberOfItems));
                    	numberOfItems ++;
                    	adapter.add(tmp);
                    	date2ndForm = date2ndFormNew;
                    }
                    setListAdapter(adapter);
                    // Same selection rule as in onActivityCreated: the header row of the last day
                    // group.
                    setSelection(entriesList.size()-numberOfItems+numberOfHeaders-1);
                }
            });
            
		}

		/**
		 * Always returns 0 without reading any entries.
		 */
		protected int entriesToday() {
			return 0;
		}
	}

}
