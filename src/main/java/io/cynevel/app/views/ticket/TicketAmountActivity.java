/*
 * Ticket purchase screen driven by setupViews, which the subclass calls once the views are bound.
 * setupViews reads the ticket extras, styles the header and title block, and wires the terms link,
 * the amount buttons and the buy button. setAmount keeps the amount at least 1 and refreshes the
 * amount and total texts. Buy starts PhoneActivity for a result, and only RESULT_OK for
 * REQUEST_PHONE starts TicketPaymentActivity_ with the original extras plus the chosen amount.
 */
package io.cynevel.app.views.ticket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import io.cynevel.app.views.BaseActivity;
import io.cynevel.app.views.WebActivity;
import io.cynevel.app.views.phone.PhoneActivity;
import io.cynevel.app.widgets.HeaderView;
import io.cynevel.sdw.R;

/**
 * Shows the ticket type described by the io.cynevel.intent.ticket.* extras and lets the user choose
 * how many to buy. The buyer is identified by phone (PhoneActivity) before the order goes on to
 * TicketPaymentActivity_.
 */
@SuppressLint("Registered")
public class TicketAmountActivity extends BaseActivity
{
	/**
	 * Request code used to recognise PhoneActivity's result in onActivityResult.
	 */
	private static final int REQUEST_PHONE = 1;

	protected HeaderView header;
	protected View titleContainer;
	protected TextView category;
	protected TextView name;
	protected TextView description;
	protected TextView price;
	protected TextView amountText;
	protected TextView total;
	protected TextView terms;
	protected Button decrease;
	protected Button increase;
	protected Button buy;

	private int amount = 1;
	/**
	 * Price in hundredths of the shown unit; the price and total texts show it divided by 100.
	 */
	private long ticketPrice;

	protected void setupViews()
	{
		final Intent intent = getIntent();
		// A missing price extra gives 0, so the price and total show "0 :-".
		ticketPrice = intent.getLongExtra("io.cynevel.intent.ticket.price", 0L);
		// Without these extras, the text is opaque white on an opaque black title block.
		int textColor = intent.getIntExtra("io.cynevel.intent.ticket.textcolor", 0xFFFFFFFF);
		final int backgroundColor = intent.getIntExtra("io.cynevel.intent.ticket.bgcolor", 0xFF000000);

		header.setLineColor(eventInfo.getPrimaryColor());
		header.setBackgroundColor(eventInfo.getBackgroundColor());
		header.setImageVisible(false);
		header.setTitle(intent.getStringExtra("io.cynevel.intent.ticket.name"));

		titleContainer.setBackgroundColor(backgroundColor);
		category.setTextColor(textColor);
		category.setText(intent.getStringExtra("io.cynevel.intent.ticket.category"));
		name.setTextColor(textColor);
		name.setText(intent.getStringExtra("io.cynevel.intent.ticket.name"));
		description.setText(intent.getStringExtra("io.cynevel.intent.ticket.description"));
		// Integer division drops the remainder, so a price of 1999 shows as "19 :-".
		price.setText(Long.toString(ticketPrice / 100) + " :-");

		final String termsUrl = intent.getStringExtra("io.cynevel.intent.ticket.termurl");
		// The terms link is hidden when no URL is given. Its listener opens WebActivity with the
		// same background colour as the title block.
		terms.setVisibility(termsUrl == null || termsUrl.isEmpty() ? View.GONE : View.VISIBLE);
		terms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent web = new Intent(TicketAmountActivity.this, WebActivity.class);
				web.putExtra("io.cynevel.intent.web.url", termsUrl);
				web.putExtra("io.cynevel.intent.web.title", getString(R.string.ticket_terms));
				web.putExtra("io.cynevel.intent.web.color", backgroundColor);
				startActivity(web);
			}
		});

		decrease.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setAmount(amount - 1);
			}
		});
		increase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setAmount(amount + 1);
			}
		});

		buy.setBackgroundColor(eventInfo.getPrimaryColor());
		buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(TicketAmountActivity.this, PhoneActivity.class), REQUEST_PHONE);
			}
		});

		// Renders the starting amount of 1 and its total before any tap.
		setAmount(amount);
	}

	/**
	 * At least one ticket is bought.
	 */
	private void setAmount(int amount)
	{
		// For example, pressing decrease at 1 asks for 0, which is raised back to 1.
		this.amount = Math.max(1, amount);
		amountText.setText(Integer.toString(this.amount));
		// The product is taken in long before dividing, so 1999 times 3 gives 5997, which shows as
		// "59 :-".
		total.setText(Long.toString(ticketPrice * this.amount / 100) + " :-");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// The order goes on only once the buyer's phone number is known.
		if (requestCode == REQUEST_PHONE && resultCode == Activity.RESULT_OK) {
			Intent payment = new Intent(this, TicketPaymentActivity_.class);
			// All extras of this screen's intent are copied, so the payment screen gets the ticket
			// type and name; the amount is added as an int extra.
			payment.putExtras(getIntent());
			payment.putExtra("io.cynevel.intent.ticket.amount", amount);
			startActivity(payment);
		}
	}
}
