/*
 * Links one event to one participant in table participant_bind by their server ids, one row per
 * pair.
 */
package io.cynevel.app.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import io.cynevel.app.model.event.EventItem;

@Table(name = "participant_bind", id = "_id")
public class EventParticipantBind extends Model {

    @Column(name = "id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public Long id = 0L;

    @Column(name = "eventId")
    public Long eventId = 0L;

    @Column(name = "participantId")
    public Long participantId = 0L;

    /**
     * Shared by all instances and reset to 1 each time the class loads.
     */
    private static Long autoIncrement = 1L;

    public EventParticipantBind() {}

    public EventParticipantBind(EventItem event, EventParticipant participant) {
        // Only when both arguments are non-null does the counter hand out its next value, 1, 2, 3
        // and so on. Otherwise all three ids stay 0.
        if (event != null && participant != null) {
            id = autoIncrement++;
            eventId = event.id();
            participantId = participant.id();
        }
    }
}
