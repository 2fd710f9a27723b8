/*
 * Base for grid items that gives the grid library its column and row spans, both starting at 1.
 * Subclasses must supply createView and may override bindView, which otherwise returns the view
 * unchanged. Spans are parceled row first, then column, so subclasses call super before their own
 * fields on both read and write.
 */
package io.cynevel.app.component;

import android.content.Context;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;

import com.felipecsl.asymmetricgridview.library.model.AsymmetricItem;

public abstract class AsymmetricData
        implements AsymmetricItem
{
    private int columnSpan = 1;
    private int rowSpan = 1;
    private int sortOrder;

    @Override
    public int getColumnSpan()
    {
        return this.columnSpan;
    }

    @Override
    public int getRowSpan()
    {
        return this.rowSpan;
    }

    public View bindView(Context context, View view) {
        return view;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public abstract View createView(Context context, ViewGroup parent);

    public void readFromParcel(Parcel parcel)
    {
        this.rowSpan = parcel.readInt();
        this.columnSpan = parcel.readInt();
    }

    public void setColumnSpan(int span)
    {
        this.columnSpan = span;
    }

    /**
     * Null or false gives one column and true gives two, and the row span is always reset to 1.
     * These are unscaled units, which AsymmetricDataAdapter.addItem later multiplies into the
     * 12-column grid.
     */
    public void setFullWidth(Boolean fullWidth)
    {
        if ((fullWidth != null) && (fullWidth.booleanValue())) {
            this.columnSpan = 2;
        } else {
            this.columnSpan = 1;
        }
        this.rowSpan = 1;
    }

    public void setRowSpan(int span)
    {
        this.rowSpan = span;
    }

    /**
     * The adapter sets this to the item's insertion index.
     */
    public void setSortOrder(int order)
    {
        this.sortOrder = order;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeInt(this.rowSpan);
        parcel.writeInt(this.columnSpan);
    }
}
