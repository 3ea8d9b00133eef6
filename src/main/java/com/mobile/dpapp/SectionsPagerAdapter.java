/*
 * Supplies a pager with fourteen fixed tabs. getPageTitle and getCount come from TAB_TITLES, and
 * getItem builds a new fragment for the page at the same index. The array and the switch must stay
 * in the same order; for example, index 9 is titled "Smileys" and builds FragmentSmiley.
 */
package com.mobile.dpapp;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class SectionsPagerAdapter extends FragmentPagerAdapter {

    /**
     * Adding a tab needs both a title here and a matching case in getItem, since getCount is this
     * array's length.
     */
    private static final String[] TAB_TITLES = new String[]{"Trending","Latest","Liked","Funny","Romantic","Motivational","Good Morning","Good Night","Attitude","Smileys","Festivals","Devotional","Unbelievable","Fantasy"};
    private final Context mContext;
    Fragment fragment;

    public SectionsPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only for a page whose fragment the FragmentManager does
        // not already hold, so each case returns a new instance.
        switch (position){
            case 0 : fragment=new FragmentTrending();
                break;
            case 1 : fragment=new FragmentLatest();
                break;
            case 2 : fragment=new FragmentLiked();
                break;
            case 3 : fragment=new FragmentFunny();
                break;
            case 4 : fragment=new FragmentRomantic();
                break;
            case 5 : fragment=new FragmentMotivational();
                break;
            case 6 : fragment=new FragmentGoodMorning();
                break;
            case 7 : fragment=new FragmentGoodNight();
                break;
            case 8 : fragment=new FragmentAttitude();
                break;
            case 9 : fragment=new FragmentSmiley();
                break;
            case 10 : fragment=new FragmentFestivals();
                break;
            case 11 : fragment=new FragmentDevotional();
                break;
            case 12 : fragment=new FragmentUnbelievable();
                break;
            case 13 : fragment=new FragmentFantasy();
                break;
        }
        // getItem is called to instantiate the fragment for the given page.
        return fragment;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return TAB_TITLES[position];
    }

    @Override
    public int getCount() {
        return TAB_TITLES.length;
    }
}
