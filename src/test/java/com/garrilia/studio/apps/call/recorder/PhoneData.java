/*
 * Answers queries like those from Select_Contact.load and RecordService.contactName. query builds
 * a MatrixCursor whose columns follow the projection and fills it from the static rows list.
 * Inserts, updates and deletes do nothing and report no change.
 */
package com.garrilia.studio.apps.call.recorder;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's contacts, call log or SMS inbox for a test: each row is a name and a number, and a
 * query's name columns get the name, the others the number. A phone_lookup query gets only the
 * rows of its number.
 */
public class PhoneData extends ContentProvider {
    /**
     * Each entry is {name, number}. Because the list is static, it holds whatever earlier code
     * added until cleared.
     */
    public static final List<String[]> rows = new ArrayList<>();

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (String[] row : rows) {
            // For a lookup such as contactName("555"), the path is /phone_lookup/555, and only
            // rows whose number is exactly "555" pass.
            if (uri.getPath().startsWith("/phone_lookup/") && !row[1].equals(uri.getLastPathSegment())) {
                continue;
            }
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // "display_name" covers the contacts and lookup name columns, and "name" covers
                // the call log's cached name. Every other column, such as the SMS "address", gets
                // the number.
                values[i] = projection[i].equals("display_name") || projection[i].equals("name") ? row[0] : row[1];
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
