/*
 * Builds social posts from API JSON and fetches one page of them for a network. fetchPosts builds
 * the URL from the network name, an optional limit and an optional max_id, issues an async
 * request, and parses each returned element into a SocialPost carrying the page's pagination id.
 * Both success and failure are posted to the main thread through one Handler before the
 * ResultCallback is called, so callers can touch views directly.
 */
package io.cynevel.app.model.social;

import android.os.Handler;
import android.os.Looper;

import io.cynevel.app.TFApplication;
import io.cynevel.app.service.ResultCallback;
import io.cynevel.app.util.AppUtils;
import io.cynevel.app.util.http.HttpResponse;
import io.cynevel.app.util.http.ResponseCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialPost extends PostBase {

    /**
     * jsonObject must not be null; a missing "user" key still yields a PostUser with empty fields.
     */
    public SocialPost(JSONObject jsonObject, String paginationId) {
        this.paginationId = paginationId;
        id = jsonObject.optString("id", id);
        image = jsonObject.optString("image", image);
        user = new PostUser(jsonObject.optJSONObject("user"));
        url = jsonObject.optString("url", url);
        createdAt = AppUtils.parseIso(jsonObject.optString("created_at"));
        text = jsonObject.optString("text", text);
        // A fresh list is created so this post never adds to the list set up by PostBase.
        hashtags = new ArrayList<>();

        JSONArray array = jsonObject.optJSONArray("hashtags");
        if(array != null) {
            for(int i = 0; i < array.length(); i++) {
                hashtags.add(array.optString(i));
            }
        }
    }

    public static void fetchPosts(final SocialPost.Network network, final int limit, final String maxId, final ResultCallback<ArrayList<SocialPost>> callback) {

        // With Twitter, limit 20 and maxId "abc" this gives
        // "{http}/events/{eventId}/twitter?limit=20&max_id=abc"; with limit 0 and no maxId the URL
        // ends at "?".
        String url = "{http}/events/{eventId}/" + network.toString() + "?";
        if(limit > 0) {
            url += "limit=" + limit + "&";
        }

        if(maxId != null && !maxId.isEmpty()) {
            url += "max_id=" + maxId;
        }

        TFApplication.apiClient.getAsync(url, new ResponseCallback() {
            // The Handler is bound to the main looper when the callback object is created, so both
            // outcomes run on the main thread.
            final Handler handler = new Handler(Looper.getMainLooper());

            @Override
            public void onSuccess(HttpResponse response) {
                ArrayList<SocialPost> posts = new ArrayList<>();

                try {
                    JSONObject json = response.getJson();
                    // Accepts the list either nested under an outer "data" object or at the top
                    // level of the response.
                    JSONObject data = json.optJSONObject("data");
                    if(data == null) {
                        data = json;
                    }

                    JSONArray array = data.getJSONArray("data");
                    // One pagination id is shared by every post on this page; it defaults to an
                    // empty string when absent.
                    String paginationId = data.optString("pagination_id","");

                    for(int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        posts.add(new SocialPost(object, paginationId));
                    }
                } catch (JSONException e) {
                    // A JSON error is still reported as success, with the posts parsed before it,
                    // or an empty list if the "data" array was missing.
                    e.printStackTrace();
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(posts);
                    }
                });
            }

            @Override
            public void onError(HttpResponse response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null response is passed on as a null error.
                        Error error = null;
                        if(response != null) {
                            error = response.getError();
                        }
                        callback.onError(error);
                    }
                });
            }
        });
    }
}
