/*
 * Reads the incoming recordings from SQLiteHandler each time the view is created and shows them
 * through an OutgoingAdapter. listView is also the builder Outgoing uses.
 */
package com.garrilia.studio.apps.call.recorder.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garrilia.studio.apps.call.recorder.Adapter.OutgoingAdapter;
import com.garrilia.studio.apps.call.recorder.Model.Model;
import com.garrilia.studio.apps.call.recorder.R;
import com.garrilia.studio.apps.call.recorder.SQLiteHandler;

import java.util.ArrayList;

/** The incoming recordings; callInfoModels is the list the adapter shows and deletes from. */
public class Incoming extends Fragment {
    /**
     * Static so other code can reach the rows on screen. Every onCreateView replaces it with a
     * fresh list.
     */
    public static ArrayList<Model> callInfoModels = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Copied into a new ArrayList so the adapter edits a separate, changeable list. The
        // adapter gets this same object, so its removals show in callInfoModels.
        callInfoModels = new ArrayList<Model>(new SQLiteHandler(getActivity()).GetDataIncoming());
        return listView(this, inflater, container, callInfoModels, 1);
    }

    static View listView(Fragment fragment, LayoutInflater inflater, ViewGroup container, ArrayList<Model> models, int state) {
        ListView listView = (ListView) inflater.inflate(R.layout.list, container, false);
        // Incoming passes state 1 and Outgoing passes 0. The adapter receives the state along with
        // the list.
        listView.setAdapter(new OutgoingAdapter(fragment.getActivity(), models, state));
        return listView;
    }
}
