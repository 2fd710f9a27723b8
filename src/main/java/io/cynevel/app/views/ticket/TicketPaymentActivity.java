/*
 * Payment screen. setupViews styles the header, finds the status and state views and calls
 * sendOrder. sendOrder builds the order JSON from the intent extras and the user's phone number
 * and posts it with this activity as the callback. onSuccess reads data.status from the response
 * and shows the paid or unpaid text. onError shows an error state whose retry calls sendOrder
 * again.
 */
package io.cynevel.app.views.ticket;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import io.cynevel.app.TFApplication;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.util.http.HttpResponse;
import io.cynevel.app.util.http.ResponseCallback;
import io.cynevel.app.views.BaseActivity;
import io.cynevel.app.widgets.HeaderView;
import io.cynevel.app.widgets.StateView;
import io.cynevel.sdw.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the order for the chosen ticket type and amount, with the buyer's phone number, and shows
 * whether it is paid. TicketPaymentActivity_ runs setupViews() once the layout is set and moves the
 * HTTP callbacks onto the UI thread.
 */
@SuppressLint("Registered")
public class TicketPaymentActivity extends BaseActivity implements ResponseCallback
{
	private StateView stateView;
	private TextView statusText;

	protected void setupViews()
	{
		// The views are looked up here, so setupViews must run after the layout is set.
		HeaderView header = (HeaderView) findViewById(R.id.header);
		header.setLineColor(eventInfo.getPrimaryColor());
		header.setBackgroundColor(eventInfo.getBackgroundColor());
		header.setImageVisible(false);
		header.setTitle(getIntent().getStringExtra("io.cynevel.intent.ticket.name"));

		statusText = (TextView) findViewById(R.id.payment_status);
		stateView = (StateView) findViewById(R.id.multistate);
		stateView.setOnTapToRetryClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendOrder();
			}
		});

		sendOrder();
	}

	private void sendOrder()
	{
		// Each send, a retry included, puts the state view back into loading.
		stateView.showLoading();

		Intent intent = getIntent();
		JSONObject order = new JSONObject();
		try {
			// Missing extras give ticket type 0 and amount 1. The amount is read as an int,
			// matching the int extra that TicketAmountActivity adds.
			order.put("ticketTypeId", intent.getIntExtra("io.cynevel.intent.ticket.type", 0));
			order.put("amount", intent.getIntExtra("io.cynevel.intent.ticket.amount", 1));
			order.put("phoneNumber", app.getUserManager().getPhoneNumber());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The {http} and {eventId} placeholders are filled from the path params that TFApplication
		// set on the shared client.
		TFApplication.apiClient.postJsonAsync("{http}/events/{eventId}/orders", order, this);
	}

	/**
	 * Only an order the payment service reports as paid counts as paid.
	 */
	@Override
	public void onSuccess(HttpResponse response)
	{
		JSONObject data = response.getJson().optJSONObject("data");
		// A missing data object gives "", and optString gives "" for a missing status, so both
		// cases end as unpaid.
		String status = data != null ? data.optString("status") : "";
		AppLog.info("TicketPaymentActivity", "Order status: " + status);

		statusText.setText("paid".equals(status) ? R.string.ticket_payment_paid : R.string.ticket_payment_unpaid);
		stateView.showContent();
	}

	@Override
	public void onError(HttpResponse response)
	{
		AppLog.info("TicketPaymentActivity", "Order failed: " + response.getError());
		stateView.showErrorWithRetry(getString(R.string.ticket_payment_error));
	}
}
