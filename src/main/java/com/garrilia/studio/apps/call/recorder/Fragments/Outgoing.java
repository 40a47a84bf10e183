/*
 * Loads the outgoing recordings each time its view is made and builds the list through
 * Incoming.listView with state 0, the same way Incoming does for incoming calls.
 */
package com.garrilia.studio.apps.call.recorder.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrilia.studio.apps.call.recorder.Model.Model;
import com.garrilia.studio.apps.call.recorder.SQLiteHandler;

import java.util.ArrayList;

/** The outgoing recordings; callInfoModels is the list the adapter shows and deletes from. */
public class Outgoing extends Fragment {
    public static ArrayList<Model> callInfoModels = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Replacing the static list here, rather than clearing it, leaves any earlier adapter
        // holding its old list.
        callInfoModels = new ArrayList<Model>(new SQLiteHandler(getActivity()).GetDataoutgoing());
        return Incoming.listView(this, inflater, container, callInfoModels, 0);
    }
}
