/*
 * callReceiver is registered while listening is true and keeps the current call's number and
 * direction in fields. startRecording and stopRecording both read those fields. startRecording
 * runs one MediaRecorder at a time and writes a 3GP file into the incoming or outgoing folder.
 * stopRecording ends it and adds a row through SQLiteHandler with path, name, direction, contact
 * name and duration. release is the one teardown path, used by command 7 and by onDestroy.
 */
package com.garrilia.studio.apps.call.recorder.Service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.garrilia.studio.apps.call.recorder.Activity.MainActivity;
import com.garrilia.studio.apps.call.recorder.Helper.FileHelper;
import com.garrilia.studio.apps.call.recorder.R;
import com.garrilia.studio.apps.call.recorder.SQLiteHandler;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Command 6 starts following the phone's calls and records each one that goes off-hook; command 7,
 * or the service being stopped, ends the recording and the listening. The "Call_Recording" prefs
 * written by Settings and WhiteList decide which calls are recorded.
 */
public class RecordService extends Service {
    private static final int NOTIFICATION_ID = 1;
    SharedPreferences sharedPreferences;
    MediaRecorder recorder;
    File recording;
    String phoneNumber;
    /**
     * Set by the broadcasts before off-hook and read when recording starts and stops; reset to
     * false on idle.
     */
    boolean incoming;
    /**
     * True while callReceiver is registered, so it is registered only once and unregistered only
     * if registered.
     */
    boolean listening;
    long started;

    final BroadcastReceiver callReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
                // An outgoing call broadcasts its number before the line goes off-hook, so the
                // number and direction are set in time for startRecording.
                phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                incoming = false;
                return;
            }
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                incoming = true;
                // The phone may send the state a second time without the number.
                String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                if (number != null) {
                    phoneNumber = number;
                }
            } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                // A second off-hook during a recorded call is ignored, because startRecording
                // returns while recorder is set.
                startRecording();
            } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                stopRecording();
                // These are reset only after stopRecording, which still reads them for the
                // database row, so the next call starts with none.
                phoneNumber = null;
                incoming = false;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        sharedPreferences = getSharedPreferences("Call_Recording", MODE_PRIVATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After a restart, START_STICKY brings a null intent, which falls through to registering
        // the receiver again.
        if (intent != null && intent.getIntExtra("commandType", 0) == 7) {
            release();
            stopSelf();
            return START_NOT_STICKY;
        }
        if (!listening) {
            IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
            // unregisterReceiver throws for a receiver that isn't registered, which is why
            // listening guards both calls.
            registerReceiver(callReceiver, filter);
            listening = true;
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    void release() {
        stopRecording();
        if (listening) {
            unregisterReceiver(callReceiver);
            listening = false;
        }
    }

    void startRecording() {
        String number = phoneNumber == null ? "" : phoneNumber;
        // Returns early when already recording, when the "recin" or "recout" switch is off
        // (default on), or when the number matches a white list entry. A withheld number is
        // checked as "".
        if (recorder != null || !sharedPreferences.getBoolean(incoming ? "recin" : "recout", true) || isWhiteListed(number)) {
            return;
        }
        // When MainActivity.updateExternalStorageState() returns 1, the private files folder is
        // the base; otherwise external storage is.
        String base = MainActivity.updateExternalStorageState() == 1 ? getFilesDir().getAbsolutePath() : FileHelper.getFilePath();
        File folder = new File(base + (incoming ? "/CallRecorder/incomingCalls" : "/CallRecorder/outgoingCalls"));
        folder.mkdirs();
        if (sharedPreferences.getBoolean("delprevious", false)) {
            // Old recordings are deleted before the new file is created, so the new recording is
            // never among them.
            FileHelper.deleteAllRecords(this);
        }
        // The name is "d", the 14-digit start time, "p", the number and ".3gp". A withheld number
        // gives a name ending in "p.3gp". CallInfoModel parses characters 1 to 14 back.
        recording = new File(folder, "d" + new SimpleDateFormat("yyyyMMddkkmmss").format(new Date()) + "p" + number + ".3gp");
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(recording.getAbsolutePath());
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            Log.e("RecordService", "Recording could not start", e);
            recorder.release();
            // Clearing the field lets the next off-hook try again and makes stopRecording do
            // nothing for this call.
            recorder = null;
            return;
        }
        started = SystemClock.elapsedRealtime();
        // The keys are read as spelled, and both default to showing. The notification uses the
        // same ID that stopRecording cancels.
        if (sharedPreferences.getBoolean(incoming ? "showInNotifction" : "showOutNotifction", true)) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, new NotificationCompat.Builder(this)
                    .setSmallIcon(android.R.drawable.ic_btn_speak_now)
                    .setContentTitle(getString(R.string.app_name1))
                    .setContentText((incoming ? "Recording incoming call " : "Recording outgoing call ") + number)
                    .setOngoing(true)
                    .build());
        }
    }

    void stopRecording() {
        // Idle arrives for every call, recorded or not, so this returns when nothing is recording.
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // No audio was received, so the file holds no recording.
            recording.delete();
        }
        recorder.release();
        recorder = null;
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        String number = phoneNumber == null ? "" : phoneNumber;
        // The direction is stored as "true" or "false", and the duration as the milliseconds from
        // start to stop, as text.
        new SQLiteHandler(this).addRecording(recording.getAbsolutePath(), recording.getName(), String.valueOf(incoming),
                contactName(number), String.valueOf(SystemClock.elapsedRealtime() - started));
    }

    boolean isWhiteListed(String number) {
        int size = sharedPreferences.getInt("size", 0);
        for (int j = 1; j <= size; j++) {
            String[] detail = sharedPreferences.getString("val" + j, "").split(",", -1);
            // split with -1 keeps an empty number part, so an entry like "name," gives an empty
            // detail[1] and is skipped.
            if (detail.length > 1 && !detail[1].isEmpty() && PhoneNumberUtils.compare(detail[1], number)) {
                return true;
            }
        }
        return false;
    }

    /** The name the phone's contacts give the number, else the number, else the withheld label. */
    String contactName(String number) {
        if (number.isEmpty()) {
            return getString(R.string.withheld_number);
        }
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                    new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (SecurityException e) {
            // Thrown when contacts can't be read; the number is then used instead.
            Log.e("RecordService", "Contacts can't be read", e);
        } finally {
            // Runs on the early return too, so the cursor is closed on every path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return number;
    }
}
