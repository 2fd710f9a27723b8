/*
 * Stores one note per item, found by type string and reference id regardless of venue or event,
 * and saving either updates that note in place or creates it.
 */
package io.cynevel.app.service;

import com.activeandroid.query.Select;

import io.cynevel.app.model.NoteModel;

public class NoteService {
    public NoteModel getNote(Favoritable item) {
        return item == null ? null : findNote(item.getType(), item.id());
    }

    public NoteModel findNote(String type, long referenceId) {
        // Returns null when no note matches, otherwise the first matching row.
        NoteModel note = new Select()
                .from(NoteModel.class)
                .where("`referenceId` = ?", referenceId)
                .and("`type` = ?", type)
                .executeSingle();
        return note;
    }

    public void saveNote(Long venueId, Long eventId, Favoritable item, String text) {
        if (item != null) {
            upsertNote(venueId, eventId, item.getType(), item.id(), text, null);
        }
    }

    /**
     * Venue, event, type and reference are always overwritten, while a null text or images array
     * keeps the stored value; saveNote passes null images, so images stay as they were.
     */
    public void upsertNote(Long venueId, Long eventId, String type, long referenceId, String text, String[] images) {
        NoteModel note = findNote(type, referenceId);

        if (note == null) {
            note = new NoteModel();
        }

        note.venueId = venueId;
        note.eventId = eventId;
        note.type = type;
        note.referenceId = referenceId;

        if (text != null) {
            note.text = text;
        }

        if (images != null) {
            note.images = images;
        }

        note.save();
    }
}
