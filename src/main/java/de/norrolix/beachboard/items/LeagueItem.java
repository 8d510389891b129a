/*
 * Holds a league's name and foreign ID; id and php stay null unless assigned.
 */
package de.norrolix.beachboard.items;

public class LeagueItem {
	
	public String name;
	public String foreignID;
	public String id;
	public String php;
	
	public LeagueItem(String name, String foreignID){
		this.name = name;
		this.foreignID = foreignID;
	}

}
