/*
 * Builds the info tab of an event detail screen from one event record and the local ActiveAndroid
 * tables. It shows the description, map zone, location, price, calendar and favourite actions,
 * share row, participants, categories and other businesses in the same zone. newInstance hands the
 * host activity and event over directly, and onCreateView builds every section in order, querying
 * the zone, participant and business tables as it goes. The favourite views are kept in fields so
 * the host can later redraw them through setFavorite. A favourite tap does not toggle anything
 * here; it starts a login screen for a result on the host activity.
 */
package io.cynevel.app.views.event.detail;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activeandroid.query.Select;

import io.cynevel.app.AnalyticsConstants;
import io.cynevel.app.TFApplication;
import io.cynevel.app.component.PageFragment;
import io.cynevel.app.model.BusinessItem;
import io.cynevel.app.model.BusinessZoneBind;
import io.cynevel.app.model.EventParticipant;
import io.cynevel.app.model.EventParticipantBind;
import io.cynevel.app.model.event.EventItem;
import io.cynevel.app.model.eventinfo.EventInfoItem;
import io.cynevel.app.model.map.ZoneItem;
import io.cynevel.app.service.FavoriteService;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.views.WebActivity;
import io.cynevel.app.views.event.list.EventTimelineActivity;
import io.cynevel.app.views.exhibitor.detail.ExhibitorViewActivity;
import io.cynevel.app.views.login.LoginActivity;
import io.cynevel.app.views.map.MapActivity;
import io.cynevel.app.views.ticket.TicketActivity_;
import io.cynevel.app.views.user.detail.UserDetailsActivity_;
import io.cynevel.app.widgets.ClickableArea;
import io.cynevel.app.widgets.ExpandableTextView;
import io.cynevel.app.widgets.ScrollObservingScrollView;
import io.cynevel.app.widgets.listitems.ListItemShare;
import io.cynevel.sdw.R;

import java.util.List;

/**
 * Info tab of the event detail screen. activity and event are set by newInstance, and
 * onCreateView dereferences both, so the fragment has to be built through that factory; a
 * fragment that the system recreates reads them back in onCreateView.
 */
public class EventInfoFragment extends PageFragment
{
    /**
     * Event being shown; null on a fragment the system recreated until onCreateView reloads it by
     * the id in the arguments.
     */
    private EventItem event;
    /**
     * Host screen, used as the scroll header listener and as the source of the event info (primary
     * colour, enabled modules, share ids).
     */
    private EventViewActivity activity;
    /**
     * Set in onCreateView and read later by the calendar click handler for analytics and by the
     * favourite lookup.
     */
    private TFApplication app;

    /**
     * Held after onCreateView so setFavorite can redraw the favourite state; both stay null before
     * the view exists.
     */
    private ImageView favoriteIcon;
    private TextView favoriteText;

    /**
     * Shows the row container and fills its upper-cased header and text, then returns its
     * "clickable" child for the caller's listener. A row with no title or with null or empty text
     * is set to GONE but still filled and returned. For example, an event with no price info keeps
     * a hidden price row whose listener is still attached.
     */
    private View addInfoRow(View v, int containerId, int titleId, String txt, int image)
    {
        View container = v.findViewById(containerId);
        container.setVisibility(View.VISIBLE);

        TextView header = (TextView) container.findViewById(R.id.header);
        TextView text = (TextView) container.findViewById(R.id.item_text);

        // The container is made visible first and hidden here only on missing data, so a row
        // reused across calls always starts visible.
        if (titleId == 0 || txt == null || txt.isEmpty())
            container.setVisibility(View.GONE);

        ImageView imgView = (ImageView) container.findViewById(R.id.item_image);
        // Only rows whose layout has an item_image and that pass a non-zero drawable get an icon;
        // passing 0 leaves the image as the layout defines it.
        if (imgView != null && image != 0)
        {
            imgView.setVisibility(View.VISIBLE);
            imgView.setImageResource(image);
        }

        header.setText(getResources().getString(titleId).toUpperCase());
        text.setText(txt);

        return container.findViewById(R.id.clickable);
    }

    /**
     * The activity and event live only in fields, which are lost when the system recreates the
     * fragment, so only the id in the arguments survives.
     */
    public static EventInfoFragment newInstance(EventViewActivity activity, EventItem event)
    {
        EventInfoFragment fragment = new EventInfoFragment();
        fragment.activity = activity;
        fragment.event = event;
        // The event id is kept for a fragment that the system recreates.
        Bundle args = new Bundle();
        args.putLong("io.cynevel.intent.event.id", event.id());
        fragment.setArguments(args);
        return fragment;
    }

    public void setFavorite(boolean isFavorite)
    {
        // Null checks let the host call this before the view is built or after it is gone without
        // effect.
        if (favoriteIcon != null)
            favoriteIcon.setImageResource(isFavorite ? R.drawable.ic_favorite_filled : R.drawable.ic_favorite);

        if (favoriteText != null)
            favoriteText.setText(isFavorite ? R.string.favorites_remove : R.string.favorites_add);
    }

    @Override
    public int getTitleResId()
    {
        return R.string.info_tab;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.event_view_info_fragment, container, false);
        // A recreated fragment takes its new host and reads its event back from the database. It is
        // the info tab shown, so the host updates its favourite state.
        if (event == null)
        {
            activity = (EventViewActivity) getActivity();
            activity.infoFragment = this;
            event = new Select().from(EventItem.class).where("id = ?", getArguments().getLong("io.cynevel.intent.event.id")).executeSingle();
            event.onLoad();
        }

        ScrollObservingScrollView scrollView = (ScrollObservingScrollView) view;
        scrollView.headerListener = activity;

        app = (TFApplication) getActivity().getApplication();

        // Only a non-empty description is rendered, as HTML; otherwise the presentation view keeps
        // its layout visibility.
        if (!event.getDescription().isEmpty())
        {
            ExpandableTextView expText = (ExpandableTextView) view.findViewById(R.id.presentation);
            expText.setOnLinkClickable(new ExpandableTextView.OnLinkClickListener()
            {
                @Override
                public void onLinkClick(View view, URLSpan span)
                {
                    // Link taps inside the description open the in-app web screen, titled with the
                    // event and tinted with the event's primary colour, rather than handing the
                    // URL to another app.
                    Intent i = new Intent(getContext(), WebActivity.class);
                    i.putExtra("io.cynevel.intent.web.title", event.getTitle());
                    i.putExtra("io.cynevel.intent.web.url", span.getURL());
                    i.putExtra("io.cynevel.intent.web.color", activity.getEventInfo().getPrimaryColor());
                    getActivity().startActivity(i);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                }
            });
            expText.setVisibility(View.VISIBLE);
            expText.setTextHtml(event.getDescription());
        }

        AppLog.info("EventViewInfoFragment", "Has zone id: " + event.getZoneId());
        // The zone row needs both a non-zero zone id and the Map module enabled; a zone id with no
        // matching database row adds nothing.
        if (event.getZoneId() != 0 && activity.getEventInfo().isModuleEnabled(EventInfoItem.ModuleType.Map))
        {
            AppLog.info("EventViewInfoFragment", "Fetching zone id: " + event.getZoneId());
            final ZoneItem zone = new Select().from(ZoneItem.class).where("id = ?", event.getZoneId()).executeSingle();
            if (zone != null)
            {
                AppLog.info("EventViewInfoFragment", "Found zone id: " + zone.id());
                // The row reads the navigate text plus ": " and the zone name, so a zone named
                // "Hall A" adds ": Hall A" and an unnamed zone adds nothing.
                String suffix = zone.getName().isEmpty() ? "" : ": " + zone.getName();
                View mapAction = addInfoRow(view, R.id.location, R.string.location, getString(R.string.navigate) + suffix, R.drawable.ic_location);
                mapAction.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent i = new Intent(getContext(), MapActivity.class);
                        i.putExtra("io.cynevel.intent.map.zoneid", zone.id());
                        getActivity().startActivity(i);
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                    }
                });
            }
        }

        if (!event.getLocation().isEmpty())
        {
            // Plain location text with no icon; the returned clickable is ignored, so this row has
            // no tap action.
            addInfoRow(view, R.id.location_simple, R.string.location, event.getLocation(), 0);
        }

        // The price row opens the ticket screen; when price info is empty the row is hidden but
        // keeps the listener.
        addInfoRow(view, R.id.ticket, R.string.price_info, event.getPriceInfo(), 0).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(getContext(), TicketActivity_.class);
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            }
        });

        String btnText = getResources().getString(R.string.calendar_add);
        // The calendar row and the favourite controls share the same R.id.actions container.
        View calendarBtn = addInfoRow(view, R.id.actions, R.string.calendar, btnText, R.drawable.ic_calendar);
        calendarBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // If no installed app handles the calendar intent, the failure is only logged and
                // the tap does nothing. Tracking runs first, so it is recorded even then.
                try
                {
                    app.trackEvent(AnalyticsConstants.EventAction.UICalendar, event);
                    getActivity().startActivity(event.getCalenderIntent());
                }
                catch (ActivityNotFoundException e)
                {
                    AppLog.debug("EventViewInfoFragment", "Start calendar activity failure: " + e.getMessage());
                }
            }
        });

        View favView = view.findViewById(R.id.actions);

        FavoriteService fs = app.getFavoriteService();
        favoriteIcon = (ImageView) favView.findViewById(R.id.item_flat_image);
        favoriteText = (TextView) favView.findViewById(R.id.item_flat_text);

        // Initial favourite state comes from the application's favourite service; later changes
        // arrive through setFavorite.
        setFavorite(fs.isFavorite(event));

        ClickableArea clickable = (ClickableArea) favView.findViewById(R.id.item_flat_clickable);
        // The favourite control is hidden unless the Favorites module is enabled for this event
        // info.
        clickable.setVisibility(activity.getEventInfo().isModuleEnabled(EventInfoItem.ModuleType.Favorites) ? View.VISIBLE : View.GONE);
        clickable.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The tap opens the login screen with action code 41, started for result with
                // request code 3 from the activity. The result therefore goes to the host's
                // onActivityResult and not to this fragment.
                Intent i = new Intent(getContext(), LoginActivity.class);
                i.putExtra("io.cynevel.intent.login.action", 41);
                getActivity().startActivityForResult(i, 3);
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.nothing);
            }
        });

        ListItemShare shareView = (ListItemShare) view.findViewById(R.id.share);
        // The share row is built from the venue id and event info id of the host plus this event.
        shareView.setText(activity.getEventInfo().venueId, activity.getEventInfo().id, event);

        LinearLayout participantView = (LinearLayout) view.findViewById(R.id.participant);
        // Participants are joined through the bind table on this event's id; selecting only p.*
        // maps just the participant columns into EventParticipant.
        List<EventParticipant> participants = new Select("p.*").from(EventParticipant.class).as("p")
                .join(EventParticipantBind.class).as("b").on("b.participantId = p.id").where("b.eventId = ?", event.id())
                .execute();

        // With no participants the whole section, header included, is hidden.
        if (participants != null && participants.size() > 0)
        {
            String participantTitle = getResources().getString(R.string.participants).toUpperCase();
            TextView participantHeader = (TextView) participantView.findViewById(R.id.header);
            participantHeader.setText(participantTitle);

            for (final EventParticipant participant : participants)
            {
                // Each row is inflated against the section for layout params but attached by
                // addView below. Each listener captures its own participant.
                ClickableArea item = (ClickableArea) inflater.inflate(R.layout.item_clickable, participantView, false);
                item.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent i = new Intent(getContext(), UserDetailsActivity_.class);
                        i.putExtra("intent_participant_id", participant.id());
                        getActivity().startActivity(i);
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                    }
                });

                TextView text = (TextView) item.findViewById(R.id.item_text);
                text.setText(participant.getFullname());

                ImageView icon = (ImageView) item.findViewById(R.id.item_image);
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(R.drawable.ic_person);

                participantView.addView(item);
            }

            AppLog.info("EventViewInfoFragment", "Participant: " + participants.size());
        }
        else
        {
            participantView.setVisibility(View.GONE);
        }

        LinearLayout categoryView = (LinearLayout) view.findViewById(R.id.categories);
        // One row per category string; a tap opens the event timeline filtered by that exact
        // category.
        if (event.getCategories().length > 0)
        {
            String categoriesTitle = getResources().getString(R.string.categories).toUpperCase();
            TextView categoriesHeader = (TextView) categoryView.findViewById(R.id.header);
            categoriesHeader.setText(categoriesTitle);

            for (final String category : event.getCategories())
            {
                ClickableArea item = (ClickableArea) inflater.inflate(R.layout.item_category_clickable, categoryView, false);
                item.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent i = new Intent(getContext(), EventTimelineActivity.class);
                        i.putExtra("io.cynevel.intent.eventtimeline.category", category);
                        getActivity().startActivity(i);
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                    }
                });

                TextView text = (TextView) item.findViewById(R.id.item_text);
                text.setText(category);

                categoryView.addView(item);
            }
            AppLog.info("EventViewInfoFragment", "categories: " + event.getCategories().length);
        }
        else
        {
            categoryView.setVisibility(View.GONE);
        }

        // The header is always filled, but the section is made VISIBLE only when a business is
        // found. Otherwise it keeps the visibility the layout gives it.
        LinearLayout otherExhibitorsView = (LinearLayout) view.findViewById(R.id.other_exhibitors);
        String exhibitorsTitle = getResources().getString(R.string.other_exhibitors).toUpperCase();
        TextView exhibitorsHeader = (TextView) otherExhibitorsView.findViewById(R.id.header);
        exhibitorsHeader.setText(exhibitorsTitle);

        if (event.getZoneId() != 0)
        {
            // Businesses bound to the event's zone, grouped by b.id so a business bound to the
            // zone more than once appears once, sorted by name.
            List<BusinessItem> businessItemList = new Select().from(BusinessItem.class).as("b")
                    .join(BusinessZoneBind.class).as("bz")
                    .on("bz.businessId = b.id")
                    .where("bz.zoneId = ?", event.getZoneId())
                    .groupBy("b.id")
                    .orderBy("b.name")
                    .execute();
            for (final BusinessItem item : businessItemList)
            {
                ClickableArea exItemClickable = (ClickableArea) inflater.inflate(R.layout.search_exhibitor_recycler_item, otherExhibitorsView, false);
                exItemClickable.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent i = new Intent(getContext(), ExhibitorViewActivity.class);
                        i.putExtra("io.cynevel.intent.exhibitor.id", item.id());
                        getActivity().startActivity(i);

                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                    }
                });

                TextView name = (TextView) exItemClickable.findViewById(R.id.item_name);
                name.setText(item.getName());

                TextView type = (TextView) exItemClickable.findViewById(R.id.item_type);
                type.setText(getString(item.getReadableType()));

                // The stand label of the shared exhibitor item layout is hidden in this list.
                exItemClickable.findViewById(R.id.item_stand).setVisibility(View.GONE);
                otherExhibitorsView.addView(exItemClickable);
            }

            if (businessItemList.size() > 0)
            {
                otherExhibitorsView.setVisibility(View.VISIBLE);
                AppLog.info("EventViewInfoFragment", "Other exhibitors: " + businessItemList.size());
            }
        }

        return view;
    }
}
