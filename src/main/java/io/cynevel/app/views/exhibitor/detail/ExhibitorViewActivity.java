/*
 * Shows the detail page of one business: a header with its name, type, stand and image, and a
 * pager with info, contact, program and notes tabs. onCreate resolves the id from the intent and
 * loads the business from the local database; if it isn't there, it fetches it and binds on the UI
 * thread. bindHeader and setupTabs run only once a business is available. The activity also acts
 * as header host for scrolling lists, reporting header heights captured after the first layout and
 * resizing the header. It also owns the image capture used by the notes tab. Results reaching
 * onActivityResult go first to the image capture and may then toggle the favorite and push the new
 * state to the info fragment.
 */
package io.cynevel.app.views.exhibitor.detail;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activeandroid.query.Select;

import io.cynevel.app.AnalyticsConstants;
import io.cynevel.app.TFApplication;
import io.cynevel.app.component.InfoDialogFragment;
import io.cynevel.app.component.PageFragment;
import io.cynevel.app.component.ScrollObservingLinearLayoutManager;
import io.cynevel.app.component.SlidingTabLayout;
import io.cynevel.app.component.TabPagerAdapter;
import io.cynevel.app.model.BusinessItem;
import io.cynevel.app.model.BusinessZoneBind;
import io.cynevel.app.model.event.EventItem;
import io.cynevel.app.model.eventinfo.EventInfoItem;
import io.cynevel.app.model.eventinfo.EventInfoView;
import io.cynevel.app.service.FavoriteService;
import io.cynevel.app.service.ResultCallback;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.views.MenuActivity;
import io.cynevel.app.widgets.NetworkImageView;
import io.cynevel.sdw.R;

import java.util.ArrayList;

public class ExhibitorViewActivity extends MenuActivity implements ScrollObservingLinearLayoutManager.HeaderHost,
        ExhibitorNoteFragment.ImageCapture.Owner {

    /**
     * Null until the database lookup or the fetch callback sets it; onActivityResult ignores
     * results while it is null.
     */
    private BusinessItem item;
    ExhibitorInfoFragment infoFragment;
    private FavoriteService favorites;

    /**
     * Measured once by the global layout listener in onCreate, so both heights read 0 before the
     * first layout pass.
     */
    private int headerStartHeight;
    private int headerContentHeight;

    /**
     * Created in onCreate before setupTabs, so the note fragment receives this instance and
     * getImageCapture returns the same one.
     */
    private ExhibitorNoteFragment.ImageCapture imageCapture;

    private void bindHeader(BusinessItem item) {
        AppLog.info("ExhibitorViewActivity", "Found item: " + item.id());

        app.trackEvent(AnalyticsConstants.EventCategory.Shown, item.getType(), item);

        ImageButton backButton = (ImageButton) findViewById(R.id.header_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView title = (TextView) findViewById(R.id.header_title);
        title.setText(item.getName());

        View headerLine = findViewById(R.id.header_line);
        headerLine.setBackgroundColor(eventInfo.getPrimaryColor());

        String type = getString(item.getReadableType());

        TextView subtitle = (TextView) findViewById(R.id.header_subtitle);

        // The stand number is appended only when present; for example, type "Exhibitor" with stand
        // "A12" gives "Exhibitor: A12".
        if (item.getStandNo() != null && !item.getStandNo().equals("")) {
            subtitle.setText(String.format ("%s: %s", type, item.getStandNo()));
        } else {
            subtitle.setText(type);
        }

        subtitle.setVisibility(View.VISIBLE);

        NetworkImageView headerImage = (NetworkImageView) findViewById(R.id.header_image);

        EventInfoView infoView = EventInfoView.getViewByType(EventInfoView.ViewKind.BusinessView);
        
        // The event-wide image is applied first. If the business has no logo, the branch below
        // only sets the default image, so this URL stays.
        if (infoView != null && !infoView.getImageUrl().isEmpty()) {
            headerImage.setImageUrl(infoView.getImageUrl(), TFApplication.apiClient.imageLoader);
            headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            headerImage.setPadding(0, 0, 0, 0);
        }
        if (item.getLogotypeUrl() == null || item.getLogotypeUrl().equals("")) {
            headerImage.setPadding(0, 0, 0, 0);
            headerImage.setDefaultImageResId(R.drawable.headerexhibitor);
        } else {
            ImageView.ScaleType scaleType;
            // Restaurant logos are cropped to fill the header; other logos are fitted whole inside
            // a padding of twice config_padding on every side.
            if (item.getType().equals("restaurant")) {
                scaleType = ImageView.ScaleType.CENTER_CROP;

            } else {
                scaleType = ImageView.ScaleType.FIT_CENTER;
            }
            if (scaleType == ImageView.ScaleType.FIT_CENTER) {
                // For example, a config_padding of 8 px gives 16 px on each edge.
                int padding = 2 * getResources().getDimensionPixelSize(R.dimen.config_padding);
                headerImage.setPadding(padding, padding, padding, padding);
            }
            headerImage.setImageUrl(item.getLogotypeUrl(), TFApplication.apiClient.imageLoader);
            headerImage.setScaleType(scaleType);
        }
    }

    public void setupTabs(BusinessItem item) {
        ArrayList<PageFragment> tabs = new ArrayList<>();
        if (item != null) {

            // The info fragment is kept in a field so onActivityResult can update its favorite
            // state. An info fragment that the system recreates puts itself there instead.
            infoFragment = ExhibitorInfoFragment.newInstance(item, eventInfo);
            tabs.add(infoFragment);

            // The contact tab depends only on the address; a business with only a phone or email
            // gets no contact tab.
            if (!item.getAddress().isEmpty()) {
                ContactInfoFragment contactFragment = ContactInfoFragment.newInstance(app, item);
                tabs.add(contactFragment);
            }

            // Joins the business's zone bindings to events in the same zones; exists only checks
            // whether at least one such event is there.
            boolean hasProgram = new Select()
                    .from(BusinessZoneBind.class)
                    .as("b")
                    .join(EventItem.class)
                    .as("e").on("e.zoneId = b.zoneId")
                    .where("businessId = ?", item.id())
                    .exists();

            // Restaurants never get a program tab, even when events match their zone.
            if (!item.getType().equals("restaurant") && hasProgram) {
                tabs.add(ExhibitorProgramFragment.newInstance(item, eventInfo));
            }

            if (eventInfo.isModuleEnabled(EventInfoItem.ModuleType.Notes)) {
                tabs.add(ExhibitorNoteFragment.newInstance(imageCapture, eventInfo, item));
            }
        }

        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), getBaseContext(), tabs);
        ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
        // A limit equal to the tab count keeps every page attached when it is swiped away; for
        // example, four tabs give a limit of four.
        pager.setOffscreenPageLimit(tabs.size());
        pager.setAdapter(pagerAdapter);

        SlidingTabLayout tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        tabLayout.setCustomTabView(R.layout.sliding_tab, 0);
        tabLayout.setSelectedIndicatorColors(eventInfo.getPrimaryColor());
        tabLayout.setViewPager(pager);
        // With only the info tab, the strip of tab titles is hidden.
        if (tabs.size() <= 1) {
            tabLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getCurrentHeaderHeight() {
        // Live height, which changes through setHeaderHeight, unlike the start height captured
        // once.
        return findViewById(R.id.header).getHeight();
    }

    @Override
    public int getHeaderContentHeight() {
        return headerContentHeight;
    }

    @Override
    public int getHeaderStartHeight() {
        return headerStartHeight;
    }

    @Override
    public ExhibitorNoteFragment.ImageCapture getImageCapture() {
        return imageCapture;
    }

    /**
     * An id extra of 0 counts as missing, so the id falls back to the LINK_ARGUMENT string. If
     * that string is missing or not numeric, parseLong throws and the id stays 0.
     */
    protected Long getExhibitorId() {
        Intent intent = getIntent();
        Long exhibitorId = intent.getLongExtra("io.cynevel.intent.exhibitor.id", 0);
        if (exhibitorId == 0) {
            try {
                exhibitorId = Long.parseLong(intent.getStringExtra("LINK_ARGUMENT"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return exhibitorId;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // The image capture sees every result before the checks below can return early.
        imageCapture.handleActivityResult(requestCode, resultCode, intent);

        if (infoFragment == null || item == null || intent == null) {

            AppLog.info("ExhibitorViewActivity",
                    "Missing infoFragment: " + (infoFragment != null) +
                            ", missing item: " + (item != null) +
                            ", missing data: " + (intent != null));
            return;
        }

        // A missing action extra defaults to 0 and falls to the default branch.
        switch (intent.getIntExtra("io.cynevel.intent.login.action", 0)) {
            // Toggle the favorite state of the current item
            case 41:
                if (!favorites.isFavorite(item)) {
                    AppLog.info("ExhibitorViewActivity", "Add favorite: " + item);
                    app.trackEvent(AnalyticsConstants.EventAction.FavoritesAdd, item);


                    // The dialog shows only when no favorite exists yet for this venue and event,
                    // so the check must come before addFavorite adds one.
                    if (!favorites.hasFavorite(eventInfo.venueId, eventInfo.id)) {

                        InfoDialogFragment dialog =
                                InfoDialogFragment.newInstance(R.string.dialog_add_favorite_title,
                                        getString(R.string.dialog_add_exhibitor_favorite_body));
                        dialog.show(getSupportFragmentManager(), "info");
                    }
                    favorites.addFavorite(eventInfo.venueId, eventInfo.id, item);
                } else {
                    AppLog.info("ExhibitorViewActivity", "Remove favorite: " + item);
                    app.trackEvent(AnalyticsConstants.EventAction.FavoritesRemove, item);
                    favorites.removeFavorite(item);
                }
                AppLog.info("ExhibitorViewActivity", "Set favorite: " + favorites.isFavorite(item));
                // The state is read back from the service rather than assumed from the branch
                // taken.
                infoFragment.setFavorite(favorites.isFavorite(item));
                break;
            default:
                AppLog.info("ExhibitorViewActivity", "Unknown intent action");
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called right after finish, so the slide animation replaces the default closing
        // transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.exhibitor_view_activity);

        imageCapture = new ExhibitorNoteFragment.ImageCapture(this);
        favorites = app.getFavoriteService();

        Long exhibitorId = getExhibitorId();

        item = new Select().from(BusinessItem.class).where("id = ?", exhibitorId).executeSingle();

        if (item != null) {
            bindHeader(item);
            setupTabs(item);
        } else {
            AppLog.info("ExhibitorViewActivity", "Couldn't find bussiness with id: " + exhibitorId + ", trying fetching...");

            // Binding is posted with runOnUiThread because it touches views; on error the screen
            // keeps its unbound layout.
            BusinessItem.fetch(exhibitorId, new ResultCallback<BusinessItem>() {
                @Override
                public void onSuccess(final BusinessItem item) {
                    ExhibitorViewActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ExhibitorViewActivity.this.item = item;
                            bindHeader(item);
                            setupTabs(item);
                        }
                    });
                }

                @Override
                public void onError(Error error) {
                    AppLog.debug("ExhibitorViewActivity", "Error fetching business, error: " + error.getMessage());
                }
            });
        }

        // Record the initial header heights once the layout has been measured
        final View headerView = findViewById(R.id.header);
        headerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                headerStartHeight = findViewById(R.id.header).getHeight();
                headerContentHeight = findViewById(R.id.header_container).getHeight();

                // Removing the listener stops later layouts, including those caused by
                // setHeaderHeight, from overwriting the start heights.
                headerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen counts again.
        app.trackScreen(AnalyticsConstants.Screen.Details);
    }

    @Override
    public void setHeaderHeight(int height) {
        final View header = findViewById(R.id.header);
        LinearLayout.LayoutParams headerLayout = (LinearLayout.LayoutParams) header.getLayoutParams();
        headerLayout.height = height;
        // Weight 0 makes the fixed height take effect instead of a share of leftover space in the
        // parent LinearLayout.
        headerLayout.weight = 0;
        header.requestLayout();
    }
}
