/*
 * Supplies pager pages from a plain list of PageFragment instances. Each page added through
 * addPage or addPages gets a listener that removes it from the list and refreshes the pager when
 * the page reports its own removal. Titles and widths are read from the pages themselves, and
 * every refresh rebuilds all fragments because positions are always reported as changed.
 */
package io.cynevel.app.component;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter<T extends PageFragment> extends FragmentStatePagerAdapter {
    private final Context context;
    protected final ArrayList<T> pages;


    public TabPagerAdapter(FragmentManager fragmentManager, Context context) {
        // Starts from an empty list.
        this(fragmentManager, context, new ArrayList<T>());
    }


    public TabPagerAdapter(FragmentManager fragmentManager, Context context, ArrayList<T> pages) {
        super(fragmentManager);
        this.context = context;
        // The given list is kept, not copied, so the caller and the adapter share it.
        this.pages = pages;
    }

    // Always report pages as changed so they are recreated
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        return getPage(position);
    }


    public void addPage(final T page) {
        try {
            pages.add(page);
            // The refresh runs before the listener is set. If it throws IllegalStateException, the
            // page is already in the list but never gets its removal listener.
            notifyDataSetChanged();
            page.setListener(new PageFragment.PageListener() {
                @Override
                public void onPageRemoved(PageFragment removedPage) {
                    pages.remove(removedPage);
                    notifyDataSetChanged();
                }
            });
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }


    public void addPages(List<T> pageList) {
        try {
            pages.addAll(pageList);
            notifyDataSetChanged();
            for(final T p : pageList) {
                p.setListener(new PageFragment.PageListener() {
                    @Override
                    public void onPageRemoved(PageFragment removedPage) {
                        pages.remove(removedPage);
                        notifyDataSetChanged();
                    }
                });
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }


    public int getCount() {
        return pages.size();
    }


    /**
     * A null title gives "Page Title". An empty title with a nonzero resource id gives the
     * uppercased resource string. Any other title is uppercased, so "" with id 0 yields "".
     */
    public CharSequence getPageTitle(int position) {
        T page = pages.get(position);

        String title = page.getTitle();
        int titleId = page.getTitleResId();

        if(title == null) {
            return "Page Title";
        }else if(title.equals("") && titleId != 0) {
            return context.getResources().getString(titleId).toUpperCase();
        }else{
            return title.toUpperCase();
        }
    }


    @Override
    public float getPageWidth(int position) {
        // Positions past the list end use the base pager width.
        if(position < pages.size()) {
            T page = pages.get(position);
            return page.getPageWidth();
        }else{
            return super.getPageWidth(position);
        }
    }


    /**
     * This is the live list, so changing it directly bypasses the notifyDataSetChanged() call that addPage makes.
     */
    public ArrayList<T> getPages() {
        return pages;
    }


    public T getPage(int position) {
        return pages.get(position);
    }

}
