/*
 * Represents one search result, either a product or a tag, built from JSON. As a Favoritable it
 * gives list screens a title, a subtitle with the result count, and an Intent whose target
 * activity depends on the type.
 */
package io.cynevel.app.model;

import android.content.Context;
import android.content.Intent;

import io.cynevel.app.service.Favoritable;
import io.cynevel.app.service.SearchQuery;
import io.cynevel.app.views.exhibitor.list.ExhibitorActivity_;
import io.cynevel.app.views.product.ProductActivity;
import io.cynevel.sdw.R;

import org.json.JSONObject;

public class SearchItem implements Favoritable {
    private long id = 0;
    private SearchQuery.SearchType type;
    private String title = "";
    private long count = 0;

    public SearchItem() {
    }

    /**
     * Missing keys give 0 and "", and type is whatever SearchQuery.SearchType.fromValue returns
     * for the "type" string.
     */
    public SearchItem(JSONObject json) {
        if (json != null) {
            id = json.optLong("id");
            count = json.optLong("count");
            type = SearchQuery.SearchType.fromValue(json.optString("type"));
            title = json.optString("title");
        }
    }

    public void setCount(long count) {
        this.count = count;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public FavoriteModel.FavoriteType getFavoriteType() {
        // Search results carry no favorite type.
        return null;
    }

    @Override
    public Long id() {
        return this.id;
    }

    @Override
    public int getReadableType() {
        // Types other than Product and Tag return 0, meaning no string resource.
        switch (this.type) {
            case Product:
                return R.string.item_type_product;
            case Tag:
                return R.string.item_type_tag;
        }

        return 0;
    }

    @Override
    public String getType() {
        return type.toString();
    }

    @Override
    public String getBranchType() {
        // Returns "product" whatever the item's type is.
        return "product";
    }

    @Override
    public String getName() {
        return title;
    }

    @Override
    public String getImage() {
        return "";
    }

    @Override
    public String getSubtitle(Context context) {
        // Uses the product subtitle format for every type, with count as its argument.
        return context.getString(R.string.item_type_product_subtitle, count);
    }

    @Override
    public Intent getIntent(Context context) {
        Intent intent = null;

        // A Product opens the exhibitor list for that product, and a Tag opens the product screen
        // for that tag; any other type returns null, which callers must handle.
        switch (type) {
            case Product:
                intent = new Intent(context, ExhibitorActivity_.class);
                intent.putExtra("io.cynevel.intent.exhibitor.product", id());
                break;
            case Tag:
                intent = new Intent(context, ProductActivity.class);
                intent.putExtra("io.cynevel.intent.product.tag", id());
                break;
        }

        return intent;
    }
}
