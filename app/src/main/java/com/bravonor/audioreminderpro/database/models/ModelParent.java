package com.bravonor.audioreminderpro.database.models;

import com.activeandroid.sebbia.Model;
import com.activeandroid.sebbia.annotation.Column;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Base for app models, adding the uid, created and active columns. A new instance starts with no
 * uuid, created set to construction time, and active set to true.
 */
public abstract class ModelParent extends Model {
    @Column(name = UID, index = true)
    public String uuid = null;

    @Column(name = CREATED)
    public Date created = new Date();

    @Column(name = ACTIVE, index = true)
    public Boolean active = true;

    public static final String UID = "uid";
    public static final String ACTIVE = "active";
    public static final String CREATED = "created";

    /**
     * Add a UUID if one isn't already in place for this item.
     */
    public boolean maintenanceUuid() {
        // save() runs only when a uuid has to be added; rows that already have one are not
        // rewritten. Always returns true.
        if (!checkUuid(this)) {
            addUuid(this);
            save();
        }

        return true;
    }

    /**
     * Add a UUID if one isn't already in place for this item for each of the
     * items in the loaded list.
     */
    public static boolean maintenanceUuidAll(List<ModelParent> list) {

        // Each item saves on its own. The list must not contain null.
        for (ModelParent item : list) {
            item.maintenanceUuid();
        }

        return true;
    }

    public static boolean checkUuid(ModelParent entry) {
        boolean uuidValid = false;

        // An empty string counts as missing.
        if ((entry.uuid != null) && (!entry.uuid.isEmpty())) {
            uuidValid = true;
        }

        return uuidValid;
    }

    public static void addUuid(ModelParent entry) {
        // A random UUID in its 36-character string form.
        String uuid = UUID.randomUUID().toString();
        entry.uuid = uuid;
    }

    /** One "?" for each id, for an IN (...) list that binds every id. */
    protected static String placeholders(Iterable<?> ids) {
        return TextUtils.join(", ", Collections.nCopies(values(ids).length, "?"));
    }

    /** The ids, to bind to placeholders(ids). */
    protected static Object[] values(Iterable<?> ids) {
        List<Object> list = new ArrayList<>();
        for (Object id : ids) {
            list.add(id);
        }
        return list.toArray();
    }
}
