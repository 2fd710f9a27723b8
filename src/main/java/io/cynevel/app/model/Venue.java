/*
 * Loads a venue's id and name from the server's venues endpoint. fetchVenue sends the GET request,
 * passes the response's "data" object to parseJson on a new Venue, and settles the returned
 * promise from that result. Unlike User, parsing treats any non-null object as valid.
 */
package io.cynevel.app.model;

import io.cynevel.app.TFApplication;
import io.cynevel.app.util.async.DeferredPromise;
import io.cynevel.app.util.async.Promise;
import io.cynevel.app.util.async.callback.DoneCallback;
import io.cynevel.app.util.async.callback.FailCallback;
import io.cynevel.app.util.http.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class Venue {

    private Long venueId = 0L;
    private String name = "";


    /**
     * Rejects only when "data" is missing or malformed (JSONException) or the request fails. Any
     * present "data" object resolves, even one with no "id".
     */
    public static Promise<Venue, Error, Object> fetchVenue(final Long venueId) {
        final DeferredPromise deferred = new DeferredPromise<>();

        TFApplication.apiClient.get("{http}/venues/" + venueId).addCallbacks(new DoneCallback<HttpResponse>() {
            @Override
            public void onDone(HttpResponse result) {
                try {
                    JSONObject data = result.getJson().getJSONObject("data");

                    Venue fetchedVenue = new Venue();

                    if (fetchedVenue.parseJson(data)) {
                        deferred.resolve(fetchedVenue);
                    } else {
                        deferred.reject(new Error("Couldn't fetch venue"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    deferred.reject(new Error(e.getMessage()));
                }
            }
        }, new FailCallback<HttpResponse>() {
            @Override
            public void onFail(HttpResponse updateResponse) {
                deferred.reject(updateResponse.getError());
            }
        });

        return deferred.getPromise();
    }

    public Long getVenueId() {
        return venueId;
    }

    public String getName() {
        return name;
    }

    public boolean parseJson(JSONObject data) {
        boolean valid = false;

        if (data != null) {
            // Missing keys reset to 0 and "" instead of keeping earlier values, so reusing one
            // Venue for a second parse leaves no old data behind.
            venueId = data.optLong("id", 0L);
            name = data.optString("name", "");

            // Validity does not check the id, so {"name":"Hall"} returns true with venueId 0.
            valid = true;
        }

        return valid;
    }
}
