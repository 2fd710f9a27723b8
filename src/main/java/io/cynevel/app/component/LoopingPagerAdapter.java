/*
 * Lets a pager loop over a TabPagerAdapter's pages. When there is more than one real page,
 * positions run up to Integer.MAX_VALUE. Items, pages and titles are all fetched at the position
 * modulo the real page count.
 */
package io.cynevel.app.component;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

public class LoopingPagerAdapter<T extends PagedFragment> extends TabPagerAdapter {

    public LoopingPagerAdapter(FragmentManager fm, Context context,
                               T defaultFragment) {
        this(fm, context, new ArrayList<T>(), defaultFragment);
    }

    public LoopingPagerAdapter(FragmentManager fm, Context context,
                                  ArrayList<T> pages, T defaultFragment) {
        super(fm, context, pages);
    }

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    @Override
    public int getCount() {
        // When super.getCount() is above 1, Integer.MAX_VALUE is reported so the pager can keep going
        // past the last real page.
        return (super.getCount() > 1 ? Integer.MAX_VALUE : super.getCount());
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        // With 3 real pages, position 7 maps to 7 % 3 = 1.
        return super.getPageTitle(position % getRealCount());
    }

    public int getRealCount(){
        return super.getCount();
    }

    public T getFragment(int position){
        // The page at the wrapped index is cast to PagedFragment, and its getPageData result is
        // returned as T. The base PagedFragment returns null.
        return (T)((PagedFragment)super.getPage(position % getRealCount())).getPageData();
    }

    @Override
    public PageFragment getPage(int position) {
        return getFragment(position);
    }
}
