/*
 * Models a name/value settings table. The name column is indexed and unique with REPLACE on
 * conflict, so inserting a second row with an existing name replaces the earlier row instead of
 * failing. Lookups and deletes work by row id and ignore the inherited active flag.
 */
package com.bravonor.audioreminderpro.database.models;

import com.activeandroid.sebbia.annotation.Column;
import com.activeandroid.sebbia.annotation.Table;
import com.activeandroid.sebbia.query.Delete;
import com.activeandroid.sebbia.query.Select;

@Table(id="_id",name="settings")
public class Settings extends ModelParent {

	@Column(index=true,onUniqueConflict=Column.ConflictAction.REPLACE,unique=true,name = NAME)
	public String name;

	@Column(name = VALUE)
	public String value;

	public static final String NAME = "name";
	public static final String VALUE = "value";

	public String toString(){
		return "\n[SETTINGS _id:"+this.getId()+
				" name:"+this.name+
				" value:"+this.value+
				"]\n";
	}
	
	
	/**********************************************************************************
	 **********************************************************************************
	 *************            STATIC QUERIES FOR MODEL            *********************
	 **********************************************************************************
	 **********************************************************************************/

	// select on long
	public static Settings getWithID(long rowId){
		return new Select().from(Settings.class)
				.where("_id = ?", rowId)
				.executeSingle();
	}
	/**
	 * Returns true whether or not a row with this id existed.
	 */
	public static boolean delete(long rowId){
		new Delete().from(Settings.class)
				.where("_id = ?", rowId)
				.execute();
		return true;
	}
	
}
