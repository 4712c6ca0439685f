/*
 * Serializable holder whose only behaviour is getCreateTable, returning a CREATE TABLE statement
 * for notes with the same columns as TTDbAdapter.DATABASE_CREATE; toString returns a fixed type
 * tag.
 */
package info.selvodor.aplustimetable;

import java.io.Serializable;

public class SerDescriptionObj implements Serializable {

	private static final long serialVersionUID = 1L;
	
	
	public SerDescriptionObj() {
	
	}
	
 
	public String getCreateTable() {
		
		return "CREATE TABLE notes (_id integer primary key autoincrement, title text not null, body text not null, StartH text not null, StopH text not null, Class text not null, Location text not null,Teacher text not null, Week text not null, WeekType text not null, BkColor int not null, TxColor int not null);";
		
	}

	
	@Override
	public String toString() {
		
		return "SerDescriptionObj_v1";
		
	}

	
	
}
