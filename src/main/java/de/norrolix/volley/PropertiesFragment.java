/*
 * Shows the settings screen titled "Einstellungen" and, on creation, toasts the stored user name
 * and a masked password read from "myPrefs". MainActivity.saveProperties writes the same "user"
 * and "password" keys.
 */
package de.norrolix.volley;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

@SuppressLint("WrongViewCast")
public class PropertiesFragment extends Fragment implements Constants {
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.properties, null);
		getActivity().setTitle("Einstellungen");
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences prefs = getActivity().getSharedPreferences("myPrefs",
				getActivity().MODE_PRIVATE);
		// Same default user name as MainActivity uses when nothing is stored.
		String user = prefs.getString("user", "AndroidAppUser");
		String password = prefs.getString("password", "");
		// Each password character shows as "*", so an empty password shows nothing after
		// "Passwort: ".
		Toast.makeText(getActivity(),
				"Name: " + user + "\n" + "Passwort: " + password.replaceAll(".", "*"),
				Toast.LENGTH_LONG).show();
	}

	@SuppressLint("WrongViewCast")
	public void addListenerOnButton() {
		final EditText password = (EditText) getActivity().findViewById(
				R.id.password);
		final EditText text = (EditText) getActivity().findViewById(R.id.user);
		Button btnSubmit = (Button) getActivity().findViewById(R.id.save_button);
		
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				Toast.makeText(
						getActivity(),
						password.getText(), Toast.LENGTH_SHORT).show();
				Log.d("test", "button");
			}
		});
	}
}
