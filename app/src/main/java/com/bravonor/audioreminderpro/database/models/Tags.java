/*
 * Models a tag with a unique name, a description, a usage count, background and text colors held
 * as color strings, and an optional parent tag. Static helpers look tags up by id or lowercased
 * name, list all tags newest first, and find or create a tag by name. Names saved through
 * findOrCreate and updateTags are lowercased, which is how getWithTagString expects to find them.
 * Instance helpers keep the count from going below zero, save on every count change, and fill in
 * default colors when a color field is null.
 */
package com.bravonor.audioreminderpro.database.models;

import android.graphics.Color;

import com.activeandroid.sebbia.annotation.Column;
import com.activeandroid.sebbia.annotation.Table;
import com.activeandroid.sebbia.query.Delete;
import com.activeandroid.sebbia.query.Select;
import com.bravonor.audioreminderpro.utils.ReminderLogger;

import java.util.ArrayList;
import java.util.List;

@Table(id="_id",name="tags")
public class Tags extends ModelParent {

	public static final String PARENT = "parent";
	public static final String TAG = "tag";
	public static final String DESCRIPTION = "description";
	public static final String COUNT = "count";
	public static final String COLOR = "color";
	public static final String TEXT_COLOR = "textColor";

	@Column(index=false,name=DESCRIPTION)
	public String desc;

	/**
	 * The tag text must be non-null and unique with REPLACE on conflict. So when updateTags saves
	 * an existing name, that row is replaced instead of a second one being added.
	 */
	@Column(index=true,notNull=true,onUniqueConflict = Column.ConflictAction.REPLACE,unique = true,name = TAG)
	public String tag;
	
	@Column(index=false,name = COUNT)
	public int count = 0;
	
	@Column(index=false,name = COLOR)
	public String color = "#000000";
	
	@Column(index=false,name = TEXT_COLOR)
	public String textColor = "#FFFFFF";
	
	@Column(index=true,notNull=false,name = PARENT)
	public Tags parent = null;
	
	public Tags(){super();}
	
	public Tags(String t){
		super();
		this.tag = t;
	}
	
	/**
	 * Refuses null, the tag itself, and a candidate whose own parent is this tag. In each of these
	 * cases it logs the reason and returns false, leaving parent unchanged. The checks go only one
	 * level up the candidate's chain. The do/while(false) lets each check break out to the single
	 * return.
	 */
	public boolean setParent(Tags tag){
		ReminderLogger.log("init with parent:"+tag);
		boolean passed = false;
		do{
			if(tag==null){
				ReminderLogger.log("parent is null");
				break;
			}
			if(tag.getId().equals(this.getId())){
				ReminderLogger.log("parent.getId():"+tag.getId()+" is equal to current id:"+this.getId());
				break;
			}
			if(tag.parent!=null && tag.parent.getId().equals(this.getId())){
				ReminderLogger.log("parent.parent.getId():"+tag.parent.getId()+" is equal to current id:"+this.getId());
				break;
			}
			this.parent = tag;
			passed = true;
		} while(false);
		return passed;
	}
	
	public Tags(String t,String d, int c){
		super();
		this.tag = t;
		this.desc = d;
		this.count = c;
	}
	
	public String toString(){
		return "\n[TAGS _id:"+this.getId()+
				" tag:"+this.tag+
				" count:"+this.count+
				" desc:"+this.desc+
				" color:"+this.color+
				" textColor:"+this.textColor+
				" parent:"+this.parent+
				"]\n";
	}
	
	/**********************************************************************************
	 **********************************************************************************
	 *************            STATIC QUERIES FOR MODEL            *********************
	 **********************************************************************************
	 **********************************************************************************/
	
	public static Tags getWithID(long id){
		return new Select().from(Tags.class)
				.where("_id = ?", id)
				.executeSingle();
	}
	
	/**
	 * Lowercases the argument to match names stored by findOrCreate and updateTags; a null
	 * argument throws.
	 */
	public static Tags getWithTagString(String tag){
		return new Select().from(Tags.class)
				.where(TAG+" = ?", tag.toLowerCase())
				.executeSingle();
	}
	
	public static List<Tags> getAll(){
		return new Select().from(Tags.class)
				.orderBy("_id DESC")
				.execute();
	}
	
	// select on long
	
	public static boolean delete(long rowId){
		new Delete().from(Tags.class)
				.where("_id = ?", rowId)
				.execute();
		return true;
	}
	
	/**********************************************************************************
	 **********************************************************************************
	 *************            MODIFIERS FOR MODEL            *********************
	 **********************************************************************************
	 **********************************************************************************/
	
	public Tags setLowercaseTag(){
		this.tag = this.tag.toLowerCase();
		return this;
	}
	
	public String getLowercaseTag(){
		return this.tag.toLowerCase();
	}
	
	/**
	 * Saves after each change. It is synchronized only on this instance, so two copies of the same
	 * row loaded separately do not share the lock.
	 */
	public synchronized void incrementCount(){
		this.count++;
		this.save();
	}
	
	/**
	 * Clamps at zero: decrementing a count of 0 leaves 0, and the object is still saved.
	 */
	public synchronized void decrementCount(){
		this.count--;
		if(this.count<0)
			this.count = 0;
		this.save();
	}
	
	
	/**********************************************************************************
	 **********************************************************************************
	 *************            ALIASES FOR MODEL            *********************
	 **********************************************************************************
	 **********************************************************************************/
	
	public static String[] getTagsStrings(){
		// The order follows getAll, newest id first; for example, rows with ids 1, 2, 3 give the
		// tags of 3, 2, 1.
		List<Tags> t = getAll();
		String[] str = new String[t.size()];
		int ii = 0;
		for(Tags t1 : t){
			str[ii++] = t1.tag;
		}
		return str;
	}
	
	public static List<String> getTagsStringsList(){
		List<Tags> t = getAll();
		List<String> str = new ArrayList<String>(t.size());
		for(Tags t1 : t){
			str.add(t1.tag);
		}
		return str;
	}
	
	/**
	 * Each name is lowercased and saved as a new Tags object. A name that already exists replaces
	 * its row through the unique-column conflict rule.
	 */
	public static void updateTags(String[] tgs){
		ReminderLogger.log("init");
		for(String t:tgs){
			Tags tg = new Tags(t.toLowerCase());
			tg.save();
		}
	}
	
	/**
	 * Fills in black when color is null; this changes the in-memory field but does not save it.
	 */
	public String getColor(){
		if(this.color==null)this.color="#000000";
		return this.color;
	}
	
	/**
	 * Color.parseColor throws IllegalArgumentException for a string it cannot parse.
	 */
	public int getColorInt(){
		return Color.parseColor(this.getColor());
	}
	
	public String getTextColor(){
		if(this.textColor==null)this.textColor="#FFFFFF";
		return this.textColor;
	}
	
	public int getTextColorInt(){
		return Color.parseColor(this.getTextColor());
	}
	
	/**
	 * Looks up the lowercased name. If no tag has it, saves a new tag with the lowercased name,
	 * count 0 and the default colors.
	 */
	public static Tags findOrCreate(String t){
		Tags tag = Tags.getWithTagString(t);
		if(tag==null){
			tag = new Tags();
			tag.tag = t.toLowerCase();
			tag.save();
		}
		return tag;
	}
	
	
}
