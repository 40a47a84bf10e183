/*
 * Each value is set once by the constructor and only read back. The constructor takes the contact
 * before the duration, so passing arguments in field order would swap them. CallInfoModel extends
 * this class with a sort order.
 */
package com.garrilia.studio.apps.call.recorder.Model;

/**
 * One recording as a list row reads it: the file name, the duration in milliseconds as text, and
 * the contact's name or else the number.
 */
public class Model {
    private final String callName;
    private final String duration;
    private final String userNameFromContact;

    public Model(String callName, String userNameFromContact, String duration) {
        this.callName = callName;
        this.userNameFromContact = userNameFromContact;
        this.duration = duration;
    }

    public String getCallName() {
        return callName;
    }

    public String getDuration() {
        return duration;
    }

    public String getUserNameFromContact() {
        return userNameFromContact;
    }
}
