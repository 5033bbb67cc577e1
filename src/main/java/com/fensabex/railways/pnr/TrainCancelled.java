/*
 * Sets up the toolbar and a ViewPager with a two-page FragmentPagerAdapter. Page 0 shows fully
 * cancelled trains and page 1 partially cancelled ones, each titled from its string resource.
 */
package com.fensabex.railways.pnr;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import appnextstudio.trainlivelocation.R;

/**
 * Cancelled trains: TrainCancelled_Fully and TrainCancelled_partially as the two tabs of a pager.
 */
public class TrainCancelled extends BaseActivity {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.train_cancelled);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.cancelled_trains));
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Fragment getItem(int position) {
                // The pager calls getItem only when it has no fragment for that position yet, so a
                // new instance is not created on every swipe.
                return position == 0 ? new TrainCancelled_Fully() : new TrainCancelled_partially();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getResources().getString(position == 0 ? R.string.fully_cancelled : R.string.partially_cancelled);
            }
        });
    }
}
