/*
 * Feeds the ViewPager from a list of React Native fragments, one page per entry.
 */
package com.selrara.ymainpage.widget;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.selrara.ymainpage.YReactNativeFragment;

import java.util.List;

public class TabFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private List<YReactNativeFragment> mFragmentList;

    public TabFragmentPagerAdapter(FragmentManager fm,List<YReactNativeFragment> mFragmentList) {
        super(fm);
        // The list is held by reference, so changes to it show up in getCount after
        // notifyDataSetChanged.
        this.mFragmentList = mFragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions past the end of the list yield null instead of throwing.
        if(mFragmentList != null && position < mFragmentList.size()){
            return mFragmentList.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        return mFragmentList == null ? 0 :mFragmentList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged, so a
        // replaced fragment list is shown in full.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }
}
