/*
 * An immutable name and number pair that Select_Contact builds from a query row and WListAdapter
 * shows as the row's two lines.
 */
package com.garrilia.studio.apps.call.recorder.Model;

public class Contact_Model {
    private final String name;
    private final String phone_number;

    public Contact_Model(String name, String phone_number) {
        this.name = name;
        this.phone_number = phone_number;
    }

    public String getName() {
        return name;
    }

    public String getPhone_number() {
        return phone_number;
    }
}
