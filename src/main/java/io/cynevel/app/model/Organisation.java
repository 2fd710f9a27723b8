/*
 * Fetches an organisation by id from the API and holds its id and name. fetchOrganisation GETs it,
 * takes the "data" object, fills a new instance through parseJson and settles a typed promise with
 * either the instance or an Error.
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

public class Organisation {
    private Long id;
    private String name;

    public Organisation() {
        id = 0L;
        name = "";
    }

    public static Promise<Organisation, Error, Object> fetchOrganisation(Long id) {
        final DeferredPromise<Organisation,Error,Object> deferred = new DeferredPromise<>();

        // The id is concatenated as is, so a null id puts "null" in the path.
        String url = "{http}/organisations/" + id;
        TFApplication.apiClient.get(url)
                .addCallbacks(new DoneCallback<HttpResponse>() {
                    @Override
                    public void onDone(HttpResponse result) {
                        try {
                            // getJSONObject throws when "data" is missing or is not an object,
                            // which ends in a rejection carrying the exception's message.
                            JSONObject json = result.getJson().getJSONObject("data");
                            Organisation organisation = new Organisation();

                            // parseJson fails only for a null object, so this branch rejects only
                            // in that case.
                            if (organisation.parseJson(json)) {
                                deferred.resolve(organisation);
                            } else {
                                deferred.reject(new Error("Couldn't fetch organisation"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            deferred.reject(new Error(e.getMessage()));
                        }
                    }
                }, new FailCallback<HttpResponse>() {
                    @Override
                    public void onFail(HttpResponse result) {
                        // Transport failures are forwarded with the response's own error.
                        deferred.reject(result.getError());
                    }
                });

        return deferred.getPromise();
    }

    public Long getId() {
        return this.id;
    }

    /**
     * Missing keys fall back to 0 and "", and any non-null object is accepted.
     */
    public boolean parseJson(JSONObject json) {
        if (json == null) {
            return false;
        }

        this.id = json.optLong("id", 0);
        this.name = json.optString("name", "");
        return true;
    }

    public String getName() {
        return this.name;
    }

}
