/*
 * Stand-in for an Android device: Robolectric hosts the app here. It does only the host's part:
 * it drives the activity's lifecycle and its looper, passes on the user's taps and typing, and
 * prints what the screen shows (title, visible texts, toasts, dialogs, notifications).
 *
 *   start  MainActivity. Commands: the text of a visible row or button taps it; "menu" presses
 *          the action bar's home button; "back" the back button (on the first screen the app
 *          ends); "type <id> <text>" types into a field; "quit".
 *   login  the login SDK example (example/LoginExample), with the -Dlogin="EMAIL PASSWORD APPKEY"
 *          it is given, and a plain activity on screen.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.norrolix.volley.MainActivity;
import de.norrolix.volley.R;
import example.LoginExample;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Device {

	private Toast shownToast;

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Request.method(Device.class, args[0]));
		result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		show(activity);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
			line = line.trim();
			if (line.equals("menu")) {
				shadowOf(activity).clickMenuItem(android.R.id.home);
			} else if (line.equals("back")) {
				activity.onBackPressed();
			} else if (line.startsWith("type ")) {
				String[] words = line.split(" ", 3);
				View field = activity.findViewById(R.id.class.getField(words[1]).getInt(null));
				if (field instanceof EditText && field.isShown()) {
					field.requestFocus();
					((EditText) field).setText(words.length > 2 ? words[2] : "");
				} else {
					System.out.println("(no field " + words[1] + " on screen)");
				}
			} else if (!tap(activity.getWindow().getDecorView(), line)) {
				System.out.println("(nothing on screen reads \"" + line + "\")");
			}
			settle();
			show(activity);
		}
	}

	@Test
	@Config(application = LoginExample.class)
	public void login() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String[] words = System.getProperty("login").split(" ");
		((LoginExample) RuntimeEnvironment.getApplication()).login(words[0], words[1], words[2]);
		settle();
		show(activity);
		// What the SDK's client cached, as a look into the app's storage shows it.
		System.out.println("Cached: " + activity.getSharedPreferences("garbero", Context.MODE_PRIVATE).getAll());
	}

	/** Runs the looper, letting background work and delayed messages come in, for about 2 s. */
	private void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
	}

	private boolean tap(View view, String text) {
		if (!view.isShown()) {
			return false;
		}
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			for (int i = 0; i < list.getChildCount(); i++) {
				if (reads(list.getChildAt(i), text)) {
					int position = list.getFirstVisiblePosition() + i;
					return list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
				}
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (tap(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		} else if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view.performClick();
		}
		return false;
	}

	private boolean reads(View view, String text) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString().equals(text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (reads(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private void show(Activity activity) {
		System.out.println("==== " + activity.getTitle() + " ====");
		print(activity.getWindow().getDecorView());
		Toast toast = ShadowToast.getLatestToast();
		if (toast != null && toast != shownToast) {
			shownToast = toast;
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog:");
			print(dialog.getWindow().getDecorView());
		}
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification notification : shadowOf(notifications).getAllNotifications()) {
			System.out.println("Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
	}

	private void print(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view.getId() == R.id.menu_frame) {
			System.out.println("-- Menü --");
		} else if (view.getId() == R.id.content_frame) {
			System.out.println("-- Inhalt --");
		}
		if (view instanceof EditText) {
			EditText field = (EditText) view;
			System.out.println("[" + view.getResources().getResourceEntryName(view.getId()) + ": "
					+ (field.getText().length() > 0 ? field.getText() : field.getHint()) + "]");
		} else if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
