/*
 * Describes a ticket type offered for an event, parsed from the API's JSON. fetchTicketTypes GETs
 * the list, keeps only enabled types and delivers them on the main thread. buildIntent opens
 * either a web page for types with a link or the amount screen for priced ones.
 */
package io.cynevel.app.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import io.cynevel.app.TFApplication;
import io.cynevel.app.service.ResultCallback;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.util.AppUtils;
import io.cynevel.app.util.http.HttpResponse;
import io.cynevel.app.util.http.ResponseCallback;
import io.cynevel.app.views.WebActivity;
import io.cynevel.app.views.ticket.TicketAmountActivity_;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketType {
    private int id;
    private Date validFrom;
    private Date validTo;
    private String name;
    private String category;
    private String description;
    private Long price;
    private String sponsor;
    private int textColor;
    private int backgroundColor;
    private String link;
    private String termsUrl;
    private boolean enabled;

    /**
     * Defaults are set first, so a null or partly parsed object shows white text on black, costs 0
     * and stays disabled.
     */
    public TicketType(JSONObject json) {
        this.name = "";
        this.category = "";
        this.description = "";
        this.price = 0L;
        this.sponsor = "";
        this.textColor = Color.rgb(255, 255, 255);
        this.backgroundColor = Color.rgb(0, 0, 0);
        this.link = "";
        this.enabled = false;
        this.termsUrl = "";

        if (json == null) {
            AppLog.debug("TicketTypeModel", "Ticket type missing data");
            return;
        }

        // id, price and enabled are required, and a missing one throws and skips every later
        // assignment. Because enabled is read last, a failed parse leaves it false and
        // fetchTicketTypes drops the type; a missing "price", for example, also leaves sponsor,
        // terms, colors and link at their defaults.
        try {
            this.id = json.getInt("id");
            this.validFrom = AppUtils.parseIso(json.optString("validFrom"));
            this.validTo = AppUtils.parseIso(json.optString("validTo"));
            this.name = json.optString("name", "");
            this.category = json.optString("category", "");
            this.description = json.optString("description", "");
            this.price = (long)json.getInt("price");
            this.sponsor = json.optString("sponsor", "");
            this.termsUrl = json.optString("termsUrl", "");
            // The current default color is passed as parseColor's second argument.
            this.textColor = AppUtils.parseColor(json.optJSONArray("textColor"), this.textColor);
            this.backgroundColor = AppUtils.parseColor(json.optJSONArray("backgroundColor"), this.backgroundColor);
            this.link = json.optString("link", "");
            this.enabled = json.getBoolean("enabled");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void fetchTicketTypes(final ResultCallback<ArrayList<TicketType>> callback) {
        TFApplication.apiClient.getAsync("{http}/events/{eventId}/ticket_types?locale={locale}", new ResponseCallback() {
            // The handler is bound to the main looper, so both callbacks below run on the UI
            // thread.
            final Handler handler = new Handler(Looper.getMainLooper());

            @Override
            public void onSuccess(HttpResponse result) {
                // If parsing fails part way, the types collected so far, possibly none, are still
                // delivered as a success.
                final ArrayList<TicketType> ticketTypes = new ArrayList<>();

                try {
                    JSONArray typesArray = result.getJson().getJSONArray("data");

                    for (int i = 0; i < typesArray.length(); i++) {
                        TicketType ticketType = new TicketType(typesArray.getJSONObject(i));

                        if (ticketType.isEnabled()) {
                            ticketTypes.add(ticketType);
                        }
                    }


                    // Logs kept types against the total received, for example "3/5".
                    AppLog.info("TicketTypeModel", "Ticket types fetched: " + ticketTypes.size() + "/" + typesArray.length());
                } catch(JSONException e) {
                    e.printStackTrace();
                }

                // A null callback is allowed; the result is then dropped.
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(ticketTypes);
                        }
                    });
                }
            }

            @Override
            public void onError(final HttpResponse result) {
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The response's error is forwarded on the main thread.
                            callback.onError(result.getError());
                        }
                    });
                }
            }
        });
    }

    public Date getValidFrom() {
        return validFrom;
    }

    public Date getValidTo() {
        return validTo;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    public Long getPrice() {
        return price;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getLink() {
        return link;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * A link takes precedence over price: an enabled type with a link opens the web view, and an
     * enabled type priced 1500 with no link opens the amount screen with its display fields.
     * Disabled types, or free types with no link, return null.
     */
    public Intent buildIntent(Context context) {
        Intent intent = null;

        if (enabled && !link.isEmpty()) {
            intent = new Intent(context, WebActivity.class);
            intent.putExtra("io.cynevel.intent.web.url", link);
        } else if (enabled && price > 0) {
            intent = new Intent(context, TicketAmountActivity_.class);
            intent.putExtra("io.cynevel.intent.ticket.type", this.id);
            intent.putExtra("io.cynevel.intent.ticket.name", this.name);
            intent.putExtra("io.cynevel.intent.ticket.category", this.category);
            intent.putExtra("io.cynevel.intent.ticket.description", this.description);
            intent.putExtra("io.cynevel.intent.ticket.price", this.price);
            intent.putExtra("io.cynevel.intent.ticket.bgcolor", this.backgroundColor);
            intent.putExtra("io.cynevel.intent.ticket.textcolor", this.textColor);
            intent.putExtra("io.cynevel.intent.ticket.termurl", this.termsUrl);
        }

        return intent;
    }

}
