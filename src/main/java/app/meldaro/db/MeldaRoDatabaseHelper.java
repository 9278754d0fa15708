/*
 * Creates, migrates and seeds the SQLite store that holds time records, tags, short descriptions,
 * notes and notifications. onCreate builds the first tables and then applies the same column
 * additions and uid rebuild that onUpgrade applies, so new and upgraded databases end up the same
 * shape. onUpgrade runs its steps inside one transaction and raises the provider's static
 * upgrading flag around them, notifying observers of the upgrade-state URI before and after. The
 * provider's context supplies the content resolver and the string resources used for sample tags
 * and records. Two triggers keep short_description filled from inserts into time_record and from
 * changes to its s_descr.
 */
package app.meldaro.db;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;
import android.util.Log;

import com.rk.meldaro.R;
import com.rk.meldaro.data.TimeRecordsProvider;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * Opens meldaro.db at version 5. The provider supplies the context for string resources and
 * receives the upgrade-state notifications.
 */
public final class MeldaRoDatabaseHelper extends SQLiteOpenHelper {
	
	private final static String DATABASE_NAME = "meldaro.db";
	/**
	 * Version 5 is the shape reached after the case 4 step in onUpgrade, so raising this needs a
	 * matching new case there and the same step in onCreate.
	 */
	private final static int DATABASE_VERSION = 5;
	
	/**
	 * Used after construction for its context, both for string resources and for the content
	 * resolver that receives upgrade-state notifications.
	 */
	public final TimeRecordsProvider provider;

	public MeldaRoDatabaseHelper( TimeRecordsProvider provider, Context context ) {
		super( context, DATABASE_NAME, null, DATABASE_VERSION );
		
		this.provider = provider;
	}
	
	@Override
	public void onOpen( SQLiteDatabase db ) {
		super.onOpen( db );
		
		if ( !db.isReadOnly() ) {
			// Enable foreign key constraints
			db.execSQL( "PRAGMA foreign_keys=ON;" );
		}
	}

	@Override
	public void onCreate( SQLiteDatabase db ) {
		// If any step throws, setTransactionSuccessful is skipped and endTransaction rolls
		// everything back, so no half-built schema is kept.
		db.beginTransaction();
		try {
			db.execSQL(  "CREATE TABLE tag ("
					+ "_id INTEGER PRIMARY KEY,"
					+ "name TEXT UNIQUE,"
					+ "last_date TIMESTAMP NOT NULL DEFAULT current_timestamp);");
			db.execSQL(  "CREATE TABLE short_description ("
					+ "_id INTEGER PRIMARY KEY,"
					+ "description TEXT UNIQUE,"
					+ "last_date TIMESTAMP NOT NULL DEFAULT current_timestamp);");
			// Built without a uid column; generateUids below rebuilds this table with one.
			db.execSQL(  "CREATE TABLE time_record ("
					+ "_id INTEGER PRIMARY KEY,"
					+ "s_descr TEXT NOT NULL,"
					+ "l_descr TEXT, "
					+ "tag INTEGER REFERENCES tag ON DELETE CASCADE,"
					+ "s_date TIMESTAMP NOT NULL DEFAULT current_timestamp,"
					+ "e_date TIMESTAMP,"
					+ "duration INTEGER);");
			db.execSQL(  "CREATE TABLE note ("
					+ "_id INTEGER PRIMARY KEY,"
					+ "record_id INTEGER NOT NULL REFERENCES time_record ON DELETE CASCADE,"
					+ "content TEXT NOT NULL,"
					+ "created TIMESTAMP NOT NULL DEFAULT current_timestamp);");
			db.execSQL(  "CREATE TABLE notification ("
					+ "_id INTEGER PRIMARY KEY,"
					+ "record_id INTEGER NOT NULL REFERENCES time_record ON DELETE CASCADE,"
					+ "in_duration INTEGER NOT NULL,"
					+ "created TIMESTAMP NOT NULL DEFAULT current_timestamp);");
			// After each insert the description is upserted; the existing last_date is kept only
			// when it is later than the new s_date, otherwise s_date is stored. Because
			// description is UNIQUE, INSERT OR REPLACE deletes the matching row and inserts a new
			// one.
			db.execSQL( "CREATE TRIGGER insert_description"
					+ " AFTER INSERT ON time_record"
					+ " BEGIN INSERT OR REPLACE INTO short_description (description, last_date)"
					+ " VALUES (new.s_descr"
					+ ", coalesce((select last_date"
							+ " from short_description"
							+ " where description =  new.s_descr"
							+ " and last_date > new.s_date"
							+ "), new.s_date"
							+ ")); END" );
			// Only description is given, so the replaced row's last_date falls back to its
			// current_timestamp default.
			db.execSQL( "CREATE TRIGGER update_description"
					+ " AFTER UPDATE OF s_descr ON time_record"
					+ " BEGIN INSERT OR REPLACE INTO short_description"
					+ " (description) VALUES (new.s_descr); END" );
			
			// These statements repeat upgrade cases 2 and 3, so a freshly created database matches
			// an upgraded one; change both places together.
			db.execSQL( "ALTER TABLE notification ADD COLUMN repeat INTEGER NOT NULL DEFAULT 0" );
			db.execSQL( "ALTER TABLE tag ADD COLUMN descr TEXT" );
			db.execSQL( "ALTER TABLE tag ADD COLUMN back_color INTEGER DEFAULT -2236963" );
			db.execSQL( "ALTER TABLE tag ADD COLUMN fore_color INTEGER DEFAULT -13092808" );
			db.execSQL( "ALTER TABLE tag ADD COLUMN rate INTEGER" );
			
			// Must come before insertSampleData, because insertRecord writes the uid column that
			// only exists after this rebuild.
			generateUids(db);
			
			insertSampleData(db);
			
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ) {
		final ContentResolver contentResolver = provider.getContext().getContentResolver();
		// The flag is static and shared; the finally block clears it and notifies again whether
		// the migration commits or throws.
		TimeRecordsProvider.upgrading.set( true );
		contentResolver.notifyChange( TimeRecordsProvider.upgradeStateUri, null );
		
		db.beginTransaction();
		try {
			// No case breaks, so each case falls through to every later one: oldVersion 3 runs the
			// four tag ALTERs and then generateUids, oldVersion 4 runs only generateUids. Only 2,
			// 3 and 4 have steps.
			switch ( oldVersion ) {
				case 2:
					db.execSQL( "ALTER TABLE notification ADD COLUMN repeat INTEGER NOT NULL DEFAULT 0" );
				case 3:
					db.execSQL( "ALTER TABLE tag ADD COLUMN descr TEXT" );
					db.execSQL( "ALTER TABLE tag ADD COLUMN back_color INTEGER DEFAULT -2236963" );
					db.execSQL( "ALTER TABLE tag ADD COLUMN fore_color INTEGER DEFAULT -13092808" );
					db.execSQL( "ALTER TABLE tag ADD COLUMN rate INTEGER" );
				case 4:
					generateUids(db);
			}
			db.setTransactionSuccessful();
		} finally {
			TimeRecordsProvider.upgrading.set( false );
			contentResolver.notifyChange( TimeRecordsProvider.upgradeStateUri, null );
			db.endTransaction();
		}
	}
	
	/**
	 * sDescr is a string resource id, resolved through the provider's context and quoted with
	 * sqlEscapeString. Start and end are cut to whole seconds and stored as UTC text via
	 * datetime(..., 'unixepoch'), while duration keeps full milliseconds: start 1000500 ms and end
	 * 1630000 ms store seconds 1000 and 1630 and a duration of 629500.
	 */
	public void insertRecord( int sDescr, long tag, Date start, Date end, SQLiteDatabase db ) {
		final Context context = provider.getContext();
		
		final String shortDescriptionEscaped = DatabaseUtils.sqlEscapeString(context.getString( sDescr ));
		final long startTimeMillis = start.getTime();
		final long durationMillis = end.getTime() - startTimeMillis;
		
		final long endSeconds = end.getTime() / 1000;

		// A fresh random UUID meets the NOT NULL UNIQUE uid column that generateUids creates.
		final String uid = UUID.randomUUID().toString();
		
		// This insert fires insert_description, adding the description to short_description.
		db.execSQL( "insert into time_record ("
				+ "s_descr, "
				+ "tag, "
				+ "s_date, "
				+ "e_date, "
				+ "duration, "
				+ "uid) values ( "
				+ shortDescriptionEscaped + ", " + tag
				+ ", (SELECT datetime(" + (startTimeMillis / 1000) + ", 'unixepoch'))"
				+ ", (SELECT datetime(" + endSeconds + ", 'unixepoch'))"
				+ ", " + durationMillis
				+ ", '" + uid + "')" );
	}

	/**
	 * Inserts six tags, each with a localized name and a background colour, then six records
	 * walking backward from now, one per tag.
	 */
	public void insertSampleData(SQLiteDatabase db) {
		final Calendar calendar = Calendar.getInstance();

		final ContentProvider contentProvider = provider;
		final String tagShopping = contentProvider.getContext().getString(R.string.shopping);
		final String tagMeeting = contentProvider.getContext().getString(R.string.tag_meeting);
		final String tagExercise = contentProvider.getContext().getString(R.string.exercise);
		final String tagEntertainment = contentProvider.getContext().getString(R.string.entertainment);
		final String tagErrands = contentProvider.getContext().getString(R.string.errands);
		final String tagToDo = contentProvider.getContext().getString(R.string.to_do);

		final int backColorYellow = Color.parseColor( "#ffd039" );
		final int backColorGreen = Color.parseColor( "#00d988" );
		final int backColorBlue = Color.parseColor( "#3cb3ff" );
		final int backColorPink = Color.parseColor( "#d6a1ff" );
		final int backColorRed = Color.parseColor( "#ff8177" );
		final int backColorOrange = Color.parseColor( "#d5be73" );

		// The same ContentValues is reused: each pair of puts overwrites name and back_color, so
		// every insert carries just those two columns and the others take their defaults.
		// db.insert returns the new row id, or -1 on failure, and that id becomes the record's
		// tag.
		final ContentValues values = new ContentValues(2);

		values.put("name", tagShopping);
		values.put("back_color", backColorYellow);
		final long yellow = db.insert("tag", "name", values);

		values.put("name", tagMeeting);
		values.put("back_color", backColorGreen);
		final long green = db.insert("tag", "name", values);

		values.put("name", tagExercise);
		values.put("back_color", backColorBlue);
		final long blue = db.insert("tag", "name", values);

		values.put("name", tagEntertainment);
		values.put("back_color", backColorPink);
		final long pink = db.insert("tag", "name", values);

		values.put("name", tagErrands);
		values.put("back_color", backColorRed);
		final long red = db.insert("tag", "name", values);

		values.put("name", tagToDo);
		values.put("back_color", backColorOrange);
		final long orange = db.insert("tag", "name", values);
		
		
		// The first record ends at now minus 11 minutes and starts 10 minutes earlier (600000 ms).
		// Each later record ends one minute before the previous start; the second ends at now
		// minus 22 minutes and starts at now minus 29:30, a duration of 450000 ms.
		calendar.add( Calendar.MINUTE, -10 );
		calendar.add( Calendar.MINUTE, -1 );
		Date end = calendar.getTime();
		calendar.add( Calendar.MINUTE, -10 );
		insertRecord(R.string.meeting_at_gramercy, yellow, calendar.getTime(), end, db );
		
		calendar.add( Calendar.MINUTE, -1 );
		end = calendar.getTime();
		calendar.add( Calendar.MINUTE, -7 );
		calendar.add( Calendar.SECOND, -30 );
		insertRecord(R.string.meeting_with_helena, green, calendar.getTime(), end, db );
		
		calendar.add( Calendar.MINUTE, -1 );
		end = calendar.getTime();
		calendar.add( Calendar.MINUTE, -4 );
		calendar.add( Calendar.SECOND, -45 );
		insertRecord(R.string.go_buy_some_pie, blue, calendar.getTime(), end, db );
		
		calendar.add( Calendar.MINUTE, -1 );
		end = calendar.getTime();
		calendar.add( Calendar.MINUTE, -3 );
		insertRecord(R.string.new_session_of_the_little_prince, pink, calendar.getTime(), end, db );
		
		calendar.add( Calendar.MINUTE, -1 );
		end = calendar.getTime();
		calendar.add( Calendar.MINUTE, -1 );
		calendar.add( Calendar.SECOND, -30 );
		insertRecord(R.string.get_batman_a_glass_of_water, red, calendar.getTime(), end, db );
		
		calendar.add( Calendar.MINUTE, -1 );
		end = calendar.getTime();
		calendar.add( Calendar.SECOND, -30 );
		insertRecord(R.string.revolution_in_the_computer_world, orange, calendar.getTime(), end, db );
		
		// Removes the rows the insert trigger added for the sample records, so short_description
		// is left empty after creation.
		db.delete( "short_description", null, null );
	}

	/**
	 * SQLite's ADD COLUMN cannot add a UNIQUE column, so time_record is rebuilt: rename, create
	 * with uid, copy rows, drop the old table, recreate the triggers, then give every row a random
	 * UUID. Called from both onCreate and onUpgrade, inside their transactions.
	 */
	public static void generateUids(SQLiteDatabase db) {
		// Without the legacy rename, SQLite 3.26+ would point the note and notification foreign
		// keys at time_records_old_table, which is dropped below.
		db.execSQL("PRAGMA legacy_alter_table=ON;");
		db.execSQL("ALTER TABLE time_record RENAME TO time_records_old_table;");
		// The copy below uses SELECT * by position, so these columns must keep the old order with
		// uid added last.
		db.execSQL( "CREATE TABLE time_record ("
				+ "_id INTEGER PRIMARY KEY,"
				+ "s_descr TEXT NOT NULL,"
				+ "l_descr TEXT, "
				+ "tag INTEGER REFERENCES tag ON DELETE CASCADE,"
				+ "s_date TIMESTAMP NOT NULL DEFAULT current_timestamp,"
				+ "e_date TIMESTAMP,"
				+ "duration INTEGER,"
				+ "uid TEXT NOT NULL UNIQUE" + ");");
		// The old _id serves as a temporary unique uid until real ones are generated below
		db.execSQL("INSERT INTO time_record SELECT *, time_records_old_table._id FROM time_records_old_table;");
		// Dropping the renamed table also drops the triggers that moved with it, which is why both
		// are recreated next. The copy above ran while no trigger was on the new table, so it left
		// short_description untouched.
		db.execSQL("DROP TABLE time_records_old_table;");
		db.execSQL( "CREATE TRIGGER insert_description"
				+ " AFTER INSERT ON time_record"
				+ " BEGIN INSERT OR REPLACE INTO short_description (description, last_date)"
				+ " VALUES (new.s_descr"
				+ ", coalesce((select last_date"
						+ " from short_description"
						+ " where description =  new.s_descr"
						+ " and last_date > new.s_date"
						+ "), new.s_date"
						+ ")); END" );
		db.execSQL( "CREATE TRIGGER update_description"
				+ " AFTER UPDATE OF s_descr ON time_record"
				+ " BEGIN INSERT OR REPLACE INTO short_description"
				+ " (description) VALUES (new.s_descr); END" );


		// Every record id is read first; the update statement is compiled lazily, so an empty
		// table compiles nothing.
		final Cursor cursor = db.query("time_record", new String[] {TimeRecordContract._ID}, null, null, null, null, null);
		SQLiteStatement stmt = null;
		while (cursor.moveToNext()) {
			if (stmt == null) {
				stmt = db.compileStatement("UPDATE time_record SET uid = ? WHERE _id = ?;");
			}

			stmt.bindString(1, UUID.randomUUID().toString());
			stmt.bindLong(2, cursor.getLong(0));
			// executeUpdateDelete returns the number of changed rows; 0 means no row had that _id,
			// which is logged, and the loop carries on with that row keeping its _id-based uid.
			if (stmt.executeUpdateDelete() == 0) {
				Log.w(TimeRecordsProvider.LOG_TAG, "Failed to update record with generated id");
			}
		}
		cursor.close();
		if (stmt != null) {
			stmt.close();
		}
	}
}
