/*
 * Shows Contact_Model rows in the platform's two-line item layout for Select_Contact. getView lets
 * ArrayAdapter inflate or reuse the row, then overwrites both lines with the item's name and
 * number.
 */
package com.garrilia.studio.apps.call.recorder.Adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrilia.studio.apps.call.recorder.Model.Contact_Model;

import java.util.ArrayList;

/** One two-line row per white list entry: the name above the number. */
public class WListAdapter extends ArrayAdapter<Contact_Model> {

    public WListAdapter(Activity context, ArrayList<Contact_Model> list) {
        // Passing text1 as the field gives the superclass a TextView to bind; getView then
        // replaces the text it set.
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(getItem(position).getPhone_number());
        return view;
    }
}
