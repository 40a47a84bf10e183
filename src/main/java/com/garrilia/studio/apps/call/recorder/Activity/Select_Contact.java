/*
 * Builds a picker list from one phone source and, on a tap, appends the chosen row to the white
 * list in the "Call_Recording" preferences, which RecordService reads back through isWhiteListed.
 * onCreate gives the adapter the contacts field before any row exists, then loads at once or asks
 * for the permission the source needs. onRequestPermissionsResult loads once that permission is
 * granted. load fills the same list object the adapter holds and then tells it to redraw.
 */
package com.garrilia.studio.apps.call.recorder.Activity;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.garrilia.studio.apps.call.recorder.Adapter.WListAdapter;
import com.garrilia.studio.apps.call.recorder.Model.Contact_Model;
import com.garrilia.studio.apps.call.recorder.R;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Lists name and number from the contacts, the call log or the SMS inbox (extra "key" is
 * "contact", "callLog" or "messages"); the one chosen is appended to the white list.
 */
public class Select_Contact extends AppCompatActivity {
    /**
     * Shared with the adapter by reference, so rows added by load appear after
     * notifyDataSetChanged without a new adapter.
     */
    ArrayList<Contact_Model> contacts = new ArrayList<>();
    WListAdapter adapter;
    String key;
    String permission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = (ListView) getLayoutInflater().inflate(R.layout.list, null);
        setContentView(listView);
        adapter = new WListAdapter(this, contacts);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences sp = getSharedPreferences("Call_Recording", Context.MODE_PRIVATE);
                // The white list is a count under "size" plus entries "val1" to "valN". With size
                // 2, this tap writes "val3" as "name,number" and sets size to 3. Choosing the same
                // contact twice adds a second entry.
                int size = sp.getInt("size", 0) + 1;
                sp.edit().putString("val" + size, contacts.get(position).getName() + "," + contacts.get(position).getPhone_number())
                        .putInt("size", size).commit();
                finish();
            }
        });

        // Any key other than "contact" or "callLog", including a missing extra, falls through to
        // the SMS inbox.
        key = getIntent().getStringExtra("key");
        if ("contact".equals(key)) {
            permission = Manifest.permission.READ_CONTACTS;
        } else if ("callLog".equals(key)) {
            permission = Manifest.permission.READ_CALL_LOG;
        } else {
            permission = Manifest.permission.READ_SMS;
        }
        if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            load();
        } else {
            // Request code 2. The callback below doesn't check the code and looks only at the
            // first result.
            ActivityCompat.requestPermissions(this, new String[]{permission}, 2);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            load();
        } else {
            Toast.makeText(getApplicationContext(), "Some Features may not work properly, manully grant permissions in Settings.", Toast.LENGTH_LONG).show();
        }
    }

    void load() {
        Uri uri;
        String nameColumn;
        String numberColumn;
        // The source chosen here mirrors the permission chosen in onCreate, so a key always pairs
        // a source with its permission.
        if ("contact".equals(key)) {
            uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            nameColumn = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;
            numberColumn = ContactsContract.CommonDataKinds.Phone.NUMBER;
        } else if ("callLog".equals(key)) {
            uri = CallLog.Calls.CONTENT_URI;
            nameColumn = CallLog.Calls.CACHED_NAME;
            numberColumn = CallLog.Calls.NUMBER;
        } else {
            uri = Uri.parse("content://sms/inbox");
            nameColumn = "address";
            // SMS rows carry only the address, so both columns read it and each row shows the
            // number as its name.
            numberColumn = "address";
        }
        Cursor cursor = getContentResolver().query(uri, new String[]{nameColumn, numberColumn}, null, null, null);
        // A null cursor leaves the list empty.
        if (cursor == null) {
            return;
        }
        // Holds the numbers already listed. Numbers are compared as exact strings, so the same
        // number written two ways gives two rows.
        HashSet<String> numbers = new HashSet<>();
        while (cursor.moveToNext()) {
            String name = cursor.getString(0);
            String number = cursor.getString(1);
            // The white list stores "name,number", so a comma in a name would split it.
            if (number != null && numbers.add(number)) {
                // Without a cached name, as for an unknown caller in the call log, the number is
                // used as the name.
                contacts.add(new Contact_Model(name == null ? number : name.replace(',', ' '), number));
            }
        }
        cursor.close();
        adapter.notifyDataSetChanged();
    }
}
