/*
 * Asks the API for an indoor route between two positions and returns it as a list of RouteStep
 * objects through a ResultCallback. requestRoutes reports an Error at once when the app says no
 * network is available, and fetchRoute does the same when either position is null. Otherwise an
 * asynchronous GET is issued, and each element of the response's data array is converted into a
 * step. The caller hears of failures at any stage only through the callback's onError.
 */
package io.cynevel.app.service.indoor;

import com.mapbox.mapboxsdk.geometry.LatLng;

import io.cynevel.app.TFApplication;
import io.cynevel.app.service.EventManager;
import io.cynevel.app.service.ResultCallback;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.util.http.HttpResponse;
import io.cynevel.app.util.http.ResponseCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoutingManager {
    /**
     * Used only to ask the app whether a network is available.
     */
    final EventManager appServices;

    public RoutingManager(EventManager appServices) {
        this.appServices = appServices;
    }




    private void fetchRoute(final Long eventId, final IndoorPosition start, final IndoorPosition end, final boolean accessibility, final ResultCallback<ArrayList<RouteStep>> resultCallback) {
        if (start != null && end != null) {
            // The {http} and {eventId} tokens are filled in by the HTTP client, while eventId is also
            // put straight into the path. Positions are written with IndoorPosition.toString().
            String url = "{http}/venues/"+eventId+"/route?event_id={eventId}&start=" + start.toString() + "&end=" + end.toString();
            if (accessibility) {
                url = url + "&accessibility=true";
            }

            TFApplication.apiClient.getAsync(url, new ResponseCallback() {
                @Override
                public void onSuccess(HttpResponse response) {
                    try {
                        // Each element of data becomes one step, in response order. A missing data
                        // array or an element that isn't an object makes the whole response an
                        // error rather than a partial route.
                        JSONArray data = response.getJson().getJSONArray("data");
                        AppLog.verbose(RoutingManager.class.getSimpleName(), "Got route " + data.length());
                        ArrayList<RouteStep> steps = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject step = data.getJSONObject(i);
                            steps.add(new RouteStep(step));
                        }

                        resultCallback.onSuccess(steps);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        resultCallback.onError(new Error("No items found"));
                    }
                }

                @Override
                public void onError(HttpResponse response) {
                    resultCallback.onError(response.getError());
                }
            });

        } else {
            resultCallback.onError(new Error("No start / end position specified"));
        }
    }

    /**
     * Connectivity is checked first, so with no network the receiver gets onError before the
     * positions are looked at.
     */
    public void requestRoutes(Long eventId, IndoorPosition start, IndoorPosition end, boolean accessibility, ResultCallback<ArrayList<RouteStep>> receiver) {

        if (appServices.getApp().isNetworkAvailable()) {
            fetchRoute(eventId, start, end, accessibility, receiver);
        } else {
            receiver.onError(new Error("No internet connection"));
        }
    }

    /**
     * One route point parsed from a JSON element. coord is in longitude, latitude order, so [10.5,
     * 59.9] becomes LatLng(59.9, 10.5), and building_level names the floor. If coord or
     * building_level is missing, the exception is logged, position stays null, and weight and
     * duration stay 0. weight and duration also default to 0 when they are absent.
     */
    public class RouteStep {
        private IndoorPosition position;
        private int weight = 0;
        private int duration = 0;

        public RouteStep(JSONObject jsonObject) {
            try {
                LatLng coord = new LatLng(jsonObject.getJSONArray("coord").getDouble(1), jsonObject.getJSONArray("coord").getDouble(0));
                this.position = new IndoorPosition(coord, jsonObject.getString("building_level"));
                this.weight = jsonObject.optInt("weight", 0);
                this.duration = jsonObject.optInt("duration", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public IndoorPosition getPosition() {
            return position;
        }

        public int getWeight() {
            return weight;
        }

    }
}
