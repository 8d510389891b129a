package de.norrolix.volley;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The first content of MainActivity: a plain start page under the app's title.
 */
public class StartpageFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getActivity().setTitle(R.string.app_name);
		TextView view = new TextView(getActivity());
		view.setPadding(24, 24, 24, 24);
		view.setText("Ergebnisse, Tabellen, Beachboard und Einstellungen findest du im Menü.");
		return view;
	}
}
