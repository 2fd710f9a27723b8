/*
 * Records one favorite as an ActiveAndroid row. The row holds the venue and event it belongs to,
 * what it points at (type and referenceId), when it last changed and whether it is deleted. It is
 * read from a JSON object and written back by getJSONObject in the same shape, with one shared UTC
 * format for modifiedAt. venueId, eventId, type and referenceId form one unique group with
 * REPLACE, so saving a favorite with the same four values overwrites the earlier row.
 */
package io.cynevel.app.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "favorite")
public class FavoriteModel extends Model {

    @Column(name = "venueId", uniqueGroups = "groupFavorite", onUniqueConflicts = {Column.ConflictAction.REPLACE})
    public Long venueId = 0L;

    @Column(name = "eventId", uniqueGroups = "groupFavorite", onUniqueConflicts = {Column.ConflictAction.REPLACE})
    public Long eventId = 0L;

    @Column(name = "type", uniqueGroups = "groupFavorite", onUniqueConflicts = {Column.ConflictAction.REPLACE})
    public String type = "";

    @Column(name = "referenceId", uniqueGroups = "groupFavorite", onUniqueConflicts = {Column.ConflictAction.REPLACE})
    public Long referenceId = 0L;

    /**
     * Milliseconds since the epoch; 0 means missing or unparseable.
     */
    @Column(name = "modifiedAt")
    public Long modifiedAt = 0L;

    /**
     * get does not filter on this flag, so it also returns a favorite marked deleted.
     */
    @Column(name = "deleted")
    public boolean deleted;

    /**
     * The 'Z' is matched as a literal, so the format is set to UTC, the zone that it marks.
     */
    private final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());

    static {
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public FavoriteModel() {
    }

    /**
     * venueId comes from the caller, not from the JSON. A missing modifiedAt arrives as the empty
     * string from optString, fails to parse and becomes 0. Without a pointer object, type and
     * referenceId keep "" and 0. A null object leaves every field, venueId included, at its
     * default.
     */
    public FavoriteModel(Long venueId, JSONObject object) {
        if (object != null) {
            this.venueId = venueId;
            eventId = object.optLong("eventId");
            deleted = object.optBoolean("deleted");
            try {
                Date date = dateFormat.parse(object.optString("modifiedAt"));
                modifiedAt = date.getTime();
            } catch (ParseException e) {
                modifiedAt = 0L;
            }
            JSONObject pointer = object.optJSONObject("pointer");
            if (pointer != null) {
                type = pointer.optString("type");
                referenceId = pointer.optLong("id");
            }
        }
    }

    /**
     * Matches on referenceId and the enum's label, so FavoriteType.Event matches the type seminar.
     * venueId and eventId play no part in the match, so when several rows match, executeSingle
     * returns one of them. It returns null when none match, and a null favType throws.
     */
    public static FavoriteModel get(FavoriteType favType, Long favId) {
        return new Select()
            .from(FavoriteModel.class)
            .where("referenceId = ?", favId)
            .where("type = ?", favType.toString())
            .executeSingle();

    }

    /**
     * This writes the same keys the constructor reads. modifiedAt is formatted from millis, so 0
     * becomes the epoch.
     */
    public JSONObject getJSONObject() {
        JSONObject result;
        try {
            // put runs in the initialisers of anonymous JSONObject subclasses, so its checked
            // JSONException reaches the catch below.
            result = new JSONObject() {{
                put("deleted", deleted);
                put("eventId", eventId);
                put("modifiedAt", dateFormat.format(modifiedAt));
                put("pointer", new JSONObject() {{
                    put("id", referenceId);
                    put("type", type);
                }});
            }};
        } catch (JSONException e) {
            e.printStackTrace();
            // On failure the result is an empty object, never a partly filled one.
            result = new JSONObject();
        }
        return result;

    }

    /**
     * toString gives the label that the type column stores and get compares: Event gives seminar,
     * Business gives business, User gives user.
     */
    public enum FavoriteType {
        Event("seminar"),
        Business("business"),
        User("user");

        private final String label;

        FavoriteType(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }
}
