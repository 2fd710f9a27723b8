/*
 * Shows the information screen: a header and a list of tiles from the InformationView settings.
 * onCreate builds the header and the recycler first, then posts loadTiles to the main thread
 * queue, so the tiles are added after onCreate returns. The retry view calls loadTiles again.
 */
package io.cynevel.app.views.info;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import io.cynevel.app.AnalyticsConstants;
import io.cynevel.app.component.DividerItemDecoration;
import io.cynevel.app.component.ScrollObservingLinearLayoutManager;
import io.cynevel.app.model.eventinfo.EventInfoView;
import io.cynevel.app.views.MenuActivity;
import io.cynevel.app.widgets.HeaderView;
import io.cynevel.app.widgets.StateView;
import io.cynevel.sdw.R;

public class InfoActivity extends MenuActivity {

    private InfoAdapter infoAdapter;
    private StateView stateView;

    /**
     * The layout manager receives the header view so it can react to scrolling. The adapter must
     * exist before loadTiles adds to it.
     */
    private void setupRecycler() {
        ScrollObservingLinearLayoutManager layoutManager =
                new ScrollObservingLinearLayoutManager(this, findViewById(R.id.header), true);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(layoutManager);

        infoAdapter = new InfoAdapter(this);
        recyclerView.setAdapter(infoAdapter);
        recyclerView.setScrollBarSize(0);
        recyclerView.addItemDecoration(new DividerItemDecoration(getBaseContext()));
    }

    /**
     * Colors come from the inherited event info, and the header's settings come from the
     * InformationView.
     */
    public void setupHeader() {
        HeaderView header = (HeaderView) findViewById(R.id.header);
        header.setLineColor(eventInfo.getPrimaryColor());
        header.setBackgroundColor(eventInfo.getBackgroundColor());
        header.setImageVisible(false);
        header.setSettings(EventInfoView.getViewByType(EventInfoView.ViewKind.InformationView));
    }

    /**
     * Appends the view's tiles to the adapter, which sorts them. Shows content or no content
     * depending on this view's tile count.
     */
    public void loadTiles() {
        stateView.showLoading();
        EventInfoView infoView = EventInfoView.getViewByType(EventInfoView.ViewKind.InformationView);
        infoAdapter.addItems(infoView.getTiles());

        if (infoView.getTiles().length > 0) {
          stateView.showContent();
        } else {
          stateView.showNoContent();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.info_activity);
        stateView = (StateView) findViewById(R.id.multistate);
        stateView.setOnTapToRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              loadTiles();
            }
        });
        setupHeader();
        setupRecycler();

        // A zero delay still defers loadTiles until the current main-thread message, including
        // this onCreate, has finished.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadTiles();
            }
        }, 0);
    }

    @Override
    public void onStart() {
        super.onStart();

        app.trackScreen(AnalyticsConstants.Screen.Information);
    }

}
