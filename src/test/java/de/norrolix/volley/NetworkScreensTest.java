/*
 * Drives the screens that load over the network (results, tables and the beachboard) through
 * MainActivity and reads what they show once their requests have answered. leagueOf follows a
 * user's path from the category list through the league list to the results or tables screen for
 * the mode. Other tests cover a missing network, screens rebuilt from saved state without a new
 * request, and re-creation while a load is still pending. They also cover posting to the
 * beachboard with and without stored credentials. The expected rows and counts rest on the data
 * the served responses hold.
 */
package de.norrolix.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.ListFragment;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Runs against stubs/server.py, which run.sh starts. */
@RunWith(RobolectricTestRunner.class)
public class NetworkScreensTest {

	/**
	 * Kept so that tests can re-create the activity. After recreate, the field activity is set
	 * again from controller.get(), because the controller then holds a new instance.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * Returns null when the target screen gets no adapter within waitFor's limit, since listed
	 * returns null then.
	 */
	private ListFragment leagueOf(int mode, String category, String league) throws Exception {
		activity.switchContent(new ListMaleFemale(mode));
		Screen.tap(Screen.listed(activity, ListMaleFemale.class), category);
		Screen.tap(Screen.listed(activity, ListLeagues.class), league);
		// Only results mode leads to ListResults; every other mode leads to ListTables.
		Class<? extends ListFragment> screen = mode == Constants.ERGEBNISSE ? ListResults.class : ListTables.class;
		return Screen.listed(activity, screen);
	}

	private void networkOff() {
		ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how ConnectivityManager reports that there is no connection.
		shadowOf(network).setActiveNetworkInfo(null);
	}

	@Test
	public void resultsShowMatchDaysUnderHeadersAndJumpToTheFirstUnplayedDay() throws Exception {
		ListFragment results = leagueOf(Constants.ERGEBNISSE, "Herren", "1.Bundesliga");
		List<String> rows = Screen.rows(results);
		assertEquals("1.Bundesliga - Herren", activity.getTitle().toString());
		// 11 rows are four day headers, at 0, 3, 6 and 9, each followed by its games: 2 + 2 + 2 +
		// 1.
		assertEquals(11, rows.size());
		assertEquals("Samstag - 26.09.2026", rows.get(0));
		// A game row's child texts are joined by " | ": home team, guest team, result, set scores,
		// and venue with time.
		assertEquals("SV Musterstadt | TV Beispielheim | 3:1 | 25:20  23:25  25:18  25:21   | Sporthalle Nord - 19:30 Uhr", rows.get(1));
		assertEquals("Samstag - 10.10.2026", rows.get(3));
		assertEquals("Samstag - 09.01.2027", rows.get(6));
		assertEquals("Samstag - 23.01.2027", rows.get(9));
		// The selection lands on a day header, row 6, and not on a game row.
		assertEquals(6, results.getSelectedItemPosition());
	}

	@Test
	public void leagueWithoutGamesShowsAnEmptyList() throws Exception {
		activity.switchContent(new ListResults("2", "2.Bundesliga Nord", 1, 0));
		// The load counts as finished once a dialog has been shown and dismissed again.
		Screen.waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		// An empty league leaves the adapter null instead of setting an empty one, and shows no
		// network toast.
		assertNull(((ListFragment) Screen.content(activity)).getListAdapter());
		assertFalse(ShadowToast.showedToast("Internetverbindung wird benötigt!"));

		controller.recreate();
		shadowOf(getMainLooper()).idle();
		// After re-creation the screen still has no adapter, so the empty state survives.
		assertNull(((ListFragment) Screen.content(controller.get())).getListAdapter());
	}

	@Test
	public void eachScreenLoadsItsOwnLeagueWhenAnotherWasCreatedAfterIt() throws Exception {
		ListResults results = new ListResults("1", "1.Bundesliga", 1, 0);
		// Built and never shown. The screen shown above must still load its own league and not the
		// one built last.
		new ListResults("2", "2.Bundesliga Nord", 1, 1, "SV Musterstadt");
		activity.switchContent(results);
		assertEquals(11, Screen.rows(Screen.listed(activity, ListResults.class)).size());
		assertEquals("1.Bundesliga - Herren", activity.getTitle().toString());

		ListTables table = new ListTables("26", "1.Bundesliga", 2);
		new ListTables("1", "1.Bundesliga", 1);
		activity.switchContent(table);
		// That tables response holds three teams, so three rows show.
		assertEquals(3, Screen.rows(Screen.listed(activity, ListTables.class)).size());
		assertEquals("1.Bundesliga - Damen", activity.getTitle().toString());
	}

	@Test
	public void withoutNetworkScreensOnlyToast() throws Exception {
		networkOff();
		activity.switchContent(new ListResults("1", "1.Bundesliga", 1, 0));
		Screen.waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("Internetverbindung wird benötigt!", ShadowToast.getTextOfLatestToast());
		// Without a network the screen only toasts and never sets an adapter.
		assertNull(((ListFragment) Screen.content(activity)).getListAdapter());
	}

	@Test
	public void tableShowsRankPointsAndGamesSetsBalls() throws Exception {
		List<String> rows = Screen.rows(leagueOf(Constants.TABELLEN, "Damen", "1.Bundesliga"));
		assertEquals("1.Bundesliga - Damen", activity.getTitle().toString());
		// Each table row reads rank - team, then points, then games, sets and balls.
		assertEquals("[1 - SV Musterstadt | 3 | Spiele 1 - Sätze 3:1 - Bälle 96:87, "
				+ "2 - DJK Vorlage | 0 | Spiele 0 - Sätze 0:0 - Bälle 0:0, "
				+ "3 - TSV Modellberg | 0 | Spiele 1 - Sätze 1:3 - Bälle 87:96]", rows.toString());
	}

	@Test
	public void teamInTableOpensOnlyThatTeamsResults() throws Exception {
		ListFragment table = leagueOf(Constants.TABELLEN, "Herren", "1.Bundesliga");
		// Tapping the third team opens ListResults limited to that team: all 6 rows are day
		// headers or games with that team.
		Screen.tap(table, 2);
		List<String> rows = Screen.rows(Screen.listed(activity, ListResults.class));
		assertEquals(6, rows.size());
		for (String row : rows) {
			assertTrue(row, row.contains("Samstag") || row.contains("VC Probedorf"));
		}
	}

	@Test
	public void beachboardGroupsEntriesByDayWithLineBreaks() throws Exception {
		activity.switchContent(new BeachboardFragment());
		List<String> rows = Screen.rows(Screen.listed(activity, BeachboardFragment.class));
		assertEquals("Beachboard SV Musterstadt", activity.getTitle().toString());
		assertEquals("Montag 07.12.2026", rows.get(0));
		assertEquals("Trainerin Jana | 18:05 | Training am Donnerstag fällt aus.\nDie Halle ist gesperrt.", rows.get(1));
		assertEquals("Max | 20:41 | Wer fährt am Samstag mit zum Auswärtsspiel?", rows.get(2));
		assertEquals("Samstag 12.12.2026", rows.get(3));
		assertEquals("Montag 14.12.2026", rows.get(5));
	}

	@Test
	public void messageWithTheEntryCodeAppearsOnTheReopenedBeachboard() throws Exception {
		activity.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit()
				.putString(Constants.USER, "Testerin").putString(Constants.PASSWORD, "YOUR_ENTRY_CODE").commit();
		activity.switchContent(new BeachboardFragment());
		BeachboardFragment board = Screen.listed(activity, BeachboardFragment.class);
		EditText message = (EditText) activity.findViewById(R.id.edit_message);
		message.setText("Wer bringt den Ball mit?");
		// The message field itself is passed as the view.
		activity.sendMessage(message);

		// A successful post replaces the board with a new instance, which is why the wait is for a
		// different content fragment.
		Screen.waitFor(() -> Screen.content(activity) != board);
		BeachboardFragment reopened = Screen.listed(activity, BeachboardFragment.class);
		assertTrue(reopened != board);
		List<String> rows = Screen.rows(reopened);
		// The time is the time of the post, so it is matched as two two-digit fields.
		assertTrue(rows.toString(), rows.get(rows.size() - 1).matches("Testerin \\| \\d\\d:\\d\\d \\| Wer bringt den Ball mit\\?"));
	}

	@Test
	public void messageWithoutTheEntryCodeLeadsToSettings() throws Exception {
		activity.switchContent(new BeachboardFragment());
		int entries = Screen.rows(Screen.listed(activity, BeachboardFragment.class)).size();
		// With no credentials stored, sending leads to a toast and the settings screen.
		activity.sendMessage(null);
		Screen.waitFor(() -> Screen.content(activity) instanceof PropertiesFragment);
		assertTrue(ShadowToast.showedToast("Name und Passwort setzen!"));
		assertTrue(Screen.content(activity) instanceof PropertiesFragment);

		activity.switchContent(new BeachboardFragment());
		// The row count is unchanged, so nothing was posted.
		assertEquals(entries, Screen.rows(Screen.listed(activity, BeachboardFragment.class)).size());
	}

	/** Right after re-creation, before any request could answer, the screen holds the same rows. */
	private void assertRebuildsFromSavedState(Class<? extends ListFragment> type) throws Exception {
		ListFragment before = Screen.listed(activity, type);
		List<String> rows = Screen.rows(before);
		String title = activity.getTitle().toString();
		controller.recreate();
		activity = controller.get();
		// The looper is idled only once and waitFor is never called, so the rows must come from
		// saved state and not from an answered request.
		shadowOf(getMainLooper()).idle();
		ListFragment after = (ListFragment) Screen.content(activity);
		// It must be a new fragment instance of the same class, with the same rows and title.
		assertTrue(after != before && type.isInstance(after));
		assertEquals(rows, Screen.rows(after));
		assertEquals(title, activity.getTitle().toString());
	}

	@Test
	public void savedScreensRebuildWithoutANewRequest() throws Exception {
		activity.switchContent(new ListMaleFemale(Constants.TABELLEN));
		// The Mixed tables league list is the ListLeagues case checked below.
		Screen.tap(Screen.listed(activity, ListMaleFemale.class), "Mixed");
		assertRebuildsFromSavedState(ListLeagues.class);
		leagueOf(Constants.TABELLEN, "Herren", "1.Bundesliga");
		assertRebuildsFromSavedState(ListTables.class);
		leagueOf(Constants.ERGEBNISSE, "Herren", "1.Bundesliga");
		assertRebuildsFromSavedState(ListResults.class);
		activity.switchContent(new BeachboardFragment());
		assertRebuildsFromSavedState(BeachboardFragment.class);
		activity.switchContent(new CopyOfBeachboardFragment());
		assertRebuildsFromSavedState(CopyOfBeachboardFragment.class);
	}

	/** Re-created while its load still waits: the old dialog goes, the new screen loads and shows the rows. */
	private void assertLoadsAgainWhenRecreatedWhileLoading(ListFragment screen) throws Exception {
		// The runnables of background tasks are collected instead of run, so every load stays
		// pending until run by hand.
		List<Runnable> loads = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		activity.switchContent(screen);
		shadowOf(getMainLooper()).idle();
		Dialog loading = ShadowDialog.getLatestDialog();
		controller.recreate();
		activity = controller.get();
		shadowOf(getMainLooper()).idle();
		// Re-creation must dismiss the dialog of the old load.
		assertFalse(loading.isShowing());
		// Two pending loads: one from the first screen and one from the re-created screen.
		assertEquals(2, loads.size());

		// Running both loads, the old one included, must still leave rows on the new screen.
		loads.forEach(Runnable::run);
		assertFalse(Screen.rows(Screen.listed(activity, screen.getClass())).isEmpty());
		// Restores the default executor so the next call and later tests run tasks normally.
		ShadowPausedAsyncTask.overrideExecutor(null);
	}

	@Test
	public void screensRecreatedWhileLoadingLoadAgain() throws Exception {
		// Three screens are checked in one test; each call leaves activity pointing at the latest
		// re-created instance.
		assertLoadsAgainWhenRecreatedWhileLoading(new BeachboardFragment());
		assertLoadsAgainWhenRecreatedWhileLoading(new ListTables("1", "1.Bundesliga", 1));
		assertLoadsAgainWhenRecreatedWhileLoading(new ListResults("1", "1.Bundesliga", 1, 0));
	}
}
