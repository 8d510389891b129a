/*
 * Tests the league database through a DatabaseHandler opened on the Robolectric application
 * context. It checks the seeded categories and leagues with their foreign ids, then updates,
 * deletes and adds, a reseed through onUpgrade, and a lookup that fails. Each test expects to
 * start from the seeded rows, so the counts asserted after other tests' edits only hold if those
 * edits are not visible.
 */
package de.norrolix.database;

import static org.junit.Assert.assertEquals;

import de.norrolix.volley.League;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

	private DatabaseHandler db;

	@Before
	public void open() {
		// A new handler before every test; no test reads rows written by another.
		db = new DatabaseHandler(RuntimeEnvironment.getApplication());
	}

	@Test
	public void seedsCategoriesAndLeaguesWithTheirForeignIds() {
		List<League> categories = db.getAllCategories();
		assertEquals(3, categories.size());
		assertEquals("Mixed", categories.get(2).getName());
		// The foreign key is kept as a string, and index 2 is the third category.
		assertEquals("3", categories.get(2).getForeignKey());
		assertEquals(17, db.getLeaguesCountMen());
		assertEquals(25, db.getLeaguesCountWomen());
		assertEquals(9, db.getLeaguesCountMixed());

		// Local ids and foreign ids differ: men's id 9 carries foreign id 12, and women's ids 1,
		// 24 and 25 carry 26, 55 and 56, so a foreign id cannot be worked out from a position.
		League regional = db.getLeagueMen(9);
		assertEquals("Regionalliga S\u00fcd", regional.getName());
		assertEquals("12", regional.getForeignKey());
		assertEquals("59", db.getAllLeaguesMixed().get(1).getForeignKey());
		assertEquals("26", db.getLeagueWomen(1).getForeignKey());
		assertEquals("55", db.getLeagueWomen(24).getForeignKey());
		assertEquals("56", db.getLeagueWomen(25).getForeignKey());
	}

	@Test
	public void updatesDeletesAndCountsLeagues() {
		League league = db.getLeagueMixed(1);
		league.setName("Verbandsliga Nord");
		assertEquals(1, db.updateLeaguesMixed(league));
		assertEquals("Verbandsliga Nord", db.getLeagueMixed(1).getName());
		// An update of an id that has no row reports 0 changed rows instead of throwing.
		assertEquals(0, db.updateLeaguesWomen(new League(99, "Keine", "0")));

		db.deleteLeagueMen(db.getLeagueMen(1));
		// Deleting an id with no row changes nothing: after both deletes the count drops only from
		// 17 to 16.
		db.deleteLeagueMen(new League(99, "Keine", "0"));
		assertEquals(16, db.getLeaguesCountMen());
		// With id 1 gone, the next seeded league comes first, so the list keeps seed order.
		assertEquals("2.Bundesliga Nord", db.getAllLeaguesMen().get(0).getName());

		db.addLeagueWomen(new League(0, "Kreisliga 5 (NVV)", "57"));
		assertEquals(26, db.getAllLeaguesWomen().size());
	}

	@Test
	public void upgradeReseedsEveryTable() {
		db.deleteLeagueWomen(db.getLeagueWomen(3));
		db.addCategory(new League(0, "Jugend", "4"));
		// Called directly with versions 16 to 17; afterwards the deleted women's league is back
		// (25) and the added category is gone (3).
		db.onUpgrade(db.getWritableDatabase(), 16, 17);
		assertEquals(25, db.getLeaguesCountWomen());
		assertEquals(3, db.getAllCategories().size());
	}

	/**
	 * Id 99 is past the 25 seeded women's leagues, and the lookup throws instead of returning
	 * null.
	 */
	@Test(expected = RuntimeException.class)
	public void lookingUpAMissingLeagueThrows() {
		db.getLeagueWomen(99);
	}
}
