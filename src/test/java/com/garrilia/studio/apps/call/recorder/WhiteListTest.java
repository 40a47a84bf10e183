/*
 * Covers the white list, which lives in the Call_Recording preferences as a count under size and
 * entries val1 to valN, each a name and a number joined by a comma. The tests seed or read those
 * keys directly and drive the White List screen, its add dialog and the Select_Contact picker.
 * They check that the screen, the stored keys and the list rows stay in step. PhoneData serves
 * provider rows to the pickers, and its static rows are cleared after each test.
 */
package com.garrilia.studio.apps.call.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garrilia.studio.apps.call.recorder.Activity.MainActivity;
import com.garrilia.studio.apps.call.recorder.Activity.Select_Contact;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WhiteListTest {
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = app.getSharedPreferences("Call_Recording", 0);

    @After
    public void forgetPhoneData() {
        PhoneData.rows.clear();
    }

    /**
     * Builds a row's text the way entries are stored, first line then a comma then second line, so
     * rows can be compared with val strings.
     */
    static String entry(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(android.R.id.text1)).getText() + ","
                + ((TextView) list.getAdapter().getView(position, null, list).findViewById(android.R.id.text2)).getText();
    }

    /**
     * Accepts the latest confirmation dialog, then calls App.idle so the checks that follow come
     * after it.
     */
    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
    }

    @Test
    public void addManuallyRemoveOneAndClearAll() {
        prefs.edit().putInt("size", 2).putString("val1", "Ann,111").putString("val2", "Ben,222").commit();
        MainActivity activity = App.launch();
        App.open(activity, R.id.mWhiteList);
        assertEquals("White List", MainActivity.toolbar.getTitle());
        ListView list = (ListView) activity.findViewById(R.id.phone_no_list1);
        // Rows follow the val order, so row 1 is val2.
        assertEquals("Ben,222", entry(list, 1));

        activity.findViewById(R.id.add_contacts).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.manually_add).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.edtname)).setText("Cy, Jr");
        ((EditText) add.findViewById(R.id.edtnumber)).setText("333");
        // Saving appends the entry as val3 and raises size. The comma in the typed name becomes a
        // space, which leaves two spaces, so the comma stays the only separator in the stored
        // text.
        add.findViewById(R.id.btnsave).performClick();
        assertEquals(3, prefs.getInt("size", 0));
        assertEquals("Cy  Jr,333", prefs.getString("val3", ""));
        assertEquals("Cy  Jr,333", entry(list, 2));

        // Clicking a row asks to remove it. Once confirmed, later entries move down one key, so
        // val2 and val3 become val1 and val2 and size drops to 2.
        list.performItemClick(null, 0, 0);
        confirm();
        assertEquals(2, prefs.getInt("size", 0));
        assertEquals("Ben,222", prefs.getString("val1", ""));
        assertEquals("Cy  Jr,333", prefs.getString("val2", ""));
        assertEquals("Ben,222", entry(list, 0));

        // Clear empties the list and sets size to 0; pressing it again with nothing stored shows
        // No Record!.
        activity.findViewById(R.id.clear).performClick();
        confirm();
        assertEquals(0, prefs.getInt("size", -1));
        assertEquals(0, list.getAdapter().getCount());
        activity.findViewById(R.id.clear).performClick();
        assertEquals("No Record!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addDialogOpensThePickers() {
        MainActivity activity = App.launch();
        App.open(activity, R.id.mWhiteList);
        // Each add-dialog button opens Select_Contact with the key that names its source.
        int[] buttons = {R.id.add_from_contacts, R.id.add_from_callLog, R.id.add_from_messages};
        String[] keys = {"contact", "callLog", "messages"};
        for (int i = 0; i < 3; i++) {
            activity.findViewById(R.id.add_contacts).performClick();
            ShadowDialog.getLatestDialog().findViewById(buttons[i]).performClick();
            Intent picker = shadowOf(activity).getNextStartedActivity();
            assertEquals(Select_Contact.class.getName(), picker.getComponent().getClassName());
            assertEquals(keys[i], picker.getStringExtra("key"));
        }
    }

    @Test
    public void pickersListEachSourceAndAppendTheChoice() {
        // One provider class answers for contacts, the call log and SMS, so each picker reads the
        // same three rows.
        Robolectric.setupContentProvider(PhoneData.class, "com.android.contacts");
        Robolectric.setupContentProvider(PhoneData.class, "call_log");
        Robolectric.setupContentProvider(PhoneData.class, "sms");
        PhoneData.rows.add(new String[]{"Doe, Jane", "555"});
        // Two rows have no name and the same number, and the picker lists them once, using the
        // number as the name.
        PhoneData.rows.add(new String[]{null, "777"});
        PhoneData.rows.add(new String[]{null, "777"});
        prefs.edit().putInt("size", 1).putString("val1", "Ann,111").commit();
        String[][] sources = {{"contact", Manifest.permission.READ_CONTACTS}, {"callLog", Manifest.permission.READ_CALL_LOG}, {"messages", Manifest.permission.READ_SMS}};
        // The comma in Doe, Jane becomes a space, as in manual adds. The messages picker shows the
        // number on both lines even when a name is present.
        String[] firstEntries = {"Doe  Jane,555", "Doe  Jane,555", "555,555"};

        for (int i = 0; i < 3; i++) {
            // The source's permission is granted before its picker is built, so the picker loads
            // its rows at once.
            shadowOf(app).grantPermissions(sources[i][1]);
            Select_Contact picker = Robolectric.buildActivity(Select_Contact.class, new Intent(app, Select_Contact.class).putExtra("key", sources[i][0])).setup().get();
            ListView list = (ListView) shadowOf(picker).getContentView();
            assertEquals(2, list.getAdapter().getCount());
            assertEquals(firstEntries[i], entry(list, 0));
            assertEquals("777,777", entry(list, 1));

            // Choosing row 0 appends it after Ann at the next val key and finishes the picker;
            // after three rounds, size is 4.
            list.performItemClick(null, 0, 0);
            assertEquals(firstEntries[i], prefs.getString("val" + (i + 2), ""));
            assertTrue(picker.isFinishing());
        }
        assertEquals(4, prefs.getInt("size", 0));
    }

    @Test
    public void pickerAsksForItsPermission() {
        Robolectric.setupContentProvider(PhoneData.class, "call_log");
        PhoneData.rows.add(new String[]{"Jane", "555"});
        ActivityController<Select_Contact> controller = Robolectric.buildActivity(Select_Contact.class, new Intent(app, Select_Contact.class).putExtra("key", "callLog")).setup();
        Select_Contact picker = controller.get();
        ListView list = (ListView) shadowOf(picker).getContentView();
        // Without the permission, the picker requests it and shows an empty list.
        assertEquals(Manifest.permission.READ_CALL_LOG, shadowOf(picker).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, list.getAdapter().getCount());

        // Reporting the grant to the same activity fills the list without restarting it.
        picker.onRequestPermissionsResult(2, new String[]{Manifest.permission.READ_CALL_LOG}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Jane,555", entry(list, 0));
    }
}
