/*
 * Shows one detail screen with a header and an HTML body. onCreate locks portrait and calls
 * loadViewFromLink, which reads LINK_ARGUMENT as a stored view id. A view whose type maps to a
 * LinkAction is handed on to that action's activity, any other view is shown from its stored data,
 * and a missing id or non-numeric argument falls back to header, text and image extras on the
 * intent. Links inside the body open WebActivity.
 */
package io.cynevel.app.views;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.cynevel.app.AnalyticsConstants;
import io.cynevel.app.model.eventinfo.EventInfoView;
import io.cynevel.app.model.eventinfo.LinkAction;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.widgets.ExpandableTextView;
import io.cynevel.app.widgets.HeaderView;
import io.cynevel.app.widgets.ScrollObservingScrollView;
import io.cynevel.sdw.R;

public class ViewActivity extends MenuActivity {


    /**
     * Fills the screen from a stored view, substituting the no_content string for empty text, and
     * records the view id as shown in analytics.
     */
    private void showEventInfo(EventInfoView view) {
        /** Final info string */
        String text = view.getText();
        if (text == null || text.isEmpty()) {
            text = getString(R.string.no_content);
        }


        HeaderView headerView = (HeaderView)findViewById(R.id.header);
        headerView.setTitle(view.getTitle());
        headerView.setSubtitle(view.getSubtitle(getBaseContext()));
        headerView.setImageSource(view.getImageUrl());
        headerView.setLineColor(eventInfo.getPrimaryColor());

        setContentText(text);

        ScrollObservingScrollView scrollView =
                (ScrollObservingScrollView) findViewById(R.id.scrollView);
        scrollView.headerListener = headerView;

        app.trackEvent(AnalyticsConstants.EventAction.ShownInformation, view.getId());
    }

    /** Closes this screen and opens the given activity with the same link argument. */
    private void openLinkedActivity(final Class<?> activity) {
        // Posting with a zero delay runs the switch on a later pass of the main loop, after
        // onCreate has returned; the new screen receives the same LINK_ARGUMENT string.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                Intent intent = new Intent(getBaseContext(), activity);
                intent.putExtra("LINK_ARGUMENT", getIntent().getStringExtra("LINK_ARGUMENT"));
                startActivity(intent);
            }
        }, 0);
    }

    private void setContentText(String text) {
        ExpandableTextView expandableTextView = (ExpandableTextView)findViewById(R.id.content);
        // Links in the body open WebActivity with the link's URL and the primary colour under the
        // keys WebActivity reads, sliding in from the right.
        expandableTextView.setExpandable(false);
        expandableTextView.setTextHtml(text);
        expandableTextView.setOnLinkClickable(new ExpandableTextView.OnLinkClickListener() {
            @Override
            public void onLinkClick(View view, URLSpan span) {
                Intent intent = new Intent(getBaseContext(), WebActivity.class);
                intent.putExtra("io.cynevel.intent.web.url", span.getURL());
                intent.putExtra("io.cynevel.intent.web.color", eventInfo.getPrimaryColor());
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            }
        });
    }

    private void loadFromIntent() {
        Intent intent = getIntent();

        // Headerview
        String header = intent.getStringExtra("io.cynevel.intent.view.header");
        String subheader = intent.getStringExtra("io.cynevel.intent.view.subheader");
        String text = intent.getStringExtra("io.cynevel.intent.view.text");
        String imageSource = intent.getStringExtra("io.cynevel.intent.view.image_source");
        // Absent extras give null strings, resource 0 and the event primary colour for the line;
        // the header image is set from both the source extra and the resource extra.
        int imageResource = intent.getIntExtra("io.cynevel.intent.view.mage_resource", 0);
        int lineColor = intent.getIntExtra("io.cynevel.intent.view.line", eventInfo.getPrimaryColor());

        /** Final info string */
        if (text == null || text.isEmpty()) {
            text = getString(R.string.no_content);
        }

        HeaderView headerView = (HeaderView)findViewById(R.id.header);
        headerView.setTitle(header);
        headerView.setSubtitle(subheader);
        headerView.setImageSource(imageSource);
        headerView.setImageResource(imageResource);
        headerView.setLineColor(lineColor);

        setContentText(text);

        ScrollObservingScrollView scrollView =
                (ScrollObservingScrollView) findViewById(R.id.scrollView);
        scrollView.headerListener = headerView;
    }

    public void setIconButton(int resourceId, View.OnClickListener onClickListener) {
        TextView imageText = (TextView) findViewById(R.id.icon_image);

        // Set the icon height to 60dp
        int heightInPixels =  (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        ViewGroup.LayoutParams layoutParams = imageText.getLayoutParams();
        layoutParams.height = heightInPixels;
        imageText.setLayoutParams(layoutParams);

        imageText.setBackgroundColor(eventInfo.getPrimaryColor());
        // resourceId is read as a text resource and shown as the view's text, not as an image.
        imageText.setText(getResources().getText(resourceId));
        imageText.setOnClickListener(onClickListener);
        imageText.setVisibility(View.VISIBLE);
    }

    public void loadViewFromLink() {
        try {
            // Long.parseLong throws NumberFormatException for a missing argument as well as for
            // non-numeric text, so both land in the catch and fall back to the intent extras.
            Long viewId = Long.parseLong(getIntent().getStringExtra("LINK_ARGUMENT"));

            EventInfoView infoView = EventInfoView.getViewById(viewId);
            AppLog.info("ViewActivity", "Open view: " + infoView);
            if (infoView != null) {
                // A view type that has a LinkAction is not drawn here; the screen is replaced by
                // that action's activity.
                LinkAction action = LinkAction.fromType(infoView.getType());
                if (action != null) {
                    openLinkedActivity(action.getActivity());
                } else {
                    showEventInfo(infoView);
                }
            } else {
                loadFromIntent();
            }
        } catch (NumberFormatException f) {
            loadFromIntent();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // Closing slides the screen back out to the left.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.view_activity);

        loadViewFromLink();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The screen view is tracked on every start, not only on creation.
        app.trackScreen(AnalyticsConstants.Screen.Details);
    }
}
