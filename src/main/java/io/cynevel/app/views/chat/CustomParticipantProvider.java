/*
 * Keeps an in-memory map from string user ids to participant wrappers around User objects and
 * serves it to the chat UI through the ParticipantProvider interface. setDataset replaces the
 * whole map, getParticipant looks up one id, and getMatchingParticipants filters by name. All
 * three lock on the same map, so a lookup never sees a half-rebuilt dataset. Keys come from
 * Participant.getId, so lookups must pass the user id in the same string form.
 */
package io.cynevel.app.views.chat;

import android.net.Uri;

import com.layer.atlas.provider.ParticipantProvider;

import io.cynevel.app.model.User;
import io.cynevel.app.util.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CustomParticipantProvider implements ParticipantProvider {
    /*=====================================================================================
    * CONSTANTS
    *===================================================================================*/
    private final static String TAG = "LayerCustomParticipantProvider";

    /*=====================================================================================
    * CLASS VARIABLES
    *===================================================================================*/
    private final Map<String, Participant> participants = new HashMap<>();

    //==============================================================================================
    // PUBLIC METHODS
    //==============================================================================================
    @Override
    public com.layer.atlas.provider.Participant getParticipant(String userId) {
        synchronized (participants) {
            AppLog.info(TAG, "Get participant: " + userId);
            // A miss, including a null id, falls to the placeholder below instead of returning
            // null.
            Participant participant = participants.get(userId);
            if (participant != null) {
                AppLog.info(TAG, "Found: " + userId + ", name: " + participant.getName());
                return participant;
            } else {
                // Unknown users get an empty placeholder participant
                return new com.layer.atlas.provider.Participant() {
                    @Override
                    public String getId() {
                        return "";
                    }

                    @Override
                    public String getName() {
                        return "";
                    }

                    @Override
                    public Uri getAvatarUrl() {
                        return Uri.parse("");
                    }

                    @Override
                    public int compareTo(com.layer.atlas.provider.Participant other) {
                        return 0;
                    }
                };
            }

        }

    }

    @Override
    public Map<String, com.layer.atlas.provider.Participant> getMatchingParticipants(String filter, Map<String, com.layer.atlas.provider.Participant> result) {
        // Callers may pass an existing map to update in place; null gets a fresh map. Either way
        // the map that was filled is returned.
        if (result == null) {
            result = new HashMap<>();
        }
        synchronized (participants) {
            if(filter == null) {
                // return all participants
                result.putAll(participants);
            } else {
                // Matching is a case-insensitive substring test: filter "An" becomes "an" and
                // matches the name "Anna". An empty filter matches every participant whose name is
                // non-null.
                filter = filter.toLowerCase();

                for(Participant participant: participants.values()) {
                    boolean match = false;
                    if(participant.getName() != null) {
                        match = participant.getName().toLowerCase().contains(filter);
                    }

                    if(match) {
                        result.put(participant.getId(), participant);
                    } else {
                        // Non-matches are removed from the caller's map, so a reused map is
                        // narrowed. Entries whose ids are not in this provider are left untouched.
                        result.remove(participant.getId());
                    }

                }


            }
        }

        return result;
    }

    public void setDataset(ArrayList<User> dataset) {
        synchronized (participants) {
            // Clearing first makes this a full replacement, not a merge. If two users share an id,
            // the later one in the list wins.
            participants.clear();
            for(User user: dataset) {
                Participant participant = new Participant(user);
                participants.put(participant.getId(), participant);
            }
            AppLog.info(TAG, "Added dataset of " + participants.size());
        }
    }

    /*=====================================================================================
    * INNER CLASSES
    *===================================================================================*/
    public class Participant implements com.layer.atlas.provider.Participant {
        private final User item;

        public Participant(User item) {
            this.item = item;
        }

        @Override
        public String getId() {
            // String form of item.id(), so an id of 42 becomes "42"; setDataset stores each
            // participant under this key.
            return "" + item.id();
        }

        @Override
        public String getName() {
            return item.getName();
        }

        @Override
        public Uri getAvatarUrl() {
            return Uri.parse(item.getImageUrl());
        }

        public String getPrimarySortKey() {
            return item.getFirstName();
        }

        public String getSecondarySortKey() {
            return item.getLastName();
        }

        @Override
        public int compareTo(com.layer.atlas.provider.Participant other) {
            Participant participant = (Participant) other;
            // Orders case-insensitively by first name, then last name. For example, "anna Smith"
            // and "Anna Jones" tie on first name, and "smith" sorts after "jones", giving a
            // positive result.
            int comparision = getPrimarySortKey().toLowerCase().compareTo(participant.getPrimarySortKey().toLowerCase());
            if (comparision == 0) {
                comparision = getSecondarySortKey().toLowerCase().compareTo(participant.getSecondarySortKey().toLowerCase());
            }
            return comparision;
        }
    }
}
