/*
 * Inflates a pager and a tab strip and ties them together, so both swiping and tapping a tab
 * switch between the two recording lists.
 */
package com.garrilia.studio.apps.call.recorder.Fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrilia.studio.apps.call.recorder.R;

/** The start screen: an Incoming and an Outgoing tab, each page one list of recordings. */
public class TabFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_fragment, container, false);
        ViewPager viewPager = view.findViewById(R.id.viewpager);
        // The child fragment manager is used because the pages live inside this fragment.
        // FragmentPagerAdapter calls getItem only when the fragment for a page doesn't exist yet.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 gives Outgoing; getCount limits the positions to 0 and
                // 1.
                return position == 0 ? new Incoming() : new Outgoing();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // The tab strip takes its labels from here, and these are the texts the tests
                // check.
                return position == 0 ? "Incoming" : "Outgoing";
            }
        });
        ((TabLayout) view.findViewById(R.id.tabs)).setupWithViewPager(viewPager);
        return view;
    }
}
