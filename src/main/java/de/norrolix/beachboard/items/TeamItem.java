/*
 * Holds one standings row as unparsed strings; the constructor's team argument is stored as name.
 */
package de.norrolix.beachboard.items;

public class TeamItem {
	
	public String rank;
	public String name;
	public String points;
	public String set;
	public String ballpoints;
	public String spiele;
	public boolean isHeader;

	public TeamItem(String rank, String team, String points, String set, String ballpoints, String spiele){
		this.name = team;
		this.rank = rank;
		this.points = points;
		this.set = set;
		this.ballpoints = ballpoints;
		this.spiele = spiele;
		// Rows built here are never headers; isHeader must be set afterwards to mark one.
		this.isHeader = false;
	}
	
}
