package io.cynevel.app.views.chat;

import android.net.Uri;

import com.layer.atlas.b.a_2;
import com.layer.atlas.b.b_2;

import io.cynevel.app.model.User;
import io.cynevel.app.util.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds participants keyed by the string form of each user's id. Every read and write locks on the
 * participants map, so a lookup never sees a map that setDataset is halfway through rebuilding.
 */
public class CustomParticipantProvider implements b_2 {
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
    public a_2 a(String userId) {
        synchronized (participants) {
            AppLog.info(TAG, "Get participant: " + userId);
            Participant participant = participants.get(userId);
            if (participant != null) {
                AppLog.info(TAG, "Found: " + userId + ", name: " + participant.b());
                return participant;
            } else {
                // Unknown users get an empty placeholder participant
                return new a_2() {
                    @Override
                    public String a() {
                        return "";
                    }

                    @Override
                    public String b() {
                        return "";
                    }

                    @Override
                    public Uri c() {
                        return Uri.parse("");
                    }

                    @Override
                    public int compareTo(a_2 other) {
                        return 0;
                    }
                };
            }

        }

    }

    @Override
    public Map<String, a_2> a(String filter, Map<String, a_2> result) {
        if (result == null) {
            result = new HashMap<>();
        }
        synchronized (participants) {
            if(filter == null) {
                // return all participants
                result.putAll(participants);
            } else {
                filter = filter.toLowerCase();

                for(Participant participant: participants.values()) {
                    boolean match = false;
                    // A participant with a null name never matches, so it is removed from result.
                    if(participant.b() != null) {
                        match = participant.b().toLowerCase().contains(filter);
                    }

                    if(match) {
                        result.put(participant.a(), participant);
                    } else {
                        result.remove(participant.a());
                    }

                }


            }
        }

        return result;
    }

    /**
     * Replaces the whole set. If two users share an id, the later one in the list wins.
     */
    public void setDataset(ArrayList<User> dataset) {
        synchronized (participants) {
            participants.clear();
            for(User user: dataset) {
                Participant participant = new Participant(user);
                participants.put(participant.a(), participant);
            }
            AppLog.info(TAG, "Added dataset of " + participants.size());
        }
    }

    /*=====================================================================================
    * INNER CLASSES
    *===================================================================================*/
    public class Participant implements a_2 {
        private final User item;

        public Participant(User item) {
            this.item = item;
        }

        @Override
        public String a() {
            // The id is turned into a string here. This is the same string setDataset uses as the
            // map key.
            return "" + item.id();
        }

        @Override
        public String b() {
            return item.getName();
        }

        @Override
        public Uri c() {
            return Uri.parse(item.getImageUrl());
        }

        public String getPrimarySortKey() {
            return item.getFirstName();
        }

        public String getSecondarySortKey() {
            return item.getLastName();
        }

        /**
         * Sorts by first name, then last name, both ignoring case. For example, "anna Smith" and
         * "Anna Brown" tie on first name, so Brown sorts before Smith.
         */
        @Override
        public int compareTo(a_2 other) {
            Participant participant = (Participant) other;
            int comparision = getPrimarySortKey().toLowerCase().compareTo(participant.getPrimarySortKey().toLowerCase());
            if (comparision == 0) {
                comparision = getSecondarySortKey().toLowerCase().compareTo(participant.getSecondarySortKey().toLowerCase());
            }
            return comparision;
        }
    }
}
