/*
 * Copies the Locations-specific fields between a Locations entity and SQLite in three ways:
 * reading a Cursor row into the fields, writing the fields into ContentValues, and binding them to
 * a prepared SQLiteStatement. Each method passes the same entity and target to superModelFiller
 * first, when one is set, then casts to Locations and handles its own fifteen columns. Several
 * field names differ from their column names (address is full_address, district is city_district,
 * street1 is street_1), and all three methods must keep the same mapping or a saved value will not
 * load back into the same field.
 */
package com.bravonor.audioreminderpro.database.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.activeandroid.sebbia.Model;
import com.activeandroid.sebbia.internal.ModelFiller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Copies Locations' own columns between the entity and the database. Inherited columns are handled
 * by the parent filler.
 */
public class Locations$$ActiveAndroidModelFiller extends ModelFiller {
    @Override
    public void loadFromCursor(Model entity, Cursor cursor) {
        // The parent filler runs first and loads uid, created and active.
        if (superModelFiller != null) {
            superModelFiller.loadFromCursor(entity, cursor);
        }

        // Indexes are looked up by column name, so the order of the cursor's columns does not
        // matter.
        List<String> columnsOrdered = new ArrayList<String>(Arrays.asList(cursor.getColumnNames()));
        // The cast throws ClassCastException if this filler is handed any model other than
        // Locations.
        final com.bravonor.audioreminderpro.database.models.Locations typedEntity = (com.bravonor.audioreminderpro.database.models.Locations) entity;
        // getString is used for every text column; only the two Double columns need the isNull
        // check, because getDouble returns a primitive that cannot represent NULL.
        typedEntity.postal = cursor.getString(columnsOrdered.indexOf("postal"));
        // A NULL column stays null, as the constructors can leave it.
        typedEntity.longitude = cursor.isNull(columnsOrdered.indexOf("longitude")) ? null : cursor.getDouble(columnsOrdered.indexOf("longitude"));
        typedEntity.street2 = cursor.getString(columnsOrdered.indexOf("street_2"));
        typedEntity.state = cursor.getString(columnsOrdered.indexOf("state"));
        typedEntity.country = cursor.getString(columnsOrdered.indexOf("country"));
        typedEntity.placeId = cursor.getString(columnsOrdered.indexOf("place_id"));
        // Like longitude, a NULL latitude stays null.
        typedEntity.latitude = cursor.isNull(columnsOrdered.indexOf("latitude")) ? null : cursor.getDouble(columnsOrdered.indexOf("latitude"));
        typedEntity.county = cursor.getString(columnsOrdered.indexOf("county"));
        typedEntity.name = cursor.getString(columnsOrdered.indexOf("name"));
        // The address field is read from full_address, the same column name fillContentValues and
        // bindStatement use for it.
        typedEntity.address = cursor.getString(columnsOrdered.indexOf("full_address"));
        typedEntity.street1 = cursor.getString(columnsOrdered.indexOf("street_1"));
        // The district field is read from city_district; the field name alone does not show this.
        typedEntity.district = cursor.getString(columnsOrdered.indexOf("city_district"));
        typedEntity.city = cursor.getString(columnsOrdered.indexOf("city"));
        typedEntity.contactPhotoURI = cursor.getString(columnsOrdered.indexOf("contact_photo_uri"));
        typedEntity.description = cursor.getString(columnsOrdered.indexOf("description"));
    }

    /**
     * ContentValues is keyed by column name, so the order of the puts below does not matter. If a
     * parent column shared a name with one here, the later put would replace it.
     */
    @Override
    public void fillContentValues(Model entity, ContentValues values) {
        // Parent columns go into the same ContentValues before this class's own columns.
        if (superModelFiller != null) {
            superModelFiller.fillContentValues(entity, values);
        }

        // Same cast as in loadFromCursor; the entity must be a Locations.
        final com.bravonor.audioreminderpro.database.models.Locations typedEntity = (com.bravonor.audioreminderpro.database.models.Locations) entity;
        // Every column is written. A null field becomes an explicit NULL, so saving clears any
        // stored value for that column.
        if (typedEntity.postal != null) {
            // Calling toString on a String returns that string, so the text is stored as given.
            values.put("postal", typedEntity.postal.toString());
        } else {
            values.putNull("postal");
        }
        // Doubles are put directly and are not converted to text.
        if (typedEntity.longitude != null) {
            values.put("longitude", typedEntity.longitude);
        } else {
            values.putNull("longitude");
        }
        if (typedEntity.street2 != null) {
            values.put("street_2", typedEntity.street2.toString());
        } else {
            values.putNull("street_2");
        }
        if (typedEntity.state != null) {
            values.put("state", typedEntity.state.toString());
        } else {
            values.putNull("state");
        }
        if (typedEntity.country != null) {
            values.put("country", typedEntity.country.toString());
        } else {
            values.putNull("country");
        }
        if (typedEntity.placeId != null) {
            values.put("place_id", typedEntity.placeId.toString());
        } else {
            values.putNull("place_id");
        }
        if (typedEntity.latitude != null) {
            values.put("latitude", typedEntity.latitude);
        } else {
            values.putNull("latitude");
        }
        if (typedEntity.county != null) {
            values.put("county", typedEntity.county.toString());
        } else {
            values.putNull("county");
        }
        if (typedEntity.name != null) {
            values.put("name", typedEntity.name.toString());
        } else {
            values.putNull("name");
        }
        if (typedEntity.address != null) {
            // Written under full_address, matching the column loadFromCursor reads into address.
            values.put("full_address", typedEntity.address.toString());
        } else {
            values.putNull("full_address");
        }
        if (typedEntity.street1 != null) {
            values.put("street_1", typedEntity.street1.toString());
        } else {
            values.putNull("street_1");
        }
        if (typedEntity.district != null) {
            values.put("city_district", typedEntity.district.toString());
        } else {
            values.putNull("city_district");
        }
        if (typedEntity.city != null) {
            values.put("city", typedEntity.city.toString());
        } else {
            values.putNull("city");
        }
        if (typedEntity.contactPhotoURI != null) {
            // The photo URI is stored as plain text; it is not parsed here.
            values.put("contact_photo_uri", typedEntity.contactPhotoURI.toString());
        } else {
            values.putNull("contact_photo_uri");
        }
        if (typedEntity.description != null) {
            values.put("description", typedEntity.description.toString());
        } else {
            values.putNull("description");
        }
    }

    /**
     * Unlike fillContentValues, a null field gets no bind call at all. columnsMap must contain
     * every key bound here, because get() is unboxed to an int index.
     */
    @Override
    public void bindStatement(Model entity, SQLiteStatement sqLiteStatement, Map<String, Integer> columnsMap) {
        // The parent binds its own columns using the same columnsMap, so the map has to hold
        // parent and child column indexes together.
        if (superModelFiller != null) {
            superModelFiller.bindStatement(entity, sqLiteStatement, columnsMap);
        }

        final com.bravonor.audioreminderpro.database.models.Locations typedEntity = (com.bravonor.audioreminderpro.database.models.Locations) entity;
        // Each value goes to the parameter index that columnsMap gives for its column, so the
        // order of these blocks does not need to match the statement's column order.
        if (typedEntity.postal != null) {
            sqLiteStatement.bindString(columnsMap.get("postal"), typedEntity.postal.toString());
        }
        if (typedEntity.longitude != null) {
            // The null check must come before bindDouble, which unboxes the Double and would throw
            // on null.
            sqLiteStatement.bindDouble(columnsMap.get("longitude"), typedEntity.longitude);
        }
        if (typedEntity.street2 != null) {
            sqLiteStatement.bindString(columnsMap.get("street_2"), typedEntity.street2.toString());
        }
        if (typedEntity.state != null) {
            sqLiteStatement.bindString(columnsMap.get("state"), typedEntity.state.toString());
        }
        if (typedEntity.country != null) {
            sqLiteStatement.bindString(columnsMap.get("country"), typedEntity.country.toString());
        }
        if (typedEntity.placeId != null) {
            sqLiteStatement.bindString(columnsMap.get("place_id"), typedEntity.placeId.toString());
        }
        if (typedEntity.latitude != null) {
            // Latitude follows the same rule as longitude: it is bound as a double only when the
            // field is non-null.
            sqLiteStatement.bindDouble(columnsMap.get("latitude"), typedEntity.latitude);
        }
        if (typedEntity.county != null) {
            sqLiteStatement.bindString(columnsMap.get("county"), typedEntity.county.toString());
        }
        if (typedEntity.name != null) {
            sqLiteStatement.bindString(columnsMap.get("name"), typedEntity.name.toString());
        }
        if (typedEntity.address != null) {
            // Bound under full_address, like the put in fillContentValues, so all three methods
            // agree on this column.
            sqLiteStatement.bindString(columnsMap.get("full_address"), typedEntity.address.toString());
        }
        if (typedEntity.street1 != null) {
            sqLiteStatement.bindString(columnsMap.get("street_1"), typedEntity.street1.toString());
        }
        if (typedEntity.district != null) {
            // district is bound under city_district, matching the other two methods.
            sqLiteStatement.bindString(columnsMap.get("city_district"), typedEntity.district.toString());
        }
        if (typedEntity.city != null) {
            sqLiteStatement.bindString(columnsMap.get("city"), typedEntity.city.toString());
        }
        if (typedEntity.contactPhotoURI != null) {
            // contactPhotoURI is bound as text, the same way fillContentValues stores it.
            sqLiteStatement.bindString(columnsMap.get("contact_photo_uri"), typedEntity.contactPhotoURI.toString());
        }
        if (typedEntity.description != null) {
            // After this last bind, every non-null field of this class has been bound. Null fields
            // received no bind call in this method.
            sqLiteStatement.bindString(columnsMap.get("description"), typedEntity.description.toString());
        }
    }

}
