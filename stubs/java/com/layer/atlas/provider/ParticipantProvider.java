// Stand-in for the Layer Atlas UI kit (com.layer.atlas, not served):
// the participant provider: one participant by id, or those whose name matches a filter.
package com.layer.atlas.provider;

import java.util.Map;

public interface ParticipantProvider {
    Participant getParticipant(String userId);

    Map<String, Participant> getMatchingParticipants(String filter, Map<String, Participant> result);
}
