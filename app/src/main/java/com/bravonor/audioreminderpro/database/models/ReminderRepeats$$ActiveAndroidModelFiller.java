/*
 * Copies the columns of a ReminderRepeats row between the model object and ActiveAndroid's
 * database layer. loadFromCursor reads a cursor row into the fields. fillContentValues builds a
 * ContentValues map for inserts and updates, and bindStatement binds the same fields onto a
 * compiled SQLiteStatement. Each method first passes the entity to superModelFiller when one is
 * set, so inherited columns are handled before this class's own. The column name strings here must
 * match the @Column names declared on ReminderRepeats; otherwise indexOf gives -1 or
 * columnsMap.get gives null for that field.
 */
package com.bravonor.audioreminderpro.database.models;

public class ReminderRepeats$$ActiveAndroidModelFiller extends com.activeandroid.sebbia.internal.ModelFiller {
	@Override
	public void loadFromCursor(com.activeandroid.sebbia.Model entity, android.database.Cursor cursor) {
		if (superModelFiller != null) superModelFiller.loadFromCursor(entity, cursor);
		// The cursor's column names are copied into a list so each field finds its column by name,
		// which makes the method independent of the column order in the query.
		java.util.List<String> columnsOrdered = new java.util.ArrayList<String>(java.util.Arrays.asList(cursor.getColumnNames())); 
		ReminderRepeats typedEntity = (ReminderRepeats) entity;
		typedEntity.frequency = cursor.getInt(columnsOrdered.indexOf("frequency"));
		typedEntity.currentCount = cursor.getInt(columnsOrdered.indexOf("currentCount"));
		typedEntity.rrule = cursor.getString(columnsOrdered.indexOf("rrule"));
		typedEntity.recurrenceExtra = cursor.getInt(columnsOrdered.indexOf("recurrence_extra"));
		typedEntity.interval = cursor.getInt(columnsOrdered.indexOf("interval"));
		typedEntity.monthlyByNthDayOfWeek = cursor.getString(columnsOrdered.indexOf("monthlyByNthDayOfWeek"));
		// If the registered serializers treat Reminder as serializable, the column is decoded by
		// that serializer. Otherwise the column holds the reminder's id and getModel resolves it
		// to a Reminder.
		if (com.activeandroid.sebbia.internal.ModelHelper.isSerializable(com.bravonor.audioreminderpro.database.models.Reminder.class)) {
			typedEntity.reminder = (com.bravonor.audioreminderpro.database.models.Reminder) com.activeandroid.sebbia.internal.ModelHelper.getSerializable(cursor, com.bravonor.audioreminderpro.database.models.Reminder.class, columnsOrdered.indexOf("reminder_id"));
		} else {
			typedEntity.reminder = (com.bravonor.audioreminderpro.database.models.Reminder) com.activeandroid.sebbia.internal.ModelHelper.getModel(cursor, com.bravonor.audioreminderpro.database.models.Reminder.class,  columnsOrdered.indexOf("reminder_id"));
		}
		typedEntity.recurrenceExtraStr = cursor.getString(columnsOrdered.indexOf("recurrence_extra_string"));
		typedEntity.monthlyByMonthDay = cursor.getString(columnsOrdered.indexOf("monthlyByMonthDay"));
		typedEntity.recurrence = cursor.getInt(columnsOrdered.indexOf("recurrence"));
		typedEntity.freq = cursor.getString(columnsOrdered.indexOf("freq"));
		// A Date is read back only when a serializer for Date is registered; without one, endDate
		// becomes null whatever the column holds. startDate below follows the same rule.
		if (com.activeandroid.sebbia.internal.ModelHelper.isSerializable(java.util.Date.class)) {
			typedEntity.endDate = (java.util.Date) com.activeandroid.sebbia.internal.ModelHelper.getSerializable(cursor, java.util.Date.class, columnsOrdered.indexOf("endDate"));
		} else {
				typedEntity.endDate = null;				
		}
		typedEntity.monthlyByDayOfWeek = cursor.getString(columnsOrdered.indexOf("monthlyByDayOfWeek"));
		typedEntity.end = cursor.getInt(columnsOrdered.indexOf("end"));
		if (com.activeandroid.sebbia.internal.ModelHelper.isSerializable(java.util.Date.class)) {
			typedEntity.startDate = (java.util.Date) com.activeandroid.sebbia.internal.ModelHelper.getSerializable(cursor, java.util.Date.class, columnsOrdered.indexOf("startDate"));
		} else {
				typedEntity.startDate = null;				
		}
		typedEntity.monthlyRepeat = cursor.getString(columnsOrdered.indexOf("monthlyRepeat"));
		typedEntity.weeklyByDayOfWeek = cursor.getString(columnsOrdered.indexOf("weeklyByDayOfWeek"));
		typedEntity.endCount = cursor.getInt(columnsOrdered.indexOf("endCount"));
	}

    @Override
	public void fillContentValues(com.activeandroid.sebbia.Model entity, android.content.ContentValues values) {
		// The parent filler writes its columns first, and this class's puts follow it in the same
		// map.
		if (superModelFiller != null) superModelFiller.fillContentValues(entity, values);
		ReminderRepeats typedEntity = (ReminderRepeats) entity;
		values.put("frequency", typedEntity.frequency);
		values.put("currentCount", typedEntity.currentCount);
		// Every nullable String field is written as an explicit NULL when it is null, so an update
		// clears the stored value instead of omitting the column. Calling toString on a String
		// returns the same text.
		if (typedEntity.rrule != null) {
			values.put("rrule", typedEntity.rrule.toString());
		} else {
			values.putNull("rrule");
		}
		values.put("recurrence_extra", typedEntity.recurrenceExtra);
		values.put("interval", typedEntity.interval);
		if (typedEntity.monthlyByNthDayOfWeek != null) {
			values.put("monthlyByNthDayOfWeek", typedEntity.monthlyByNthDayOfWeek.toString());
		} else {
			values.putNull("monthlyByNthDayOfWeek");
		}
		// Without a Reminder serializer, the foreign key is stored as reminder.getId(), which is
		// the form that getModel in loadFromCursor reads back.
		if (typedEntity.reminder != null) {
			if (com.activeandroid.sebbia.internal.ModelHelper.isSerializable(com.bravonor.audioreminderpro.database.models.Reminder.class)) {
				com.activeandroid.sebbia.internal.ModelHelper.setSerializable(values, com.bravonor.audioreminderpro.database.models.Reminder.class, typedEntity.reminder, "reminder_id");
			} else {
				values.put("reminder_id", typedEntity.reminder.getId());
			}
		} else {
			values.putNull("reminder_id");
		}
		if (typedEntity.recurrenceExtraStr != null) {
			values.put("recurrence_extra_string", typedEntity.recurrenceExtraStr.toString());
		} else {
			values.putNull("recurrence_extra_string");
		}
		if (typedEntity.monthlyByMonthDay != null) {
			values.put("monthlyByMonthDay", typedEntity.monthlyByMonthDay.toString());
		} else {
			values.putNull("monthlyByMonthDay");
		}
		values.put("recurrence", typedEntity.recurrence);
		if (typedEntity.freq != null) {
			values.put("freq", typedEntity.freq.toString());
		} else {
			values.putNull("freq");
		}
		// With no Date serializer the column is written as NULL even when endDate is set, which
		// matches loadFromCursor returning null in that case.
		if (typedEntity.endDate != null) {
			if (com.activeandroid.sebbia.internal.ModelHelper.isSerializable(java.util.Date.class)) {
				com.activeandroid.sebbia.internal.ModelHelper.setSerializable(values, java.util.Date.class, typedEntity.endDate, "endDate");
			} else {
				values.putNull("endDate");
			}
		} else {
			values.putNull("endDate");
		}
		if (typedEntity.monthlyByDayOfWeek != null) {
			values.put("monthlyByDayOfWeek", typedEntity.monthlyByDayOfWeek.toString());
		} else {
			values.putNull("monthlyByDayOfWeek");
		}
		values.put("end", typedEntity.end);
		if (typedEntity.startDate != null) {
			if (com.activeandroid.sebbia.internal.ModelHelper.isSerializable(java.util.Date.class)) {
				com.activeandroid.sebbia.internal.ModelHelper.setSerializable(values, java.util.Date.class, typedEntity.startDate, "startDate");
			} else {
				values.putNull("startDate");
			}
		} else {
			values.putNull("startDate");
		}
		if (typedEntity.monthlyRepeat != null) {
			values.put("monthlyRepeat", typedEntity.monthlyRepeat.toString());
		} else {
			values.putNull("monthlyRepeat");
		}
		if (typedEntity.weeklyByDayOfWeek != null) {
			values.put("weeklyByDayOfWeek", typedEntity.weeklyByDayOfWeek.toString());
		} else {
			values.putNull("weeklyByDayOfWeek");
		}
		values.put("endCount", typedEntity.endCount);
	}

	@Override
	public void bindStatement(com.activeandroid.sebbia.Model entity, android.database.sqlite.SQLiteStatement statement, java.util.Map<String, Integer> columnsMap) {
		// Unlike fillContentValues, a null reference field here leaves its parameter unbound
		// rather than binding NULL. That slot then keeps whatever state the statement already had.
		if (superModelFiller != null) superModelFiller.bindStatement(entity, statement, columnsMap);
		ReminderRepeats typedEntity = (ReminderRepeats) entity;
		// columnsMap maps each column name to its SQLiteStatement parameter index, which is
		// 1-based. The int fields are widened to long by bindLong.
		statement.bindLong(columnsMap.get("frequency"), typedEntity.frequency);
		statement.bindLong(columnsMap.get("currentCount"), typedEntity.currentCount);
		if (typedEntity.rrule != null) {
			statement.bindString(columnsMap.get("rrule"), typedEntity.rrule.toString());
		} 
		statement.bindLong(columnsMap.get("recurrence_extra"), typedEntity.recurrenceExtra);
		statement.bindLong(columnsMap.get("interval"), typedEntity.interval);
		if (typedEntity.monthlyByNthDayOfWeek != null) {
			statement.bindString(columnsMap.get("monthlyByNthDayOfWeek"), typedEntity.monthlyByNthDayOfWeek.toString());
		} 
		// The reminder is bound either through the Reminder serializer or as its id, using the
		// same choice as fillContentValues.
		if (typedEntity.reminder != null) {
			if (com.activeandroid.sebbia.internal.ModelHelper.isSerializable(com.bravonor.audioreminderpro.database.models.Reminder.class)) {
				com.activeandroid.sebbia.internal.ModelHelper.setSerializable(statement, columnsMap,  com.bravonor.audioreminderpro.database.models.Reminder.class, typedEntity.reminder, "reminder_id");
			} else {
				statement.bindLong(columnsMap.get("reminder_id"), typedEntity.reminder.getId());
			}
		} 
		if (typedEntity.recurrenceExtraStr != null) {
			statement.bindString(columnsMap.get("recurrence_extra_string"), typedEntity.recurrenceExtraStr.toString());
		} 
		if (typedEntity.monthlyByMonthDay != null) {
			statement.bindString(columnsMap.get("monthlyByMonthDay"), typedEntity.monthlyByMonthDay.toString());
		} 
		statement.bindLong(columnsMap.get("recurrence"), typedEntity.recurrence);
		if (typedEntity.freq != null) {
			statement.bindString(columnsMap.get("freq"), typedEntity.freq.toString());
		} 
		// Dates are bound only when a Date serializer exists, so without one endDate and startDate
		// are never bound.
		if (typedEntity.endDate != null) {
			if (com.activeandroid.sebbia.internal.ModelHelper.isSerializable(java.util.Date.class)) {
				com.activeandroid.sebbia.internal.ModelHelper.setSerializable(statement, columnsMap,  java.util.Date.class, typedEntity.endDate, "endDate");
			} 
		} 
		if (typedEntity.monthlyByDayOfWeek != null) {
			statement.bindString(columnsMap.get("monthlyByDayOfWeek"), typedEntity.monthlyByDayOfWeek.toString());
		} 
		statement.bindLong(columnsMap.get("end"), typedEntity.end);
		if (typedEntity.startDate != null) {
			if (com.activeandroid.sebbia.internal.ModelHelper.isSerializable(java.util.Date.class)) {
				com.activeandroid.sebbia.internal.ModelHelper.setSerializable(statement, columnsMap,  java.util.Date.class, typedEntity.startDate, "startDate");
			} 
		} 
		if (typedEntity.monthlyRepeat != null) {
			statement.bindString(columnsMap.get("monthlyRepeat"), typedEntity.monthlyRepeat.toString());
		} 
		if (typedEntity.weeklyByDayOfWeek != null) {
			statement.bindString(columnsMap.get("weeklyByDayOfWeek"), typedEntity.weeklyByDayOfWeek.toString());
		} 
		// endCount is the last parameter bound, and it is bound unconditionally like the other int
		// columns.
		statement.bindLong(columnsMap.get("endCount"), typedEntity.endCount);
	}

}
