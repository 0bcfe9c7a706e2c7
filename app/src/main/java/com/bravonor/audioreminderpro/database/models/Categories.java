/*
 * Maps the categories table, one row per tag name with an optional description, and offers static
 * lookups by id, by name and for all rows, plus a delete by id. Name lookups compare lowercase
 * text, and setLowercaseTag lowercases the field in memory so that a saved row can be found that
 * way.
 */
package com.bravonor.audioreminderpro.database.models;

import com.activeandroid.sebbia.annotation.Column;
import com.activeandroid.sebbia.annotation.Table;
import com.activeandroid.sebbia.query.Delete;
import com.activeandroid.sebbia.query.Select;

import java.util.List;

@Table(name = "categories", id = "_id")
public class Categories extends ModelParent
{
    //Column names
    public static final String NAME = "name";
    public static final String DESCRIPTION = "description";

    //Table Elements
    @Column(name = NAME, index = true)
    public String name;

    @Column(name = DESCRIPTION)
    public String desc;

    @Override
    public String toString()
    {
        return "\n[TAGS _id:" + getId() + " name:" + name + " desc:" + desc + "]\n";
    }

    public static Categories getWithID(long id)
    {
        return new Select().from(Categories.class).where("_id = ?", id).executeSingle();
    }

    public static Categories getWithTagString(String tag)
    {
        // The tag is lowercased before the query, and SQLite compares text case-sensitively by
        // default, so only rows stored with a lowercase name match; tag must not be null.
        return new Select().from(Categories.class).where(NAME + " = ?", tag.toLowerCase()).executeSingle();
    }

    public static List<Categories> getAll()
    {
        // Highest id first.
        return new Select().from(Categories.class).orderBy("_id DESC").execute();
    }

    /**
     * Returns true whether or not a row with that id existed.
     */
    public static boolean delete(long id)
    {
        new Delete().from(Categories.class).where("_id = ?", id).execute();
        return true;
    }

    /**
     * Changes only the in-memory field and returns this for chaining; save must still be called,
     * and name must not be null.
     */
    public Categories setLowercaseTag()
    {
        name = name.toLowerCase();
        return this;
    }

    public String getLowercaseTag()
    {
        return name.toLowerCase();
    }
}
