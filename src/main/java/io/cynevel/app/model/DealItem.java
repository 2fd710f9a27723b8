/*
 * Stores one deal as an ActiveAndroid row in table deal, built from a JSON object, and exposes it
 * through the Favoritable methods so the same list and detail code can show it. fetch downloads
 * the deal list, then empties the table and saves each parsed deal inside one transaction, and
 * hands the saved deals to the callback. get reads back whatever the table holds at that moment.
 * The id column is unique with REPLACE, so a second row with the same server id overwrites the
 * first.
 */
package io.cynevel.app.model;

import android.content.Context;
import android.content.Intent;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import io.cynevel.app.TFApplication;
import io.cynevel.app.service.Favoritable;
import io.cynevel.app.service.ResultCallback;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.util.AppUtils;
import io.cynevel.app.util.http.HttpResponse;
import io.cynevel.app.util.http.ResponseCallback;
import io.cynevel.app.views.deal.detail.DealViewActivity_;
import io.cynevel.sdw.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "deal", id = "_id")
public class DealItem extends DatabaseModel implements Favoritable {

    public final static String LOG_TAG = "DealItem";

    @Column(name = "id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public Long id = 0L;

    @Column(name = "title")
    public String title = "";

    @Column(name = "type")
    public String type = "";

    @Column(name = "imageUrl")
    public String imageUrl = "";

    /**
     * The no-argument constructor leaves the epoch here. The JSON constructor replaces it with
     * whatever AppUtils.parseIso returns.
     */
    @Column(name = "startDate")
    public Date startDate = new Date(0);

    @Column(name = "endDate")
    public Date endDate = new Date(0);

    @Column(name = "locale")
    public String locale = "";

    @Column(name = "description")
    public String description = "";

    /**
     * Prices stay strings exactly as received; nothing here parses them as numbers.
     */
    @Column(name = "offerPrice")
    public String offerPrice = "";

    @Column(name = "regularPrice")
    public String regularPrice = "";

    @Column(name = "businessId")
    public Long businessId = 0L;

    @Column(name = "advert")
    public boolean advert = false;

    public DealItem() {
        super();
    }

    /**
     * Each optX call falls back to the field's initial value when its key is missing, so a missing
     * title stays an empty string rather than null. A null object leaves every field at its
     * default. The two dates have no fallback: optString gives an empty string for a missing key,
     * and that string goes to AppUtils.parseIso.
     */
    public DealItem(JSONObject object) {
        if (object != null) {
            id = object.optLong("id", id);
            type = object.optString("type", type);
            imageUrl = object.optString("imageUrl", imageUrl);
            startDate = AppUtils.parseIso(object.optString("startDate"));
            endDate = AppUtils.parseIso(object.optString("endDate"));
            locale = object.optString("locale", locale);
            title = object.optString("title", title);
            description = object.optString("description", description);
            offerPrice = object.optString("offerPrice", offerPrice);
            regularPrice = object.optString("regularPrice", regularPrice);
            businessId = object.optLong("businessId", 0L);
            advert = object.optBoolean("advert", advert);
        }
    }

    /**
     * A null callback is allowed. On an HTTP error the callback gets response.getError() and the
     * table is left alone. On success onSuccess is called once the transaction has ended,
     * including after a JSONException.
     */
    public static void fetch(final ResultCallback<ArrayList<DealItem>> callback) {

        String path = "{http}/app_contexts/{eventId}/deals?locale={locale}";
        TFApplication.apiClient.getAsync(path, new ResponseCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                final ArrayList<DealItem> results = new ArrayList<>();
                // The truncate and the inserts share this transaction. If the JSON fails to parse,
                // setTransactionSuccessful is skipped, so endTransaction rolls back the work done
                // inside the transaction.
                ActiveAndroid.beginTransaction();
                DatabaseModel.truncate(DealItem.class);
                try {
                    JSONObject json = response.getJson();
                    JSONArray data = json.getJSONArray("data");

                    for (int i = 0; i < data.length(); i++) {
                        JSONObject entry = data.getJSONObject(i);
                        DealItem deal = new DealItem(entry);
                        // save() gives -1 when the insert fails. Such deals count in data.length()
                        // but are left out of results, so the log line can read, for example,
                        // 9/10.
                        if (deal.save() != -1) {
                            results.add(deal);
                        }
                    }

                    AppLog.info(LOG_TAG, "Deals inserted: " + results.size() + "/" + data.length());

                    ActiveAndroid.setTransactionSuccessful();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    ActiveAndroid.endTransaction();
                }

                if (callback != null) {
                    callback.onSuccess(results);
                }
            }

            @Override
            public void onError(HttpResponse response) {
                if (callback != null) {
                    callback.onError(response.getError());
                }
            }
        });
    }

    /**
     * Returns every row in the deal table with no filter on date, locale or advert. Only deals
     * from a committed fetch are there.
     */
    public static List<DealItem> get() {
        return new Select().from(DealItem.class).execute();
    }

    public String getDescription() {
        return description;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLocale() {
        return locale;
    }

    public String getOfferPrice() {
        return offerPrice;
    }

    public String getRegularPrice() {
        return regularPrice;
    }

    public Date getStartDate() {
        return startDate;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String getType() {
        return type;
    }

    /**
     * Boxes the primitive field, so the result is never null.
     */
    public Boolean isAdvert() {
        return advert;
    }

    /**
     * getName and getSubtitle map the Favoritable labels onto title and description; ctx is not
     * read.
     */
    @Override
    public String getName() {
        return title;
    }

    @Override
    public String getSubtitle(Context ctx) {
        return description;
    }

    @Override
    public Long id() {
        return id;
    }

    @Override
    public Intent getIntent(Context ctx) {
        // The extra holds the server id as a Long under the key io.cynevel.intent.deal.id.
        Intent i = new Intent(ctx, DealViewActivity_.class);
        i.putExtra("io.cynevel.intent.deal.id", id());
        return i;
    }

    @Override
    public int getReadableType() {
        return R.string.item_type_deal;
    }

    @Override
    public String getBranchType() {
        // A fixed label, unlike type, which comes from the server.
        return "deal";
    }

    @Override
    public String getImage() {
        return getImageUrl();
    }

    public Long getBusinessId() {
        return businessId;
    }

    @Override
    public FavoriteModel.FavoriteType getFavoriteType() {
        return null;
    }
}
