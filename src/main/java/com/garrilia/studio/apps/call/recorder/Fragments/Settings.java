/*
 * Shows five switches that read and write boolean flags in the private "Call_Recording"
 * preferences, plus a banner ad. onCreateView inflates the layout. initialize then finds the
 * views, opens the preferences and their editor, and starts the ad request. action loads each
 * stored flag into its switch and then attaches listeners that write changes back. The editor is
 * created once and reused by every listener, and action depends on the views and preferences that
 * initialize sets up, so the two must run in that order.
 */
package com.garrilia.studio.apps.call.recorder.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.garrilia.studio.apps.call.recorder.R;

public class Settings extends  Fragment {
    /**
     * Public static flag that initialize resets to false each time this fragment's view is
     * created.
     */
    public static boolean setting;
    SwitchCompat rec_incall,rec_outcal,mSwitchInNotification,mSwitchOutNotification;
    SwitchCompat mSwitchDeleteRecord;
    /**
     * One editor taken from sharedPreferences and shared by all five listeners; each listener
     * writes a single key and saves it straight away.
     */
    SharedPreferences.Editor editor;
    SharedPreferences sharedPreferences;
    Context context;
    com.google.android.gms.ads.AdView adView;
    LinearLayout mAdLayout;
    View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout parameters on the root of R.layout.settings are
        // not resolved against the container.
        view=inflater.inflate(R.layout.settings,null);
        initialize();
        action();
        return view;
    }

    private void initialize() {
        setting=false;
        // Base context of the host activity; getActivity is non-null here because onCreateView
        // runs while the fragment is attached.
        context=getActivity().getBaseContext();
        rec_incall=view.findViewById(R.id.swrecin);
        rec_outcal=view.findViewById(R.id.swrecout);
        mSwitchDeleteRecord=view.findViewById(R.id.swdelete);
        mSwitchInNotification=view.findViewById(R.id.swInNotification);
        mSwitchOutNotification=view.findViewById(R.id.swOutNotification);
        // Same preferences file name as the whitelist screen uses, so both screens read and write
        // one store; MODE_PRIVATE limits it to this app.
        sharedPreferences =context.getSharedPreferences("Call_Recording", Context.MODE_PRIVATE);
        editor=sharedPreferences.edit();

        mAdLayout=view.findViewById(R.id.adlayout);
        adView=view.findViewById(R.id.adView);

        // The ad container is made visible only from onAdLoaded, so if no ad arrives it keeps
        // whatever visibility the layout gives it.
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

    private void action() {
        // Defaults to true, so with no stored value in-call recording shows as on. A stored false
        // does not uncheck the switch; it keeps the state the layout gives it.
        if(sharedPreferences.getBoolean("recin",true)){
            rec_incall.setChecked(true);
        }
        if(sharedPreferences.getBoolean("recout",true)){
            rec_outcal.setChecked(true);
        }
        // Unlike the other four flags, delprevious defaults to false, so this switch is checked
        // only after the user has turned it on.
        if(sharedPreferences.getBoolean("delprevious",false)){
            mSwitchDeleteRecord.setChecked(true);
        }
        if(sharedPreferences.getBoolean("showInNotifction",true)){
            mSwitchInNotification.setChecked(true);
        }
        if(sharedPreferences.getBoolean("showOutNotifction",true)){
            mSwitchOutNotification.setChecked(true);
        }
        // Listeners are attached only after the switches are set from preferences, so the
        // setChecked calls above do not write the same values back.
        rec_incall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean isChecked) {
                // Both branches store isChecked under recin. Unchecking writes an explicit false
                // instead of removing the key, so the true default above no longer applies
                // afterwards.
                if(isChecked)
                {
                    editor.putBoolean("recin",true);
                    // apply saves in the background, while the other four listeners use commit,
                    // which writes synchronously before returning.
                    editor.apply();
                }
                else
                {
                    editor.putBoolean("recin",false);
                    editor.apply();
                }
            }
        });

        rec_outcal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked)
                {
                    editor.putBoolean("recout",true);
                    editor.commit();
                }
                else
                {
                    editor.putBoolean("recout",false);
                    editor.commit();
                }
            }
        });
        mSwitchDeleteRecord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked)
                {
                    editor.putBoolean("delprevious",true);
                    editor.commit();
                }
                else
                {
                    editor.putBoolean("delprevious",false);
                    editor.commit();
                }
            }
        });
        mSwitchInNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked)
                {
                   // The key is spelled showInNotifction here and in action, and any reader of
                   // this flag needs that exact spelling; the out-call key follows the same
                   // pattern.
                   editor.putBoolean("showInNotifction",true);
                    editor.commit();
                }
                else
                {
                    editor.putBoolean("showInNotifction",false);
                    editor.commit();
                }
            }
        });
        mSwitchOutNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked)
                {
                    editor.putBoolean("showOutNotifction",true);
                    editor.commit();
                }
                else
                {
                    editor.putBoolean("showOutNotifction",false);
                    editor.commit();
                }
            }
        });
    }
}
