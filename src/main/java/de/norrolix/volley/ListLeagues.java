/*
 * Shows the leagues of one player group as a list and opens a league's results or tables when one
 * is tapped. onCreateView restores type and tablesORresults from saved state and titles the screen
 * from them. onActivityCreated fills a LeagueAdapter from the database query chosen by type.
 * onListItemClick builds the next fragment from the tapped item and the same two fields.
 */
package de.norrolix.volley;

import android.content.Context;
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

import de.norrolix.beachboard.items.LeagueItem;
import de.norrolix.database.DatabaseHandler;

import java.util.List;

public class ListLeagues extends ListFragment implements Constants {

	/**
	 * Player group: compared with MEN, WOMEN and MIXED to pick the title and the database query,
	 * and any other value loads the men's leagues.
	 */
	public int type = MEN;
	/**
	 * Chooses what a tap opens: ERGEBNISSE opens results, while TABELLEN or any other value opens
	 * tables.
	 */
	public int tablesORresults = TABELLEN;

	public ListLeagues() {
		super();
	}

	public ListLeagues(int type, int tablesORresults) {
		super();
		this.type = type;
		this.tablesORresults = tablesORresults;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	      super.onSaveInstanceState(outState);
	      outState.putInt("type", this.type);
	      outState.putInt("tablesORresults", this.tablesORresults);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Saved values replace the constructor's, so a fragment re-created through the no-argument
		// constructor still shows the same group and mode.
		if(savedInstanceState!=null)
		{
			type = savedInstanceState.getInt("type");
			tablesORresults = savedInstanceState.getInt("tablesORresults");
		}
		// Changes depending on whether tables or results should be displayed
		switch (tablesORresults) {
		case ERGEBNISSE:
			if (type == MEN) {
				getActivity().setTitle("Ergebnisse - Herren");
			} else if (type == WOMEN) {
				getActivity().setTitle("Ergebnisse - Damen");
			} else if (type == MIXED){
				getActivity().setTitle("Ergebnisse - Mixed (NVV)");
			}
			break;
		case TABELLEN:
			if (type == MEN) {
				getActivity().setTitle("Tabellen - Herren");
			} else if (type == WOMEN) {
				getActivity().setTitle("Tabellen - Damen");
			} else if (type == MIXED){
				getActivity().setTitle("Tabellen - Mixed (NVV)");
			}
			break;
		// Reached only for an unknown mode; a known mode with a type outside the three groups
		// leaves the activity title unchanged.
		default:
			getActivity().setTitle("Tabellen");
			break;
		}
		return inflater.inflate(R.layout.list, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LeagueAdapter adapter = new LeagueAdapter(getActivity());

		// Creating a new database handler
		DatabaseHandler db = new DatabaseHandler(getActivity());
		// Reading all leagues
		List<League> leagues;
		Log.d("Datenbank", "auslesen in Fragments");

		switch (type) {
		case MEN: // Herren
			leagues = db.getAllLeaguesMen();
			break;
		case WOMEN: // Damen
			leagues = db.getAllLeaguesWomen();
			break;
		case MIXED:
			leagues = db.getAllLeaguesMixed();
			break;
		default: // Herren
			leagues = db.getAllLeaguesMen();
			break;
		}

		// Adding leagues to list
		for (League league : leagues) {

			// The item keeps the foreign id, not the local row id, because the foreign id is the
			// key handed to the results and tables fragments.
			adapter.add(new LeagueItem(league.getName(), league._foreign_id));
			// Writing leagues to log
			Log.d("" + league.getName() + " " + league._id, "foreignKey:"
					+ league._foreign_id);
		}

		setListAdapter(adapter);

		db.close();
	}

	@Override
	public void onListItemClick(ListView listView, View view, int pos, long id) {

		LeagueItem league = (LeagueItem) getListAdapter().getItem(pos);

		Log.d("ausgelesene ID", league.foreignID);

		switch (tablesORresults) {
		case ERGEBNISSE:

			// ALL is passed as the scope, and this four-argument constructor makes the results
			// fragment request whole-league results.
			switchFragment(new ListResults(league.foreignID, league.name,
					type, ALL));

			break;
		case TABELLEN:

			switchFragment(new ListTables(league.foreignID, league.name,
					type));
			break;
		default:
			switchFragment(new ListTables(league.foreignID, league.name,
					type));
			break;
		}
	}

		
	/**
	 * Does nothing when the fragment is detached or hosted by an activity other than MainActivity,
	 * so a tap then opens nothing.
	 */
	private void switchFragment(Fragment fragment) {
			if (getActivity() == null)
				return;

			if (getActivity() instanceof MainActivity) {
				MainActivity ma = (MainActivity) getActivity();
				ma.switchContent(fragment);
			}
	}

	/**
	 * Builds each row from R.layout.show_leagues, reusing a recycled view when one is given, and
	 * shows only the league name.
	 */
	public class LeagueAdapter extends ArrayAdapter<LeagueItem> {

		public LeagueAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.show_leagues, null);
			}

			TextView title = (TextView) convertView
					.findViewById(R.id.show_leagues_name);
			title.setText(getItem(position).name);

			return convertView;
		}
	}
}
