package io.cynevel.app.component;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.o;

import java.util.ArrayList;

/**
 * Positions wrap with modulo getRealCount, so with 3 real pages position 7 shows page 1.
 */
public class LoopingPagerAdapter<T extends PagedFragment> extends TabPagerAdapter {

    public LoopingPagerAdapter(o fm, Context context,
                               T defaultFragment) {
        this(fm, context, new ArrayList<T>(), defaultFragment);
    }

    public LoopingPagerAdapter(o fm, Context context,
                                  ArrayList<T> pages, T defaultFragment) {
        super(fm, context, pages);
    }

    @Override
    public Fragment a(int position) {
        return getFragment(position);
    }

    @Override
    public int b() {
        // When super.b() is above 1, Integer.MAX_VALUE is reported so the pager can keep going
        // past the last real page.
        return (super.b() > 1 ? Integer.MAX_VALUE : super.b());
    }

    @Override
    public CharSequence c(int position)
    {
        return super.c(position % getRealCount());
    }

    public int getRealCount(){
        return super.b();
    }

    public T getFragment(int position){
        // The stored page's getPageData result is what gets shown. PagedFragment returns null, so
        // page classes must override it.
        return (T)((PagedFragment)super.getPage(position % getRealCount())).getPageData();
    }

    @Override
    public PageFragment getPage(int position) {
        return getFragment(position);
    }
}
