/*
 * Shows the standings table of one league as a list, fetching it by POST from a server and turning
 * each team's JSON row into a string map and then into a TeamItem row. onCreateView takes the
 * league id, name and men/women type from saved state when present and sets the title.
 * onActivityCreated then either rebuilds the adapter from a saved table or, when a network is up,
 * starts LoadLeague. LoadLeague fills teamsList off the UI thread, and onPostExecute builds the
 * adapter and sets loaded so that onSaveInstanceState keeps the table. Tapping a row hands a
 * ListResults fragment for that team to MainActivity.switchContent.
 */
package de.norrolix.volley;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.norrolix.beachboard.items.TeamItem;
import de.norrolix.http.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's ValidFragment check is silenced because the three-argument constructor carries state; the
 * framework re-creates fragments through the no-argument constructor, so league id, name and type
 * also travel through the saved-state bundle.
 */
@SuppressLint("ValidFragment")
public class ListTables extends ListFragment implements Constants {
	/**
	 * Keys of the server's JSON and of each row map; TAG_SET and TAG_BALLPOINTS are never read
	 * from JSON but name the combined "plus:minus" entries built in doInBackground, and TAG_LIGAID
	 * is the POST parameter name.
	 */
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_LEAGUE = "league";
	private static final String TAG_PID = "teamid";
	private static final String TAG_NAME = "teamname";
	private static final String TAG_NR = "nr";
	private static final String TAG_SPIELE = "spiele";
	private static final String TAG_SETPLUS = "setplus";
	private static final String TAG_SETMINUS = "setminus";
	private static final String TAG_POINTS = "punkte";
	private static final String TAG_BALLPOINTSPLUS = "ballpunkteplus";
	private static final String TAG_BALLPOINTSMINUS = "ballpunkteminus";
	private static final String TAG_SET = "sets";
	private static final String TAG_BALLPOINTS = "ballpunkte";
	private static final String TAG_POINTSPLUS = "punkteplus";
	private static final String TAG_POINTSMINUS = "punkteminus";
	private static final String TAG_LIGAID = "ligaid";
	
	/**
	 * Defaults apply only when the no-argument constructor runs and no saved state replaces them.
	 */
	private String foreignKey = "1838";
	private int type = MEN;
	private String leagueName = "Liga";
	/**
	 * One map per team keyed by the TAG_ constants; the concrete ArrayList of HashMaps is
	 * Serializable, which putSerializable needs.
	 */
	ArrayList<HashMap<String, String>> teamsList;
	/** True once teamsList holds a finished load; only then is it saved. */
	private boolean loaded;
	
	private static String url_specific_league = "http://league-server.example/beachboard/get_specific_league_second_version.php";
	JSONParser jParser = new JSONParser();
	JSONArray leagues = null;

	/**
	 * Shared between LoadLeague, which creates and dismisses it, and onDestroy, which dismisses it
	 * if the fragment goes first.
	 */
	ProgressDialog pDialog;

	public ListTables(String foreignKey, String leagueName, int type) {
		super();
		this.foreignKey = foreignKey;
		this.type = type;
		this.leagueName = leagueName;
	}
	
	public ListTables() {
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
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A table still loading is not saved, so the re-created fragment loads again.
		if (loaded) {
			outState.putSerializable("Tabellen", teamsList);
		}
		outState.putInt("type", type);
		outState.putString("foreignKey", foreignKey);
		outState.putString("leagueName", leagueName);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Saved values take precedence, since a re-created fragment comes through the no-argument
		// constructor with only the defaults.
		if (savedInstanceState != null) {
			foreignKey = savedInstanceState.getString("foreignKey");
			leagueName = savedInstanceState.getString("leagueName");
			type = savedInstanceState.getInt("type");
		}
		// Any type other than MEN gets the women's title.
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
		// The "Tabellen" key exists only if a finished load was saved, so a table interrupted
		// mid-load falls to the else branch and is fetched again.
		if (savedInstanceState != null && savedInstanceState.containsKey("Tabellen")) {
			teamsList = (ArrayList<HashMap<String, String>>) savedInstanceState
					.getSerializable("Tabellen");
			loaded = true;
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LeagueAdapter adapter = new LeagueAdapter(getActivity());
					// Each map becomes one TeamItem with arguments in the order nr, name, points,
					// sets, ball points, games, the same order onPostExecute uses.
					for (int i = 0; i < teamsList.size(); i++) {
						adapter.add(new TeamItem(teamsList.get(i).get(
								TAG_NR), teamsList.get(i).get(TAG_NAME),
								teamsList.get(i).get(TAG_POINTS), teamsList
										.get(i).get(TAG_SET),
								teamsList.get(i).get(TAG_BALLPOINTS),
								teamsList.get(i).get(TAG_SPIELE)));
					}

					setListAdapter(adapter);
				}
			});
		} else {
			// A fresh empty list that LoadLeague appends to.
			teamsList = new ArrayList<HashMap<String, String>>();
			// Without a network only a toast appears; the list stays empty and loaded stays false.
			if (isNetworkAvailable())
				new LoadLeague().execute();
			else
				Toast.makeText(getActivity(),
						"Internetverbindung wird benötigt!", Toast.LENGTH_LONG)
						.show();
		}
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// A network can be reported without being connected, so both conditions are checked.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	@Override
	public void onListItemClick(ListView l, View v, int pos, long id) {
		TeamItem team = (TeamItem) getListAdapter().getItem(pos);
		Log.d("ausgewähltes Team", team.name);
		// The results screen gets the same league id, name and type plus SPECIFIC and the tapped
		// team's name.
		switchFragment(new ListResults(foreignKey, leagueName, type, SPECIFIC,
				team.name));
	}

	private void switchFragment(Fragment fragment) {
		// A detached fragment has no activity, and only MainActivity can swap content; otherwise
		// the tap does nothing.
		if (getActivity() == null)
			return;
		if (getActivity() instanceof MainActivity) {
			MainActivity ma = (MainActivity) getActivity();
			ma.switchContent(fragment);
		}
	}

	public class LeagueAdapter extends ArrayAdapter<TeamItem> {

		public LeagueAdapter(Context context) {
			// Resource id 0 is passed because getView inflates its own row layout instead of using
			// ArrayAdapter's default.
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is; only its three texts are overwritten below.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.list_leagues, null);
			}

			TextView teamname = (TextView) convertView
					.findViewById(R.id.teamname);
			// For example, 5 games, sets "9:3" and balls "250:200" give "Spiele 5 - Sätze 9:3 -
			// Bälle 250:200".
			teamname.setText("Spiele " + getItem(position).spiele + " - Sätze "
					+ getItem(position).set + " - Bälle "
					+ getItem(position).ballpoints);
			TextView rank = (TextView) convertView.findViewById(R.id.rank);
			// Shows rank and name, e.g. "1 - " followed by the team name.
			rank.setText(getItem(position).rank + " - "
					+ getItem(position).name);
			TextView points = (TextView) convertView.findViewById(R.id.points);
			points.setText(getItem(position).points);
			return convertView;
		}
	}

	class LoadLeague extends AsyncTask<String, String, String> {

		int orientation;

		@Override
		protected void onPreExecute() {
			// Not cancelable, so it stays until onPostExecute or onDestroy dismisses it.
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Lade Tabelle");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {

			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair(TAG_LIGAID, foreignKey));
			Log.v("LigaId ausgelesen: ", foreignKey);
			JSONObject json = jParser.makeHttpRequest(
					url_specific_league, "POST", params);
			Log.d("All Teams: ", json.toString());
			try {
				// Only success 1 fills the list; any other value leaves teamsList empty.
				int success = json.getInt(TAG_SUCCESS);

				if (success == 1) {
					leagues = json.getJSONArray(TAG_LEAGUE);

					for (int i = 0; i < leagues.length(); i++) {
						JSONObject c = leagues.getJSONObject(i);

						HashMap<String, String> map = new HashMap<String, String>();

						map.put(TAG_PID, c.getString(TAG_PID));
						map.put(TAG_NAME, c.getString(TAG_NAME));
						map.put(TAG_NR, c.getString(TAG_NR));
						// Plus and minus are joined with a colon, e.g. setplus 9 and setminus 3
						// give "9:3"; ball points go the same way.
						map.put(TAG_SET, c.getString(TAG_SETPLUS) + ":"
								+ c.getString(TAG_SETMINUS));
						map.put(TAG_POINTS, c.getString(TAG_POINTS));
						map.put(TAG_BALLPOINTS,
								c.getString(TAG_BALLPOINTSPLUS) + ":"
										+ c.getString(TAG_BALLPOINTSMINUS));
						map.put(TAG_SPIELE, c.getString(TAG_SPIELE));
						teamsList.add(map);
					}
				}
			} catch (JSONException e) {
				// A JSONException ends the loop at the failing row; rows added before it stay in
				// teamsList.
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			// A fragment left or re-created meanwhile has no activity; its successor loads anew.
			if (getActivity() == null) {
				return;
			}
			// Set even when the list stayed empty, so an empty table is saved and not fetched
			// again after re-creation.
			loaded = true;

			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LeagueAdapter adapter = new LeagueAdapter(getActivity());
					for (int i = 0; i < teamsList.size(); i++) {
						adapter.add(new TeamItem(teamsList.get(i).get(
								TAG_NR), teamsList.get(i).get(TAG_NAME),
								teamsList.get(i).get(TAG_POINTS),
								teamsList.get(i).get(TAG_SET),
								teamsList.get(i).get(TAG_BALLPOINTS),
								teamsList.get(i).get(TAG_SPIELE)));
					}

					setListAdapter(adapter);
				}
			});
		}
	}
}
