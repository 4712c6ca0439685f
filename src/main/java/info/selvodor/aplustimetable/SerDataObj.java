/*
 * Serializable record of one timetable entry, with a setter and getter for each column of the
 * notes table plus the row id. getAll turns the entry into a comma-separated list of SQL literals,
 * and getInsertRow wraps that list in an INSERT statement for notes, producing SQL text that
 * recreates the row. The row id is carried but left out of both strings, so the inserted row gets
 * a new id from the table.
 */
package info.selvodor.aplustimetable;

import android.database.DatabaseUtils;

import java.io.Serializable;

public class SerDataObj implements Serializable {

	/**
	 * Fixed at 1; changing it makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
    private String Location;
    private String Teacher;
    private String Week;
    private String title;
    private String body;
    private String StartH;
    private String StopH;
    private String _Class;
    private String WeekType;
    private int BkColor;
    private int TxColor;
    private long _id;
    
    
    public void setId(long _id) {
	    this._id = _id;
    }
    
    public void setTitle(String Title) {
	    this.title = Title;
    }
    
    public void setBody(String Body) {
	    this.body = Body;
    }
    
    public void setStartH(String StartH) {
	    this.StartH = StartH;
    }
    
    public void setStopH(String StopH) {
    	this.StopH = StopH;
    }
    
    public void setClass(String _Class) {
    	this._Class = _Class;
    }
    
    public void setLocation(String Location) {
    	this.Location = Location;
    }
    
    public void setTeacher(String Teacher) {
    	this.Teacher = Teacher;
    }
    
    public void setWeek(String Week) {
    	this.Week = Week;
    }
    
    public void setWeekType(String WeekType) {
    	this.WeekType = WeekType;
    }
    
    public void setBkColor(int BkColor) {
    	this.BkColor = BkColor;
    }
    
    public void setTxColor(int TxColor) {
    	this.TxColor = TxColor;
    }
    
    public long getId() {
	    return _id;
    }
    
    public String getTitle() {
	    return title;
    }
    
    public String getBody() {
	    return body;
    }
    
    public String getStartH() {
	    return StartH;
    }
    
    public String getStopH() {
    	return StopH;
    }
    
    public String get_Class() {
    	return _Class;
    }
    
    public String getLocation() {
    	return Location;
    }
    
    public String getTeacher() {
    	return Teacher;
    }
    
    public String getWeek() {
    	return Week;
    }
    
    public String getWeekType() {
    	return WeekType;
    }
    
    public int getBkColor() {
    	return BkColor;
    }
    
    public int getTxColor() {
    	return TxColor;
    }
    
    
    /**
     * Each text field goes through DatabaseUtils.sqlEscapeString, which wraps it in single quotes
     * and doubles embedded quotes, so Bob's becomes 'Bob''s'. The two colour ints are appended
     * bare. The order here must match the column list in getInsertRow, or values land in the wrong
     * columns.
     */
    public String getAll() {
    	return DatabaseUtils.sqlEscapeString(get_Class()) + ", " + DatabaseUtils.sqlEscapeString(getLocation()) + ", " + DatabaseUtils.sqlEscapeString(getWeek()) + ", " + DatabaseUtils.sqlEscapeString(getTitle()) + ", " + DatabaseUtils.sqlEscapeString(getBody()) + ", " + DatabaseUtils.sqlEscapeString(getStartH()) + ", " + DatabaseUtils.sqlEscapeString(getStopH()) + ", " + DatabaseUtils.sqlEscapeString(getTeacher()) + ", " + DatabaseUtils.sqlEscapeString(getWeekType()) + ", " + getBkColor() + ", " + getTxColor();
    }
    
    
    public String getInsertRow() {
    	return "INSERT INTO notes (Class, Location, Week, title, body, StartH, StopH, Teacher, WeekType, BkColor, TxColor) values (" + getAll() + ");";
    }
    
    
	/**
	 * Returns a fixed type tag, not the field values.
	 */
	@Override
	public String toString() {
		
		return "SerDataObj_v1";
		
	}
	
	
}
