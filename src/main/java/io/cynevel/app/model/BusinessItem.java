/*
 * Models a business row built from a JSON object that also carries trademark and product
 * categories, the parents of those products, and zone ids. fetch loads one business by id from the
 * API, stores it through replace and passes it to the callback. fetchAll builds a list from the
 * API without storing anything. The category lists and zone binds are kept only on the object,
 * while getZones reads zones back from the database through the bind table. The Favoritable
 * methods supply a name, image, subtitle, readable type resource and an intent for the detail
 * screen.
 */
package io.cynevel.app.model;

import android.content.Context;
import android.content.Intent;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import io.cynevel.app.TFApplication;
import io.cynevel.app.model.map.ZoneItem;
import io.cynevel.app.service.Favoritable;
import io.cynevel.app.service.ResultCallback;
import io.cynevel.app.util.http.HttpResponse;
import io.cynevel.app.util.http.ResponseCallback;
import io.cynevel.app.views.exhibitor.detail.ExhibitorViewActivity;
import io.cynevel.sdw.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(id = "_id", name = "business")
public class BusinessItem extends DatabaseModel implements Favoritable {

    /**
     * The server id is unique with REPLACE on conflict, so saving another row with the same id
     * overwrites the old one instead of failing.
     */
    @Column(name = "id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private Long id = 0L;

    @Column(name = "type")
    private String type = "";

    @Column(name = "locale")
    private String locale = "";

    @Column(name = "name")
    private String name = "";

    @Column(name = "homePage")
    private String homePage = "";

    @Column(name = "logotypeUrl")
    private String logotypeUrl = "";

    @Column(name = "prioritize")
    private Integer prioritize = 0;

    @Column(name = "standNo")
    private String standNo = "";


    @Column(name = "address")
    private String address = "";

    @Column(name = "city")
    private String city = "";

    @Column(name = "country")
    private String country = "";

    @Column(name = "zipCode")
    public String zipCode = "";

    @Column(name = "phoneNumber")
    private String phoneNumber = "";

    @Column(name = "description")
    private String description = "";

    @Column(name = "email")
    private String email = "";

    @Column(name = "socialLinks")
    private String[] socialLinks = new String[0];

    private ArrayList<BusinessCategory> trademarks = new ArrayList<>();
    private ArrayList<BusinessCategory> products = new ArrayList<>();
    private ArrayList<BusinessCategory> parents = new ArrayList<>();
    private ArrayList<BusinessZoneBind> zonesBind = new ArrayList<>();

    public BusinessItem() {

    }

    public BusinessItem(JSONObject jsonObject) {
        // A null object leaves every field at its default.
        if (jsonObject == null) return;
        id = jsonObject.optLong("id", id);
        type = jsonObject.optString("type", type);
        locale = jsonObject.optString("locale", locale);
        // "title" wins over "name", and a missing pair keeps "". For example {"name":"X"} gives X,
        // while {"title":"Y","name":"X"} gives Y.
        name = jsonObject.optString("title", jsonObject.optString("name", name));
        // Both spellings "homePage" and "homepage" are accepted, with "homePage" taking
        // precedence.
        homePage = jsonObject.optString("homePage", jsonObject.optString("homepage", homePage));
        logotypeUrl = jsonObject.optString("logotypeUrl", logotypeUrl);
        prioritize = jsonObject.optInt("prioritize", prioritize);
        standNo = jsonObject.optString("standNo", standNo);
        address = jsonObject.optString("address", address);
        city = jsonObject.optString("city", city);
        country = jsonObject.optString("country", country);
        zipCode = jsonObject.optString("zipCode", zipCode);
        phoneNumber = jsonObject.optString("phoneNumber", phoneNumber);
        description = jsonObject.optString("description", description);
        email = jsonObject.optString("email", email);
        // A missing or non-array "socialLinks" gives an empty array.
        socialLinks = getJSONStringArray(jsonObject.optJSONArray("socialLinks"));

        // A missing "trademarks" array or a bad element ends this block quietly. Trademarks parsed
        // before the failing element stay in the list.
        try {
            JSONArray trademarksJSON = jsonObject.getJSONArray("trademarks");
            for (int i = 0; i < trademarksJSON.length(); i++) {
                JSONObject json = trademarksJSON.getJSONObject(i);
                BusinessCategory trademark = new BusinessCategory(json);
                trademarks.add(trademark);
            }
        } catch (JSONException ignored) {
        }

        try {
            JSONArray productsJSON = jsonObject.getJSONArray("products");
            for (int i = 0; i < productsJSON.length(); i++) {
                JSONObject json = productsJSON.getJSONObject(i);
                BusinessCategory product = new BusinessCategory(json);
                products.add(product);

                // The parents of every product are flattened into one list. Two products sharing a
                // parent add it twice.
                JSONArray parentsJSON = json.optJSONArray("parents");
                if (parentsJSON != null) {
                    for (int j = 0; j < parentsJSON.length(); j++) {
                        JSONObject parentJSON = parentsJSON.getJSONObject(j);
                        BusinessCategory parent = new BusinessCategory(parentJSON);
                        parents.add(parent);
                    }
                }
            }
        } catch (JSONException ignored) {
        }

        // Each zone id becomes an in-memory bind that pairs this business id with the zone. This
        // relies on id being parsed above. The binds are not saved here.
        try {
            JSONArray zoneIdsJSON = jsonObject.getJSONArray("zoneIds");
            for (int i = 0; i < zoneIdsJSON.length(); i++) {
                zonesBind.add(new BusinessZoneBind(id, zoneIdsJSON.getLong(i)));
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * The brace placeholders in the endpoint are passed unchanged to apiClient.
     */
    public static void fetch(long businessId, final ResultCallback<BusinessItem> callback) {
        String endpoint = "{http}/businesses/" + businessId + "?locale={locale}";
        TFApplication.apiClient.getAsync(endpoint, new ResponseCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    // The response must hold data.businesses. Only its first element is used.
                    JSONArray resultsJSON = response.getJson().getJSONObject("data").getJSONArray("businesses");

                    if (resultsJSON.length() > 0) {
                        JSONObject json = resultsJSON.getJSONObject(0);
                        BusinessItem exhibitor = new BusinessItem(json);
                        // onSuccess is called only when replace() returns something other than -1.
                        // The return follows either way, so the error call below runs only for an
                        // empty array or a JSON failure.
                        if (exhibitor.replace() != -1)
                            callback.onSuccess(exhibitor);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This is reached when the businesses array is empty or parsing threw.
                callback.onError(new Error("Couldn't find any data"));
            }

            @Override
            public void onError(HttpResponse response) {
                callback.onError(response.getError());
            }
        });
    }

    /**
     * The items are built but not saved; storing them is left to the caller. Any JSON failure
     * discards the whole list and reports one error.
     */
    public static void fetchAll(final ResultCallback<ArrayList<BusinessItem>> callback) {
        String endpoint = "{http}/app_contexts/{eventId}/businesses?locale={locale}&new=true";
        TFApplication.apiClient.getAsync(endpoint, new ResponseCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    ArrayList<BusinessItem> exhibitors = new ArrayList<>();

                    // Here the array sits directly under "data". The single fetch reads
                    // data.businesses instead.
                    JSONArray resultsJSON = response.getJson().getJSONArray("data");
                    for (int i = 0; i < resultsJSON.length(); i++) {
                        JSONObject json = resultsJSON.getJSONObject(i);
                        BusinessItem exhibitor = new BusinessItem(json);
                        exhibitors.add(exhibitor);
                    }

                    callback.onSuccess(exhibitors);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(new Error("Couldn't find any data"));
                }
            }

            @Override
            public void onError(HttpResponse response) {
                callback.onError(response.getError());
            }
        });
    }

    public String getAddress() {
        return address;
    }

    @Override
    public String getBranchType() {
        return "business";
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getDescription() {
        return description;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public FavoriteModel.FavoriteType getFavoriteType() {
        return FavoriteModel.FavoriteType.Business;
    }

    public String getHomePage() {
        return homePage;
    }

    @Override
    public String getImage() {
        return logotypeUrl;
    }

    /**
     * The detail screen receives the server id, not the row _id, under this extra key.
     */
    @Override
    public Intent getIntent(Context context) {
        Intent intent = new Intent(context, ExhibitorViewActivity.class);
        intent.putExtra("io.cynevel.intent.exhibitor.id", id);
        return intent;
    }

    /**
     * Copies the array into a String[] in the same order. A null array gives an empty array.
     */
    public String[] getJSONStringArray(JSONArray jsonArray) {
        ArrayList<String> array = new ArrayList<>();
        if (jsonArray != null) {
            for (int j = 0; j < jsonArray.length(); j++) {
                array.add(jsonArray.optString(j));
            }
        }
        return array.toArray(new String[array.size()]);
    }

    public String getLocale() {
        return locale;
    }

    public String getLogotypeUrl() {
        return logotypeUrl;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Integer getPrioritize() {
        return prioritize;
    }

    public ArrayList<BusinessCategory> getProductParents() {
        return parents;
    }

    public ArrayList<BusinessCategory> getProducts() {
        return products;
    }

    /**
     * Maps the server type string to a string resource id. Any unknown or empty type falls back to
     * item_type_business.
     */
    @Override
    public int getReadableType() {
        int type;

        switch (this.type) {
            case "restaurant":
                type = R.string.item_type_restaurant;
                break;
            case "stand":
                type = R.string.item_type_stand;
                break;
            case "stage":
                type = R.string.item_type_stage;
                break;
            case "store":
                type = R.string.item_type_store;
                break;
            case "health":
                type = R.string.item_type_health;
                break;
            case "cafe":
                type = R.string.item_type_cafe;
                break;
            case "hotel":
                type = R.string.item_type_hotel;
                break;
            case "guest_room":
                type = R.string.item_type_guest_room;
                break;
            default:
                type = R.string.item_type_business;
        }

        return type;
    }

    public String[] getSocialLinks() {
        return socialLinks;
    }

    public String getStandNo() {
        return standNo;
    }

    /**
     * In lists, the subtitle of a business is its stand number.
     */
    @Override
    public String getSubtitle(Context context) {
        return getStandNo();
    }

    public ArrayList<BusinessCategory> getTrademarks() {
        return trademarks;
    }

    @Override
    public String getType() {
        return type;
    }

    public String getZipCode() {
        return zipCode;
    }

    /**
     * The ids come from getZones, so they reflect the database rather than zonesBind.
     */
    public Long[] getZoneIds() {
        return ZoneItem.getIds(getZones());
    }

    /**
     * Joins zones with the bind rows for this business id, sorted by zone name. The result depends
     * on bind rows already being stored, since the constructor only creates them in memory.
     */
    public List<ZoneItem> getZones() {
        List<ZoneItem> items = new Select()
                .from(ZoneItem.class).as("z")
                .join(BusinessZoneBind.class).as("bz")
                    .on("bz.zoneId = z.id")
                .where("bz.businessId = ?", id)
                .orderBy("z.name")
                .execute();

        if (items == null) {
            items = new ArrayList<>();
        }

        return items;
    }

    public ArrayList<BusinessZoneBind> getZonesBind() {
        return zonesBind;
    }

    @Override
    public Long id() {
        return id;
    }

    /**
     * Deletes the stored copy of this business first, then saves, and returns the value from
     * save(). Only this row is written; categories and zone binds are not.
     */
    public Long replace() {
        // The old row is looked up by the server id column, not by _id.
        BusinessItem old = new Select().from(BusinessItem.class).where("id = ?", id).executeSingle();
        if (old != null) old.delete();
        return save();
    }

    @Override
    public String toString() {
        return "Business#" + id() + ", name: " + getName() + ", location: " + getStandNo();
    }
}
