// Stand-in for the Layer Atlas UI kit (com.layer.atlas, not served):
// the location sender: sends the device's last known location.
package com.layer.atlas.messagetypes.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.layer.atlas.messagetypes.AttachmentSender;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class LocationSender extends AttachmentSender {
    /**
     * The activity argument is ignored, so no location permission is ever requested. In Atlas the
     * activity is used to ask for it. Here, without a granted fine-location permission,
     * requestSend just returns false.
     */
    public LocationSender(String title, int icon, Activity activity) {
        super(title, icon);
    }

    @Override
    public boolean requestSend() {
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        for (String provider : manager.getProviders(true)) {
            Location last = manager.getLastKnownLocation(provider);
            if (last != null && (location == null || last.getTime() > location.getTime())) {
                location = last;
            }
        }
        if (location == null) {
            return false;
        }
        try {
            JSONObject json = new JSONObject().put("lat", location.getLatitude()).put("lon", location.getLongitude());
            return send("location/coordinate", json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return false;
        }
    }
}
