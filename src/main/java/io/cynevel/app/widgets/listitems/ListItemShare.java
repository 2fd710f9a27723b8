/*
 * Shows a share row whose click sends plain text through the system share action. bindShareContent
 * sets the label and share icon and hides the row. setText with venue, event and a Favoritable
 * builds a Branch content object and requests a short link asynchronously. When the link arrives,
 * it formats the message and passes it to setText(String), which shows the row and attaches the
 * click handler.
 */
package io.cynevel.app.widgets.listitems;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;
import io.cynevel.app.service.Favoritable;
import io.cynevel.app.widgets.ClickableArea;
import io.cynevel.sdw.R;

public class ListItemShare extends RelativeLayout {

    /**
     * These views are assigned from outside this class, for example by ListItemShare_ in
     * onViewChanged, and must be set before bindShareContent or setText runs.
     */
    protected TextView label;
    protected ImageView image;

    protected ClickableArea clickableArea;

    public ListItemShare(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindShareContent() {
        label.setText(getContext().getString(R.string.list_item_share_text));
        image.setImageResource(R.drawable.ic_share);
        image.setVisibility(VISIBLE);

        setVisibility(GONE);
    }

    public void setText(Long venueId, Long eventId, final Favoritable f) {
        // The Branch work runs only when the bnc_app_uri string resource is non-empty; otherwise
        // visibility is left as it was, so a row hidden by bindShareContent stays hidden.
        if (!getContext().getString(R.string.bnc_app_uri).isEmpty()) {

            // The row becomes visible before the link exists; this class sets the click handler
            // only once the callback succeeds.
            setVisibility(VISIBLE);

            // venueId and eventId must be non-null because toString is called on them directly.
            BranchUniversalObject branchUniversalObject = new BranchUniversalObject()
                    .setTitle(f.getName())
                    .setContentDescription(f.getSubtitle(getContext()))
                    .setContentImageUrl(f.getImage())
                    .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                    .addContentMetadata("venue", venueId.toString())
                    .addContentMetadata("event", eventId.toString())
                    .addContentMetadata("id", "" + f.id())
                    .addContentMetadata("type", f.getBranchType());

            LinkProperties linkProperties = new LinkProperties()
                    .setChannel("android")
                    .setFeature("sharing");

            branchUniversalObject.generateShortUrl(getContext(), linkProperties, new Branch.BranchLinkCreateListener() {
                @Override
                public void onLinkCreate(String url, BranchError error) {
                    if (error == null) {
                        // The subtitle is included only when non-empty; otherwise the shorter
                        // format takes just the URL and name.
                        if (!f.getSubtitle(getContext()).isEmpty()) {
                            setText(getContext().getString(R.string.list_item_share_content, url, f.getName(), f.getSubtitle(getContext())));
                        } else {
                            setText(getContext().getString(R.string.list_item_share_content_short, url, f.getName()));
                        }
                    } else {
                        // A failed link request hides the row instead of leaving it shown without
                        // a share action.
                        setVisibility(GONE);
                    }
                }
            });
        }
    }

    public void setText(final String text) {
        setVisibility(VISIBLE);

        // The listener captures the text, so each call replaces the previous handler and message.
        clickableArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, text);
                intent.setType("text/plain");
                getContext().startActivity(intent);
            }
        });
    }
}
