/*
 * Fetches the current event's venue asynchronously. Once it arrives, the activity opens the
 * conversation screen keyed "venues-" plus the venue id and titled with the venue name. The
 * activity finishes on both success and failure, so it does not linger; on failure no conversation
 * is opened.
 */
package io.cynevel.app.views.chat.wrapper;

import android.content.Intent;
import android.os.Bundle;

import io.cynevel.app.model.Venue;
import io.cynevel.app.util.async.callback.DoneCallback;
import io.cynevel.app.util.async.callback.FailCallback;
import io.cynevel.app.views.BaseActivity;
import io.cynevel.app.views.chat.ConversationActivity_;

public class VenueConversationActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Venue.fetchVenue(eventInfo.venueId).addCallbacks(new DoneCallback<Venue>() {
                    @Override
                    public void onDone(final Venue venue) {

                        // Runs only after the fetch resolves, so the key and title are taken from
                        // the fetched venue rather than from eventInfo.
                        final Intent viewVenueIntent = new Intent(getBaseContext(), ConversationActivity_.class);
                        viewVenueIntent.putExtra("io.cynevel.intent.conversation.user", "venues-" + venue.getVenueId());
                        viewVenueIntent.putExtra("io.cynevel.intent.conversation.title", venue.getName());
                        startActivity(viewVenueIntent);
                        finish();
                    }
                },
                new FailCallback() {
                    @Override
                    public void onFail(Object result) {
                        onError((Error) result);
                    }

                    public void onError(Error error) {
                        finish();
                    }
                }
        );

    }
}
