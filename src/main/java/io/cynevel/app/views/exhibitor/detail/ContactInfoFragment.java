/*
 * Shows a business's address, phone number and email as separate rows of one contact page, and
 * only the rows whose value is non-empty are made visible. The business comes from newInstance or,
 * after the system recreates the fragment, from a database lookup in onCreateView by the id saved
 * in the arguments. Both business and app must be set before the three bind methods run. Tapping a
 * row records an analytics event through app and then starts a platform intent: a map search, the
 * dialer or an email composer.
 */
package io.cynevel.app.views.exhibitor.detail;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.activeandroid.query.Select;

import io.cynevel.app.AnalyticsConstants;
import io.cynevel.app.TFApplication;
import io.cynevel.app.component.PageFragment;
import io.cynevel.app.model.BusinessItem;
import io.cynevel.app.widgets.ClickableArea;
import io.cynevel.sdw.R;

/**
 * One page of the exhibitor detail pager; getTitleResId supplies the tab title.
 */
public class ContactInfoFragment extends PageFragment {

    /**
     * Null after recreation, because only the id survives in the arguments; onCreateView treats
     * that null as the signal to reload.
     */
    private BusinessItem business;
    private TFApplication app;

    /**
     * The business and app are stored in fields. The arguments bundle keeps only the business id,
     * for a fragment that the system recreates.
     */
    public static ContactInfoFragment newInstance(TFApplication app, BusinessItem business) {
        ContactInfoFragment fragment = new ContactInfoFragment();
        fragment.business = business;
        fragment.app = app;
        Bundle args = new Bundle();
        // onCreateView reads this key back; ExhibitorViewActivity reads an intent extra under the
        // same key text.
        args.putLong("io.cynevel.intent.exhibitor.id", business.id());
        fragment.setArguments(args);
        return fragment;
    }

    private void bindEmail(View parent) {
        // When the email is null or empty, nothing is bound and the row keeps whatever visibility
        // the layout gives it.
        if (business.getEmail() != null && !business.getEmail().isEmpty()) {
            final View email = parent.findViewById(R.id.email);
            TextView emailHeader = (TextView) email.findViewById(R.id.header);
            TextView emailText = (TextView) email.findViewById(R.id.item_text);

            ClickableArea itemClick = (ClickableArea) email.findViewById (R.id.clickable);

            itemClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    app.trackEvent(AnalyticsConstants.EventAction.UIEmail, business);

                    // ACTION_SENDTO with a mailto URI offers only apps that handle mail, with the
                    // address already filled in.
                    Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto", business.getEmail(), null));
                    startActivity(i);
                }
            });

            emailHeader.setText(getResources().getString(R.string.contact_email).toUpperCase());
            emailText.setText(business.getEmail());
            email.setVisibility(View.VISIBLE);
        }
    }

    private void bindAddress(View parent) {
        if (business != null && !business.getAddress().isEmpty()) {
            final View address = parent.findViewById(R.id.address);
            TextView addressHeader = (TextView) address.findViewById(R.id.header);
            TextView addressText = (TextView) address.findViewById(R.id.item_text);

            ClickableArea itemClick = (ClickableArea) address.findViewById (R.id.clickable);
            itemClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    app.trackEvent(AnalyticsConstants.EventAction.UIExternalMap, business);
                    // Produces one line such as "Street 1, 12345 Town, Country", which the map app
                    // searches for.
                    String url =
                            business.getAddress() + ", " +
                            business.zipCode + " " + business.getCity() + ", " +
                            business.getCountry();
                    // The geo:0,0 form with a q parameter asks for a text search rather than a
                    // fixed point; Uri.encode escapes the commas and spaces.
                    Uri uri = Uri.parse("geo:0,0?q=" + Uri.encode(url));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // Only the app with this package name can receive the intent.
                    intent.setPackage("com.google.android.apps.maps");
                    startActivity(intent);
                }
            });

            addressHeader.setText(getResources().getString(R.string.contact_address).toUpperCase());

            // Same parts as the map query, but split across three lines by br tags, which
            // Html.fromHtml turns into line breaks.
            String addressHtml =
                    business.getAddress() + "<br />" +
                    business.zipCode + " " + business.getCity() + "<br />" +
                    business.getCountry();
            // The 1.2 multiplier adds space between the three address lines.
            addressText.setLineSpacing(0f, 1.2f);
            addressText.setText (Html.fromHtml(addressHtml));

            ImageView mapIcon = (ImageView) address.findViewById(R.id.item_image);
            mapIcon.setVisibility(View.VISIBLE);
            mapIcon.setImageResource(R.drawable.ic_map);

            address.setVisibility(View.VISIBLE);
        }
    }

    private void bindPhone(View parent) {
        if (business != null && business.getPhoneNumber() != null && !business.getPhoneNumber().isEmpty()) {
            final View phone = parent.findViewById(R.id.phone);
            TextView phoneHeader = (TextView) phone.findViewById(R.id.header);
            TextView phoneText = (TextView) phone.findViewById(R.id.item_text);
            ClickableArea itemClick = (ClickableArea) phone.findViewById (R.id.clickable);
            itemClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    app.trackEvent(AnalyticsConstants.EventAction.UICall, business);

                    // ACTION_DIAL only fills in the dialer; the user still places the call.
                    Uri uri = Uri.fromParts("tel", business.getPhoneNumber(), null);
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    startActivity(intent);
                }
            });

            phoneHeader.setText(getResources().getString(R.string.contact_phone).toUpperCase());
            phoneText.setText (business.getPhoneNumber());

            ImageView phoneIcon = (ImageView) phone.findViewById(R.id.item_image);
            phoneIcon.setVisibility(View.VISIBLE);
            phoneIcon.setImageResource(R.drawable.ic_phone);

            phone.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.contact;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.exhibitor_view_contact_fragment, container, false);
        // A recreated fragment reads its business back from the database.
        if (business == null) {
            // executeSingle returns the row with this id. app is restored here as well, because it
            // was never put in the arguments.
            business = new Select().from(BusinessItem.class).where("id = ?", getArguments().getLong("io.cynevel.intent.exhibitor.id")).executeSingle();
            app = (TFApplication) getActivity().getApplication();
        }

        // The order does not matter, because each bind method touches only its own row.
        bindAddress(parent);
        bindPhone(parent);
        bindEmail(parent);

        return parent;
    }
}
