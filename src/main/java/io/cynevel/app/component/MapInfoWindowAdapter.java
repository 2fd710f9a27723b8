/*
 * Builds the custom info window that a Mapbox map shows above a tapped marker, and reacts to the
 * map's window and camera events. The marker's snippet is read as a JSON array of feature/business
 * id pairs. Each pair is resolved through the ActiveAndroid tables into a clickable exhibitor row,
 * or into a zone-name row when no business matches. The marker title is the fallback when no row
 * is built. The adapter remembers the last marker it rendered, so a camera move can hide that
 * window. Navigation taps and window closes are passed to an optional InfoWindowListener, and
 * while no listener is set the window is built hidden.
 */
package io.cynevel.app.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import io.cynevel.app.model.BusinessItem;
import io.cynevel.app.model.BusinessZoneBind;
import io.cynevel.app.model.FeatureModel;
import io.cynevel.app.model.map.ZoneItem;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.views.exhibitor.detail.ExhibitorViewActivity;
import io.cynevel.sdw.R;

import org.json.JSONArray;
import org.json.JSONException;

public class MapInfoWindowAdapter implements MapboxMap.InfoWindowAdapter, MapboxMap.OnCameraChangeListener, MapboxMap.OnInfoWindowClickListener, MapboxMap.OnInfoWindowCloseListener {

    private final Context context;
    private boolean showNavigate = false;
    /**
     * Keep a reference of the currently selected Marker.
     */
    private Marker selectedMarker;


    public interface InfoWindowListener {
        void onNavigate(Marker marker);
        void onWindowClose(Marker marker);
    }


    private InfoWindowListener listener;


    /**
     * The constructor registers this adapter for window building, clicks, closes and camera moves
     * on the given map. It also limits the map to one open window at a time, so selectedMarker is
     * the only window dismissWindow needs to hide.
     */
    public MapInfoWindowAdapter(MapboxMap map, Context context) {
        this.context = context;
        map.setAllowConcurrentMultipleOpenInfoWindows(false);
        map.setOnInfoWindowClickListener(this);
        map.setOnInfoWindowCloseListener(this);
        map.setInfoWindowAdapter(this);
        map.setOnCameraChangeListener(this);
    }


    public View buildTitleView(String title) {
        return buildInfoView(title, "");
    }


    /**
     * An empty or null title lets the description take the title slot. For example, ("", "A12")
     * shows "A12" as the title and hides the description, and ("Hall", "") shows only "Hall".
     */
    public View buildInfoView(String title, String description) {
        View custom = LayoutInflater.from(this.context).inflate(R.layout.map_info_window_element, null);
        TextView titleView = (TextView) custom.findViewById(R.id.infowindow_title);
        if(title != null && !title.isEmpty()) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }else{
            titleView.setVisibility(View.GONE);
        }
        TextView descriptionView = (TextView) custom.findViewById(R.id.infowindow_description);
        if(description != null && !description.isEmpty()) {
            if(title != null && !title.isEmpty()) {
                descriptionView.setText(description);
                descriptionView.setVisibility(View.VISIBLE);
            }else{
                titleView.setText(description);
                titleView.setVisibility(View.VISIBLE);
                descriptionView.setVisibility(View.GONE);
            }
        }else{
            descriptionView.setVisibility(View.GONE);
        }

        return custom;
    }


    /**
     * Safe to call repeatedly: the marker is cleared after hiding, so a second call does nothing.
     */
    public void dismissWindow() {
        if(selectedMarker != null) {
            selectedMarker.hideInfoWindow();
            selectedMarker = null;
        }
    }


    public void setListener(InfoWindowListener listener) {
        this.listener = listener;
    }


    public void setShowNavigate(boolean showNavigate) {
        this.showNavigate = showNavigate;
    }


    @Override
    public View getInfoWindow(final Marker marker) {
        AppLog.info("MapInfoWindow", "getInfoWindow trigged: " + marker.getTitle());

        selectedMarker = marker;

        View view = LayoutInflater.from(this.context).inflate(R.layout.map_info_window, null);

        // With no listener the inflated view is returned with GONE visibility, and the snippet is
        // never read.
        if(listener == null) {
            view.setVisibility(View.GONE);
        }else{
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.infowindow_container);

            AppLog.info("MapInfoWindow", "Opening info window");
            ImageButton button = (ImageButton) view.findViewById(R.id.navigate_button);
            if(showNavigate) {
                button.setVisibility(View.VISIBLE);
            }else {
                button.setVisibility(View.GONE);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked at click time because the listener may have been replaced or cleared
                    // after the window was built.
                    if (listener != null) {
                        listener.onNavigate(marker);
                    }
                }
            });

            View btn = view.findViewById(R.id.infowindow_button);
            btn.setVisibility(View.GONE);

            try {
                // The snippet is expected to look like [{"feature":5,"business":12}]. Each object
                // must carry both integer keys, or a JSONException ends the loop. Rows added
                // before the failure are kept.
                JSONArray snippet = new JSONArray(marker.getSnippet());
                for (int i = 0; i < snippet.length(); i++) {
                    int featureId = snippet.getJSONObject(i).getInt("feature");
                    int businessId = snippet.getJSONObject(i).getInt("business");
                    final FeatureModel model = new Select().from(FeatureModel.class).where("id = ?", featureId).executeSingle();
                    if (model != null) {
                        // The business must be bound, through BusinessZoneBind, to a zone whose
                        // featureId is this feature. A business id alone is not enough.
                        BusinessItem item = new Select("b.*").from(BusinessItem.class).as("b")
                                .join(BusinessZoneBind.class).as("bz").on("bz.businessId = b.id")
                                .join(ZoneItem.class).as("z").on("z.id = bz.zoneId")
                                .where("z.featureId = ?", model.id)
                                .where("b.id = ?", businessId)
                                .executeSingle();
                        if (item != null) {
                            final Long itemId = item.id();
                            View.OnClickListener openExhibitor = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The cast requires the row's context to be an Activity;
                                    // another context type throws ClassCastException on tap.
                                    Activity act = (Activity) v.getContext();
                                    Intent intent = new Intent(act, ExhibitorViewActivity.class);
                                    // The id is passed as a Long extra under this key, so the
                                    // receiving activity must read it as a long.
                                    intent.putExtra("io.cynevel.intent.exhibitor.id", itemId);
                                    act.startActivity(intent);
                                    act.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                                }
                            };
                            View childView = buildInfoView(item.getName(), item.getStandNo());
                            childView.setOnClickListener(openExhibitor);
                            layout.addView(childView);
                        }else{
                            // Falls back to the zone tied to this feature when the business lookup
                            // finds nothing. A feature with no zone adds no row.
                            ZoneItem zoneItem = new Select().from(ZoneItem.class).where("featureId = ?", featureId).executeSingle();
                            if(zoneItem != null) {
                                layout.addView(buildTitleView(zoneItem.getName()));
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // Reached after an empty array, a parse failure or lookups that all missed, so the
            // window is never left without a row.
            if (layout.getChildCount() == 0) {
                layout.addView(buildTitleView(marker.getTitle()));
            }

            view.setVisibility(View.VISIBLE);

        }

        return view;
    }


    @Override
    public void onCameraChange(CameraPosition position) {
        // Any camera move hides the open window, so a window never stays open while the map is
        // panned or zoomed.
        dismissWindow();
    }


    @Override
    public boolean onInfoWindowClick(Marker marker) {
        AppLog.info("MapInfoWindow", "onInfoWindowClick trigged: " + marker.getTitle());
        // Only logs; taps on rows are handled by the row click listeners set in getInfoWindow.
        return false;
    }


    @Override
    public void onInfoWindowClose(Marker marker) {
        AppLog.info("MapInfoWindow", "onInfoWindowClose trigged: " + marker.getTitle());
        // Forwarded even for windows hidden through dismissWindow, whenever the map reports the
        // close.
        if(listener != null) {
            listener.onWindowClose(marker);
        }
    }

}
