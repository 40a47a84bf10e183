/*
 * Helpers the Robolectric tests call. launch grants two permissions and builds MainActivity
 * through to resumed. The others tap drawer items, read the fragment on screen and create
 * recording files. Each runs pending main-looper work afterwards where the result depends on it.
 */
package com.garrilia.studio.apps.call.recorder;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;

import com.garrilia.studio.apps.call.recorder.Activity.MainActivity;
import com.garrilia.studio.apps.call.recorder.Helper.FileHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

/** What the tests share: the app launched with its call permissions, its drawer and its folders. */
public class App {

    public static MainActivity launch() {
        // Granted before the activity is built, so its permission check passes and it starts
        // RecordService without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Acts as a tap on a drawer item, then idles so the fragment switch it causes has run.
     */
    public static void open(MainActivity activity, int itemId) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    public static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.containerView);
    }

    /** A recording file in CallRecorder/incomingCalls or CallRecorder/outgoingCalls. */
    public static File recording(boolean incoming, String name) throws IOException {
        // Uses the external storage base that RecordService writes to when
        // updateExternalStorageState() doesn't return 1. The file created is empty.
        File folder = new File(FileHelper.getFilePath() + (incoming ? "/CallRecorder/incomingCalls" : "/CallRecorder/outgoingCalls"));
        folder.mkdirs();
        File file = new File(folder, name);
        file.createNewFile();
        return file;
    }
}
