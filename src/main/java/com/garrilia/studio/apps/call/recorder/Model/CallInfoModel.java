package com.garrilia.studio.apps.call.recorder.Model;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * A history row. Its natural order is by the date in the file name ("d" + yyyyMMddkkmmss + ...),
 * oldest first.
 */
public class CallInfoModel extends Model implements Comparable<CallInfoModel> {

    public CallInfoModel(String path, String fname, String state, String contact, String duration) {
        super(fname, contact, duration);
    }

    private long time() {
        try {
            return new SimpleDateFormat("yyyyMMddkkmmss").parse(getCallName().substring(1, 15)).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    @Override
    public int compareTo(CallInfoModel other) {
        return Long.compare(time(), other.time());
    }
}
