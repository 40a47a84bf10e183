/*
 * Drives RecordService through the phone broadcasts the system would send. It checks what the
 * service records, where it saves the file, what history keeps, and how preferences and start
 * commands steer it. Setup launches the app and rebuilds the service from the intent the app
 * started it with. The controller is kept so tests can send later commands or destroy the service.
 * Robolectric's MediaRecorder writes no file, so offHook creates the output file itself, and
 * preferences are written before the broadcasts that read them.
 */
package com.garrilia.studio.apps.call.recorder.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.garrilia.studio.apps.call.recorder.App;
import com.garrilia.studio.apps.call.recorder.Fragments.Incoming;
import com.garrilia.studio.apps.call.recorder.Helper.FileHelper;
import com.garrilia.studio.apps.call.recorder.Model.CallInfoModel;
import com.garrilia.studio.apps.call.recorder.PhoneData;
import com.garrilia.studio.apps.call.recorder.SQLiteHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordServiceTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * The preferences file the app reads its switches and white list from; mode 0 is private.
     */
    SharedPreferences prefs = app.getSharedPreferences("Call_Recording", 0);
    SQLiteHandler history = new SQLiteHandler(app);
    ServiceController<RecordService> controller;
    RecordService service;

    @Before
    public void startAsTheAppDoes() {
        App.launch();
        // The service is built from the intent that App.launch started, so it sees the same
        // extras; create and one start command with startId 1 run before any broadcast below
        // reaches it.
        controller = Robolectric.buildService(RecordService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        service = controller.get();
    }

    @After
    public void forgetPhoneData() {
        // PhoneData.rows is static and feeds the registered provider, so it is emptied to keep
        // rows from reaching the next test.
        PhoneData.rows.clear();
    }

    void phone(String state, String number) {
        // Sends the phone-state broadcast, then calls App.idle before returning, so the caller's
        // checks come after it.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        App.idle();
    }

    void dial(String number) {
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
        App.idle();
    }

    /** Answers the call and writes the file the recorder would, as Robolectric's recorder writes none. */
    File offHook() throws IOException {
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        // No recorder after answering means the service chose not to record, and tests read this
        // as a null file.
        if (service.recorder == null) {
            return null;
        }
        // The shadow keeps the path the service set as output, so the file is created exactly
        // where the app expects it.
        File file = new File(shadowOf(service.recorder).getOutputPath());
        file.createNewFile();
        return file;
    }

    int notifications() {
        // Counts the notifications currently posted through the app's NotificationManager.
        return shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).size();
    }

    @Test
    public void callsAreRecordedAndListedInTheirTab() throws IOException {
        // Registers PhoneData as the contacts provider, so the ringing number resolves to Alice in
        // the history row.
        Robolectric.setupContentProvider(PhoneData.class, "com.android.contacts");
        PhoneData.rows.add(new String[]{"Alice", "5551234"});

        phone(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        File incoming = offHook();
        assertEquals(MediaRecorder.OutputFormat.THREE_GPP, shadowOf(service.recorder).getOutputFormat());
        assertEquals(MediaRecorder.AudioEncoder.AMR_NB, shadowOf(service.recorder).getAudioEncoder());
        assertEquals(FileHelper.getFilePath() + "/CallRecorder/incomingCalls", incoming.getParent());
        // A name is d, fourteen digits of call time, p, the raw number and .3gp.
        assertTrue(incoming.getName(), incoming.getName().matches("d\\d{14}p5551234\\.3gp"));
        // Five seconds pass on the main looper before hang-up, which history stores as duration
        // 5000, in milliseconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        // Hang-up releases the recorder and clears the field.
        assertNull(service.recorder);

        dial("0207");
        File outgoing = offHook();
        assertEquals(FileHelper.getFilePath() + "/CallRecorder/outgoingCalls", outgoing.getParent());
        assertTrue(outgoing.getName().matches("d\\d{14}p0207\\.3gp"));
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);

        List<CallInfoModel> in = history.GetDataIncoming();
        assertEquals(1, in.size());
        assertEquals(incoming.getName(), in.get(0).getCallName());
        assertEquals("Alice", in.get(0).getUserNameFromContact());
        assertEquals("5000", in.get(0).getDuration());
        // An outgoing number with no matching contact is stored as its own name.
        assertEquals("0207", history.GetDataoutgoing().get(0).getUserNameFromContact());

        // Launching again rebuilds the Incoming tab's static list from history.
        App.launch();
        assertEquals(incoming.getName(), Incoming.callInfoModels.get(0).getCallName());
    }

    @Test
    public void directionSwitchedOffOrWhiteListedIsNotRecorded() throws IOException {
        // recin false switches off incoming recording; size 1 with val1 makes a white list of one
        // name,number entry.
        prefs.edit().putBoolean("recin", false).putInt("size", 1).putString("val1", "Bob,555-1234").commit();
        phone(TelephonyManager.EXTRA_STATE_RINGING, "0207");
        assertNull(offHook());
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);

        // Outgoing recording stays on, but the white-listed 555-1234 still matches 5551234, so the
        // hyphen does not stop the match.
        dial("5551234");
        assertNull(offHook());
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);

        // A number that is not on the list is recorded.
        dial("0207");
        assertNotNull(offHook());
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(0, history.GetDataIncoming().size());
        assertEquals(1, history.GetDataoutgoing().size());
    }

    @Test
    public void deletePreviousRemovesEarlierRecordings() throws IOException {
        // Earlier files are made in both folders before any call, with no history rows of their
        // own.
        File earlierIn = App.recording(true, "d20261201093000p1.3gp");
        File earlierOut = App.recording(false, "d20261201093000p2.3gp");
        dial("0207");
        offHook();
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        // While delprevious is unset, finishing a call leaves earlier files alone.
        assertTrue(earlierIn.exists() && earlierOut.exists());

        // Once delprevious is true, the next finished call removes every earlier recording in both
        // folders, and GetData then returns the new recording alone.
        prefs.edit().putBoolean("delprevious", true).commit();
        dial("0207");
        File latest = offHook();
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertFalse(earlierIn.exists() || earlierOut.exists());
        assertTrue(latest.exists());
        assertEquals(1, history.GetData().size());
    }

    @Test
    public void notificationShowsWhileRecordingUnlessSwitchedOff() throws IOException {
        phone(TelephonyManager.EXTRA_STATE_RINGING, "0207");
        offHook();
        // One notification shows while an incoming call is recording, and it is removed on
        // hang-up.
        assertEquals(1, notifications());
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(0, notifications());

        // showOutNotifction false hides the notification for outgoing calls, while recording still
        // goes on.
        prefs.edit().putBoolean("showOutNotifction", false).commit();
        dial("0207");
        assertNotNull(offHook());
        assertEquals(0, notifications());
    }

    @Test
    public void commandSevenOrStopEndsRecordingAndListening() throws IOException {
        phone(TelephonyManager.EXTRA_STATE_RINGING, "0207");
        offHook();
        // Command 7 ends the current recording, which is still saved to history, and stops
        // listening, so the next answered call gets no recorder.
        controller.withIntent(new Intent(app, RecordService.class).putExtra("commandType", 7)).startCommand(0, 2);
        assertNull(service.recorder);
        assertEquals(1, history.GetDataIncoming().size());
        phone(TelephonyManager.EXTRA_STATE_RINGING, "0207");
        assertNull(offHook());

        // Command 6 makes the service listen again.
        controller.withIntent(new Intent(app, RecordService.class).putExtra("commandType", 6)).startCommand(0, 3);
        dial("0207");
        assertNotNull(offHook());
        // Destroying the service ends the recording in progress, which still reaches history, and
        // no later call is recorded.
        controller.destroy();
        assertNull(service.recorder);
        dial("0207");
        assertNull(offHook());
        assertEquals(1, history.GetDataoutgoing().size());
    }
}
