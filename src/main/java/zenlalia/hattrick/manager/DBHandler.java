/*
 * All handlers share one static connection to the app database; openDatabase must come first,
 * copying that connection into the handler's own field, and every other method then runs on it.
 * Cursors from onSelect belong to the caller, who must close them.
 */
package zenlalia.hattrick.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The screens' cache: one SQLite database of the app, one table a screen. Each handler is made
 * with the CREATE TABLE statement of its screen's table.
 */
public class DBHandler {
	private static final String DATABASE_NAME = "zenlalia.db";
	private static SQLiteDatabase database;

	private Context context;
	private String createSql;
	private SQLiteDatabase db;

	public DBHandler(Context context, String createSql) {
		this.context = context;
		this.createSql = createSql;
	}

	public void openDatabase() {
		String path = context.getDatabasePath(DATABASE_NAME).getPath();
		synchronized (DBHandler.class) {
			// The shared connection is reopened when it is missing, closed, or open on a file
			// other than this context's database path. The class lock keeps two threads from
			// opening it at once.
			if (database == null || !database.isOpen() || !path.equals(database.getPath())) {
				database = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
			}
			db = database;
		}
	}

	public void createTable() {
		db.execSQL(createSql);
	}

	/** Runs the query and returns its cursor on the first row. */
	public Cursor onSelect(String sql) {
		return onSelect(sql, null);
	}

	public Cursor onSelect(String sql, String[] values) {
		Cursor cursor = db.rawQuery(sql, values);
		cursor.moveToFirst();
		return cursor;
	}

	/** The number of rows the query gives; its cursor is closed. */
	public int count(String sql, String... values) {
		Cursor cursor = db.rawQuery(sql, values);
		int rows = cursor.getCount();
		cursor.close();
		return rows;
	}

	/** Runs an INSERT, UPDATE or DELETE statement. */
	public void onInsert(String sql) {
		db.execSQL(sql);
	}

	public void onInsert(String sql, Object[] values) {
		db.execSQL(sql, values);
	}

	/**
	 * The table name is pasted into the SQL text rather than bound, so callers pass only the fixed
	 * table names.
	 */
	public void delete(String table) {
		db.execSQL("DELETE FROM " + table);
	}

	public void deleteTable(String table) {
		db.execSQL("DROP TABLE IF EXISTS " + table);
	}
}
