/*
 * Reads one string value by key from a table in the local SQLite database opened through
 * FeedReaderDbHelper. It returns null when the key is absent or the query fails.
 */
package in.co.prirera.alliswell.clientapp.helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseService {

    public static String getValue(Context context, String tableName, String key){
        try {
            FeedReaderDbHelper mDbHelper = new FeedReaderDbHelper(context);
            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            String[] args = new String[]{key};
            // The table must have KEY and VALUE columns; otherwise rawQuery throws and the catch
            // returns null.
            Cursor cursor = db.rawQuery("SELECT VALUE FROM " + tableName + " WHERE KEY = ?", args);
            if(cursor.getCount() > 0) {
                // When several rows match, only the first is read.
                cursor.moveToNext();
                String value = cursor.getString(0);
                cursor.close();
                db.close();
                return value;
            }
            cursor.close();
            db.close();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
