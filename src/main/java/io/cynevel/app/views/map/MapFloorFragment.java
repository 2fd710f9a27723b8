/*
 * A single floor tab on the map that shows a floor name, takes a click listener from its owner and
 * switches between selected and unselected styling. The listener and a selection request may both
 * arrive before the view exists. They are kept in fields and applied in onCreateView, and after
 * that the setters act on the views directly.
 */
package io.cynevel.app.views.map;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.cynevel.app.TFApplication;
import io.cynevel.app.model.eventinfo.EventInfoItem;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.widgets.ClickableArea;
import io.cynevel.sdw.R;

public class MapFloorFragment extends Fragment {
    private EventInfoItem eventInfo;
    private TextView floorText;
    private View.OnClickListener clickListener;
    private ClickableArea clickArea;
    private String floorName;
    /**
     * Set when selection is requested before onCreateView has run, so that onCreateView applies
     * the selected style instead of the unselected one. Nothing in this class resets it.
     */
    private boolean selectedPending = false;

    public static MapFloorFragment newInstance(String name) {
        MapFloorFragment fragment = new MapFloorFragment();
        fragment.floorName = name;
        return fragment;
    }

    public String getFloorName() {
        return floorName;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
        if (clickArea != null) {
            clickArea.setOnClickListener(clickListener);
        }
    }

    public void applyUnselectedStyle() {
        Activity act = getActivity();
        // With no view or no attached activity this does nothing and, unlike applySelectedStyle,
        // records no pending state.
        if (floorText != null && act != null) {
            floorText.setTextColor(ContextCompat.getColor(act.getBaseContext(), R.color.black));
            floorText.setBackgroundColor(ContextCompat.getColor(act.getBaseContext(), R.color.grey));
        }
    }

    public void applySelectedStyle() {
        // onCreateView assigns floorText after eventInfo, so a non-null floorText means eventInfo
        // is loaded for getSecondaryColor.
        if (floorText != null) {
            Activity act = getActivity();
            if (act != null) {
                floorText.setTextColor(ContextCompat.getColor(act.getBaseContext(), R.color.white));
                floorText.setBackgroundColor(eventInfo.getSecondaryColor());
            } else {
                AppLog.info("MapFloorFragment", "activity is null");
            }
        } else {
            selectedPending = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.map_floor_fragment, container, false);

        clickArea = (ClickableArea) v.findViewById(R.id.clickable);

        if (clickListener != null) {
            clickArea.setOnClickListener(clickListener);
        }

        eventInfo = ((TFApplication) getActivity().getApplication()).getEventInfo();
        floorText = (TextView) v.findViewById(R.id.floor);
        floorText.setText(floorName);

        if (selectedPending) {
            applySelectedStyle();
        } else {
            applyUnselectedStyle();
        }

        return v;
    }
}
