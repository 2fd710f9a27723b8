/*
 * Builds the exhibitor's info screen in one pass of onCreateView, reading the business, its zones,
 * categories, other businesses and deals from the local database with ActiveAndroid queries and
 * making each section visible only when it has something to show. Rows open other screens through
 * intents: zones go to the map, links to the in-app web view or the browser, and other exhibitors
 * and deals to their own screens. business and eventInfo must be set, by newInstance or by the
 * database lookup in onCreateView, before any section is built. favoriteImage and favoriteText are
 * filled only there, which is why setFavorite checks them for null.
 */
package io.cynevel.app.views.exhibitor.detail;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activeandroid.query.Select;

import io.cynevel.app.TFApplication;
import io.cynevel.app.component.PageFragment;
import io.cynevel.app.model.BusinessCategory;
import io.cynevel.app.model.BusinessItem;
import io.cynevel.app.model.BusinessZoneBind;
import io.cynevel.app.model.DealItem;
import io.cynevel.app.model.eventinfo.EventInfoItem;
import io.cynevel.app.model.map.ZoneItem;
import io.cynevel.app.service.FavoriteService;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.views.WebActivity;
import io.cynevel.app.views.deal.detail.DealViewActivity_;
import io.cynevel.app.views.login.LoginActivity;
import io.cynevel.app.views.map.MapActivity;
import io.cynevel.app.widgets.ClickableArea;
import io.cynevel.app.widgets.CustomTextView;
import io.cynevel.app.widgets.DealItemView;
import io.cynevel.app.widgets.ExpandableTextView;
import io.cynevel.app.widgets.ScrollObservingScrollView;
import io.cynevel.app.widgets.listitems.ListItemShare;
import io.cynevel.sdw.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Info tab for one exhibitor. It builds these sections in order: presentation, locations, product
 * categories and tags, brands, share, homepage, favorites, social links, other exhibitors in the
 * same zones, and deals. business and eventInfo are plain fields, set by newInstance; a fragment
 * that the system recreates reads them back in onCreateView.
 */
public class ExhibitorInfoFragment extends PageFragment {
    /**
     * The exhibitor shown. In a fragment the system recreated it stays null until onCreateView
     * loads it by the id kept in the arguments.
     */
    private BusinessItem business;
    private EventInfoItem eventInfo;
    /**
     * The favourite icon and label, null until onCreateView binds them from the actions section.
     */
    private ImageView favoriteImage;
    private TextView favoriteText;
    /**
     * Set in onCreateView from the host activity. It supplies the event info for a recreated
     * fragment and the favourite service.
     */
    private TFApplication app;

    @Override
    public int getTitleResId() {
        return R.string.info_tab;
    }

    /**
     * Bind a row to data
     *
     * @param rowId    Resource id
     * @param header   Title resource id
     * @param text     Item text content
     * @param iconRsc  Icon resource id
     * @return The row view
     */
    private View bindRow(View root, int rowId, int header, String text, int iconRsc) {
        // Finds the row inside root, then its header, text and icon children by fixed ids, so
        // every row layout passed here must contain all of those ids.
        View row = root.findViewById(rowId);
        TextView titleView = (TextView) row.findViewById(R.id.header);
        TextView textView = (TextView) row.findViewById(R.id.item_text);

        // A header of 0, or a null or empty text, hides the whole row. Otherwise the row is shown.
        row.setVisibility(header == 0 || text == null || text.isEmpty()
                ? View.GONE
                : View.VISIBLE);

        ImageView image = (ImageView) row.findViewById(R.id.item_image);

        // With iconRsc 0 the image is left as the layout set it, so rows without an icon rely on
        // the layout's default visibility.
        if (iconRsc != 0) {
            image.setVisibility(View.VISIBLE);
            image.setImageResource(iconRsc);
        }

        // The header is the string resource in upper case. Both texts are set even when the row
        // was just hidden.
        titleView.setText(getResources().getString(header).toUpperCase());
        textView.setText(text);

        // Returns the row's clickable child rather than the row itself, so callers attach tap
        // handlers to the area that reacts to touch. Callers that need no tap action ignore it.
        return row.findViewById(R.id.clickable);
    }

    /**
     * Create a new fragment instance
     *
     * @return ExhibitorInfoFragment new instance
     */
    public static ExhibitorInfoFragment newInstance(
            BusinessItem business,
            EventInfoItem eventInfo
    ) {
        // Set directly on the instance. The arguments Bundle keeps only the business id, for a
        // fragment that the system recreates.
        ExhibitorInfoFragment fragment = new ExhibitorInfoFragment();
        fragment.business = business;
        fragment.eventInfo = eventInfo;
        Bundle args = new Bundle();
        // business must not be null here, because its id is read for the arguments.
        args.putLong("io.cynevel.intent.exhibitor.id", business.id());
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Handle tap events to links
     */
    private void openLink(String title, String url, boolean external) {
        // With external true the URL goes to whatever app handles ACTION_VIEW, in its own task
        // because of FLAG_ACTIVITY_NEW_TASK. With false it opens in WebActivity, tinted with the
        // event's primary colour and sliding in from the right.
        if (external) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(browserIntent);
        } else {
            Intent intent = new Intent(getContext(), WebActivity.class);

            intent.putExtra("io.cynevel.intent.web.title", title);
            intent.putExtra("io.cynevel.intent.web.url", url);
            intent.putExtra("io.cynevel.intent.web.color", eventInfo.getPrimaryColor());
            getActivity().startActivity(intent);

            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        }
    }

    /**
     * true shows the filled icon and the remove label, false the outline icon and the add label.
     * The null checks make a call before onCreateView has bound the views a no-op.
     */
    public void setFavorite(boolean state) {
        if (favoriteImage != null) {
            favoriteImage.setImageResource(state ? R.drawable.ic_favorite_filled : R.drawable.ic_favorite);
        }
        if (favoriteText != null) {
            favoriteText.setText(state ? R.string.favorites_remove : R.string.favorites_add);
        }
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState
    ) {
        View cardView = inflater.inflate(R.layout.exhibitor_view_info_fragment, container, false);
        ScrollObservingScrollView view = (ScrollObservingScrollView) cardView;

        // The host must be an ExhibitorViewActivity, or this cast and the one below fail. The host
        // receives this scroll view's scroll events for its header.
        view.headerListener = (ExhibitorViewActivity) getActivity();

        // app is needed both for the recreated case below and for the favourite service later on.
        app = (TFApplication) getActivity().getApplication();
        // A recreated fragment reads its business back from the database, where the screen found
        // or stored it. It is the info tab shown, so the host updates its favourite state.
        if (business == null) {
            ((ExhibitorViewActivity) getActivity()).infoFragment = this;
            business = new Select().from(BusinessItem.class).where("id = ?", getArguments().getLong("io.cynevel.intent.exhibitor.id")).executeSingle();
            eventInfo = app.getEventInfo();
        }

        // Presentation
        if (!business.getDescription().isEmpty()) {
            ExpandableTextView presentationView = (ExpandableTextView) view.findViewById(R.id.presentation);

            presentationView.setOnLinkClickable(new ExpandableTextView.OnLinkClickListener() {
                @Override
                public void onLinkClick(View view, URLSpan span) {
                    Intent intent = new Intent(getContext(), WebActivity.class);

                    intent.putExtra("io.cynevel.intent.web.title", business.getName());
                    intent.putExtra("io.cynevel.intent.web.url", span.getURL());
                    intent.putExtra("io.cynevel.intent.web.color", eventInfo.getPrimaryColor());

                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                }
            });

            presentationView.setVisibility(View.VISIBLE);
            presentationView.setTextHtml(business.getDescription());
        }

        // Locations
        List<ZoneItem> zones = business.getZones();
        AppLog.info("ExhibitorInfoFragment", "Zones found " + zones.size() + ": " + zones);

        // Locations show only when the event has the Map module enabled and the exhibitor has at
        // least one zone. Each zone gets its own tappable row.
        if (eventInfo.isModuleEnabled(EventInfoItem.ModuleType.Map) && zones.size() > 0) {
            LinearLayout locationsView = (LinearLayout) view.findViewById(R.id.location);
            locationsView.setVisibility(View.VISIBLE);

            String title = getResources().getString(R.string.location).toUpperCase();
            CustomTextView header = (CustomTextView) locationsView.findViewById(R.id.header);
            header.setText(title);

            for (final ZoneItem zone : zones) {
                // Inflated with the container as parent for its layout params but not attached, so
                // the addView below adds it exactly once.
                ClickableArea v = (ClickableArea) inflater.inflate(R.layout.item_clickable, locationsView, false);

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), MapActivity.class);
                        // zone is final and captured per iteration, so each row opens the map on
                        // its own zone.
                        intent.putExtra("io.cynevel.intent.map.zoneid", zone.id());

                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                    }
                });

                // The label is the navigate string, a space and the zone name.
                String locationText = getString(R.string.navigate) + " " + zone.getName();

                ((TextView) v.findViewById(R.id.item_text)).setText(locationText);
                ImageView image = (ImageView) v.findViewById(R.id.item_image);
                image.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.ic_location);

                locationsView.addView(v);
            }
        }

        // Category
        List<BusinessCategory> categories = BusinessCategory.getCategories(
                BusinessCategory.CategoryType.Products,
                business.id()
        );
        // The return value is ignored because these rows have no tap action. A row whose printed
        // category text is empty hides itself.
        bindRow(
                view,
                R.id.products,
                R.string.products,
                BusinessCategory.prettyPrint(categories),
                0
        );

        // The ids of the product categories become the parent ids for the tag lookup. For example,
        // product categories 3 and 7 give parentIds [3, 7], and the ProductParent query receives
        // those two ids.
        ArrayList<Long> parentIds = new ArrayList<Long>();

        for (BusinessCategory category : categories) {
            parentIds.add(category.id());
        }

        // Tags
        categories = BusinessCategory.getCategories(
                BusinessCategory.CategoryType.ProductParent,
                parentIds
        );
        bindRow(view, R.id.products_tags, R.string.products_tag, BusinessCategory.prettyPrint(categories), 0);

        // Brands
        categories = BusinessCategory.getCategories(
                BusinessCategory.CategoryType.Trademark,
                business.id()
        );
        bindRow(view, R.id.trademarks, R.string.trademarks, BusinessCategory.prettyPrint(categories), 0);

        // Share
        ListItemShare shareView = (ListItemShare) view.findViewById(R.id.share);
        // The share row is given the venue id, the event id and the exhibitor.
        shareView.setText(eventInfo.venueId, eventInfo.id, business);

        // Homepage
        if (!business.getHomePage().isEmpty()) {
            // Bound only when a homepage exists. Its clickable area opens the page in WebActivity,
            // titled with the exhibitor's name.
            final View homepageView = bindRow(
                    view,
                    R.id.homepage,
                    R.string.homepage,
                    business.getHomePage(),
                    R.drawable.ic_globe
            );

            homepageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(business.getName(), business.getHomePage(), false);
                }
            });
        }

        // Favorites
        View actionsView = view.findViewById(R.id.actions);
        // The section is hidden unless the event enables the Favorites module, but its views are
        // bound regardless, so setFavorite works either way.
        actionsView.setVisibility(eventInfo.isModuleEnabled(EventInfoItem.ModuleType.Favorites)
                ? View.VISIBLE
                : View.GONE);

        ((TextView) actionsView.findViewById(R.id.header)).setText(R.string.favorites_header_add);

        FavoriteService dataCache = app.getFavoriteService();
        favoriteImage = (ImageView) actionsView.findViewById(R.id.item_flat_image);
        favoriteText = (TextView) actionsView.findViewById(R.id.item_flat_text);

        // The initial icon and label come from the favourite service's current state for this
        // business.
        setFavorite(dataCache.isFavorite(business));

        ClickableArea favoriteClickable = (ClickableArea) actionsView.findViewById(R.id.item_flat_clickable);
        favoriteClickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap does not toggle the favourite here. It starts LoginActivity with action 41
                // through the activity's startActivityForResult with request code 4, so the result
                // goes to the host activity rather than to this fragment.
                Intent i = new Intent(getContext(), LoginActivity.class);
                i.putExtra("io.cynevel.intent.login.action", 41);
                getActivity().startActivityForResult(i, 4);
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.nothing);
            }

        });

        // Social links
        LinearLayout socialView = (LinearLayout) view.findViewById(R.id.social);

        // Social links show only when there is at least one. Each link opens in the external
        // browser through openLink.
        if (business.getSocialLinks().length > 0) {
            String title = getResources().getString(R.string.social_links).toUpperCase();
            TextView header = (TextView) socialView.findViewById(R.id.header);
            header.setText(title);

            for (final String link : business.getSocialLinks()) {
                // Each link becomes its own row with the globe icon, labelled with the raw link
                // text.
                ClickableArea v = (ClickableArea) inflater.inflate(R.layout.item_clickable, socialView, false);

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openLink(business.getName(), link, true);
                    }
                });

                ((TextView) v.findViewById(R.id.item_text)).setText(link);
                ImageView image = (ImageView) v.findViewById(R.id.item_image);
                image.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.ic_globe);

                socialView.addView(v);
            }

            socialView.setVisibility(View.VISIBLE);

            AppLog.info("ExhibitorInfoFragment", "Social links: " + business.getSocialLinks().length);
        }

        // Other exhibitors
        LinearLayout otherContainer = (LinearLayout) view.findViewById(R.id.other_exhibitors);
        // The header is set even when the section stays hidden.
        String otherTitle = getResources().getString(R.string.other_exhibitors).toUpperCase();
        TextView otherTitleView = (TextView) otherContainer.findViewById(R.id.header);
        otherTitleView.setText(otherTitle);

        // The zone ids come from the zones loaded above. With no zones the query is skipped, and
        // the section stays as the layout set it.
        Long[] zoneIds = ZoneItem.getIds(zones);

        if (zoneIds.length > 0) {
            // The zone ids are joined into the IN list, so zones 12 and 15 give bz.zoneId IN
            // (12,15). The join yields one row per shared zone, so groupBy b.id lists a business
            // found in both zones only once. The current exhibitor is excluded and the results are
            // sorted by name.
            List<BusinessItem> otherBusinesses = new Select()
                .from(BusinessItem.class).as("b")
                .join(BusinessZoneBind.class).as("bz").on("bz.businessId = b.id")
                .where("bz.zoneId IN (" + TextUtils.join(",", zoneIds) + ")")
                .where("b.id != ?", business.id())
                .groupBy("b.id")
                .orderBy("b.name")
                .execute();

            AppLog.info("ExhibitorInfoFragment", "Found " + otherBusinesses.size() + " similar businesses");

            for (final BusinessItem other : otherBusinesses) {
                // Reuses the search result item layout. Its stand line is hidden below.
                ClickableArea cv = (ClickableArea) inflater.inflate(R.layout.search_exhibitor_recycler_item, otherContainer, false);

                cv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens another instance of this screen for the chosen exhibitor.
                        Intent i = new Intent(getContext(), ExhibitorViewActivity.class);
                        i.putExtra("io.cynevel.intent.exhibitor.id", other.id());
                        getActivity().startActivity(i);
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                    }
                });

                TextView titleView = (TextView) cv.findViewById(R.id.item_name);
                titleView.setText(other.getName());

                TextView typeView = (TextView) cv.findViewById(R.id.item_type);
                typeView.setText(getString(other.getReadableType()));

                View standView = cv.findViewById(R.id.item_stand);
                standView.setVisibility(View.GONE);

                otherContainer.addView(cv);
            }

            // The section is made visible only when at least one other business was found.
            if (otherBusinesses.size() > 0) {
                otherContainer.setVisibility(View.VISIBLE);

                AppLog.info("ExhibitorInfoFragment", "Other exhibitors: " + otherBusinesses.size());
            }
        }

        // Deals
        LinearLayout deals = (LinearLayout) view.findViewById(R.id.deals);
        String dealsTitle = getResources().getString(R.string.header_deal).toUpperCase();
        TextView dealsTitleView = (TextView) deals.findViewById(R.id.header);
        dealsTitleView.setText(dealsTitle);

        // Deals belonging to this exhibitor only, sorted by title.
        List<DealItem> dealList = new Select()
            .from(DealItem.class)
            .where("businessId = ?", business.id())
            .orderBy("title")
            .execute();

        for (DealItem deal : dealList) {
            View v = inflater.inflate(R.layout.deal_recycler_item, deals, false);

            View backgroundView = v.findViewById(R.id.item_background);
            // Clears the padding on the item background so each deal sits without the layout's own
            // padding inside this section.
            backgroundView.setPadding(0, 0, 0, 0);

            // The id is copied into a final local so each click handler opens its own deal.
            final Long dealId = deal.id();
            DealItemView dealView = (DealItemView) v.findViewById(R.id.item_deal);
            dealView.setItem(deal, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getContext(), DealViewActivity_.class);
                    i.putExtra("io.cynevel.intent.deal.id", dealId);
                    getActivity().startActivity(i);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                }
            });
            deals.addView(v);
        }

        // The deals section is shown only when there is at least one deal.
        if (dealList.size() > 0) {
            deals.setVisibility(View.VISIBLE);

            AppLog.info("ExhibitorInfoFragment", "Deals: " + dealList.size());
        }

        // view is the inflated root, the same object as cardView.
        return view;
    }
}
