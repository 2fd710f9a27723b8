/*
 * Stores one participant as an ActiveAndroid row in table participant, filled from a JSON object
 * whose name keys differ from the columns (firstName to firstname, lastName to lastname). Fields
 * are private and read through getters, and getFullname joins the two name parts.
 */
package io.cynevel.app.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import org.json.JSONObject;

@Table(name = "participant", id = "_id")
public class EventParticipant extends Model {

    /**
     * Unique with REPLACE, so saving a participant whose server id is already stored overwrites
     * that row.
     */
    @Column(name = "id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private Long id = 0L;

    @Column(name = "userId")
    private Long userId = 0L;

    @Column(name = "firstname")
    private String firstname = "";

    @Column(name = "lastname")
    private String lastname = "";

    @Column(name = "imageUrl")
    private String imageUrl = "";

    @Column(name = "description")
    private String description = "";

    @Column(name = "organisation")
    private String organisation = "";

    public EventParticipant() {}

    /**
     * Unlike DealItem's constructor, this one needs a non-null object, or the first optLong throws
     * a NullPointerException. Missing keys keep the field defaults, so names and texts are empty
     * strings rather than null.
     */
    public EventParticipant(JSONObject participant) {
        id = participant.optLong("id", id);
        firstname = participant.optString("firstName", firstname);
        lastname = participant.optString("lastName", lastname);
        imageUrl = participant.optString("imageUrl", imageUrl);
        userId = participant.optLong("userId", userId);
        description = participant.optString("description", description);
        organisation = participant.optString("organisation", organisation);
    }

    public String getDescription() {
        return description;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getFullname() {
        // The space is dropped only when the first name is empty and the last is not. ("",
        // "Smith") gives "Smith", ("Ann", "") gives "Ann " with a trailing space, and two empty
        // names give " ".
        String delim = !lastname.isEmpty() && firstname.isEmpty() ? "" : " ";
        return firstname + delim + lastname;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLastname() {
        return lastname;
    }

    public String getOrganisation() {
        return organisation;
    }

    public Long getUserId() {
        return userId;
    }

    /**
     * Returns the server id; getId() inherited from Model returns the _id row key instead.
     */
    public Long id() {
        return id;
    }
}
