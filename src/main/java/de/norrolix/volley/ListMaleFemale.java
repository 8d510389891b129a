/*
 * Lists the league categories stored in the database and opens the league list of the tapped
 * category. type holds the mode, ERGEBNISSE or TABELLEN: onCreateView restores it from saved state
 * and titles the screen from it. onListItemClick passes the mode on unchanged to ListLeagues,
 * together with the category's foreign id parsed as an integer, which ListLeagues uses as its
 * player group.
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

import de.norrolix.database.DatabaseHandler;

import java.util.List;

public class ListMaleFemale extends ListFragment implements Constants {

	/**
	 * A mode passed on to the leagues opened from this list, not a player group.
	 */
	public int type = TABELLEN;

	public ListMaleFemale() {
		super();
	}

	public ListMaleFemale(int type) {
		super();
		this.type = type;
		// Only this constructor retains the instance. type is also saved, for a fragment rebuilt
		// with the no-argument constructor after the process was ended.
		setRetainInstance(true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("type", this.type);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (savedInstanceState != null) {
			type = savedInstanceState.getInt("type");
		}
		switch (type) {
		case ERGEBNISSE:
			getActivity().setTitle("Ergebnisse");
			break;
		case TABELLEN:
			getActivity().setTitle("Tabellen");
			break;
		default:
			getActivity().setTitle("undefined");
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
		// Reading all categories
		Log.d("Datenbank", "auslesen in Fragments");
		List<League> leagues = db.getAllCategories();

		// Adding categories to list
		for (League league : leagues) {

			// Only name and foreignID are filled, so id and php of each item stay null.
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

		// foreignID must be a decimal integer string, otherwise Integer.parseInt throws
		// NumberFormatException. For example, a category whose id parses to the value of WOMEN
		// opens the women's leagues. With a type other than the two modes, no case matches and a
		// tap does nothing.
		switch (type) {
		case ERGEBNISSE:

			switchFragment(new ListLeagues(Integer.parseInt(league.foreignID),
					ERGEBNISSE));
			break;
		case TABELLEN:

			switchFragment(new ListLeagues(Integer.parseInt(league.foreignID),
					TABELLEN));
			break;
		}
	}

	/**
	 * Uses the same guard as the league list: nothing happens without an attached MainActivity.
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
	 * A private holder, separate from the LeagueItem class in the items package that the league
	 * list uses.
	 */
	private class LeagueItem {

		public String name;
		@SuppressWarnings("unused")
		public String id;
		public String foreignID;
		@SuppressWarnings("unused")
		public String php;

		public LeagueItem(String name, String foreignID) {
			this.name = name;
			this.foreignID = foreignID;
		}

	}

	/**
	 * Works like the league adapter but inflates R.layout.show_categories, while still looking up
	 * the name view by R.id.show_leagues_name.
	 */
	public class LeagueAdapter extends ArrayAdapter<LeagueItem> {

		public LeagueAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.show_categories, null);
			}

			TextView title = (TextView) convertView
					.findViewById(R.id.show_leagues_name);
			title.setText(getItem(position).name);

			return convertView;
		}
	}
}
