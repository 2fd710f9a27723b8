/*
 * Persists a note through ActiveAndroid, tied to a venue, an event and a typed reference id, with
 * text and image paths.
 */
package io.cynevel.app.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;

public class NoteModel extends Model {

    @Column(name = "venueId")
    public Long venueId;
    @Column(name = "eventId")
    public Long eventId;
    @Column(name = "type")
    public String type;
    @Column(name = "referenceId")
    public Long referenceId;
    @Column(name = "text")
    public String text;
    @Column(name = "images")
    public String[] images;

    /**
     * Zero ids, empty strings and an empty array mean a freshly built note never returns null from
     * its getters.
     */
    public NoteModel() {
        this.venueId = 0L;
        this.eventId = 0L;
        this.type = "";
        this.referenceId = 0L;
        this.text = "";
        this.images = new String[0];
    }

    public Long getEventId() {
        return this.eventId;
    }

    public Long getReferenceId() {
        return this.referenceId;
    }

    public String getText() {
        return this.text;
    }

    public String getType() {
        return this.type;
    }

    public Long getVenueId() {
        return this.venueId;
    }
}
