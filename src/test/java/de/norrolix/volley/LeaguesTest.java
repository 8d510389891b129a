/*
 * Drives MainActivity under Robolectric from the category list to the league list. It checks that
 * the rows come from the seeded database and that the action bar title follows both category and
 * mode. Screens are changed with switchContent, and Screen.listed waits until the wanted list
 * fragment has an adapter before its rows are read or tapped. The mode given to ListMaleFemale is
 * passed on to the ListLeagues it opens, and it must survive a save and restore of the activity's
 * state.
 */
package de.norrolix.volley;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LeaguesTest {

	private MainActivity activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void categoryLeadsToItsLeaguesFromTheDatabase() throws Exception {
		activity.switchContent(new ListMaleFemale(Constants.ERGEBNISSE));
		ListMaleFemale categories = Screen.listed(activity, ListMaleFemale.class);
		assertEquals("[Herren, Damen, Mixed]", Screen.rows(categories).toString());

		// Damen opens the women's leagues, and their 25 rows match the women's seed count.
		Screen.tap(categories, "Damen");
		List<String> leagues = Screen.rows(Screen.listed(activity, ListLeagues.class));
		assertEquals("Ergebnisse - Damen", activity.getTitle().toString());
		assertEquals(25, leagues.size());
		assertEquals("1.Bundesliga", leagues.get(0));
		assertEquals("Kreisliga 4 (NVV)", leagues.get(24));
	}

	@Test
	public void resultsCategoriesStayResultsWhenRestoredAfterTheProcessEnded() throws Exception {
		// Only the saved bundle carries over. The first activity is paused, saved, stopped and
		// destroyed before a second one is built from the bundle, as when the process has ended.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.get().switchContent(new ListMaleFemale(Constants.ERGEBNISSE));
		Screen.listed(controller.get(), ListMaleFemale.class);
		Bundle state = new Bundle();
		controller.pause().saveInstanceState(state).stop().destroy();

		MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup(state).get();
		Screen.tap(Screen.listed(restored, ListMaleFemale.class), "Herren");
		// The results mode must still be set after the restore; losing it would send the tap into
		// the tables flow.
		assertEquals(Constants.ERGEBNISSE, Screen.listed(restored, ListLeagues.class).tablesORresults);
		assertEquals("Ergebnisse - Herren", restored.getTitle().toString());
	}

	@Test
	public void tablesModeLeadsToTheMixedLeagues() throws Exception {
		activity.switchContent(new ListMaleFemale(Constants.TABELLEN));
		Screen.tap(Screen.listed(activity, ListMaleFemale.class), "Mixed");
		ListLeagues leagues = Screen.listed(activity, ListLeagues.class);
		assertEquals(Constants.TABELLEN, leagues.tablesORresults);
		assertEquals("Tabellen - Mixed (NVV)", activity.getTitle().toString());
		assertEquals("Verbandsliga", Screen.rows(leagues).get(0));
	}

	@Test
	public void titleFollowsCategoryAndMode() throws Exception {
		// Rows are modes 0 to 2 and columns are categories 1 to 3. Mode 2 titles read plain
		// Tabellen for every category, and only Mixed adds the (NVV) suffix.
		String[][] titles = {
				{ "Ergebnisse - Herren", "Ergebnisse - Damen", "Ergebnisse - Mixed (NVV)" },
				{ "Tabellen - Herren", "Tabellen - Damen", "Tabellen - Mixed (NVV)" },
				{ "Tabellen", "Tabellen", "Tabellen" } };
		for (int mode = 0; mode < titles.length; mode++) {
			for (int type = 1; type <= 3; type++) {
				String title = titles[mode][type - 1];
				activity.switchContent(new ListLeagues(type, mode));
				// The title changes only after the fragment switch has run on the looper, so it is
				// waited for before the assert.
				Screen.waitFor(() -> title.equals(activity.getTitle().toString()));
				assertEquals(title, activity.getTitle().toString());
			}
		}
	}

	@Test
	public void unknownCategoryFallsBackToTheMensLeagues() throws Exception {
		// Category 7 lies outside 1 to 3. Row 1 still reads the men's second league, so the men's
		// list is the fallback.
		activity.switchContent(new ListLeagues(7, 0));
		assertEquals("2.Bundesliga Nord", Screen.rows(Screen.listed(activity, ListLeagues.class)).get(1));
	}
}
