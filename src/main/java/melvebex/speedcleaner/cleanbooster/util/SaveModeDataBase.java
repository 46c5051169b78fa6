/*
 * Keeps one writable handle, opened in the constructor, that every read, insert, update and delete
 * goes through. onCreate builds the three tables and seeds staticvalue with a single row of
 * default flags, which getStaticValue reads and updateStaticValue overwrites by column name. The
 * ignore list is a plain table of package names that can be added, listed and deleted. onUpgrade
 * logs the change, drops savemodetable and runs onCreate again.
 */
package melvebex.speedcleaner.cleanbooster.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

/**
 * Settings database at version 2. It holds one row of string flags in staticvalue, a list of
 * package names in ignoreapp, and the rows that deletePak removes in savemodetable.
 */
public class SaveModeDataBase extends SQLiteOpenHelper {

	/**
	 * Set only after getWritableDatabase returns, so it is still null while onCreate or onUpgrade
	 * runs during construction.
	 */
	SQLiteDatabase base;
	Context context;

	public SaveModeDataBase(Context context) {
		// Raising the last argument above 2 makes the next open on an existing install call
		// onUpgrade.
		super(context, "batterydoctorv15.db", null, 2);
		this.context = context;
		// getWritableDatabase runs onCreate on first open, or onUpgrade when the stored version is
		// lower, before it returns the handle.
		base = getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// A declared type of String gives these columns numeric affinity under SQLite's rules, so
		// a value like "1" may be stored as the integer 1 while "true" or "30%" stays text.
		// getString still returns "1".
		db.execSQL("create table staticvalue(_id integer primary key autoincrement, "
				+ "AUTO_OPEN_BATTERY_DOCTTOR String,"
				+ "AUTO_OPEN_BATTERY_SAVE String,"
				+ "AUTO_RUN_FAST_CHARGE String, "
				+ "AUTO_RUN_BATTERY_SAVE String,"
				+ "SKIP_WIFI_ON String,"
				+ "AUTO_BRIGHTESS_ON String,"
				+ "FAST_CHARGE_IS_RUNNING String,"
				+ "SAVE_IS_RUNNING String,"
				+ "BATTERY_SAVE_LEVEL String,"
				+ "SAVE_MODE_WILL_RUN String,"
				+ "LANGUAGE String,"
				+ "THEMES String, "
				+ "IS_SHOW_NOTIFI_FULL String, "
				+ "IS_SHOW_NOTIFI_SAVE String, "
				+ "IS_SHOW_NOTIFI_FAST String,"
				+ "SKILL_WHEN_TURN_OFF String, "
				+ "SHOW_NOTIFI_TOOLBAR String, "
				+ "IS_SHOW_NOTIFI_RAM_HIGHT String,"
				+ "FIRST_SHOW String, "
				+ "IS_SHOW_NOTIFI_CPU_HIGHT String, "
				+ "TEMP_UNIT String, "
				+ "TEMP_REMINDER String, "
				+ "TEMP_REMINDER_LEVEL String, "
				+ "MEMORY_REMINDER String, "
				+ "MEMORY_REMINDER_LEVEL String)");
		db.execSQL("create table ignoreapp(_id integer primary key autoincrement,"
				+ "APP_PKG String)");
		db.execSQL("create table savemodetable(_id integer primary key autoincrement, name String)");

		// Uses the db argument because base is not yet assigned while the constructor's
		// getWritableDatabase is running this method.
		setStaticValue(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(SaveModeDataBase.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS savemodetable");
		onCreate(db);
	}

	public long deletePak(int _id) {
		// _id is turned into a string for the selection argument. The int count of deleted rows is
		// widened to long.
		return base.delete("savemodetable", "_id=?", new String[] { _id + "" });
	}

	public long deletePak(String packageName) {
		return base.delete("savemodetable", "name=?", new String[] { packageName });
	}

	/**
	 * Each call inserts a new row and returns its row id, or -1 on failure. In a new table the
	 * first row gets _id 1, the row updateStaticValue targets.
	 */
	public long setStaticValue(SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("AUTO_OPEN_BATTERY_DOCTTOR", "true");
		values.put("AUTO_OPEN_BATTERY_SAVE", "false");
		values.put("AUTO_RUN_FAST_CHARGE", "false");
		values.put("AUTO_RUN_BATTERY_SAVE", "false");
		values.put("SKIP_WIFI_ON", "true");
		values.put("AUTO_BRIGHTESS_ON", "true");
		values.put("FAST_CHARGE_IS_RUNNING", "false");
		values.put("SAVE_IS_RUNNING", "false");
		values.put("BATTERY_SAVE_LEVEL", "30%");
		values.put("SAVE_MODE_WILL_RUN", "1");
		values.put("LANGUAGE", "N/A");
		values.put("THEMES", "2");
		values.put("IS_SHOW_NOTIFI_FULL", "false");
		values.put("IS_SHOW_NOTIFI_SAVE", "false");
		values.put("IS_SHOW_NOTIFI_FAST", "false");
		values.put("SKILL_WHEN_TURN_OFF", "true");
		values.put("SHOW_NOTIFI_TOOLBAR", "true");
		values.put("IS_SHOW_NOTIFI_RAM_HIGHT", "false");
		values.put("FIRST_SHOW", "true");
		values.put("IS_SHOW_NOTIFI_CPU_HIGHT", "false");
		values.put("TEMP_UNIT", "2");
		values.put("TEMP_REMINDER", "1");
		values.put("TEMP_REMINDER_LEVEL", "1");
		values.put("MEMORY_REMINDER", "1");
		values.put("MEMORY_REMINDER_LEVEL", "1");
		return db.insert("staticvalue", null, values);
	}

	/**
	 * Nothing checks for duplicates: adding the same package twice stores two rows, and
	 * deleteIgnoreApp then removes both.
	 */
	public long insertIgnoreApp(String pkg) {
		ContentValues values = new ContentValues();
		values.put("APP_PKG", pkg);
		return base.insert("ignoreapp", null, values);
	}

	/**
	 * Returns every stored package name in query order, or an empty list when the table is empty.
	 * The cursor is closed in finally even if reading throws.
	 */
	public ArrayList<String> getIgnoreApp() {
		Cursor c = null;
		ArrayList<String> lists = new ArrayList<String>();
		try {
			c = base.query("ignoreapp", null, null, null, null, null, null);
			if (null != c && c.getCount() > 0) {
				while (c.moveToNext()) {
					lists.add(c.getString(c.getColumnIndex("APP_PKG")));
				}
			}
		} finally {
			if (null != c) {
				c.close();
			}
		}
		return lists;
	}

	public long deleteIgnoreApp(String pkg) {
		return base.delete("ignoreapp", "APP_PKG=?", new String[] { pkg });
	}

	/**
	 * name must be a staticvalue column. If there are several rows, the loop leaves res at the
	 * last row's value; if there are none, null is returned.
	 */
	public String getStaticValue(String name) {
		Cursor c = null;
		String res = null;
		try {
			c = base.query("staticvalue", null, null, null, null, null, null);
			if (null != c && c.getCount() > 0) {
				while (c.moveToNext()) {
					res = c.getString(c.getColumnIndex(name));
				}
			}
		} finally {
			if (null != c) {
				c.close();
			}
		}
		return res;
	}

	/**
	 * Writes only the row with _id 1 and returns how many rows changed, which is 0 if that row is
	 * missing.
	 */
	public long updateStaticValue(String name, String value) {
		ContentValues values = new ContentValues();
		values.put(name, value);
		return base.update("staticvalue", values, "_id=?", new String[] { 1 + "" });
	}

	public long updateradioChk() {
		return 0;
	}

}
