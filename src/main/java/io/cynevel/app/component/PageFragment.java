/*
 * Gives pager pages default title, title resource and width values that subclasses override; the
 * removal listener is installed by TabPagerAdapter.
 */
package io.cynevel.app.component;

import android.support.v4.app.Fragment;

public class PageFragment extends Fragment {

    protected PageListener listener;


    public interface PageListener {
        void onPageRemoved(PageFragment page);
    }


    public void setListener(PageListener listener) {
        this.listener = listener;
    }


    public String getTitle() {
        return "";
    }


    public int getTitleResId() {
        // Zero means no resource; TabPagerAdapter then uses getTitle instead.
        return 0;
    }


    public float getPageWidth() {
        return 1.0f;
    }
}
