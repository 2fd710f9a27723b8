/*
 * Models a user's invitation to the current event and moves it between the API and the app.
 * fetchInvitation GETs the invite, takes the first element of the response's "data" array and
 * fills a new instance through parseFrom, then settles a typed promise. submit serializes the
 * instance with toJson and PUTs it to the same path, and fetchInviteStatus POSTs one of the
 * InvitationStatus labels. The four food preferences arrive as a string array, are held as
 * booleans, and are rebuilt into an array on the way out.
 */
package io.cynevel.app.model;

import io.cynevel.app.TFApplication;
import io.cynevel.app.util.async.DeferredPromise;
import io.cynevel.app.util.async.Promise;
import io.cynevel.app.util.async.callback.DoneCallback;
import io.cynevel.app.util.async.callback.FailCallback;
import io.cynevel.app.util.http.HttpResponse;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Invitation {
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
    /**
     * Stays 0 until parseFrom succeeds, and toJson leaves "id" out while it is 0.
     */
    private long id = 0;
    private String invitedAt;
    private long invitedByUser;
    private String openedApp;
    private String openedEmail;
    private String confirmed;
    private String declined;

    private boolean gluten = false;
    private boolean lactose = false;
    private boolean nuts = false;
    private boolean vegetarian = false;
    private String foodPreferencesExtra = "";

    /**
     * The status's label goes into the path, so Confirmed posts to ".../invite_status/confirmed";
     * the raw HTTP promise is returned and no body is sent.
     */
    public static Promise<HttpResponse,HttpResponse,Object> fetchInviteStatus(InvitationStatus status) {
        String url = "{http}/app_contexts/{eventId}/invite_status/" + status.toString();
        return TFApplication.apiClient.post(url);
    }

    /**
     * Scans for an exact, case-sensitive string match; a missing array or no match gives false.
     */
    private boolean containsPreference(JSONArray jsonArray, String preference) {
        if (jsonArray == null)
            return false;

        for (int i = 0; i < jsonArray.length(); i++) {
            // Null entries fall back to "", so they never match a non-empty preference name.
            if (jsonArray.optString(i, "").equals(preference)) {
                return true;
            }
        }

        return false;
    }
    
    /**
     * Wraps the raw HTTP promise in one that resolves with a parsed Invitation or rejects with an
     * Error.
     */
    public static Promise<Invitation, Error, Object> fetchInvitation() {
        final DeferredPromise<Invitation,Error,Object> deferred = new DeferredPromise<>();

        String url = "{http}/users/me/app_contexts/{eventId}/invite";
        TFApplication.apiClient.get(url)
            .addCallbacks(new DoneCallback<HttpResponse>() {
                @Override
                public void onDone(HttpResponse result) {
                    JSONObject json = result.getJson();
                    JSONArray data = json.optJSONArray("data");

                    // Only element 0 is parsed; an empty array gives a null object, which
                    // parseFrom turns into an Error.
                    if (data != null) {
                        Invitation invitation = new Invitation();
                        Error error = invitation.parseFrom(data.optJSONObject(0));

                        if (error != null) {
                            deferred.reject(error);
                        } else {
                            deferred.resolve(invitation);
                        }
                    } else {
                        deferred.reject(new Error("Missing data"));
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

    /**
     * Returns null on success and an Error otherwise, so callers test the result rather than
     * catch.
     */
    public Error parseFrom(JSONObject json) {
        if (json == null) {
            // A NullPointerException built without a message has a null message, so this Error
            // carries no text.
            return new Error(new NullPointerException().getMessage());
        }

        try {
            JSONArray foodPreferences = json.optJSONArray("foodPreferences");

            if (foodPreferences == null) {
                foodPreferences = new JSONArray();
            }

            // "id" is the only required key, and it is read before any field is assigned, so a
            // missing id leaves the whole object unchanged.
            id = json.getLong("id");
            // Passing the current value as the fallback keeps what the object already held when
            // the key is absent.
            invitedAt = json.optString("invitedAt", invitedAt);
            invitedByUser = json.optLong("invitedByUser", 0);

            // For ["nuts","vegetarian"], nuts and vegetarian become true and gluten and lactose
            // become false.
            this.gluten = containsPreference(foodPreferences, "gluten");
            this.lactose = containsPreference(foodPreferences, "lactose");
            this.nuts = containsPreference(foodPreferences, "nuts");
            this.vegetarian = containsPreference(foodPreferences, "vegetarian");

            // There is no fallback here, so a missing key gives "" rather than keeping the old
            // text.
            foodPreferencesExtra = json.optString("foodPreferencesExtra");

            openedApp = json.optString("openedApp", openedApp);
            openedEmail = json.optString("openedEmail", openedEmail);
            confirmed = json.optString("confirmed", confirmed);
            declined = json.optString("declined", declined);
        } catch (JSONException e) {
            return new Error(e.getMessage());
        }

        return null;
    }

    public JSONObject toJson() {
        // Fills the object inside an instance initializer of an anonymous JSONObject subclass,
        // which is why put can be called unqualified.
        return new JSONObject() {{
             try {
                 if (id > 0) {
                    put("id", id);
                 }

                 // In org.json, putting a null value removes the key, so string fields that were
                 // never set are left out of the output.
                 put("foodPreferencesExtra", foodPreferencesExtra);
                 put("confirmed", confirmed);
                 put("openedApp", openedApp);
                 put("openedEmail", openedEmail);
                 put("invitedAt", invitedAt);
                 put("invitedByUser", invitedByUser);
                 // The array is rebuilt from the flags in a fixed order: gluten, lactose, nuts,
                 // vegetarian.
                 put("foodPreferences", new JSONArray() {{
                     if (gluten) { put("gluten"); }
                     if (lactose) { put("lactose"); }
                     if (nuts) { put("nuts"); }
                     if (vegetarian) { put("vegetarian"); }
                 }});
             } catch(JSONException e) {
                 // The error is only printed, and whatever keys were already put are still
                 // returned.
                 e.printStackTrace();
             }
        }};
    }

    public long getId() {
        return id;
    }

    public void setGluten(boolean gluten) {
        this.gluten = gluten;
    }

    public boolean isGluten() {
        return gluten;
    }

    public void setLactose(boolean lactose) {
        this.lactose = lactose;
    }

    public boolean isLactose() {
        return lactose;
    }

    public void setNuts(boolean nuts) {
        this.nuts = nuts;
    }

    public boolean isNuts() {
        return nuts;
    }

    public void setVegetarian(boolean vegetarian) {
        this.vegetarian = vegetarian;
    }

    public boolean isVegetarian() {
        return vegetarian;
    }

    public void setFoodPreferencesExtra(String foodPreferencesExtra) {
        this.foodPreferencesExtra = foodPreferencesExtra;
    }

    public String getFoodPreferencesExtra() {
        return foodPreferencesExtra;
    }

    public String getConfirmed() {
        return confirmed;
    }

    public String getDeclined() {
        return declined;
    }

    public Promise<HttpResponse,HttpResponse,Object> submit() {
        // Sends to the same path that fetchInvitation reads from.
        return TFApplication.apiClient.put("{http}/users/me/app_contexts/{eventId}/invite", toJson());
    }

    @Override
    public String toString() {
        return "Invitation#" + id;
    }

    /**
     * toString returns the label used on the wire, not the constant's name.
     */
    public enum InvitationStatus {
        Confirmed("confirmed"),

        AppOpened("opened_app"),

        Rejected("rejected"),

        EmailOpened("email_opened");

        private final String label;

        InvitationStatus(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return this.label;
        }
    }
}
