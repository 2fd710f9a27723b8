/*
 * Checks the load-more trigger on a RecyclerView of 100 rows, each 100 px high, inside a view 1000
 * px tall. About ten rows are visible and the content is 10000 px long. Between scrolls, the test
 * toggles two gates: the blocked flag, which is read through the supplier, and the resetLoading()
 * call.
 */
package io.cynevel.app.component;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EndlessScrollListenerTest {

    @Test
    public void loadsMoreOnceNearTheEndUntilReset() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recycler = new RecyclerView(activity);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(new RecyclerView.Adapter<ItemViewHolder>() {
            @Override
            public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new ItemViewHolder(row);
            }

            @Override
            public void onBindViewHolder(ItemViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 100;
            }
        });
        activity.setContentView(recycler, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1000));
        // Runs the pending layout pass, so the first rows exist before any scroll.
        shadowOf(Looper.getMainLooper()).idle();

        boolean[] blocked = {true};
        // The supplier reads blocked[0] each time it is asked, so changing that array element
        // changes the gate without building a new listener.
        EndlessScrollListener endless = new EndlessScrollListener(recycler, layoutManager, 15, () -> blocked[0]);
        int[] loads = {0};
        endless.setOnLoadMoreListener(() -> loads[0]++);

        // Together with the next scroll, 5000 px and then 3000 px bring the list near row 80 of
        // 100. The count must stay 0 while the supplier reports blocked.
        recycler.scrollBy(0, 5000);
        assertEquals(0, loads[0]);
        recycler.scrollBy(0, 3000);
        assertEquals(0, loads[0]);
        blocked[0] = false;
        // Once unblocked, a short 100 px scroll must trigger exactly one load.
        recycler.scrollBy(0, 100);
        assertEquals(1, loads[0]);
        // A further scroll after a load must not call the listener again until resetLoading() is
        // called. After that, the next scroll loads once more.
        recycler.scrollBy(0, 500);
        assertEquals(1, loads[0]);
        endless.resetLoading();
        recycler.scrollBy(0, 100);
        assertEquals(2, loads[0]);
    }
}
