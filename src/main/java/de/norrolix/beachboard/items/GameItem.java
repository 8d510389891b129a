/*
 * Holds one game row as display strings, together with the game's Date and a GregorianCalendar set
 * to that date for weekday lookup. The first constructor fills the team, result, set and hall
 * fields. The second sets only the date, time, break and focus fields and leaves the others null.
 * Both constructors call setTime with the given Date, so a null date throws NullPointerException.
 */
package de.norrolix.beachboard.items;

import java.util.Date;
import java.util.GregorianCalendar;

public class GameItem {
	
	public String datum;
	public String uhrzeit;
	public String heim;
	public String gast;
	public String ergebnis;
	public String satz1;
	public String satz2;
	public String satz3;
	public String satz4;
	public String satz5;
	public String halle;
	public Date date;
	public boolean isBreak;
	public GregorianCalendar myCalendar;
	public boolean isFocus;
	
	public GameItem(String datum, String uhrzeit, String heim, String gast, String ergebnis, String satz1, String satz2, String satz3, String satz4, String satz5, String halle, Date date, boolean isBreak){
		this.datum = datum;
		this.uhrzeit = uhrzeit;
		this.heim = heim;
		this.gast = gast;
		this.ergebnis = ergebnis;
		this.satz1 = satz1;
		this.satz2 = satz2;
		this.satz3 = satz3;
		this.satz4 = satz4;
		this.satz5 = satz5;
		this.halle = halle;
		this.date = date;
		this.isBreak = isBreak;
		// The calendar uses the default time zone, so the weekday can differ across zones for the
		// same Date.
		this.myCalendar = new GregorianCalendar();
		this.myCalendar.setTime(this.date);
		this.isFocus = false;
	}
	
	public GameItem(String datum, String uhrzeit, Date date, boolean isBreak, boolean isFocus){
		this.datum = datum;
		this.uhrzeit = uhrzeit;
		this.date = date;
		this.isBreak = isBreak;
		this.myCalendar = new GregorianCalendar();
		this.myCalendar.setTime(this.date);
		this.isFocus = isFocus;
	}
	
	public String getWeekday(){
		int weekday = myCalendar.get(GregorianCalendar.DAY_OF_WEEK);
		String weekdayString = "Sonntag";
		// Calendar numbers days from Sunday = 1 to Saturday = 7; for example, 4 gives "Mittwoch".
		switch(weekday) {
			case 1: weekdayString = "Sonntag"; break;
			case 2: weekdayString = "Montag"; break;
			case 3: weekdayString = "Dienstag"; break;
			case 4: weekdayString = "Mittwoch"; break;
			case 5: weekdayString = "Donnerstag"; break;
			case 6: weekdayString = "Freitag"; break;
			case 7: weekdayString = "Samstag"; break;
		}
		return weekdayString;
	}

}
