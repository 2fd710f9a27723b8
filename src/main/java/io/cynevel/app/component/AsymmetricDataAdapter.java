/*
 * Holds the AsymmetricData list and sets up the grid with 12 columns and reordering. Each item
 * added has its spans scaled into that grid. Views come from the items themselves through
 * createView and bindView. When span layout is enabled, every item's spans are recomputed into a
 * fixed pattern.
 */
package io.cynevel.app.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.felipecsl.asymmetricgridview.library.Utils;
import com.felipecsl.asymmetricgridview.library.widget.AsymmetricGridView;

import java.util.ArrayList;

/**
 * The items' own adapter; the grid shows it through the library's AsymmetricGridViewAdapter.
 */
public class AsymmetricDataAdapter
        extends BaseAdapter
{
    private final Context context;
    private final ArrayList<AsymmetricData> items = new ArrayList();
    /**
     * With 12 columns, a half-width item spans 6 and a full-width item spans 12.
     */
    private final int columnCount = 12;
    private boolean spanLayoutEnabled = false;

    public AsymmetricDataAdapter(Context context, AsymmetricGridView asymmetricGridView) {
        this.context = context;
        asymmetricGridView.setAllowReordering(true);
        asymmetricGridView.setRequestedColumnCount(this.columnCount);
        // The width is the grid's current width divided by 12, then passed through dpToPx. If the
        // grid has not been measured yet, getWidth() is 0 and so is the requested width.
        asymmetricGridView.setRequestedColumnWidth(Utils.dpToPx(context, asymmetricGridView.getWidth() / this.columnCount));
    }

    /**
     * Every item gets row span 4 and 6 columns, except the last item and, for an even count, one
     * middle item, which get 12. For 4 items the half is 2 (even), so indexes 2 and 3 are full.
     * For 6 items the half is 3 (odd), so indexes 2 and 5 are full. For 5 items only index 4 is
     * full.
     */
    private void assignSpans(){
        int totalItems = items.size();
        for(int i=0;i<items.size();i++){
            boolean fullColumn = i == totalItems - 1;
            if(totalItems % 2 == 0){
                if((totalItems / 2) % 2 == 0){
                    if(i == (totalItems / 2)){
                        fullColumn = true;
                    }
                }else if(i == (totalItems / 2) - 1){
                    fullColumn = true;
                }
            }
            AsymmetricData ad = items.get(i);
            ad.setColumnSpan(((fullColumn) ? 2: 1) * (columnCount / 2));
            ad.setRowSpan(4);
        }
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        AsymmetricData ad = getItem(position);
        // A reused view is passed on whichever item made it, and bindView rewrites its contents.
        View view = convertView == null ? ad.createView(this.context, parent) : convertView;

        return ad.bindView(this.context, view);
    }


    public void addItem(AsymmetricData item){
        // Scaling multiplies the item's current spans: a default 1x1 item becomes 6 columns by 4
        // rows, and setFullWidth(true) gives 12 by 4. Adding the same item again would multiply
        // its spans a second time.
        int columnSpan = item.getColumnSpan() * (columnCount / 2);
        int rowSpan = item.getRowSpan() * 4;

        item.setColumnSpan(columnSpan);
        item.setRowSpan(rowSpan);
        item.setSortOrder(items.size());

        items.add(item);

        if(spanLayoutEnabled) {
            assignSpans();
        }
    }

    public void setSpanLayoutEnabled(boolean enabled) {
        // assignSpans runs on any change, including disabling, and scaled spans from addItem are
        // not restored afterward.
        if(spanLayoutEnabled != enabled){
            assignSpans();
            spanLayoutEnabled = enabled;
        }
    }

    public void clearItems(){
        // No notification is sent here; call refresh so the grid drops the old views.
        items.clear();
    }

    public int size(){
        return items.size();
    }
    public void refresh(){
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AsymmetricData getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
