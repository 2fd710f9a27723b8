/*
 * Tests the ticket store from Home's store tile through to payment, with a screen tall enough to
 * show that tile. dayPass waits for the Tickets tile, opens the store, checks which types are
 * listed and taps the day pass, returning the intent for its amount screen. The tests check that
 * intent's extras, the date line of a type without description, and the path from amount to
 * payment through the phone screen's result. A last test starts payment directly from an intent
 * and checks the unpaid message.
 */
package io.cynevel.app.views.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import io.cynevel.app.StartChain;
import io.cynevel.app.TFApplication;
import io.cynevel.app.TestBackend;
import io.cynevel.app.component.ItemViewHolder;
import io.cynevel.app.model.TicketType;
import io.cynevel.app.views.home.HomeActivity;
import io.cynevel.app.views.phone.PhoneActivity;
import io.cynevel.sdw.R;

@RunWith(RobolectricTestRunner.class)
// a screen tall enough to show Home's store tile
@Config(qualifiers = "h2000dp")
public class TicketActivityTest {
    private TFApplication app;
    private HomeActivity home;

    @Before
    public void startApp() {
        app = (TFApplication) RuntimeEnvironment.getApplication();
        TestBackend.start();
        home = StartChain.launch(HomeActivity.class);
        // Discards Home's own starts so that the next start seen is the tile's.
        StartChain.dropStarted();
    }

    @After
    public void stopBackend() {
        TestBackend.stop();
    }

    /** The amount screen of the day pass, opened from Home's store tile. */
    private Intent dayPass() {
        // the grid lays its tiles out in the background
        for (int i = 0; i < 100 && !StartChain.visibleTexts(home).contains("Tickets"); i++) {
            StartChain.idle(100);
        }
        StartChain.tap(home, "Tickets");
        Activity store = StartChain.start(StartChain.nextStarted());
        StartChain.idle(1000);
        List<String> shown = StartChain.visibleTexts(store);
        assertTrue(shown.toString(), shown.contains("Three-day pass"));
        assertTrue(shown.stream().anyMatch(text -> text.startsWith("Entry for one day. ")));
        // Early bird must not be listed, so the store shows only some of the ticket types.
        assertFalse(shown.contains("Early bird"));
        StartChain.tap(store, "Day pass");
        return StartChain.nextStarted();
    }

    @Test
    public void theStoreListsTheEnabledTypesAndARowOpensItsAmountScreen() {
        Intent amount = dayPass();
        assertEquals(TicketAmountActivity_.class.getName(), amount.getComponent().getClassName());
        // A missing extra reads as the default 0 or null, which would fail these checks.
        assertEquals(1, amount.getIntExtra("io.cynevel.intent.ticket.type", 0));
        assertEquals("Day pass", amount.getStringExtra("io.cynevel.intent.ticket.name"));
        assertEquals(25000L, amount.getLongExtra("io.cynevel.intent.ticket.price", 0));
    }

    @Test
    public void aTicketWithoutDescriptionShowsItsDates() throws Exception {
        TicketListAdapter adapter = new TicketListAdapter(home);
        // org.json accepts single-quoted strings, so the JSON can be written without escapes. The
        // type has no description field.
        adapter.addItems(new ArrayList<>(List.of(new TicketType(new JSONObject(
                "{'id':5,'name':'Pass','price':0,'validFrom':'2027-06-08T00:00:00','validTo':'2027-06-10T00:00:00','enabled':true}")))));
        // A bare FrameLayout serves as parent, with view type 0.
        ItemViewHolder row = adapter.onCreateViewHolder(new FrameLayout(home), 0);
        adapter.onBindViewHolder(row, 0);
        TextView dates = (TextView) row.itemView.findViewById(R.id.item_description);
        assertEquals(View.VISIBLE, dates.getVisibility());
        // Only the " - " between the two dates is checked, so the date format and time zone don't
        // matter.
        assertTrue(dates.getText().toString(), dates.getText().toString().contains(" - "));
    }

    @Test
    public void theAmountChosenGoesOnToPaymentOnceThePhoneIsKnown() {
        // With the number already stored, the phone screen finishes with RESULT_OK as soon as it
        // starts.
        app.getUserManager().savePhoneNumber("+46701234567");
        Activity amount = StartChain.start(dayPass());
        amount.findViewById(R.id.amount_increase).performClick();
        // One tap raises the amount from 1 to 2 (see the extra checked below); 2 × 25000 = 50000
        // shows as 500 :-, so the price is counted in hundredths of the shown unit.
        assertTrue(StartChain.visibleTexts(amount).contains("500 :-"));

        amount.findViewById(R.id.buy).performClick();
        // Buy starts the phone screen for a result, which is read here from the shadow.
        ShadowActivity.IntentForResult phone = shadowOf(amount).getNextStartedActivityForResult();
        assertEquals(PhoneActivity.class.getName(), phone.intent.getComponent().getClassName());
        Activity known = StartChain.start(phone.intent);
        // The phone screen's result is handed back by hand, with its own code and data, so that
        // the amount screen reacts as it would on a device.
        shadowOf(amount).receiveResult(phone.intent, shadowOf(known).getResultCode(), shadowOf(known).getResultIntent());

        Intent payment = StartChain.nextStarted();
        assertEquals(TicketPaymentActivity_.class.getName(), payment.getComponent().getClassName());
        // The chosen amount and the type both travel on to payment.
        assertEquals(2, payment.getIntExtra("io.cynevel.intent.ticket.amount", 0));
        assertEquals(1, payment.getIntExtra("io.cynevel.intent.ticket.type", 0));
    }

    @Test
    public void thePaymentStandInLeavesTheOrderUnpaid() {
        // Started directly from an intent carrying type 2 and amount 3, without going through the
        // store.
        Activity payment = StartChain.start(new Intent(app, TicketPaymentActivity_.class)
                .putExtra("io.cynevel.intent.ticket.type", 2)
                .putExtra("io.cynevel.intent.ticket.amount", 3));
        StartChain.idle(1000);
        assertTrue(StartChain.visibleTexts(payment).contains(payment.getString(R.string.ticket_payment_unpaid)));
    }
}
