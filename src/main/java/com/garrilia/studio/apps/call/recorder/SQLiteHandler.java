/*
 * Keeps a history of recordings in a single SQLite table keyed by file path, with name, state,
 * contact and duration stored as text. addRecording inserts one row. GetData returns every row,
 * GetDataIncoming only rows whose state is "true", and GetDataoutgoing only rows whose state is
 * "false". All three skip rows whose file no longer exists and return the list in descending
 * CallInfoModel order. Each method opens and closes its own database connection.
 */
package com.garrilia.studio.apps.call.recorder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.garrilia.studio.apps.call.recorder.Model.CallInfoModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class SQLiteHandler extends SQLiteOpenHelper {

    private static final String TAG = "CallRecorder";

    /**
     * Raising this runs onUpgrade, which drops the table, so all stored history is lost.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "CallRecorderPrime";
    private static final String TABLE_HISTORY = "callhistory";



    private static final String KEY_ID = "id";
    private static final String PATH="fpath";
    private static final String NAME="fname";
    private static final String STATE="state";
    private static final String CONTACT="contact";
    private static final String DURATION="duration";


    public SQLiteHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The path is the primary key, so inserting a second row with the same path violates the
        // constraint.
        String CREATE_HISTORY_TABLE = "CREATE TABLE " + TABLE_HISTORY + "("
                + PATH + " TEXT PRIMARY KEY,"
                + NAME + " TEXT,"
                + STATE + " TEXT ,"
                + CONTACT + " TEXT ,"
                + DURATION + " TEXT " + ")";
        db.execSQL(CREATE_HISTORY_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // No migration: the table is dropped and rebuilt empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);

        onCreate(db);
    }

    /**
     * Opens a writable connection, inserts one row, and closes it again.
     */
    public void addRecording(String path, String fname ,String fstate,String fcontact,String fduration ) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(PATH, path); // File path
        values.put(NAME, fname); // Name
        values.put(STATE, fstate); // Call state
        values.put(CONTACT, fcontact); // Contact
        values.put(DURATION, fduration);


        // SQLiteDatabase.insert returns the new row id, or -1 on failure such as a duplicate path,
        // without throwing.
        long id = db.insert(TABLE_HISTORY, null, values);

        db.close(); // Closing database connection

        Log.d(TAG, "New user inserted into sqlite: " + id);
    }

    /**
     * Reads every row with no filter, so rows with any state value are included.
     */
    public ArrayList<CallInfoModel> GetData() {
        ArrayList<CallInfoModel> recordings = new ArrayList<CallInfoModel>();

        String[] columns = { PATH, NAME,STATE,CONTACT,DURATION};
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.query(TABLE_HISTORY, columns, null, null, null, null, null);



        int pathColumnIndex = cursor.getColumnIndex(PATH);
        int fnameColumnIndex = cursor.getColumnIndex(NAME);
        int fstateColumnIndex = cursor.getColumnIndex(STATE);
        int fcontactColumnIndex = cursor.getColumnIndex(CONTACT);
        int fdurationColumnIndex = cursor.getColumnIndex(DURATION);


        // On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            // Rows whose file has been deleted stay in the table but are left out of the result.
            File file=new File(cursor.getString(pathColumnIndex));
            if(file.exists()){
                recordings.add(new CallInfoModel(cursor.getString(pathColumnIndex), cursor.getString(fnameColumnIndex),cursor.getString(fstateColumnIndex),cursor.getString(fcontactColumnIndex),cursor.getString(fdurationColumnIndex)));

            }
            cursor.moveToNext();
        }
        cursor.close();
        sqLiteDatabase.close();

        // The second sort, by reversed natural order, sets the final order: descending by
        // CallInfoModel.compareTo. The first sort only affects elements that compare equal, which
        // keep their ascending-sort order.
        Collections.sort(recordings);
        Collections.sort(recordings, Collections.<CallInfoModel>reverseOrder());

        return recordings;

    }
    public ArrayList<CallInfoModel> GetDataIncoming() {
        ArrayList<CallInfoModel> recordings = new ArrayList<>();

        String[] columns = { PATH, NAME,STATE,CONTACT,DURATION};
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        // Matches the exact text "true". Any other value, such as null or "TRUE", appears only in
        // GetData.
        Cursor cursor = sqLiteDatabase.query(TABLE_HISTORY, columns, STATE + "=?",new String[] { "true" }, null, null, null);


        int pathColumnIndex = cursor.getColumnIndex(PATH);
        int fnameColumnIndex = cursor.getColumnIndex(NAME);
        int fstateColumnIndex = cursor.getColumnIndex(STATE);
        int fcontactColumnIndex = cursor.getColumnIndex(CONTACT);
        int fdurationColumnIndex = cursor.getColumnIndex(DURATION);


        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            File file=new File(cursor.getString(pathColumnIndex));
            if(file.exists()){
                recordings.add(new CallInfoModel(cursor.getString(pathColumnIndex), cursor.getString(fnameColumnIndex),cursor.getString(fstateColumnIndex),cursor.getString(fcontactColumnIndex),cursor.getString(fdurationColumnIndex)));

            }
            cursor.moveToNext();
        }
        cursor.close();
        sqLiteDatabase.close();

        Collections.sort(recordings);
        Collections.sort(recordings, Collections.<CallInfoModel>reverseOrder());

        return recordings;

    }
    public ArrayList<CallInfoModel> GetDataoutgoing() {
        ArrayList<CallInfoModel> recordings = new ArrayList<CallInfoModel>();

        String[] columns = { PATH, NAME,STATE,CONTACT,DURATION};
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        // Matches the exact text "false". It is otherwise the same as GetDataIncoming, including
        // the file check and the descending sort.
        Cursor cursor = sqLiteDatabase.query(TABLE_HISTORY, columns , STATE + "=?",new String[] { "false" }, null, null, null);



        int pathColumnIndex = cursor.getColumnIndex(PATH);
        int fnameColumnIndex = cursor.getColumnIndex(NAME);
        int fstateColumnIndex = cursor.getColumnIndex(STATE);
        int fcontactColumnIndex = cursor.getColumnIndex(CONTACT);
        int fdurationColumnIndex = cursor.getColumnIndex(DURATION);


        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            File file=new File(cursor.getString(pathColumnIndex));
            if(file.exists()){
                recordings.add(new CallInfoModel(cursor.getString(pathColumnIndex), cursor.getString(fnameColumnIndex),cursor.getString(fstateColumnIndex),cursor.getString(fcontactColumnIndex),cursor.getString(fdurationColumnIndex)));

            }
            cursor.moveToNext();
        }
        cursor.close();
        sqLiteDatabase.close();

        Collections.sort(recordings);
        Collections.sort(recordings, Collections.<CallInfoModel>reverseOrder());

        return recordings;

    }

}
