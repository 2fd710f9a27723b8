/*
 * Holds one user's profile and maps it between JSON and the app's server API. Static fetchers
 * issue GET requests through TFApplication.apiClient and settle a DeferredPromise with User
 * objects built by parseJson. The instance methods import Facebook or LinkedIn data by first
 * rebuilding it as the server's key layout and then passing it to that same parseJson. saveUser
 * sends the fields back to the server and then fetches the user again. The Favoritable methods
 * expose the name, subtitle, image and a details Intent for list and detail screens.
 */
package io.cynevel.app.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.activeandroid.annotation.Table;
import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import io.cynevel.app.TFApplication;
import io.cynevel.app.service.Favoritable;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.util.async.DeferredPromise;
import io.cynevel.app.util.async.Promise;
import io.cynevel.app.util.async.callback.DoneCallback;
import io.cynevel.app.util.async.callback.FailCallback;
import io.cynevel.app.util.http.HttpResponse;
import io.cynevel.app.util.http.ResponseCallback;
import io.cynevel.app.views.user.detail.UserDetailsActivity_;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ActiveAndroid table mapping; the class itself declares no columns and saves through the HTTP API
 * rather than a local table.
 */
@Table(name = "_non_existent", id = "_id")
public class User implements Favoritable {
    /**
     * Zero marks a user with no server id; parseJson only reports success once this is above zero,
     * and saveUser sends "id" only when it is non-zero.
     */
    private Long userId = 0L;
    private String email = "";
    private String phoneNumber = "";
    private String firstName = "";
    private String lastName = "";
    private String locationName = "";
    private String headline = "";
    private String imageUrl = "";
    private String linkedinId = "";
    private String facebookId = "";
    /**
     * JSON holder for the "company" and "title" keys read by getCompany and getTitle; parseJson
     * replaces the whole object, discarding any earlier setCompany or setTitle edits.
     */
    private JSONObject occupation = new JSONObject();
    /**
     * Kept only to be sent back unchanged in saveUser; nothing here reads its contents.
     */
    private JSONArray providers = new JSONArray();


    /**
     * Resolves with a new User parsed from the response's "data" object. It rejects if parsing
     * finds no positive id, if "data" is missing or malformed (JSONException), or with the HTTP
     * layer's error on request failure.
     */
    public static Promise fetchUser(final Long userId) {
        final DeferredPromise deferred = new DeferredPromise<>();

        // The path keeps the literal "{http}" token and adds the numeric id, for example 42 gives
        // "{http}/users/42?new=true".
        TFApplication.apiClient.get("{http}/users/" + userId + "?new=true").addCallbacks(new DoneCallback<HttpResponse>() {
            @Override
            public void onDone(HttpResponse result) {
                try {
                    JSONObject data = result.getJson().getJSONObject("data");

                    User remoteUser = new User();

                    if (remoteUser.parseJson(data)) {
                        deferred.resolve(remoteUser);
                    } else {
                        deferred.reject(new Error("Couldn't fetch user"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    deferred.reject(new Error(e.getMessage()));
                }
            }
        }, new FailCallback<HttpResponse>() {
            @Override
            public void onFail(HttpResponse updateResponse) {
                AppLog.info("User", "Couldn't get user: " + updateResponse.getError());

                deferred.reject(updateResponse.getError());
            }
        });

        return deferred.getPromise();
    }


    /**
     * Resolves with a List of BusinessCategory, one per element of the response's "data" array. An
     * empty array resolves with an empty list, while any malformed element rejects the whole call.
     */
    public static Promise fetchInterestTags(final Long userId)
    {
        final DeferredPromise deferred = new DeferredPromise<>();

        TFApplication.apiClient.get("{http}/users/" + userId + "/app_contexts/{eventId}/interest_tags").addCallbacks(new DoneCallback<HttpResponse>() {
            @Override
            public void onDone(HttpResponse result) {
                try {
                    List<BusinessCategory> tags = new ArrayList<>();
                    JSONArray tagArray = result.getJson().getJSONArray("data");

                    for (int i=0; i < tagArray.length(); i++) {
                        JSONObject tag = tagArray.getJSONObject(i);

                        tags.add(new BusinessCategory(tag));
                    }

                    deferred.resolve(tags);
                } catch (JSONException e) {
                    e.printStackTrace();
                    deferred.reject(new Error(e.getMessage()));
                }
            }
        }, new FailCallback<HttpResponse>() {
            @Override
            public void onFail(HttpResponse updateResponse) {
                AppLog.info("User", "" + updateResponse.getError());

                deferred.reject(updateResponse.getError());
            }
        });

        return deferred.getPromise();
    }


    /**
     * Instance shortcut that uses this user's current id, so on an unparsed user it asks for id 0.
     */
    public Promise getInterestTags() {
        return fetchInterestTags(userId);
    }


    /**
     * Runs a Graph "me" request and resolves with this same instance once parseFacebookData
     * succeeds. Because the Facebook data carries no server id, this succeeds only if userId was
     * already positive, and a fresh User rejects with "Failed to save facebook user data".
     */
    public Promise<User, Error, Object> loadFromFacebook(AccessToken accessToken) {
        final DeferredPromise deferred = new DeferredPromise<>();

        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                AppLog.warn("User", "Facebook graph response: " + response.toString());

                FacebookRequestError error = response.getError();

                if (error != null) {
                    // A Graph error rejects with the message of the error's exception rather than
                    // with the FacebookRequestError itself.
                    deferred.reject(new Error(error.getException().getMessage()));
                } else {
                    if (parseFacebookData(response.getJSONObject())) {
                        deferred.resolve(User.this);
                    } else {
                        deferred.reject(new Error("Failed to save facebook user data"));
                    }
                }
            }
        });

        Bundle parameters = new Bundle();
        // Asks for a 720x720 picture URL plus the work and location fields that parseFacebookData
        // turns into occupation, headline and locationName.
        parameters.putString("fields", "id,name,age_range,gender,first_name,last_name,picture.height(720).width(720){url},email,work,location");

        request.setParameters(parameters);

        // The request runs in the background, so the returned promise is still pending when this
        // method returns.
        request.executeAsync();

        return deferred.getPromise();
    }


    /**
     * Same flow as fetchUser but for the signed-in user; saveUser chains on it to reload the user
     * after a write.
     */
    public static Promise<User, Error, Object> fetchMe() {
        final DeferredPromise deferred = new DeferredPromise<>();

        TFApplication.apiClient.get("{http}/users/me?new=true").addCallbacks(new DoneCallback<HttpResponse>() {
            @Override
            public void onDone(HttpResponse result) {
                try {
                    JSONObject data = result.getJson().getJSONObject("data");

                    User remoteUser = new User();

                    if (remoteUser.parseJson(data)) {
                        deferred.resolve(remoteUser);
                    } else {
                        deferred.reject(new Error("Couldn't fetch user"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    deferred.reject(new Error(e.getMessage()));
                }
            }
        }, new FailCallback<HttpResponse>() {
            @Override
            public void onFail(HttpResponse updateResponse) {
                AppLog.info("User", "Couldn't get me: " + updateResponse.getError());

                deferred.reject(updateResponse.getError());
            }
        });

        return deferred.getPromise();
    }


    /**
     * Resolves with the users listed under the current event's matching endpoint. Entries whose
     * parseJson fails, meaning no positive id, are left out rather than failing the call. A
     * malformed array or element rejects everything with "Couldn't find any data".
     */
    public static Promise fetchMatchingUsers() {
        final DeferredPromise deferred = new DeferredPromise<>();

        TFApplication.apiClient.get("{http}/users/me/app_contexts/{eventId}/matching/users").addCallbacks(new DoneCallback<HttpResponse>() {
            @Override
            public void onDone(HttpResponse result) {
                try {
                    List<User> connections = new ArrayList<>();
                    JSONArray connectionData = result.getJson().getJSONArray("data");

                    for (int i=0; i < connectionData.length(); i++) {
                        JSONObject connection = connectionData.getJSONObject(i);
                        User connectionUser = new User();

                        if (connectionUser.parseJson(connection)) {
                            connections.add(connectionUser);
                        }
                    }

                    deferred.resolve(connections);
                } catch (JSONException e) {
                    e.printStackTrace();
                    deferred.reject(new Error("Couldn't find any data"));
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

    /**
     * Same parsing as fetchMatchingUsers, applied to every user of the current event; entries
     * without a positive id are skipped.
     */
    public static Promise fetchEventUsers() {
        final DeferredPromise deferred = new DeferredPromise<>();

        TFApplication.apiClient.get("{http}/app_contexts/{eventId}/users").addCallbacks(new DoneCallback<HttpResponse>() {
            @Override
            public void onDone(HttpResponse result) {
                try {
                    List<User> users = new ArrayList<>();
                    JSONArray userData = result.getJson().getJSONArray("data");

                    for (int i=0; i < userData.length(); i++) {
                        JSONObject connection = userData.getJSONObject(i);
                        User user = new User();

                        if (user.parseJson(connection)) {
                            users.add(user);
                        }
                    }

                    deferred.resolve(users);
                } catch (JSONException e) {
                    e.printStackTrace();
                    deferred.reject(new Error("Couldn't find any data"));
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getFacebookId() {
        return facebookId;
    }

    /**
     * Writes into the occupation JSON; put only throws for a null key here, so the catch does not
     * fire in practice.
     */
    public void setCompany(String company) {
        try {
            occupation.put("company", company);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" when occupation has no "company" key, which is what getDisplayTitle tests for.
     */
    public String getCompany() {
        return occupation.optString("company", "");
    }

    public String getTitle() {
        return occupation.optString("title", "");
    }

    public void setTitle(String title) {
        try {
            occupation.put("title", title);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Falls back to "<title> at <company>" when no headline is set
    public String getDisplayTitle() {
        // Only a blank headline with a known company builds a title. For example, title "CTO" and
        // company "Acme" give "CTO at Acme", and a blank title gives just "Acme". In every other
        // case the headline is returned, even when it is empty.
        if (headline.isEmpty() && !getCompany().isEmpty()) {
            return getTitle().isEmpty() ?
                    getCompany() :
                    getTitle() + " at " + getCompany();
        }

        return headline;
    }

    /**
     * Fire-and-forget update of the four visibility and notification flags for the current event;
     * the outcome is only logged and callers get no result.
     */
    public void updateSettings(boolean visibleToAttendees, boolean locationVisible, boolean detailsVisible, boolean notificationsEnabled) {
        JSONObject settings = new JSONObject();

        try {
            // The server keys differ from the parameter names: visibleToAttendees goes to
            // "public", detailsVisible to "publicInformation", and so on.
            settings.put("public", visibleToAttendees);
            settings.put("publicLocation", locationVisible);
            settings.put("publicInformation", detailsVisible);
            settings.put("notifications", notificationsEnabled);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TFApplication.apiClient.putAsync("{http}/users/me/events/{eventId}", settings, new ResponseCallback() {
            @Override
            public void onSuccess(HttpResponse model) {
                AppLog.info("User", "Updated user settings: " + model.getCode());
            }

            @Override
            public void onError(HttpResponse error) {
                AppLog.info("User", "Couldn't update user settings: " + error.getError());
            }
        });
    }

    // Returns true when the parsed data carries a valid user id
    public boolean parseJson(JSONObject modelObject) {
        // The method does not throw and signals failure only through this flag. It starts false,
        // so null input returns false and leaves every field untouched.
        boolean valid = false;

        if (modelObject == null) {
            AppLog.info("User", "Error, data cannot be null");
        } else {
            // Every opt call falls back to the field's current value, so keys missing from the
            // JSON keep what the user already had. An existing positive id therefore keeps the
            // result valid even when the JSON has no "id".
            userId = modelObject.optLong("id", userId);
            email = modelObject.optString("email", email);
            phoneNumber = modelObject.optString("phoneNumber", phoneNumber);
            firstName = modelObject.optString("firstName", firstName);
            lastName = modelObject.optString("lastName", lastName);
            // The key is read as "locationame" and saveUser writes the same spelling, so the two
            // stay in step.
            locationName = modelObject.optString("locationame", locationName);
            headline = modelObject.optString("headline", headline);
            imageUrl = modelObject.optString("imageUrl", imageUrl);
            linkedinId = modelObject.optString("linkedinId", linkedinId);
            facebookId = modelObject.optString("facebookId", facebookId);

            // Unlike the scalar fields, occupation and providers do not keep old values: when the
            // key is absent they become empty containers, so they are never null.
            occupation = modelObject.optJSONObject("occupation");
            occupation = occupation != null ? occupation : new JSONObject();

            providers = modelObject.optJSONArray("providers");
            providers = providers != null ? providers : new JSONArray();

            // Validity depends on the id alone; names, email and the other fields may all be
            // empty.
            valid = userId > 0;
        }

        return valid;
    }

    /**
     * Rebuilds a LinkedIn profile object using the key names parseJson reads and then parses it,
     * so the return value is parseJson's id check. Since no "id" key is produced, only a user
     * whose userId is already positive can return true.
     */
    public boolean parseLinkedInData(JSONObject modelObject) {
        JSONObject userObject = new JSONObject();

        try {
            userObject.put("phoneNumber", modelObject.optString("phoneNumber"));
            userObject.put("firstName", modelObject.optString("firstName"));
            userObject.put("lastName", modelObject.optString("lastName"));
            userObject.put("email", modelObject.optString("emailAddress"));
            userObject.put("linkedinId", modelObject.optString("id"));
            userObject.put("industry", modelObject.optString("industry"));
            userObject.put("headline", modelObject.optString("headline"));
            userObject.put("imageUrl", modelObject.optString("pictureUrl"));

            try {
                JSONObject data = modelObject.optJSONObject("location");

                // Location data sits in its own try, so a JSONException here leaves out only the
                // location and country keys.
                userObject.put("locationName", data.optString("name"));
                userObject.put("countryCode", data.optJSONObject("country").optString("code"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JSONObject occupation = new JSONObject();

            // Only the first entry of positions.values is used. Missing "positions" or "values"
            // throws, is caught, and leaves occupation as an empty object.
            try {
                JSONObject positions = modelObject.getJSONObject("positions");
                JSONArray values = positions.getJSONArray("values");

                if (values.length() > 0) {
                    JSONObject job = values.getJSONObject(0);
                    JSONObject company = job.optJSONObject("company");

                    if (company != null) {
                        // Company data is written under "companyName" and "industry"; getCompany
                        // reads only "company".
                        occupation.put("companyName", company.optString("name"));
                        occupation.put("industry", company.optString("industry"));
                    }

                    occupation.put("title", job.optString("title"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            userObject.put("occupation", occupation);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return parseJson(userObject);
    }

    /**
     * Maps a Graph "me" object, as requested by loadFromFacebook, onto parseJson's keys and parses
     * it. As with LinkedIn no "id" is set, so the result is true only for a user that already has
     * a positive userId.
     */
    public boolean parseFacebookData(JSONObject modelObject) {
        JSONObject userData = new JSONObject();

        try {
            userData.put("facebookId", modelObject.optString("id"));
            // An email already on the user takes priority over the one Facebook returns.
            userData.put("email", getEmail().isEmpty() ? modelObject.optString("email") : getEmail());
            userData.put("phoneNumber", modelObject.optString("phoneNumber"));
            userData.put("firstName", modelObject.optString("first_name"));
            userData.put("lastName", modelObject.optString("last_name"));
            userData.put("location", modelObject.optString("location"));

            try {
                // Reads picture.data.url; if any level is missing, imageUrl is left out and
                // parseJson keeps the current value.
                JSONObject pictureData = modelObject.getJSONObject("picture").getJSONObject("data");
                userData.put("imageUrl", pictureData.getString("url"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                // Only the first entry of the "work" array is used, taking the employer name as
                // company and the position name as title.
                JSONArray works = modelObject.getJSONArray("work");
                JSONObject occupation = new JSONObject();

                if (works.length() > 0) {
                    JSONObject recentWork = works.getJSONObject(0);
                    JSONObject currentCompany = recentWork.optJSONObject("employer");

                    if (currentCompany != null) {
                        occupation.put("company", currentCompany.optString("name"));
                    }

                    JSONObject currentWork = recentWork.optJSONObject("position");

                    if (currentWork != null) {
                        occupation.put("title", currentWork.optString("name"));
                    }
                }

                userData.put("occupation", occupation);

                if (occupation != null) {
                    // getString throws when no employer was found, so the headline is then left
                    // out and parseJson keeps the old one. With employer "Acme" but no position
                    // the headline becomes " at Acme", because optString gives "".
                    userData.put("headline", occupation.optString("title") + " at " + occupation.getString("company"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                // This overrides nothing set earlier, since "location" above holds the raw value
                // and parseJson reads neither key name.
                JSONObject location = modelObject.getJSONObject("location");
                userData.put("locationName", location.optString("name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return parseJson(userData);
    }

    @Override
    public FavoriteModel.FavoriteType getFavoriteType() {
        return FavoriteModel.FavoriteType.User;
    }


    /**
     * Sends all profile fields with a PUT and, on success, reloads the user through fetchMe. The
     * promise therefore resolves with a newly parsed User, not with this instance. A failed PUT
     * rejects with the HTTP error, and a JSONException while building the body rejects before any
     * request is sent.
     */
    public Promise<User, Error, Object> saveUser() {
        final DeferredPromise deferred = new DeferredPromise<>();

        JSONObject userData = new JSONObject();

        try {
            if (userId != 0) {
                userData.put("id", userId);
            }

            userData.put("email", email);
            userData.put("phoneNumber", phoneNumber);
            userData.put("firstName", firstName);
            userData.put("lastName", lastName);
            userData.put("locationame", locationName);
            userData.put("headline", headline);
            userData.put("imageUrl", imageUrl);
            userData.put("linkedinId", linkedinId);
            userData.put("facebookId", facebookId);
            // The occupation and providers objects are placed into the body as they are, not as
            // copies.
            userData.put("occupation", occupation);
            userData.put("providers", providers);

            AppLog.info("User", "User update: " + userData.toString());

            TFApplication.apiClient.putAsync("{http}/users/me", userData, new ResponseCallback() {
                @Override
                public void onSuccess(HttpResponse model) {
                    AppLog.info("User", "Updated user: " + model.getCode());

                    // Reload the stored user and hand the result to the pending promise
                    User.fetchMe().addCallbacks(deferred);
                }

                @Override
                public void onError(HttpResponse error) {
                    AppLog.info("User", "Couldn't update user: " + error.getError());

                    deferred.reject(error.getError());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            deferred.reject(new Error("Failure putting data: " + e.getMessage()));
        }

        return deferred.getPromise();
    }

    @Override
    public Long id() {
        return userId;
    }

    @Override
    public String getImage() {
        // An empty imageUrl falls back to a fixed default user image address, so callers always
        // receive a non-empty string.
        return imageUrl.isEmpty() ?
                "https://cdn.example/images/default-user.png" :
                imageUrl;
    }

    @Override
    public String getBranchType() {
        return "user";
    }

    @Override
    public int getReadableType() {
        return 0;
    }

    @Override
    public String getName() {
        // Joined with a single space, so a user with neither name gives " ".
        return firstName + " " + lastName;
    }

    @Override
    public String getType() {
        return "user";
    }

    @Override
    public String getSubtitle(Context context) {
        return getDisplayTitle();
    }

    @Override
    public Intent getIntent(Context context) {
        Intent intent = new Intent(context, UserDetailsActivity_.class);
        // The details screen receives the numeric userId under this extra key, not the whole User
        // object.
        intent.putExtra("io.cynevel.intent.user.id", userId);

        return intent;
    }
}
