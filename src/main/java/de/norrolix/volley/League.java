package de.norrolix.volley;

/**
 * One row of a leagues table: a league, or a category in overview_leagues. _foreign_id is the key
 * the club's servers know it by.
 */
public class League {

	public int _id;
	public String _name;
	public String _foreign_id;

	public League() {
	}

	public League(int id, String name, String foreignId) {
		this._id = id;
		this._name = name;
		this._foreign_id = foreignId;
	}

	public int getID() {
		return this._id;
	}

	public void setID(int id) {
		this._id = id;
	}

	public String getName() {
		return this._name;
	}

	public void setName(String name) {
		this._name = name;
	}

	public String getForeignKey() {
		return this._foreign_id;
	}

	public void setForeignKey(String foreignKey) {
		this._foreign_id = foreignKey;
	}
}
