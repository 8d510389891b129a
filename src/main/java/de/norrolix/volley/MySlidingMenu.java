/*
 * Shows ENTRIES as simple rows. Each click creates a fresh fragment for its row instead of reusing
 * one.
 */
package de.norrolix.volley;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The menu behind the content: one entry per screen of the app. A click hands that screen to
 * MainActivity.switchContent.
 */
public class MySlidingMenu extends ListFragment implements Constants {

	/**
	 * The order must match the cases in onListItemClick: row 0 is results, 1 tables, 2 the beach
	 * board and 3 settings.
	 */
	private static final String[] ENTRIES = { "Ergebnisse", "Tabellen", "Beachboard", "Einstellungen" };

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setListAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, ENTRIES));
	}

	@Override
	public void onListItemClick(ListView listView, View view, int pos, long id) {
		Fragment fragment;
		switch (pos) {
		case 0:
			fragment = new ListMaleFemale(ERGEBNISSE);
			break;
		case 1:
			fragment = new ListMaleFemale(TABELLEN);
			break;
		case 2:
			fragment = new BeachboardFragment();
			break;
		// Any position beyond 2, that is settings, lands here.
		default:
			fragment = new PropertiesFragment();
			break;
		}
		// When another activity hosts the menu, the click builds the fragment but shows nothing.
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).switchContent(fragment);
		}
	}
}
