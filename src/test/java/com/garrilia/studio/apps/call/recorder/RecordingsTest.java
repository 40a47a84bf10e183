/*
 * Tests the recordings screen end to end under Robolectric. Each test seeds recordings by creating
 * a file through App.recording and a matching row through SQLiteHandler.addRecording. It then
 * launches MainActivity and reads the Incoming and Outgoing tabs' rows by view id. Rows come
 * straight from each tab's adapter, so the checks see what the adapter binds without any
 * scrolling. The last test reads SQLiteHandler directly to pin down how history filters and orders
 * its rows.
 */
package com.garrilia.studio.apps.call.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garrilia.studio.apps.call.recorder.Activity.MainActivity;
import com.garrilia.studio.apps.call.recorder.Fragments.Incoming;
import com.garrilia.studio.apps.call.recorder.Fragments.Outgoing;
import com.garrilia.studio.apps.call.recorder.Model.CallInfoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {
    /**
     * One handler over the app's history database, used by the helpers and the last test; JUnit
     * builds a new instance of this class for every test method.
     */
    SQLiteHandler history = new SQLiteHandler(RuntimeEnvironment.getApplication());

    /**
     * Stores a recording in both places the app reads: a file from App.recording, and a history
     * row keyed by that file's absolute path. The direction is saved as the text true or false,
     * and the duration as milliseconds in text. Returning the file lets a test delete it to model
     * a recording that has gone missing.
     */
    File add(boolean incoming, String name, String contact, String duration) throws IOException {
        File file = App.recording(incoming, name);
        history.addRecording(file.getAbsolutePath(), name, String.valueOf(incoming), contact, duration);
        return file;
    }

    /**
     * Searches the child fragments of the fragment App.shown returns for a page of the given class
     * and takes its root view as the list; the test fails if no such page is attached.
     */
    static ListView list(MainActivity activity, Class<? extends Fragment> tab) {
        for (Fragment page : App.shown(activity).getChildFragmentManager().getFragments()) {
            if (tab.isInstance(page)) {
                return (ListView) page.getView();
            }
        }
        throw new AssertionError(tab + " not shown");
    }

    /**
     * Asks the adapter for a new row with no view to recycle, so the row reflects the adapter's
     * current data.
     */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void tabsListTheirRecordingsNewestFirst() throws IOException {
        // Names hold the call time after d and the number after p, the same pattern
        // RecordServiceTest checks; the contact column is what the row shows.
        add(true, "d20261201093000p5551234.3gp", "Alice", "3723000");
        add(true, "d20261202101500p5559876.3gp", "5559876", "65000");
        // Its file is deleted at once, so this row must not be listed: four incoming rows give a
        // count of three.
        add(true, "d20261203101500p5550000.3gp", "Gone", "1000").delete();
        add(true, "d20261204101500pPrivate.3gp", "Private", "1000");
        add(false, "d20261201120000p0123456.3gp", "0123456", "1000");
        add(false, "d20261201130000p+445551234.3gp", "+445551234", "1000");

        MainActivity activity = App.launch();
        ListView incoming = list(activity, Incoming.class);
        assertEquals(3, incoming.getAdapter().getCount());
        // The newest incoming row is the one saved with contact Private, and it is shown as
        // Withheld number.
        assertEquals("Withheld number", text(row(incoming, 0), R.id.label_list));
        assertEquals("5559876", text(row(incoming, 1), R.id.label_list));
        View alice = row(incoming, 2);
        assertEquals("Alice", text(alice, R.id.label_list));
        // The circle shows the first letter of the shown name.
        assertEquals("A", text(alice, R.id.circleView));
        // 3723000 ms is 3600000 + 120000 + 3000, that is one hour, two minutes and three seconds.
        assertEquals("01:02:03", text(alice, R.id.txtduration));
        // Calendar months count from zero, so 11 is the twelfth month, matching the digits in the
        // name; the date and time texts use the default locale formats.
        java.util.Date date = new GregorianCalendar(2026, 11, 1, 9, 30, 0).getTime();
        assertEquals(DateFormat.getDateInstance().format(date), text(alice, R.id.txtdate));
        assertEquals(DateFormat.getTimeInstance().format(date), text(alice, R.id.txttime));

        ListView outgoing = list(activity, Outgoing.class);
        assertEquals(2, outgoing.getAdapter().getCount());
        assertEquals("+445551234", text(row(outgoing, 0), R.id.label_list));
        // A name that begins with a digit and one that begins with a plus sign both get # instead
        // of a letter.
        assertEquals("#", text(row(outgoing, 0), R.id.circleView));
        assertEquals("#", text(row(outgoing, 1), R.id.circleView));
    }

    @Test
    public void rowPlaysSendsAndDeletes() throws IOException {
        File file = add(false, "d20261201120000p5551234.3gp", "Bob", "1000");
        MainActivity activity = App.launch();
        ListView outgoing = list(activity, Outgoing.class);
        View row = row(outgoing, 0);

        // Play hands the file to another app as a view intent on a file URI of the absolute path,
        // with type audio/3gpp.
        row.findViewById(R.id.play).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.parse("file://" + file.getAbsolutePath()), play.getData());
        assertEquals("audio/3gpp", play.getType());

        row.findViewById(R.id.share).performClick();
        // Share starts a wrapper intent whose EXTRA_INTENT is the send intent, carrying the same
        // file URI as its stream.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("file://" + file.getAbsolutePath()), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // The row menu opens a list dialog in which item 2 asks to confirm deletion; cancelling
        // that confirmation must keep the file.
        row.findViewById(R.id.menu).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        App.idle();
        assertTrue(file.exists());

        // The row's own delete button asks the same question. Confirming removes the file, the
        // adapter row and the entry in the static list Outgoing.callInfoModels.
        row.findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
        assertFalse(file.exists());
        assertEquals(0, outgoing.getAdapter().getCount());
        assertEquals(0, Outgoing.callInfoModels.size());
    }

    @Test
    public void deleteAllRemovesEveryRecordingAndRebuildsTabs() throws IOException {
        // The two rows have the same contact and number but opposite directions, so Delete All
        // must reach both folders.
        File incoming = add(true, "d20261201093000p5551234.3gp", "Alice", "1000");
        File outgoing = add(false, "d20261201120000p5551234.3gp", "Alice", "1000");
        MainActivity activity = App.launch();
        // Kept so the test can check that Delete All swaps in a new tabs fragment rather than only
        // refreshing the lists.
        Fragment tabs = App.shown(activity);

        App.open(activity, R.id.mDeleteAll);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
        assertFalse(incoming.exists());
        assertFalse(outgoing.exists());
        assertNotSame(tabs, App.shown(activity));
        assertEquals(0, list(activity, Incoming.class).getAdapter().getCount());

        // With no recordings left, Delete All reports No Record! as a toast.
        App.open(activity, R.id.mDeleteAll);
        assertEquals("No Record!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historySkipsMissingFilesOrdersNewestFirstAndKeepsAPathOnce() throws IOException {
        // "kk" writes the midnight hour as 24: 00:30 on the 2nd comes before 23:00 on the 2nd.
        add(false, "d20261202230000p111.3gp", "Late", "1");
        add(true, "d20261202243000p222.3gp", "Midnight", "1");
        add(true, "d20261201120000p333.3gp", "First", "1");
        // The same path is stored a second time, and only the first row, First, comes back.
        add(true, "d20261201120000p333.3gp", "Again", "1");
        // A row whose file no longer exists is left out of GetData.
        add(true, "d20261203120000p444.3gp", "Gone", "1").delete();

        // Five rows were added; dropping the missing file and the repeated path leaves three.
        ArrayList<CallInfoModel> all = history.GetData();
        assertEquals(3, all.size());
        // Sorting the names as text in descending order would put the 24 stamp first; Late leading
        // shows that the stamps are compared as times.
        assertEquals("Late", all.get(0).getUserNameFromContact());
        assertEquals("Midnight", all.get(1).getUserNameFromContact());
        assertEquals("First", all.get(2).getUserNameFromContact());
        // The direction filters follow the same rules: two incoming rows remain, and the only
        // outgoing row is Late.
        assertEquals(2, history.GetDataIncoming().size());
        assertEquals("Late", history.GetDataoutgoing().get(0).getUserNameFromContact());
    }
}
