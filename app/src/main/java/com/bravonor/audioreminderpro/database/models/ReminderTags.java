/*
 * Models the link table reminder_tags, where each row ties a Reminder (column alarmid) to a Tags
 * entry (column tagid). Both foreign keys are indexed and cascade on update and on delete. Static
 * helpers query or delete links by row id, reminder, tag or a list of ids, toggle the inherited
 * active flag, and fetch or build the link for a reminder/tag pair. Some lookups keep only rows
 * whose active flag is true and others ignore the flag, so the chosen helper decides whether
 * disabled links are seen.
 */
package com.bravonor.audioreminderpro.database.models;

import android.text.TextUtils;

import com.activeandroid.sebbia.annotation.Column;
import com.activeandroid.sebbia.annotation.Table;
import com.activeandroid.sebbia.query.Delete;
import com.activeandroid.sebbia.query.Select;

import java.util.ArrayList;
import java.util.List;

@Table(id="_id",name="reminder_tags")
public class ReminderTags extends ModelParent {

	public static final String REMINDER = "alarmid";
	public static final String TAG = "tagid";

	@Column(index=true,onUpdate = Column.ForeignKeyAction.CASCADE, onDelete = Column.ForeignKeyAction.CASCADE,name = REMINDER)
	public Reminder reminder;
	
	@Column(index=true,onUpdate = Column.ForeignKeyAction.CASCADE, onDelete = Column.ForeignKeyAction.CASCADE,name = TAG)
	public Tags tag;
	
	
	/**********************************************************************************
	 **********************************************************************************
	 *************            STATIC QUERIES FOR MODEL            *********************
	 **********************************************************************************
	 **********************************************************************************/
	
	public static ReminderTags getWithID(long id){
		// Only active rows match, so an existing but disabled link gives null here. disable(long),
		// enable(long) and findOrCreate(Long) all go through this lookup and share that rule.
		return new Select().from(ReminderTags.class)
				.where("_id = ?", id)
				.where("active = ?", Boolean.TRUE)
				.executeSingle();
	}
	
	/**
	 * Keeps only active links; getWithReminder does the same reminder match without the active
	 * filter.
	 */
	public static List<ReminderTags> getWithAlarmID(long id){
		return new Select().from(ReminderTags.class)
				.where(REMINDER+" = ?",id)
				.where("active = ?", Boolean.TRUE)
				.execute();
	}
	
	public static List<ReminderTags> getWithReminder(Reminder r){
		return new Select().from(ReminderTags.class)
				.where(REMINDER+" = ?",r.getId())
				.execute();
	}
	
	public static List<ReminderTags> getWithTagID(long id){
		return new Select().from(ReminderTags.class)
				.where(TAG+" = ?",id)
				.execute();
	}
	
	public static List<ReminderTags> getWithTag(Tags t){
		return new Select().from(ReminderTags.class)
				.where(TAG+" = ?",t.getId())
				.execute();
	}
	
	/**
	 * The IN clause text comes from placeholders(l) and its bound arguments from values(l). The
	 * active flag is not checked, and results come newest first by id.
	 */
	public static List<ReminderTags> getWithIDs(Iterable l){
		return new Select().from(ReminderTags.class)
				.where("_id in (" + placeholders(l) + ")", values(l))
				.orderBy("_id DESC")
				.execute();
	}
	
	public static List<ReminderTags> getWithIDs(Iterable l,Boolean active){
		return new Select().from(ReminderTags.class)
				.where("active = ?", active)
				.where("_id in (" + placeholders(l) + ")", values(l))
				.orderBy("_id DESC")
				.execute();
	}
	
	/**
	 * order goes straight into orderBy as SQL text, for example "_id ASC".
	 */
	public static List<ReminderTags> getWithIDs(Iterable l,Boolean active,String order){
		return new Select().from(ReminderTags.class)
				.where("active = ?", active)
				.where("_id in (" + placeholders(l) + ")", values(l))
				.orderBy(order)
				.execute();
	}
	
	/**
	 * Loads the matching rows whatever their active flag, then deletes them one at a time.
	 */
	public static void remove(ArrayList ids){
		for(ReminderTags tt:getWithIDs(ids)){
			tt.remove();
		}
	}
	
	// select on long
	public static ReminderTags disable(long rowId){
		// Returns null without saving when no active row has this id. Otherwise the flag change is
		// saved at once.
		ReminderTags r = getWithID(rowId);
		if(r==null)return null;
		r.active = false;
		r.save();
		return r;
	}
	
	public static ReminderTags enable(long rowId){
		ReminderTags r = getWithID(rowId);
		if(r==null)return null;
		r.active = true;
		r.save();
		return r;
	}
	
	/**
	 * Returns true whether or not any row matched the id.
	 */
	public static boolean delete(long rowId){
		new Delete().from(ReminderTags.class)
				.where("_id = ?", rowId)
				.execute();
		return true;
	}
	
	
	/**********************************************************************************
	 **********************************************************************************
	 *************            MODIFIERS FOR MODEL            *********************
	 **********************************************************************************
	 **********************************************************************************/
	 
	public ReminderTags(){super();}
	
	/**
	 * Changes only the in-memory flag; the caller must call save for it to reach the database.
	 */
	public ReminderTags enable(){
		this.active = true; 
		return this;
	}
	public ReminderTags disable(){
		this.active = false; 
		return this;
	}
	
	public String toString(){
		return "\n[REMINDER_TAGS _id:"+this.getId()+
				" reminder:"+(reminder==null?"null":"("+reminder.getId()+"|"+reminder.name+")")+ 
				" tag:"+(tag==null?"null":"("+tag.getId()+"|"+tag.tag+")")+ 
				"]\n";
	}
	
	
	
	
	
	/**********************************************************************************
	 **********************************************************************************
	 *************            ALIASES FOR MODEL            *********************
	 **********************************************************************************
	 **********************************************************************************/
	 
	public void remove(){
		this.delete();
	}
	
	public static ReminderTags loadByID(long id) {
		return load(ReminderTags.class, id);
	}
	
	/**
	 * A null or negative id, or an id with no active row, gives a new unsaved link that does not
	 * carry the requested id. For example, findOrCreate(-1L) and findOrCreate(null) both return a
	 * fresh ReminderTags.
	 */
	public static ReminderTags findOrCreate(Long id_or_null){
		ReminderTags item = null;
		if(id_or_null==null || id_or_null<0){
			item = new ReminderTags();
		} else {
			item = getWithID(id_or_null);
			if(item==null){
				item = new ReminderTags();
			}
		}
		return item;
	}

	/**
	 * Overwrites both references even on a row that was found. It writes to the database only when
	 * save is true.
	 */
	public static ReminderTags findOrCreate(Long id_or_null,Reminder reminder,Tags tag,boolean save) {
		ReminderTags r = findOrCreate(id_or_null);
		r.reminder = reminder;
		r.tag = tag;
		if(save)
			r.save();
		return r;
	}
	
	public static ReminderTags findOrCreate(Reminder reminder, Tags tag, boolean save) {
		ReminderTags r = ReminderTags.findOrCreate(reminder, tag);
		if(save)
			r.save();
		return r;
	}

	/**
	 * Matches the exact reminder/tag pair without checking the active flag, so an existing
	 * disabled link comes back as it is. When no link exists, the new one built here is not saved.
	 */
	public static ReminderTags findOrCreate(Reminder reminder, Tags tag) {
		ReminderTags r = new Select().from(ReminderTags.class).where("alarmid = ?",reminder.getId()).and("tagid = ?",tag.getId()).executeSingle();
	if(r==null){
		r = new ReminderTags();
		r.reminder = reminder;
		r.tag = tag;
	}
		return r;
	}


	public static List<ReminderTags> getAll() {
		return new Select().from(ReminderTags.class)
				.orderBy("_id DESC")
				.execute();
	}


	/**
	 * Groups links by tag and orders them by how many links each tag has, most first. The having
	 * clause keeps every group, since each group has at least one row. The qty value has no
	 * matching field in ReminderTags.
	 */
	public static List<ReminderTags> getTagsCount() {
		return new Select("tagid","COUNT(*) as qty").from(ReminderTags.class).groupBy("tagid").having("qty >= 1").orderBy("qty DESC").execute();
	}

	/**
	 * Same grouping and ordering as getTagsCount, keyed by reminder instead of tag.
	 */
	public static List<ReminderTags> getReminderCount() {
		return new Select("alarmid","COUNT(*) as qty").from(ReminderTags.class).groupBy("alarmid").having("qty >= 1").orderBy("qty DESC").execute();
	}
	
	public List<Tags> getTags() {
		return null;
	}

	/**
	 * Returns the tag of each active link for this reminder, one entry per link, in query order.
	 */
	public static List<Tags> getTagsWithAlarmID(Long alarmId) {
		List<ReminderTags> l = new Select().from(ReminderTags.class)
				.where(REMINDER+" = ?",alarmId)
				.where("active = ?", Boolean.TRUE)
				.execute();
		List<Tags> ll = new ArrayList<Tags>();
		for(ReminderTags l1:l){
			ll.add(l1.tag);
		}
		return ll;
		
	}
	
	public static List<String> getTagNamessWithAlarmID(Long alarmId) {
		List<String> ll = new ArrayList<String>();
		// A null, zero or negative id returns an empty list without querying.
		if(alarmId==null || alarmId<=0){
			return ll;		
		}
		List<ReminderTags> l = new Select().from(ReminderTags.class)
				.where(REMINDER+" = ?",alarmId)
				.where("active = ?", Boolean.TRUE)
				.execute();
		for(ReminderTags l1:l){
			ll.add(l1.tag.tag);
		}
		return ll;
		
	}

	
}
