/*
 * Shared constants: boolean flags passed as a row's isHeader argument, two key names, integer
 * request category codes and two fragment mode codes.
 */
package de.norrolix.volley;

public interface Constants {
	boolean RESULT_HEADER = true;
	boolean RESULT_MATCH = false;
	boolean BEACHBOARD_HEADER = true;
	boolean BEACHBOARD_ENTRY = false;
	String USER = "user";
	String PASSWORD = "password";
	

	/*Request*/
	public final static int ALL = 0;
	public final static int MEN = 1;
	public final static int WOMEN = 2;
	public final static int MIXED = 3;
	public final static int JUGEND = 4;
	public final static int SPECIFIC = 1;

	public final static int ERGEBNISSE = 0; /*Fragmentmodus*/
	public final static int TABELLEN = 1;   /*Fragmentmodus*/
}
