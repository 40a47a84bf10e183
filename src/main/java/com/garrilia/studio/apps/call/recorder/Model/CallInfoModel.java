/*
 * Adds a sort key to Model by reading the recording's start time back out of the file name that
 * RecordService builds.
 */
package com.garrilia.studio.apps.call.recorder.Model;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * A history row. Its natural order is by the date in the file name ("d" + yyyyMMddkkmmss + ...),
 * oldest first.
 */
public class CallInfoModel extends Model implements Comparable<CallInfoModel> {

    private final long time;

    public CallInfoModel(String path, String fname, String state, String contact, String duration) {
        super(fname, contact, duration);
        long parsed = 0;
        try {
            // Characters 1 to 14 are the 14 digits after "d". A name shorter than 15 characters
            // throws here, and a parse failure leaves time at 0, so that row sorts first.
            parsed = new SimpleDateFormat("yyyyMMddkkmmss").parse(fname.substring(1, 15)).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        time = parsed;
    }

    @Override
    public int compareTo(CallInfoModel other) {
        return Long.compare(time, other.time);
    }
}
