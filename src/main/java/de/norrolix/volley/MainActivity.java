/*
 * Hosts a sliding side menu and a content frame, swaps fragments into the frame on request and
 * handles two actions that take a View: saving a user name and password to the "myPrefs"
 * preferences and posting a message to a server. Other screens reach it through switchContent and
 * getDatabase. A static DatabaseHandler is opened in onCreate and onRestart and closed in onPause.
 * An AsyncTaskManager hands a running Task across a configuration change through the
 * non-configuration instance, and onTaskComplete reports its outcome as a toast.
 */
package de.norrolix.volley;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import de.norrolix.asynctaskmanager.core.AsyncTaskManager;
import de.norrolix.asynctaskmanager.core.OnTaskCompleteListener;
import de.norrolix.asynctaskmanager.core.Task;
import de.norrolix.database.DatabaseHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class MainActivity extends SlidingFragmentActivity implements Constants, OnTaskCompleteListener {
	private Fragment mContent;
	private SlidingMenu menu;
	private EditText editText;
	private EditText editUser;
	private EditText editPassword;
	private String message;
	String name;
	String code;
	public static ProgressDialog pDialog;
	private final String newEntry = "http://club-guestbook.example/includes/work.php";
	/**
	 * Held by each send thread for its whole post, so two quick sends post one after the other.
	 */
	private final Object lock = new Object();

	private static DatabaseHandler db;
	public AsyncTaskManager mAsyncTaskManager;

	@Override
	protected void onRestart(){
		super.onRestart();
		// Returning from the stopped state opens a new handler, since onPause closed the previous
		// one.
		db = new DatabaseHandler(this);
	}

	@Override
	protected void onPause() {
		db.close();
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These checks only log; the activity restores nothing itself from the bundle.
		if (savedInstanceState != null) {
			Log.d("MainActivity", "savedInstanceState != null");
			if (savedInstanceState.containsKey("leagueName")) {
				Log.d("MainActivity", "contains myGameList");
			}
		}

		// Created before handleRetainedTask so a task kept by the previous instance reattaches to
		// this one as listener.
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		mAsyncTaskManager.handleRetainedTask(getLastCustomNonConfigurationInstance());
		getSupportActionBar().setIcon(R.drawable.device_access_storage);
		setBehindContentView(R.layout.menu_frame);
		setContentView(R.layout.content_frame_main);
		
		menu = getSlidingMenu();
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		menu.setFadeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The menu fragment is replaced on every create, re-created activities included.
		getSupportFragmentManager().beginTransaction().disallowAddToBackStack().replace(R.id.menu_frame, new MySlidingMenu())
				.commit();
		// A re-created activity keeps the content its fragment manager restores.
		if (savedInstanceState == null) {
			switchContent(new StartpageFragment());
		}
		db = new DatabaseHandler(this);
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Whatever the manager returns here comes back through
		// getLastCustomNonConfigurationInstance in the next onCreate.
		return mAsyncTaskManager.retainTask();
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Workaround to show SlideMenu on Application Start
		new Handler().postDelayed(new Runnable() {
			public void run() {
				toggle();
	        }
	    }, 100L);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	/**
	 * Mithilfe des listeners wird zwischen den Einträgen der ActionBar
	 * unterschieden
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			toggle();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public void switchContent(Fragment fragment) {
		mContent = fragment;
		// Every switch is pushed on the back stack under the fragment's toString name; showContent
		// then closes the side menu so the new content is visible.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(fragment.toString()).commit();
		menu.showContent();
	}

	@Override
	public void onBackPressed() {
		int count = getSupportFragmentManager().getBackStackEntryCount();
		Log.d("Backstack Anzahl:", String.valueOf(count));
		// With a single entry left, back ends the process instead of popping to an empty content
		// frame.
		if(count == 1){	
			System.exit(0);
		}
		super.onBackPressed();
	}
	
	 public DatabaseHandler getDatabase(){
		 return db;
	 }

	/**
	 * Speichert Einstellungen ab
	 */
	public void saveProperties(View view) {
		editUser = (EditText) findViewById(R.id.edit_user);
		editPassword = (EditText) findViewById(R.id.edit_password);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView()
				.getWindowToken(), 0);
		SharedPreferences myPrefs = getSharedPreferences("myPrefs",
				MODE_PRIVATE);

		// The hint shows the previously saved user name, defaulting to "AndroidAppUser".
		editUser.setHint(myPrefs.getString("user", "AndroidAppUser"));
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		// Whatever is in the field, an empty one included, replaces the stored value; the password
		// below is handled the same way.
		if (editUser.getText().toString() != null) {
			prefsEditor.putString("user", editUser.getText().toString());
		} else {
			prefsEditor.putString("user", "");
		}
		if (editPassword.getText().toString() != null) {
			prefsEditor.putString("password", editPassword.getText().toString());
		} else {
			prefsEditor.putString("password", "");
		}

		prefsEditor.commit();
		// The toast masks the password with replaceAll(".", "*"), so "abc" shows as "***".
		Toast.makeText(
				this,
				"Name: " + editUser.getText() + "\n" + "Passwort: "
						+ editPassword.getText().toString().replaceAll(".", "*"), Toast.LENGTH_LONG).show();
	}

	/**
	 * Sendet eine Nachricht an den Server
	 */
	public void sendMessage(View view) {
		editText = (EditText) findViewById(R.id.edit_message);
		message = editText.getText().toString();
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		SharedPreferences prefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
		name = prefs.getString("user", "AndroidAppUser");
		code = prefs.getString("password", "");
		// The message is only posted when the stored password equals the fixed code; otherwise the
		// user is sent to the settings screen.
		if (code.equals("YOUR_ENTRY_CODE")) {
			Log.d("Nachricht:", message);
			Thread trd = new Thread(new Runnable() {
				public void run() {
					synchronized (lock) {
						HttpClient httpclient = new DefaultHttpClient();
						HttpPost httppost = new HttpPost(newEntry);
						HttpResponse response = null;
						try {
							List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
									2);
							nameValuePairs.add(new BasicNameValuePair(
									"nachricht", message));
							nameValuePairs.add(new BasicNameValuePair(
									"btn_abschicken", "Eintragen"));
							nameValuePairs
									.add(new BasicNameValuePair("code", "YOUR_ENTRY_CODE"));
							nameValuePairs.add(new BasicNameValuePair("name",
									name));
							httppost.setEntity(new UrlEncodedFormEntity(
									nameValuePairs, HTTP.UTF_8));
							// Execute HTTP Post Request
							response = httpclient
									.execute(httppost);
						} catch (ClientProtocolException e) {
						} catch (IOException e) {
						}
						// The connection manager is shut down after each post, whether it
						// succeeded or threw.
						httpclient.getConnectionManager().shutdown();
						// Counts as sent whenever any HTTP response came back, whatever its status
						// code.
						final boolean sent = response != null;
						// Back on the UI thread: the board is reopened once the post is done; a
						// failed post says so and keeps the typed message.
						runOnUiThread(new Runnable() {
							public void run() {
								if (sent) {
									switchContent(new BeachboardFragment());
									imm.hideSoftInputFromWindow(getWindow().getDecorView()
											.getWindowToken(), 0);
								} else {
									Toast.makeText(MainActivity.this, "Nachricht konnte nicht gesendet werden!",
											Toast.LENGTH_LONG).show();
								}
							}
						});
					}
				}
			});
			trd.start();
		} else {
			Toast.makeText(this, "Name und Passwort setzen!", Toast.LENGTH_LONG)
					.show();
			switchContent(new PropertiesFragment());
		}
	}

	@Override
	public void onTaskComplete(Task task) {
        if (task.isCancelled()) {
            Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG).show();
        } else {
            Boolean result = null;
            try {
                // get may throw; result then stays null and the toast shows "null".
                result = task.get();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Toast.makeText(this, getString(R.string.task_completed, result != null ? result.toString() : "null"), Toast.LENGTH_LONG).show();
        }
	}
}
