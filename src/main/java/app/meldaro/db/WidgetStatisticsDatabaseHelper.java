/*
 * Opens one of two SQLite databases picked by the schema value: 0 builds the quick start widget
 * table, and any other value builds the statistics tables. The caller supplies the name and
 * version. onCreate builds each base table and then applies the same ALTERs that onUpgrade
 * applies, so new and upgraded files match. Upgrade steps fall through from the stored version to
 * the newest.
 */
package app.meldaro.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class WidgetStatisticsDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * 0 selects the widget layout and any other value the statistics layout; onOpen turns on
	 * foreign keys only when this is 1.
	 */
	public final int schema;

	public WidgetStatisticsDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, int schema) {
		super(context, name, factory, version);
		this.schema = schema;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		switch (schema) {
			case 0:
				db.execSQL("CREATE TABLE quick_start_widget ("
						+ "_id INTEGER PRIMARY KEY,"
						+ "widget_id INTEGER,"
						+ "description TEXT,"
						+ "tag TEXT,"
						+ "icon TEXT,"
						+ "title TEXT);");
				// Repeats the oldVersion 1 upgrade step for schema 0; change both together.
				db.execSQL("ALTER TABLE quick_start_widget ADD COLUMN back INTEGER DEFAULT -14538696");
				db.execSQL("ALTER TABLE quick_start_widget ADD COLUMN alpha INTEGER DEFAULT 200");
				break;
			default:
			{
				try {
					// The statistics tables and columns are created in one transaction and rolled
					// back together if a statement throws.
					db.beginTransaction();
					db.execSQL("CREATE TABLE statistics ("
							+ "_id INTEGER PRIMARY KEY,"
							+ "type TEXT,"
							+ "name TEXT,"
							+ "created INTEGER,"
							+ "period INTEGER,"
							+ "start INTEGER,"
							+ "end INTEGER);");
					db.execSQL("CREATE TABLE statistics_data_criteria ("
							+ "_id INTEGER PRIMARY KEY,"
							+ "statistics_id INTEGER REFERENCES statistics ON DELETE CASCADE,"
							+ "description TEXT,"
							+ "tag TEXT);");

					// Each ALTER here matches one upgrade case below, in the same order.
					db.execSQL("ALTER TABLE statistics_data_criteria ADD COLUMN color INTEGER NOT NULL DEFAULT -1");
					db.execSQL("ALTER TABLE statistics ADD COLUMN main_color INTEGER NOT NULL DEFAULT -1");
					db.execSQL("ALTER TABLE statistics ADD COLUMN num_days INTEGER NOT NULL DEFAULT 7");
					db.execSQL("ALTER TABLE statistics ADD COLUMN display_order INTEGER NOT NULL DEFAULT 0");
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				break;
			}
		}
	}
	
	@Override
	public void onOpen( SQLiteDatabase db ) {
		switch (schema) {
			case 1:
				super.onOpen( db );
				
				if ( !db.isReadOnly() ) {
					// Enable foreign key constraints
					db.execSQL( "PRAGMA foreign_keys=ON;" );
				}
				break;
			default:
				super.onOpen( db );
				break;
		}
	}
	
	@Override
	public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ) {
		switch (schema) {
			case 0:
				db.beginTransaction();
				try {
					// Only oldVersion 1 has a step; any other old version commits with no change.
					switch ( oldVersion ) {
						case 1:
							db.execSQL( "ALTER TABLE quick_start_widget ADD COLUMN back INTEGER DEFAULT -14538696" );
							db.execSQL( "ALTER TABLE quick_start_widget ADD COLUMN alpha INTEGER DEFAULT 200" );
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				break;
			default:
			{
				// Each older version applies all later migrations in turn
				switch (oldVersion) {
					// Starting at the stored version, every later ALTER runs too: oldVersion 2
					// adds main_color, num_days and display_order.
					case 1:
						db.execSQL("ALTER TABLE statistics_data_criteria ADD COLUMN color INTEGER NOT NULL DEFAULT -1");
					case 2:
						db.execSQL("ALTER TABLE statistics ADD COLUMN main_color INTEGER NOT NULL DEFAULT -1");
					case 3:
						db.execSQL("ALTER TABLE statistics ADD COLUMN num_days INTEGER NOT NULL DEFAULT 7");
					case 4:
						db.execSQL("ALTER TABLE statistics ADD COLUMN display_order INTEGER NOT NULL DEFAULT 0");
				}
			}
		}
	}
}
