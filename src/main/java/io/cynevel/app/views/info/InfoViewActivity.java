/*
 * Shows an information page as ViewActivity does, adding an icon button that opens the ticket
 * screen when the Store module is enabled.
 */
package io.cynevel.app.views.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import io.cynevel.app.model.eventinfo.EventInfoItem;
import io.cynevel.app.views.ViewActivity;
import io.cynevel.app.views.ticket.TicketActivity_;
import io.cynevel.sdw.R;

public class InfoViewActivity extends ViewActivity implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        startActivity(new Intent(getBaseContext(), TicketActivity_.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without Store no button is set, so this activity's onClick has nothing to trigger it
        // here.
        if (eventInfo.isModuleEnabled(EventInfoItem.ModuleType.Store)) {
            setIconButton(R.string.ticket_buy_text_button, this);
        }
    }
}
