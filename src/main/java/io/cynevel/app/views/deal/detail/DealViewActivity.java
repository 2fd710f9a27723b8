/*
 * Shows a single deal. The deal id comes from the launching intent, the deal and its business are
 * read from the local ActiveAndroid database, and the header, prices, exhibitor row and location
 * links are filled from them. The view fields are assigned by DealViewActivity_ before it calls
 * loadDeal, so loadDeal must run only after the layout is set. A missing deal closes the screen; a
 * missing business leaves the subtitle null and skips the zones.
 */
package io.cynevel.app.views.deal.detail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activeandroid.query.Select;

import io.cynevel.app.AnalyticsConstants;
import io.cynevel.app.model.BusinessItem;
import io.cynevel.app.model.DealItem;
import io.cynevel.app.model.eventinfo.EventInfoItem;
import io.cynevel.app.model.map.ZoneItem;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.views.MenuActivity;
import io.cynevel.app.views.exhibitor.detail.ExhibitorViewActivity;
import io.cynevel.app.views.map.MapActivity;
import io.cynevel.app.widgets.ClickableArea;
import io.cynevel.app.widgets.CustomTextView;
import io.cynevel.app.widgets.GeneralItemView;
import io.cynevel.app.widgets.HeaderView;
import io.cynevel.sdw.R;

import java.util.List;

@SuppressLint("Registered")
public class DealViewActivity extends MenuActivity {

    protected HeaderView header;

    protected TextView description;
    protected TextView offerPrice;
    protected TextView regularPrice;
    protected LinearLayout exhibitorContainer;
    protected GeneralItemView exhibitorContent;


    /**
     * Adds one tappable row per zone under the location section; each row opens the map focused on
     * that zone's id.
     */
    private void showZones(final BusinessItem business) {
        List<ZoneItem> zones = business.getZones();
        AppLog.info("DealViewActivity", "Zones found " + zones.size() + ": " + zones);

        // The section is made visible only when the event has the Map module enabled and the
        // business has at least one zone; otherwise this method changes nothing.
        if(eventInfo.isModuleEnabled(EventInfoItem.ModuleType.Map) && zones.size() > 0) {

            LinearLayout locationSection = (LinearLayout)findViewById(R.id.location);
            locationSection.setVisibility(View.VISIBLE);

            String locationHeaderText = getResources().getString(R.string.location).toUpperCase();
            CustomTextView locationHeader = (CustomTextView)locationSection.findViewById(R.id.header);
            locationHeader.setText(locationHeaderText);

            for(final ZoneItem zone : zones) {
                // Inflated with attachToRoot false so the layout params come from the parent, then
                // added explicitly at the end of the loop body.
                ClickableArea clickableArea = (ClickableArea)getLayoutInflater().inflate(R.layout.item_clickable, locationSection,false);

                View.OnClickListener mapListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent mapIntent = new Intent(getBaseContext(), MapActivity.class);
                        mapIntent.putExtra("io.cynevel.intent.map.zoneid", zone.id());
                        startActivity(mapIntent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                    }
                };

                clickableArea.setOnClickListener(mapListener);

                String navigateString = getString(R.string.navigate) + " " + zone.getName();

                TextView itemText = (TextView)clickableArea.findViewById(R.id.item_text);
                itemText.setText(navigateString);
                ImageView iconView = (ImageView)clickableArea.findViewById(R.id.item_image);
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(R.drawable.ic_location);
                locationSection.addView(clickableArea);
            }
        }

    }

    /**
     * A null business, whose row is missing, hides the exhibitor row and shows no zones.
     */
    private void bindDeal(final DealItem deal, final BusinessItem business) {
        // Bind sections
        description.setText(deal.getDescription());
        offerPrice.setText(deal.offerPrice);
        regularPrice.setText(deal.regularPrice);
        // OR-ing keeps the existing paint flags while adding strike-through to the regular price.
        regularPrice.setPaintFlags(regularPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        ((TextView)exhibitorContainer.findViewById(R.id.header)).setText(R.string.header_exhibitor);
        // The business is read only when the row is tapped, not when the listener is built.
        View.OnClickListener exhibitorListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent viewExhibitorIntent = new Intent(getBaseContext(), ExhibitorViewActivity.class);
                viewExhibitorIntent.putExtra("io.cynevel.intent.exhibitor.id", business.id());
                startActivity(viewExhibitorIntent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            }
        };

        exhibitorContent.setItem(eventInfo.venueId, eventInfo.id, business, exhibitorListener);


        if (business != null) {
            showZones(business);
        }
    }

    private void bindHeader(DealItem deal, BusinessItem business) {
        header.setTitle(deal.getTitle());
        header.setSubtitle(business != null ? business.getName() : null);
        header.setLineColor(eventInfo.getPrimaryColor());
        header.setImageSource(deal.getImageUrl(), ImageView.ScaleType.CENTER_CROP);
    }

    protected Long getDealId() {
        Intent intent = getIntent();
        // A missing long extra yields 0, which is treated as "no id" and triggers the fallback to
        // the string argument.
        Long dealId = intent.getLongExtra("io.cynevel.intent.deal.id", 0);

        if (dealId == 0) {
            try {
                // Long.parseLong throws NumberFormatException for both null and non-numeric text.
                // A missing or bad LINK_ARGUMENT therefore leaves the id at 0, and the lookup
                // below finds nothing unless a deal has id 0.
                dealId = Long.parseLong(intent.getStringExtra("LINK_ARGUMENT"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return dealId;
    }

    protected void loadDeal() {
        // Fixes this screen to portrait before any binding happens.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Long dealId = getDealId();
        AppLog.info("DealViewActivity", "Viewing deal id is: " + dealId);

        // executeSingle returns the first matching row or null, which selects the not-found
        // branch.
        DealItem deal = new Select().from(DealItem.class).where("id = ?", dealId).executeSingle();
        if (deal != null) {
            // This lookup may return null; bindHeader and bindDeal cope with that case.
            BusinessItem business = new Select().from(BusinessItem.class).where("id = ?", deal.businessId).executeSingle();
            bindHeader(deal, business);
            bindDeal(deal, business);

            // Deal id and type for user events
            app.trackEvent(AnalyticsConstants.EventCategory.Shown, deal.getType(), deal.id());
        } else {
            AppLog.error("DealViewActivity", "Could not find deal");
            // Closing the screen is the only handling for an unknown id, including the 0 that
            // getDealId returns when no usable id was given.
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Screen tracking runs on every start, including returns from the map or exhibitor
        // screens. The Shown event, by contrast, is sent only from loadDeal.
        app.trackScreen(AnalyticsConstants.Screen.Deal);
    }
}
