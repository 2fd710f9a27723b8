/*
 * Fetches the current event's organisation asynchronously. Once it arrives, the activity opens the
 * conversation screen keyed "organisations-" plus the organisation's id and titled with its name.
 * The activity finishes on both success and failure; on failure no conversation is opened.
 */
package io.cynevel.app.views.chat.wrapper;

import android.content.Intent;
import android.os.Bundle;

import io.cynevel.app.model.Organisation;
import io.cynevel.app.util.async.callback.DoneCallback;
import io.cynevel.app.util.async.callback.FailCallback;
import io.cynevel.app.views.BaseActivity;
import io.cynevel.app.views.chat.ConversationActivity_;

public class OrganisationConversationActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Organisation.fetchOrganisation(eventInfo.organisationId).addCallbacks(new DoneCallback<Organisation>() {
                    @Override
                    public void onDone(final Organisation organisation) {

                        // Runs only after the fetch resolves, so the id and name put in the extras
                        // come from the fetched organisation, not from eventInfo.
                        final Intent viewOrgIntent = new Intent(getBaseContext(), ConversationActivity_.class);
                        viewOrgIntent.putExtra("io.cynevel.intent.conversation.user", "organisations-" + organisation.getId());
                        viewOrgIntent.putExtra("io.cynevel.intent.conversation.title", organisation.getName());
                        startActivity(viewOrgIntent);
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
