/*
 * Stores league lists in a local SQLite database made of five tables with the same columns (id,
 * name, foreign_id): three gender tables, one category table and one youth table. The tables are
 * created and filled with fixed rows the first time the database is opened, and rebuilt from
 * scratch when the version changes. Each public or package method opens a database through the
 * helper, runs one statement against one table, and copies rows to or from League objects. The
 * read methods put their cursor in the shared cursorObj field, reassigning and closing it on each
 * call, so the field holds whichever cursor the latest read opened.
 */
package de.norrolix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.norrolix.volley.League;

import java.util.ArrayList;
import java.util.List;

/**
 * Database Handler provides the database functions for easier access to the underlying database
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 17;

    // Database Name
    private static final String DATABASE_NAME = "BeachboardDatabase";

    // Table names
    private static final String TABLE_MEN = "men";
    private static final String TABLE_WOMEN = "women";
    private static final String TABLE_YOUTH = "youth";
    private static final String TABLE_MIXED = "mixed";
    /**
     * The category table. addCategoryInitial seeds it, addCategory adds to it and getAllCategories
     * reads it.
     */
    private static final String TABLE_LEAGUES = "overview_leagues";
    private static final String TABLE_SETTINGS = "settings";

    // Table columns names
    private static final String KEY_ID = "id";
    /**
     * All five tables use these columns in this order. Every reader reads id, name and foreign_id
     * with getString(0), (1) and (2), so it depends on this order.
     */
    private static final String KEY_NAME = "name";
    private static final String KEY_FOREIGN = "foreign_id";

    /**
     * Each read method reassigns this field and closes it before returning, so after any call it
     * refers to a closed cursor. It stays null until the first read.
     */
    public Cursor cursorObj = null;

    /**
     * No database is opened here. The first getReadableDatabase or getWritableDatabase call
     * creates the file and runs onCreate, or runs onUpgrade if the stored version is older.
     */
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is INTEGER PRIMARY KEY, so an insert that leaves it out gets the next row id from
        // SQLite. In a fresh table that is 1, then 2, and so on, in insertion order. name and
        // foreign_id are plain TEXT.
        String CREATE_MEN_TABLE = "CREATE TABLE " + TABLE_MEN + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT,"
                + KEY_FOREIGN + " TEXT" + ")";
        String CREATE_WOMEN_TABLE = "CREATE TABLE " + TABLE_WOMEN + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT,"
                + KEY_FOREIGN + " TEXT" + ")";
        String CREATE_OVERVIEW_TABLES = "CREATE TABLE " + TABLE_LEAGUES + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT,"
                + KEY_FOREIGN + " TEXT" + ")";
        String CREATE_MIXED_TABLE = "CREATE TABLE " + TABLE_MIXED + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT,"
                + KEY_FOREIGN + " TEXT" + ")";
        String CREATE_YOUTH_TABLE = "CREATE TABLE " + TABLE_YOUTH + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT,"
                + KEY_FOREIGN + " TEXT" + ")";

        // The tables must exist before the seed inserts below run. onUpgrade calls this method
        // again after dropping them, so the same order applies there.
        db.execSQL(CREATE_MEN_TABLE);
        db.execSQL(CREATE_WOMEN_TABLE);
        db.execSQL(CREATE_OVERVIEW_TABLES);
        db.execSQL(CREATE_MIXED_TABLE);
        db.execSQL(CREATE_YOUTH_TABLE);

        // Category seed rows. In the fresh table they get ids 1, 2 and 3. The foreign keys are
        // stored as text, not numbers.
        db.execSQL(this.addCategoryInitial("Herren", "1"));
        db.execSQL(this.addCategoryInitial("Damen", "2"));
        db.execSQL(this.addCategoryInitial("Mixed", "3"));

        // Seventeen men's rows with ids 1 to 17. id and foreign_id drift apart: the ninth insert
        // gets id 9 but foreign_id "12". getLeagueMen looks rows up by id, not by foreign_id.
        db.execSQL(this.addLeagueMenInitial("1.Bundesliga", "1"));
        db.execSQL(this.addLeagueMenInitial("2.Bundesliga Nord", "2"));
        db.execSQL(this.addLeagueMenInitial("2.Bundesliga S\u00fcd", "3"));
        db.execSQL(this.addLeagueMenInitial("3.Liga Nord", "4"));
        db.execSQL(this.addLeagueMenInitial("3.Liga Ost", "5"));
        db.execSQL(this.addLeagueMenInitial("3.Liga S\u00fcd", "6"));
        db.execSQL(this.addLeagueMenInitial("3.Liga West", "7"));
        db.execSQL(this.addLeagueMenInitial("Regionalliga Nord", "8"));
        db.execSQL(this.addLeagueMenInitial("Regionalliga S\u00fcd", "12"));
        db.execSQL(this.addLeagueMenInitial("Oberliga Baden", "16"));
        db.execSQL(this.addLeagueMenInitial("Verbandsliga (NVV)", "17"));
        db.execSQL(this.addLeagueMenInitial("Landesliga 1 (NVV)", "18"));
        db.execSQL(this.addLeagueMenInitial("Landesliga 2 (NVV)", "19"));
        db.execSQL(this.addLeagueMenInitial("Bezirksliga 1 (NVV)", "20"));
        db.execSQL(this.addLeagueMenInitial("Bezirksliga 2 (NVV)", "21"));
        db.execSQL(this.addLeagueMenInitial("Bezirksklasse 1 (NVV)", "23"));
        db.execSQL(this.addLeagueMenInitial("Bezirksklasse 2 (NVV)", "24"));


        // Twenty-five women's rows, with ids 1 to 25 in their own table. Their foreign_id values
        // start at "26", so the two columns never match here.
        db.execSQL(this.addLeagueWomenInitial("1.Bundesliga", "26"));
        db.execSQL(this.addLeagueWomenInitial("2.Bundesliga Nord", "27"));
        db.execSQL(this.addLeagueWomenInitial("2.Bundesliga S\u00fcd", "28"));
        db.execSQL(this.addLeagueWomenInitial("3.Liga Nord", "29"));
        db.execSQL(this.addLeagueWomenInitial("3.Liga Ost", "30"));
        db.execSQL(this.addLeagueWomenInitial("3.Liga S\u00fcd", "31"));
        db.execSQL(this.addLeagueWomenInitial("3.Liga West", "32"));
        db.execSQL(this.addLeagueWomenInitial("Regionalliga Nord", "33"));
        db.execSQL(this.addLeagueWomenInitial("Regionalliga S\u00fcd", "37"));
        db.execSQL(this.addLeagueWomenInitial("Oberliga Baden", "41"));
        db.execSQL(this.addLeagueWomenInitial("Verbandsliga (NVV)", "42"));
        db.execSQL(this.addLeagueWomenInitial("Landesliga 1 (NVV)", "43"));
        db.execSQL(this.addLeagueWomenInitial("Landesliga 2 (NVV)", "44"));
        db.execSQL(this.addLeagueWomenInitial("Bezirksliga 1 (NVV)", "45"));
        db.execSQL(this.addLeagueWomenInitial("Bezirksliga 2 (NVV)", "46"));
        db.execSQL(this.addLeagueWomenInitial("Bezirksliga 3 (NVV)", "47"));
        db.execSQL(this.addLeagueWomenInitial("Bezirksliga 4 (NVV)", "48"));
        db.execSQL(this.addLeagueWomenInitial("Bezirksklasse 1 (NVV)", "49"));
        db.execSQL(this.addLeagueWomenInitial("Bezirksklasse 2 (NVV)", "50"));
        db.execSQL(this.addLeagueWomenInitial("Bezirksklasse 3 (NVV)", "51"));
        db.execSQL(this.addLeagueWomenInitial("Bezirksklasse 4 (NVV)", "52"));
        db.execSQL(this.addLeagueWomenInitial("Kreisliga 1 (NVV)", "53"));
        db.execSQL(this.addLeagueWomenInitial("Kreisliga 2 (NVV)", "54"));
        db.execSQL(this.addLeagueWomenInitial("Kreisliga 3 (NVV)", "55"));
        db.execSQL(this.addLeagueWomenInitial("Kreisliga 4 (NVV)", "56"));

        // Nine mixed rows with ids 1 to 9. The foreign_id values are not inserted in ascending
        // order, and the list readers use no ORDER BY clause.
        db.execSQL(this.addLeagueMixedInitial("Verbandsliga", "64"));
        db.execSQL(this.addLeagueMixedInitial("Landesliga Nord", "59"));
        db.execSQL(this.addLeagueMixedInitial("Landesliga S\u00fcd", "65"));
        db.execSQL(this.addLeagueMixedInitial("Bezirksliga Nord", "61"));
        db.execSQL(this.addLeagueMixedInitial("Bezirksliga S\u00fcd", "60"));
        db.execSQL(this.addLeagueMixedInitial("Bezirksklasse Nord", "62"));
        db.execSQL(this.addLeagueMixedInitial("Bezirksklasse S\u00fcd", "66"));
        db.execSQL(this.addLeagueMixedInitial("Kreisliga Nord", "63"));
        db.execSQL(this.addLeagueMixedInitial("Kreisliga S\u00fcd", "67"));


    }

    /**
     * Runs on any version change. Every row added or edited through the methods below is lost,
     * because the five tables are dropped and onCreate rebuilds and reseeds them.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MEN);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_WOMEN);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LEAGUES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MIXED);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_YOUTH);

        // Create tables again
        onCreate(db);
    }

    /**
     * Builds the INSERT text without running it. onCreate passes the result to execSQL. The name
     * and key are placed between single quotes by string concatenation, and only fixed literals
     * are passed in here.
     */
    String addLeagueMenInitial(String name, String foreignKey) {
        return "INSERT INTO men(name,foreign_id) values ('" + name + "','" + foreignKey + "')";
    }

    String addLeagueMixedInitial(String name, String foreignKey) {
        return "INSERT INTO mixed(name,foreign_id) values ('" + name + "','" + foreignKey + "')";
    }

    /**
     * Builds the INSERT text for the youth table. onCreate creates that table but adds no seed
     * rows to it.
     */
    String addLeagueYouthInitial(String name, String foreignKey) {
        return "INSERT INTO youth(name,foreign_id) values ('" + name + "','" + foreignKey + "')";
    }

    String addLeagueWomenInitial(String name, String foreignKey) {
        return "INSERT INTO women(name,foreign_id) values ('" + name + "','" + foreignKey + "')";
    }

    /**
     * Builds the INSERT text for the category table, with the same quoting as the league builders
     * above.
     */
    String addCategoryInitial(String name, String foreignKey) {
        return "INSERT INTO overview_leagues(name,foreign_id) values ('" + name + "','" + foreignKey + "')";
    }

    /**
     * Inserts a row with only name and foreign key. The id comes from SQLite, so League.getID is
     * ignored. The value that insert returns is discarded, so the caller learns neither the new id
     * nor a failure.
     */
    void addCategory(League league) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_NAME, league.getName());
        values.put(KEY_FOREIGN, league.getForeignKey());

        // Inserting Row
        db.insert(TABLE_LEAGUES, null, values);
        db.close(); // Closing database connection
    }

    /**
     * Same steps as addCategory, on the men's table. The connection is closed after the single
     * insert.
     */
    void addLeagueMen(League league) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_NAME, league.getName());
        values.put(KEY_FOREIGN, league.getForeignKey());

        // Inserting Row
        db.insert(TABLE_MEN, null, values);
        db.close(); // Closing database connection
    }

    /**
     * Same steps as addLeagueMen, on the women's table.
     */
    void addLeagueWomen(League league) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_NAME, league.getName());
        values.put(KEY_FOREIGN, league.getForeignKey());

        // Inserting Row
        db.insert(TABLE_WOMEN, null, values);
        db.close(); // Closing database connection
    }

    /**
     * Same steps as addLeagueMen, on the mixed table.
     */
    void addLeagueMixed(League league) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_NAME, league.getName());
        values.put(KEY_FOREIGN, league.getForeignKey());

        // Inserting Row
        db.insert(TABLE_MIXED, null, values);
        db.close(); // Closing database connection
    }

    // Getting single league
    League getLeagueMen(int id) {
        // Looks up one row by primary key. The id is bound as a selection argument, so at most one
        // row comes back.
        SQLiteDatabase db = this.getReadableDatabase();

        this.cursorObj = db.query(TABLE_MEN, new String[]{KEY_ID,
                        KEY_NAME, KEY_FOREIGN}, KEY_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);
        // If no row has that id, moveToFirst returns false and the getString calls below throw
        // instead of returning a League.
        if (this.cursorObj != null)
            this.cursorObj.moveToFirst();

        // The id column is read as a string and parsed back to int. Because the column is INTEGER
        // PRIMARY KEY, the string holds only decimal digits.
        League league = new League(Integer.parseInt(cursorObj.getString(0)),
                cursorObj.getString(1), cursorObj.getString(2));
        // The League is built from values already read, so closing the database and the cursor
        // here does not affect the returned object.
        db.close();
        this.cursorObj.close();
        return league;
    }

    /**
     * Same lookup as getLeagueMen, on the women's table. A missing id throws for the same reason.
     */
    League getLeagueWomen(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        this.cursorObj = db.query(TABLE_WOMEN, new String[]{KEY_ID,
                        KEY_NAME, KEY_FOREIGN}, KEY_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);
        if (this.cursorObj != null)
            this.cursorObj.moveToFirst();

        League league = new League(Integer.parseInt(cursorObj.getString(0)),
                cursorObj.getString(1), cursorObj.getString(2));
        db.close();
        this.cursorObj.close();
        return league;
    }

    /**
     * Same lookup as getLeagueMen, on the mixed table.
     */
    League getLeagueMixed(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        this.cursorObj = db.query(TABLE_MIXED, new String[]{KEY_ID,
                        KEY_NAME, KEY_FOREIGN}, KEY_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);
        if (this.cursorObj != null)
            this.cursorObj.moveToFirst();

        League league = new League(Integer.parseInt(cursorObj.getString(0)),
                cursorObj.getString(1), cursorObj.getString(2));
        db.close();
        this.cursorObj.close();
        return league;
    }


    // Getting All Leagues Men
    public List<League> getAllLeaguesMen() {
        // Reads every row into a new list. On an empty table moveToFirst is false, the loop is
        // skipped, and an empty list is returned rather than null.
        List<League> leagueList = new ArrayList<League>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_MEN;

        SQLiteDatabase db = this.getWritableDatabase();

        this.cursorObj = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (this.cursorObj.moveToFirst()) {
            do {
                // Each row gets its own League, built with the no-argument constructor and filled
                // through setters. The loop runs until moveToNext reaches the end.
                League league = new League();
                league.setID(Integer.parseInt(this.cursorObj.getString(0)));
                league.setName(this.cursorObj.getString(1));
                league.setForeignKey(this.cursorObj.getString(2));

                // Adding league to list
                leagueList.add(league);
            } while (this.cursorObj.moveToNext());
        }
        db.close();
        this.cursorObj.close();
        // return league list
        return leagueList;
    }

    // Getting All Leagues OVERVIEW
    public List<League> getAllCategories() {
        // Same loop as getAllLeaguesMen, over the category table. After a fresh create it returns
        // the three seeded categories.
        List<League> leagueList = new ArrayList<League>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_LEAGUES;

        SQLiteDatabase db = this.getWritableDatabase();

        this.cursorObj = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (this.cursorObj.moveToFirst()) {
            do {
                League league = new League();
                league.setID(Integer.parseInt(this.cursorObj.getString(0)));
                league.setName(this.cursorObj.getString(1));
                league.setForeignKey(this.cursorObj.getString(2));

                // Adding league to list
                leagueList.add(league);
            } while (this.cursorObj.moveToNext());
        }
        // Only the cursor is closed here. The database handle from getWritableDatabase is left
        // open.
        this.cursorObj.close();
        // return league list
        return leagueList;
    }

    // Getting All Leagues Women
    public List<League> getAllLeaguesWomen() {
        // Same loop as getAllLeaguesMen, on the women's table.
        List<League> leagueList = new ArrayList<League>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_WOMEN;

        SQLiteDatabase db = this.getWritableDatabase();

        this.cursorObj = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (this.cursorObj.moveToFirst()) {
            do {
                League league = new League();
                league.setID(Integer.parseInt(this.cursorObj.getString(0)));
                league.setName(this.cursorObj.getString(1));
                league.setForeignKey(this.cursorObj.getString(2));

                // Adding league to list
                leagueList.add(league);
            } while (this.cursorObj.moveToNext());
        }
        db.close();
        this.cursorObj.close();
        // return league list
        return leagueList;
    }

    // Getting All Leagues Mixed
    public List<League> getAllLeaguesMixed() {
        // Same loop as getAllLeaguesMen, on the mixed table.
        List<League> leagueList = new ArrayList<League>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_MIXED;

        SQLiteDatabase db = this.getWritableDatabase();

        this.cursorObj = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (this.cursorObj.moveToFirst()) {
            do {
                League league = new League();
                league.setID(Integer.parseInt(this.cursorObj.getString(0)));
                league.setName(this.cursorObj.getString(1));
                league.setForeignKey(this.cursorObj.getString(2));

                // Adding league to list
                leagueList.add(league);
            } while (this.cursorObj.moveToNext());
        }
        db.close();
        this.cursorObj.close();
        // return league list
        return leagueList;
    }

    // Updating single league
    public int updateLeaguesMen(League league) {
        // Returns the number of rows changed. That is 0 when no row has league's id, and at most
        // 1 because id is the primary key. Only name and foreign_id are written; the id just
        // selects the row.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_NAME, league.getName());
        values.put(KEY_FOREIGN, league.getForeignKey());

        // updating row
        return db.update(TABLE_MEN, values, KEY_ID + " = ?",
                new String[]{String.valueOf(league.getID())});
    }

    // Updating single league
    public int updateLeaguesWomen(League league) {
        // Same contract as updateLeaguesMen, applied to the women's table. The id from the League
        // selects the row.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_NAME, league.getName());
        values.put(KEY_FOREIGN, league.getForeignKey());

        // updating row
        return db.update(TABLE_WOMEN, values, KEY_ID + " = ?",
                new String[]{String.valueOf(league.getID())});
    }

    // Updating single league
    public int updateLeaguesMixed(League league) {
        // Same contract as updateLeaguesMen, applied to the mixed table.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_NAME, league.getName());
        values.put(KEY_FOREIGN, league.getForeignKey());

        // updating row
        return db.update(TABLE_MIXED, values, KEY_ID + " = ?",
                new String[]{String.valueOf(league.getID())});
    }

    // Deleting single league
    public void deleteLeagueMen(League league) {
        // Removes the row whose id equals league.getID(). The League's name and foreign key play
        // no part. An unknown id deletes nothing and raises no error, since the deleted-row count
        // is discarded.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_MEN, KEY_ID + " = ?",
                new String[]{String.valueOf(league.getID())});
        db.close();
    }

    // Deleting single league
    public void deleteLeagueWomen(League league) {
        // Same delete by id as deleteLeagueMen, on the women's table.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_WOMEN, KEY_ID + " = ?",
                new String[]{String.valueOf(league.getID())});
        db.close();
    }

    // Deleting single league
    public void deleteLeagueMixed(League league) {
        // Same delete by id as deleteLeagueMen, on the mixed table.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_MIXED, KEY_ID + " = ?",
                new String[]{String.valueOf(league.getID())});
        db.close();
    }


    // Getting leagues Men Count
    public int getLeaguesCountMen() {
        // The count comes from loading every row and reading getCount, not from SQL COUNT. An
        // empty table gives 0, and a fresh database gives 17.
        String countQuery = "SELECT  * FROM " + TABLE_MEN;
        SQLiteDatabase db = this.getReadableDatabase();
        this.cursorObj = db.rawQuery(countQuery, null);

        int count = this.cursorObj.getCount();
        this.cursorObj.close();

        // return count
        return count;
    }

    // Getting leagues Women Count
    public int getLeaguesCountWomen() {
        // Same counting as getLeaguesCountMen, on the women's table: 25 after a fresh create.
        String countQuery = "SELECT  * FROM " + TABLE_WOMEN;
        SQLiteDatabase db = this.getReadableDatabase();
        this.cursorObj = db.rawQuery(countQuery, null);

        int count = this.cursorObj.getCount();
        this.cursorObj.close();

        // return count
        return count;
    }

    // Getting leagues Mixed Count
    public int getLeaguesCountMixed() {
        // Same counting as getLeaguesCountMen, on the mixed table: 9 after a fresh create.
        String countQuery = "SELECT  * FROM " + TABLE_MIXED;
        SQLiteDatabase db = this.getReadableDatabase();
        this.cursorObj = db.rawQuery(countQuery, null);

        int count = this.cursorObj.getCount();
        this.cursorObj.close();

        // return count
        return count;
    }

}
