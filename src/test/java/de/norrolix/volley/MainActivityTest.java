/*
 * Checks MainActivity's shell: the start page and title, the home button that toggles the sliding
 * menu, and the screen each menu row opens. It also checks that settings store the user and
 * password in the myPrefs preferences, and that the AsyncTaskManager shows a progress dialog and
 * ends each task with a toast. Every test builds a new activity in start, and most steps wait on
 * the main looper through Screen.waitFor before asserting.
 */
package de.norrolix.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.EditText;

import com.actionbarsherlock.app.ActionBar;

import de.norrolix.asynctaskmanager.core.Task;

import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private MySlidingMenu menu() {
		// Looked up on each call, because the waits below poll until this fragment's adapter
		// exists.
		return (MySlidingMenu) activity.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
	}

	@Test
	public void startsWithStartPageActionBarAndMenuThatSlidesIn() throws Exception {
		assertTrue(Screen.content(activity) instanceof StartpageFragment);
		assertEquals("SV Musterstadt Volleyball", activity.getTitle().toString());
		// The home-as-up flag must be set, or the home item clicked below would not toggle the
		// menu.
		assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		assertEquals(17, activity.getDatabase().getLeaguesCountMen());
		// The menu frame is hidden right after setup and shows only once the looper has run. Each
		// home click after that flips its visibility.
		assertFalse(activity.findViewById(R.id.menu_frame).isShown());

		Screen.waitFor(() -> activity.findViewById(R.id.menu_frame).isShown());
		assertTrue(activity.findViewById(R.id.menu_frame).isShown());
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertFalse(activity.findViewById(R.id.menu_frame).isShown());
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.findViewById(R.id.menu_frame).isShown());
	}

	@Test
	public void eachMenuEntryOpensItsScreenAndHidesTheMenu() throws Exception {
		Screen.waitFor(() -> menu().getListAdapter() != null && activity.findViewById(R.id.menu_frame).isShown());
		assertEquals("[Ergebnisse, Tabellen, Beachboard, Einstellungen]", Screen.rows(menu()).toString());

		Screen.tap(menu(), 0);
		Screen.waitFor(() -> Screen.content(activity) instanceof ListMaleFemale);
		// Row 0 opens ListMaleFemale in results mode and hides the menu again.
		assertEquals(Constants.ERGEBNISSE, ((ListMaleFemale) Screen.content(activity)).type);
		assertFalse(activity.findViewById(R.id.menu_frame).isShown());
		Screen.tap(menu(), 1);
		// Both menu rows use the same fragment class, so the wait is on its type field and not on
		// the class.
		Screen.waitFor(() -> ((ListMaleFemale) Screen.content(activity)).type == Constants.TABELLEN);
		assertEquals("Tabellen", activity.getTitle().toString());
		Screen.tap(menu(), 2);
		// No separate wait is needed, because listed already waits for the board's rows.
		assertTrue(Screen.listed(activity, BeachboardFragment.class) != null);
		Screen.tap(menu(), 3);
		Screen.waitFor(() -> Screen.content(activity) instanceof PropertiesFragment);
		assertEquals("Einstellungen", activity.getTitle().toString());
	}

	@Test
	public void settingsSaveWhatWasTypedAndShowItAgain() throws Exception {
		Screen.tap(menu(), 3);
		Screen.waitFor(() -> activity.findViewById(R.id.edit_user) != null);
		// Opening settings toasts the stored name and password; here the default name and an empty
		// password show.
		assertEquals("Name: AndroidAppUser\nPasswort: ", ShadowToast.getTextOfLatestToast());
		EditText user = (EditText) activity.findViewById(R.id.edit_user);
		user.setText("Anna");
		((EditText) activity.findViewById(R.id.edit_password)).setText("YOUR_ENTRY_CODE");
		activity.findViewById(R.id.save_button).performClick();

		// The toast masks the password with one star per character: 15 characters give 15 stars,
		// while the preference keeps the plain text.
		assertEquals("Name: Anna\nPasswort: ***************", ShadowToast.getTextOfLatestToast());
		assertEquals("YOUR_ENTRY_CODE", activity.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).getString(Constants.PASSWORD, null));
		assertEquals("Anna", activity.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).getString(Constants.USER, null));
		activity.switchContent(new PropertiesFragment());
		// A third toast comes from reopening settings (after the one on opening and the one on
		// saving), and it shows the stored values again.
		Screen.waitFor(() -> ShadowToast.shownToastCount() == 3);
		assertEquals("Name: Anna\nPasswort: ***************", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void taskRunsBehindProgressDialogAndEndsInCompletionToast() throws Exception {
		// The task's callable result appears in the completion toast; here it is true when the
		// mixed count is 9.
		activity.mAsyncTaskManager.setupTask(new Task("Zähle Ligen", () -> activity.getDatabase().getLeaguesCountMixed() == 9));
		Screen.waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("Aufgabe beendet: true", ShadowToast.getTextOfLatestToast());
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Zähle Ligen", shadowOf(dialog).getMessage().toString());
		// The progress dialog is still the latest one, but it was dismissed when the task ended.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void taskThatFailsEndsFalseAndACancelledTaskSaysSo() throws Exception {
		// An exception in the callable ends the task as false instead of crashing the activity.
		activity.mAsyncTaskManager.setupTask(new Task("Fehler", () -> { throw new IllegalStateException(); }));
		Screen.waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("Aufgabe beendet: false", ShadowToast.getTextOfLatestToast());

		// The latch is never counted down, so this task keeps running and its dialog stays up
		// until the cancel below.
		CountDownLatch never = new CountDownLatch(1);
		activity.mAsyncTaskManager.setupTask(new Task("Warte", () -> { never.await(); return true; }));
		Screen.waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
		// Cancelling the progress dialog cancels the task, which toasts the cancel text instead of
		// a completion result.
		ShadowDialog.getLatestDialog().cancel();
		Screen.waitFor(() -> ShadowToast.shownToastCount() > 1);
		assertEquals("Aufgabe abgebrochen", ShadowToast.getTextOfLatestToast());
	}
}
