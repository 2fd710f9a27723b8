/*
 * Shows one user's profile. loadUser takes a user id from an event participant or from the intent,
 * then fetches the user and its interest categories asynchronously. bindUser then fills the
 * header, photo and a set of labelled rows. A stored event participant, when one is found,
 * supplies missing names and photo and adds the description, events and organisation rows. Each
 * row method sets its header text and value, and hides the row when the value is empty. The view
 * fields are assigned outside this class and must be set before loadUser runs, since every bind
 * method dereferences them.
 */
package io.cynevel.app.views.user.detail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activeandroid.query.Select;

import io.cynevel.app.AnalyticsConstants;
import io.cynevel.app.TFApplication;
import io.cynevel.app.model.BusinessCategory;
import io.cynevel.app.model.EventParticipant;
import io.cynevel.app.model.User;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.util.async.callback.DoneCallback;
import io.cynevel.app.util.async.callback.FailCallback;
import io.cynevel.app.views.MenuActivity;
import io.cynevel.app.views.chat.ConversationActivity_;
import io.cynevel.app.views.event.list.EventTimelineActivity;
import io.cynevel.app.widgets.ClickableArea;
import io.cynevel.app.widgets.CustomTextView;
import io.cynevel.app.widgets.HeaderView;
import io.cynevel.app.widgets.NetworkImageView;
import io.cynevel.app.widgets.StateView;
import io.cynevel.sdw.R;

import java.util.ArrayList;

@SuppressLint("Registered")
public class UserDetailsActivity extends MenuActivity {
    protected HeaderView header;
    protected NetworkImageView image;
    protected StateView stateView;
    protected TextView description;
    protected LinearLayout eventsLayout;
    protected LinearLayout chatLayout;
    protected LinearLayout categoriesLayout;
    protected LinearLayout organisationLayout;
    protected LinearLayout companyLayout;
    protected LinearLayout positionLayout;

    /**
     * Shown only for a participant with a positive id; the tap opens that participant's event
     * timeline, passing the full name as title and the id as extras.
     */
    private void bindEventsRow(final String firstName, final String title, final Long participantId) {
        eventsLayout.setVisibility(participantId > 0 ? View.VISIBLE : View.GONE);
        ((TextView) eventsLayout.findViewById(R.id.header)).setText(getString(R.string.user_events_header));
        ((TextView) eventsLayout.findViewById(R.id.item_text)).setText(getString(R.string.user_events_label, firstName));

        ClickableArea clickableArea = (ClickableArea) eventsLayout.findViewById(R.id.clickable);
        clickableArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), EventTimelineActivity.class);

                intent.putExtra("io.cynevel.intent.eventtimeline.title", title);
                intent.putExtra("io.cynevel.intent.eventtimeline.participant", participantId);

                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            }
        });
    }

    private void bindDescription(final String descriptionString) {
        // Null or empty hides the paragraph; setText with null still clears any earlier text.
        description.setVisibility(descriptionString == null || descriptionString.isEmpty() ? View.GONE : View.VISIBLE);
        description.setText(descriptionString);
    }

    private void bindChatRow(final User user) {
        // Hidden for a user id of zero or less, which is the case for the empty User bound when
        // the fetch fails with a participant known.
        chatLayout.setVisibility(user.id() > 0 ? View.VISIBLE : View.GONE);
        ((CustomTextView) chatLayout.findViewById(R.id.header)).setText(getString(R.string.user_chat_header));
        ((TextView) chatLayout.findViewById(R.id.item_text)).setText(getString(R.string.user_chat_label, user.getFirstName()));

        ClickableArea clickableArea = (ClickableArea) chatLayout.findViewById(R.id.clickable);
        clickableArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), ConversationActivity_.class);
                // The id is sent as a String rather than a long, so the conversation screen has to
                // read it as a String extra.
                intent.putExtra("io.cynevel.intent.conversation.user", "" + user.id());
                startActivity(intent);
            }
        });

        ImageView imageView = (ImageView) chatLayout.findViewById(R.id.item_image);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.drawable.ic_chat);
    }

    public void bindUser(EventParticipant participant, User user, ArrayList<BusinessCategory> categories) {
        // With no participant from the intent, the local database is searched for one linked to
        // this user; executeSingle returns null when none matches. The lookup is skipped when the
        // user id is not positive.
        if (participant == null && user.id() > 0) {
            participant = new Select("*")
                    .from(EventParticipant.class)
                    .where("userId = ?", user.id())
                    .executeSingle();
        }

        if (participant != null) {
            // User values win; the participant fills only the empty ones, so the header and photo
            // below use the merged values.
            user.setFirstName(user.getFirstName().isEmpty() ? participant.getFirstname() : user.getFirstName());
            user.setLastName(user.getLastName().isEmpty() ? participant.getLastname() : user.getLastName());
            user.setImageUrl(user.getImageUrl().isEmpty() ? participant.getImageUrl() : user.getImageUrl());

            bindDescription(participant.getDescription());
            // Without a participant, these three rows keep whatever visibility the layout gives
            // them.
            bindEventsRow(participant.getFirstname(), participant.getFullname(), participant.id());
            bindOrganisationRow(participant.getOrganisation());
        }

        stateView.showContent();

        header.setTitle(user.getName());
        header.setSubtitle(user.getDisplayTitle());
        // eventInfo is inherited; its primary colour tints the header line.
        header.setLineColor(eventInfo.getPrimaryColor());

        // An empty image URL hides the photo but is still handed to the image loader.
        image.setVisibility(user.getImageUrl().isEmpty() ? View.GONE : View.VISIBLE);
        image.setImageUrl(user.getImageUrl(), TFApplication.apiClient.imageLoader);

        bindChatRow(user);
        bindCategoriesRow(categories);
        bindCompanyRow(user);
        bindPositionRow(user);
    }

    public void bindCompanyRow(User user) {
        ((TextView) companyLayout.findViewById(R.id.header)).setText(getString(R.string.user_company_label));
        ((TextView) companyLayout.findViewById(R.id.item_text)).setText(user.getCompany());
        companyLayout.setVisibility(user.getCompany().isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void bindOrganisationRow(String organisation) {
        ((TextView) organisationLayout.findViewById(R.id.header)).setText(getString(R.string.user_organisation_label));
        ((TextView) organisationLayout.findViewById(R.id.item_text)).setText(organisation);
        organisationLayout.setVisibility(organisation.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void bindCategoriesRow(ArrayList<BusinessCategory> categories) {
        ((TextView) categoriesLayout.findViewById(R.id.header)).setText(getString(R.string.user_interest_label));
        ((TextView) categoriesLayout.findViewById(R.id.item_text)).setText(BusinessCategory.prettyPrint(categories));
        // The text comes from prettyPrint even for an empty list, but the row shows only when
        // there is at least one category.
        categoriesLayout.setVisibility(categories.size() > 0 ? View.VISIBLE : View.GONE);
    }

    public void bindPositionRow(User user) {
        ((TextView) positionLayout.findViewById(R.id.header)).setText(getString(R.string.user_position_label));
        ((TextView) positionLayout.findViewById(R.id.item_text)).setText(user.getTitle());
        positionLayout.setVisibility(user.getTitle().isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Prefers the long extra; when it is missing or zero, falls back to a LINK_ARGUMENT string.
     * Long.parseLong throws NumberFormatException for a null or non-numeric string, so "42" gives
     * 42 while "abc" or no argument gives 0.
     */
    protected Long getUserIdExtra() {
        Intent intent = getIntent();

        Long id = intent.getLongExtra("io.cynevel.intent.user.id", 0);
        if (id == 0) {
            try {
                id = Long.parseLong(intent.getStringExtra("LINK_ARGUMENT"));
            } catch (NumberFormatException e) {
                id = 0L;
            }
        }

        return id;
    }

    protected EventParticipant getParticipantFromIntent() {
        // A zero id means no participant was passed; otherwise the row with that id is loaded,
        // which can still be null.
        Long participantId = getIntent().getLongExtra("intent_participant_id", 0);
        if (participantId != 0) {
            return new Select("*")
                    .from(EventParticipant.class)
                    .where("id = ?", participantId)
                    .executeSingle();
        }
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();

        app.trackScreen(AnalyticsConstants.Screen.User);
    }

    protected void loadUser() {
        // Locks the screen to portrait before showing the loading state.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        stateView.showLoading();
        final EventParticipant participant = getParticipantFromIntent();

        // A participant's linked user id takes precedence. When that id is zero or less, or there
        // is no participant, the intent's id is used, which may itself be 0.
        final Long userId = participant != null && participant.getUserId() > 0 ?
                participant.getUserId() : getUserIdExtra();

        AppLog.info("UserViewActivity", "Viewing user id is: " + userId);

        // Two-step chain: the user is fetched first, then its interest tags; a failure on the tags
        // still binds the user, with an empty category list.
        User.fetchUser(userId)
                .addDoneCallback(new DoneCallback<User>() {
                    @Override
                    public void onDone(final User user) {
                        user.getInterestTags()
                                .addDoneCallback(new DoneCallback<ArrayList<BusinessCategory>>() {
                                    @Override
                                    public void onDone(ArrayList<BusinessCategory> categories) {
                                        bindUser(participant, user, categories);
                                    }
                                })
                                .addFailCallback(new FailCallback() {
                                    @Override
                                    public void onFail(Object o) {
                                        bindUser(participant, user, new ArrayList<BusinessCategory>());
                                    }
                                });
                    }
                })
                .addFailCallback(new FailCallback() {
                    // When the user cannot be fetched, a known participant is still shown over an
                    // empty User; otherwise the not-found state is shown.
                    public void handleError(Error error) {
                        if (participant != null) {
                            bindUser(participant, new User(), new ArrayList<BusinessCategory>());
                        } else {
                            showNotFound();
                        }
                    }

                    @Override
                    public void onFail(Object o) {
                        handleError((Error) o);
                    }
                });
    }

    /**
     * Replaces the loading state with the not-found message and a retry option.
     */
    public void showNotFound() {
        stateView.showErrorWithRetry(getString(R.string.user_details_not_found));
    }
}
