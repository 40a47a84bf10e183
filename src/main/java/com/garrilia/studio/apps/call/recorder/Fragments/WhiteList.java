/*
 * Manages a list of name and number entries kept in the "Call_Recording" preferences, shown in a
 * ListView alongside a banner ad. onCreateView inflates the layout, initialize opens the
 * preferences and views, and actions wires up the add, clear and remove handlers. onResume
 * rebuilds contacts from storage and attaches a fresh WListAdapter. Adding either starts
 * Select_Contact with a source key, or opens manually_add, which appends to storage and then calls
 * onResume to reload. Removal and clearing change contacts and storage together, then notify the
 * adapter, so the list on screen matches what is stored.
 */
package com.garrilia.studio.apps.call.recorder.Fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.garrilia.studio.apps.call.recorder.Activity.Select_Contact;
import com.garrilia.studio.apps.call.recorder.Adapter.WListAdapter;
import com.garrilia.studio.apps.call.recorder.Model.Contact_Model;
import com.garrilia.studio.apps.call.recorder.R;

import java.util.ArrayList;

/**
 * Whitelist screen. Entries live in "Call_Recording" preferences as an int "size" plus keys "val1"
 * to "valN", each holding "name,number". contacts mirrors that list in order.
 */
public class WhiteList extends Fragment {
    View view;
    String phoneNumber;
    LinearLayout add_contacts,clear_contacts;
    /**
     * Backing list for the adapter. onResume clears and refills it in place, and the remove and
     * clear handlers change it directly before calling notifyDataSetChanged.
     */
    ArrayList<Contact_Model> contacts = new ArrayList<>();
    ListView phone_no_list;
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    WListAdapter adapter;
    Button add_from_contacts,add_from_callLog,add_from_messages,manually_add;
    /**
     * convertView and alertdialog are reassigned each time a dialog is shown; alertdialog points
     * to the chooser until manually_add replaces it with its own dialog.
     */
    View convertView;
    AlertDialog alertdialog;
    com.google.android.gms.ads.AdView adView;
    LinearLayout mAdLayout;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.whitelist,null);
        initialize();
        actions();
        return view;
    }


    private void initialize() {


        // Uses the same preferences name as the settings screen, so both screens share one file.
        sp = getActivity().getSharedPreferences("Call_Recording", Context.MODE_PRIVATE);
        editor = sp.edit();
        phone_no_list = view.findViewById(R.id.phone_no_list1);
        add_contacts = view.findViewById(R.id.add_contacts);
        clear_contacts = view.findViewById(R.id.clear);
        mAdLayout=view.findViewById(R.id.adlayout);
        adView=view.findViewById(R.id.adView);

        // As on the settings screen, the ad container is made visible only once an ad has loaded.
        final AdRequest request=new AdRequest.Builder().build();
        adView.loadAd(request);
        adView.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                mAdLayout.setVisibility(View.VISIBLE);
            }
        });
    }
    private void actions() {
        add_contacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new chooser dialog and its button views are inflated on every tap, so the four
                // listeners below bind to the buttons of this particular dialog.
                android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(getActivity());
                LayoutInflater inflater = getActivity().getLayoutInflater();
                convertView = inflater.inflate(R.layout.dialog, null);
                add_from_contacts = convertView.findViewById(R.id.add_from_contacts);
                add_from_callLog = convertView.findViewById(R.id.add_from_callLog);
                add_from_messages = convertView.findViewById(R.id.add_from_messages);
                manually_add = convertView.findViewById(R.id.manually_add);
                alertDialog.setView(convertView);
                alertdialog = alertDialog.show();

                add_from_contacts.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each source button first dismisses the chooser, then opens
                        // Select_Contact with the key extra naming the source: contact here,
                        // callLog or messages below.
                        alertdialog.dismiss();
                        Intent in=new Intent(getContext(),Select_Contact.class);
                        in.putExtra("key","contact");
                        getActivity().startActivity(in);
                    }
                });
                add_from_callLog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertdialog.dismiss();
                        Intent in=new Intent(getContext(),Select_Contact.class);
                        in.putExtra("key","callLog");
                        getActivity().startActivity(in);
                    }
                });
                add_from_messages.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertdialog.dismiss();
                        Intent in=new Intent(getContext(),Select_Contact.class);
                        in.putExtra("key","messages");
                        getActivity().startActivity(in);
                    }
                });

                manually_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertdialog.dismiss();
                        // The chooser is dismissed before manually_add shows its own dialog and
                        // reassigns alertdialog.
                        manually_add();
                    }
                });
            }
        });

        clear_contacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getCount reads the adapter set in onResume, so the confirmation appears only
                // when at least one entry is listed; otherwise a toast is shown instead.
                if(phone_no_list.getCount()>0) {
                    new android.app.AlertDialog.Builder(getActivity())
                            .setTitle(R.string.confirm_wlist_title)
                            .setMessage(R.string.confirm_clear_wlist)
                            .setPositiveButton(R.string.confirm_delete_yes,
                                    new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // Only size is reset. The val keys stay stored, but
                                            // onResume reads keys 1 to size, so none are loaded,
                                            // and the next manual add writes val1 again.
                                            editor.putInt("size", 0);
                                            editor.commit();
                                            contacts.clear();
                                            adapter.notifyDataSetChanged();
                                        }
                                    })
                            .setNegativeButton(R.string.confirm_delete_no,
                                    new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int whichButton) {

                                        }
                                    }).show();
                }else{
                    Toast.makeText(getActivity(), "No Record!", Toast.LENGTH_SHORT).show();
                }
            }
        });


        phone_no_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // position indexes contacts, which matches storage order because onResume loads val1
            // onward into it in sequence.
            public void onItemClick(AdapterView<?> arg0, View v, final int position, long id) {
                new android.app.AlertDialog.Builder(getActivity())
                        .setTitle(R.string.confirm_wlist_title)
                        .setMessage("Are you sure you want to remove this from White list ?")
                        .setPositiveButton(R.string.confirm_delete_yes,
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Example: with three entries, removing position 0
                                        // rewrites val1 and val2 with the former second and third
                                        // entries and sets size to 2. val3 stays stored but lies
                                        // beyond size, so it is never read back.
                                        contacts.remove(position);
                                        // stored entries are numbered from 1 (see onResume)
                                        for(int i=0;i<contacts.size();i++) {
                                            editor.putString("val"+(i+1), contacts.get(i).getName()+","+contacts.get(i).getPhone_number());
                                        }
                                        editor.putInt("size",contacts.size());
                                        editor.commit();
                                        adapter.notifyDataSetChanged();
                                    }
                                })
                        .setNegativeButton(R.string.confirm_delete_no,
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int whichButton) {

                                    }
                                }).show();
            }
        });


    }



    @Override
    public void onResume() {
        // Each reload starts from the stored count. With nothing saved yet, size is 0, the loop is
        // skipped and the list stays empty.
        int size = sp.getInt("size", 0);
        Log.e("size", String.valueOf(size));

        contacts.clear();

        for (int j = 1; j <= size; j++) {
            String str = sp.getString("val" + j, "");
            // Limit -1 keeps trailing empty fields, so "Bob," gives ["Bob", ""]. A missing key
            // reads as "" and gives a single empty field, so the length check sets the number to
            // "". Only the first two fields are used: "A,1,2" loads as name A and number 1.
            String[] detail = str.split(",", -1);
            Log.d("detail", str);
            contacts.add(new Contact_Model(detail[0], detail.length > 1 ? detail[1] : ""));
        }
        // A new adapter wraps the same contacts list on every call, so the list shows whatever is
        // in storage at the moment of the resume or of a direct reload.
        adapter=new WListAdapter(getActivity(),contacts);
        phone_no_list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        super.onResume();
    }


    /**
     * Reached only from the chooser's manual button, after the chooser has been dismissed.
     */
    void manually_add() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.manually_add_contacts, null);
        alertDialog.setView(view);
        final EditText edtnumber=view.findViewById(R.id.edtnumber);
        final EditText edtname=view.findViewById(R.id.edtname);
        Button btncancel=view.findViewById(R.id.btncancel);
        Button btnsave=view.findViewById(R.id.btnsave);
        // alertdialog now refers to this dialog, which both buttons below dismiss.
        alertdialog = alertDialog.show();

        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertdialog.dismiss();
            }
        });

        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Appends after the current stored count. With a size of 2, the entry goes to val3
                // and size becomes 3. Blanks and duplicates are not checked, so two empty fields
                // store ",". A comma in the name becomes a space, as the comma ends the name.
                int size=sp.getInt("size",0);
                size=size+1;
                editor.putString("val"+size,edtname.getText().toString().replace(","," ")+","+edtnumber.getText().toString());
                // The toast shows the name as typed, before the comma replacement, followed by the
                // new size.
                Toast.makeText(getActivity(), edtname.getText().toString()+","+edtnumber.getText().toString()+"   "+size, Toast.LENGTH_SHORT).show();
                editor.putInt("size",size);
                editor.commit();
                alertdialog.dismiss();
                // contacts is emptied and the adapter notified, then onResume is called directly.
                // It rereads size and every val key, including the entry just committed, and sets
                // a new adapter.
                contacts.clear();
                adapter.notifyDataSetChanged();
                onResume();
            }
        });
    }

}
