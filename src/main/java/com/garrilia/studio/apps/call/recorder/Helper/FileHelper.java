/*
 * Finds the external storage root and empties the recording folders under it and under the app's
 * private files folder, the two bases RecordService writes to.
 */
package com.garrilia.studio.apps.call.recorder.Helper;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileHelper {

    /** The external storage folder that holds CallRecorder/incomingCalls and CallRecorder/outgoingCalls. */
    public static String getFilePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** Deletes every recording in both folders, on external and on private storage. */
    public static void deleteAllRecords(Context context) {
        // Two bases times two folders gives four folders to clear.
        for (String base : new String[]{getFilePath(), context.getFilesDir().getAbsolutePath()}) {
            for (String folder : new String[]{"/CallRecorder/incomingCalls", "/CallRecorder/outgoingCalls"}) {
                File[] files = new File(base + folder).listFiles();
                // listFiles returns null when a folder doesn't exist, so a folder that was never
                // written is skipped.
                if (files != null) {
                    for (File file : files) {
                        file.delete();
                    }
                }
            }
        }
    }
}
