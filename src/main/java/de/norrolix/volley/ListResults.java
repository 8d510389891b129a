package de.norrolix.volley;

import android.annotation.SuppressLint;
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
import android.widget.TextView;
import android.widget.Toast;

import de.norrolix.beachboard.items.GameItem;
import de.norrolix.http.JSONParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance keeps its own key, name, type, team and URL; they are saved with its state.
 */
@SuppressLint("ValidFragment")
public class ListResults extends ListFragment implements Constants {

	private int specificAll;
	private String specificTeam;
	
	/**
	 * The no-argument constructor leaves these defaults until a saved state replaces them.
	 */
	private String foreignKey ="1838";
	private String leagueName = "Liga";
	private int type = MEN;

	private String url_specific_league = "http://beach-scores.example/beachboard/get_specific_league_results_second_version.php";

	// ProgressDialog
	private ProgressDialog pDialog;
	// Member Variables
	JSONParser jParser = new JSONParser();
	ArrayList<HashMap<String, String>> gamesList;
	/** True once gamesList holds a finished load; only then is it saved. */
	private boolean loaded;
	JSONArray results = null;

	// JSON node names
	private static final String TAG_BALLPUNKTE = "ballpunkte";
	/**
	 * TAG_DATUM and TAG_DATUM_DATE are both "datum", so the map can be read with either name.
	 */
	private static final String TAG_DATUM = "datum";
	private static final String TAG_UHRZEIT = "uhrzeit";
	private static final String TAG_DATUM_DATE = "datum";
	private static final String TAG_WEEKDAY = "weekday";
	private static final String TAG_RESULTS = "results";
	private static final String TAG_HEIM = "teamheim";
	private static final String TAG_GAST = "teamgast";
	private static final String TAG_ERGEBNIS = "ergebnis";
	private static final String TAG_SATZ1 = "satz1";
	private static final String TAG_SATZ2 = "satz2";
	private static final String TAG_SATZ3 = "satz3";
	private static final String TAG_SATZ4 = "satz4";
	private static final String TAG_SATZ5 = "satz5";
	private static final String TAG_HALLE = "halle";
	private static final String TAG_SUCCESS = "success";

	public ListResults() {
	}

	public ListResults(String foreignKey, String leagueName, int type, int specificAll) {
		this.foreignKey = foreignKey;
		this.leagueName = leagueName;
		this.type = type;
		this.specificAll = specificAll;
		url_specific_league = "http://beach-scores.example/beachboard/get_specific_league_results_second_version.php";
	}
	public ListResults(String foreignKey, String leagueName, int type, int specificAll, String specificTeam) {
		this.foreignKey = foreignKey;
		this.leagueName = leagueName;
		this.type = type;
		this.specificAll = specificAll;
		this.specificTeam = specificTeam;
		// This team endpoint also receives specificTeam, which doInBackground posts with every
		// request.
		url_specific_league = "http://beach-scores.example/beachboard/get_specific_team_results_second_version_all.php";
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// The loading dialog belongs to this activity's window and goes with it.
		if (pDialog != null) {
			pDialog.dismiss();
		}
		super.onDestroy();
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("type", this.type);
		outState.putString("leagueName", this.leagueName);
		outState.putString("foreignKey", this.foreignKey);
		outState.putString("specificTeam", this.specificTeam);
		outState.putString("url", this.url_specific_league);
		// Saving the games lets a re-created fragment rebuild its list without another request. A
		// list still loading is not saved, so the re-created fragment loads again.
		if (loaded) {
			outState.putSerializable("myGameList",  gamesList);
		}
	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		if(savedInstanceState!=null){
			this.type = savedInstanceState.getInt("type");
			this.leagueName = savedInstanceState.getString("leagueName");
			this.foreignKey = savedInstanceState.getString("foreignKey");
			this.specificTeam = savedInstanceState.getString("specificTeam");
			this.url_specific_league = savedInstanceState.getString("url");
			this.gamesList = (ArrayList<HashMap<String,String>>) savedInstanceState.getSerializable("myGameList");
		
			Log.d("onCreateView", "notNull");
		}
		
		if (type == MEN) {
			getActivity().setTitle(leagueName + " - Herren");
		} else {
			getActivity().setTitle(leagueName + " - Damen");
		}
		return inflater.inflate(R.layout.list, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// On a fresh start the list begins empty and is filled in the background. Without a
		// network only a toast appears and the list stays empty.
		if (savedInstanceState == null || !savedInstanceState.containsKey("myGameList")) {
			gamesList = new ArrayList<HashMap<String, String>>();
			if (isNetworkAvailable()) {
				// loading results in Background Thread
				new LoadResults().execute();
			} else {
				Toast.makeText(getActivity(),
						"Internetverbindung wird benötigt!", Toast.LENGTH_LONG).show();
			}
		} else {
			this.type = savedInstanceState.getInt("type");
			this.leagueName = savedInstanceState.getString("leagueName");
			this.foreignKey = savedInstanceState.getString("foreignKey");
			Log.d("onActivityCreated", "notNull");
			this.gamesList = (ArrayList<HashMap<String,String>>) savedInstanceState.getSerializable("myGameList");
			Log.d("onActivityCreated1", "notNull");
			loaded = true;
			
			getActivity().runOnUiThread(new Runnable() {
				public void run() {

					// no games saved, nothing to show
					if (gamesList.isEmpty()) {
						return;
					}

					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"dd.MM.yyyy");
					try {
						Date date = dateFormat.parse(gamesList.get(0).get(TAG_DATUM_DATE));

						ResultAdapter adapter = new ResultAdapter(getActivity());
						int firstPosition = -1;
						boolean firstTime = true;

						for (int i = 0; i < gamesList.size(); i++) {
							Date currentDate = dateFormat.parse(gamesList
									.get(i).get(TAG_DATUM));

							HashMap<String, String> tmpGamesL = gamesList
									.get(i);

							// A header row goes before the first game and wherever the date
							// differs from the previous game's. Games of one day must therefore be
							// adjacent. For example, 01.05, 01.05, 08.05 gives header, game, game,
							// header, game.
							if (date.compareTo(currentDate) != 0 || i==0) // Neuer
																			// Spieltag
							{

								// Hier muss nochmal überprüft werden, ob das
								// Spiel bereits gepielt wurde, fals nicht,
								// als fokussiert markieren

								String gespielt = tmpGamesL.get(TAG_ERGEBNIS);

								boolean tmp = false;
								
								// As on a fresh load, only the first header whose first game's
								// result contains no "3" is focused and selected.
								if (!gespielt.contains("3") && firstTime) {// wurde noch
																// nicht
										tmp = true;
										firstTime = false;
										firstPosition = adapter.getCount();
								}
								adapter.add(new GameItem(tmpGamesL
									.get(TAG_DATUM), tmpGamesL
									.get(TAG_UHRZEIT), currentDate, true, tmp
									));
							}
							adapter.add(new GameItem(
									gamesList.get(i).get(TAG_DATUM),
									gamesList.get(i).get(TAG_UHRZEIT),
									gamesList.get(i).get(TAG_HEIM),
									gamesList.get(i).get(TAG_GAST), gamesList
											.get(i).get(TAG_ERGEBNIS),
									gamesList.get(i).get(TAG_SATZ1), gamesList
											.get(i).get(TAG_SATZ2), gamesList
											.get(i).get(TAG_SATZ3), gamesList
											.get(i).get(TAG_SATZ4), gamesList
											.get(i).get(TAG_SATZ5), gamesList
											.get(i).get(TAG_HALLE), currentDate, false));

							date = currentDate;

						}

						setListAdapter(adapter);
						setSelection(firstPosition);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Returns true when an active network is connected.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	/**
	 * Background Async Task to Load all results by making HTTP Request
	 * */
	class LoadResults extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Lade Ergebnisse");
			pDialog.setIndeterminate(false);
			// The dialog cannot be cancelled, so it stays until onPostExecute or onDestroy dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting all results from url
		 * */
		protected String doInBackground(String... args) {
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("ligaid", foreignKey));
			// For league results specificTeam is null.
			params.add(new BasicNameValuePair("specificTeam", specificTeam));

			Log.v("LigaId ausgelesen: ", foreignKey);

			// getting JSON string from URL
			JSONObject json = jParser.makeHttpRequest(url_specific_league,
					"POST", params);

			try {
				// Checking for SUCCESS TAG
				int success = json.getInt(TAG_SUCCESS);

				// Any other success value leaves gamesList empty.
				if (success == 1) {
					// results found
					// Getting Array of Results
					results = json.getJSONArray(TAG_RESULTS);

					// looping through all results
					for (int i = 0; i < results.length(); i++) {
						// A JSONException on any entry ends the loop, and the games already added
						// are kept.
						JSONObject c = results.getJSONObject(i);

						HashMap<String, String> map = new HashMap<String, String>();

						// adding each child node to HashMap key => value
						map.put(TAG_DATUM, c.getString(TAG_DATUM_DATE));
						map.put(TAG_UHRZEIT, c.getString(TAG_UHRZEIT));
						map.put(TAG_HEIM, c.getString(TAG_HEIM));
						map.put(TAG_GAST, c.getString(TAG_GAST));
						map.put(TAG_ERGEBNIS, c.getString(TAG_ERGEBNIS));
						map.put(TAG_SATZ1, c.getString(TAG_SATZ1));
						map.put(TAG_SATZ2, c.getString(TAG_SATZ2));
						map.put(TAG_SATZ3, c.getString(TAG_SATZ3));
						map.put(TAG_SATZ4, c.getString(TAG_SATZ4));
						map.put(TAG_SATZ5, c.getString(TAG_SATZ5));
						map.put(TAG_HALLE, c.getString(TAG_HALLE));
						map.put(TAG_DATUM, c.getString(TAG_DATUM_DATE));

						// adding HashList to ArrayList
						gamesList.add(map);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Always returns null, because onPostExecute reads gamesList directly.
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog **
		 * 
		 * @param file_url
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog after getting all results
			pDialog.dismiss();
			// A fragment left or re-created meanwhile has no activity; its successor loads anew.
			if (getActivity() == null) {
				return;
			}
			loaded = true;
			// updating UI
			getActivity().runOnUiThread(new Runnable() {
				public void run() {

					// no games loaded, nothing to show
					if (gamesList.isEmpty()) {
						// The dialog is already dismissed at this point, so an empty result just
						// leaves the list blank.
						return;
					}

					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"dd.MM.yyyy");
					try {
						Date date = dateFormat.parse(gamesList.get(0).get(
								TAG_DATUM));

						ResultAdapter adapter = new ResultAdapter(getActivity());
						// This becomes the adapter index of the first header whose first game is
						// "0:0". For example, with rows header, game, game, header, it is 3. It
						// stays -1 when every day has been played.
						int firstPosition = -1;

						boolean firstTime = true;

						for (int i = 0; i < gamesList.size(); i++) {

							Date currentDate = dateFormat.parse(gamesList
									.get(i).get(TAG_DATUM));

							HashMap<String, String> tmpGamesL = gamesList
									.get(i);

							if (date.compareTo(currentDate) != 0 || i==0) // Neuer
																			// Spieltag
							{

								// Hier muss nochmal überprüft werden, ob
								// das Spiel bereits gepielt wurde, fals nicht,
								// als fokussiert markieren

								String gespielt = tmpGamesL.get(TAG_ERGEBNIS);

								boolean tmp = false;
								if (gespielt.equalsIgnoreCase("0:0")
										&& firstTime) {// wurde noch
														// nicht
									// gespielt!
									tmp = true;
									// Clearing firstTime limits focus to the earliest unplayed
									// day.
									firstTime = false;
									firstPosition = adapter.getCount();
								}
								adapter.add(new GameItem(tmpGamesL
										.get(TAG_DATUM), tmpGamesL
										.get(TAG_UHRZEIT), currentDate, true, tmp
										));
							}
							adapter.add(new GameItem(
									gamesList.get(i).get(TAG_DATUM),
									gamesList.get(i).get(TAG_UHRZEIT),
									gamesList.get(i).get(TAG_HEIM),
									gamesList.get(i).get(TAG_GAST), gamesList
											.get(i).get(TAG_ERGEBNIS),
									gamesList.get(i).get(TAG_SATZ1), gamesList
											.get(i).get(TAG_SATZ2), gamesList
											.get(i).get(TAG_SATZ3), gamesList
											.get(i).get(TAG_SATZ4), gamesList
											.get(i).get(TAG_SATZ5), gamesList
											.get(i).get(TAG_HALLE), currentDate, false));

							date = currentDate;

						}

						setListAdapter(adapter);
						setSelection(firstPosition);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			});

		}

	}

	public class ResultAdapter extends ArrayAdapter<GameItem> {

		public ResultAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			GameItem currentItem = getItem(position);
			View view;
			
			// Header and game rows use different layouts, so a fresh view is inflated on every
			// call and convertView is never reused.
			if (currentItem.isBreak) {
				
				
					view = LayoutInflater.from(getContext()).inflate(
							R.layout.list_games_header, null);


					TextView datumuhrzeit = (TextView) view
							.findViewById(R.id.result_1_date);
					datumuhrzeit.setText(currentItem.getWeekday() + " - "
							+ currentItem.datum);
					
					if(currentItem.isFocus){
						datumuhrzeit.setFocusable(true);
						datumuhrzeit.setFocusableInTouchMode(true);
						datumuhrzeit.requestFocus();
					}

			} else {

				view = LayoutInflater.from(getContext()).inflate(
						R.layout.list_games, null);

				TextView heim = (TextView) view
						.findViewById(R.id.heim);
				heim.setText(currentItem.heim);

				TextView gast = (TextView) view
						.findViewById(R.id.gast);
				gast.setText(currentItem.gast);

				TextView ergebnis = (TextView) view
						.findViewById(R.id.ergebnis);
				ergebnis.setText(currentItem.ergebnis);

				TextView saetze = (TextView) view
						.findViewById(R.id.saetze);
				// The five sets are joined with two spaces each, exactly as the server sent them.
				saetze.setText(currentItem.satz1 + "  " + currentItem.satz2
						+ "  " + currentItem.satz3 + "  "
						+ currentItem.satz4 + "  " + currentItem.satz5);

				TextView location = (TextView) view
						.findViewById(R.id.halle);
				location.setText(currentItem.halle + " - " + currentItem.uhrzeit + " Uhr");

			}
			return view;
		}
	}
}
