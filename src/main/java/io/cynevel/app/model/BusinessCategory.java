/*
 * Holds category rows linked to a foreign id, with a type taken from CategoryType, built from JSON
 * objects and read back with ActiveAndroid queries. The queries filter by type and by a set of
 * foreign ids. prettyPrint turns a result list into bullet lines for display.
 */
package io.cynevel.app.model;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@Table(id = "_id", name = "category")
public class BusinessCategory extends Model {


    /**
     * The label is the text written to and compared with the type column. toString returns the
     * label rather than the constant name.
     */
    public enum CategoryType {
        Products("business_products"),
        ProductParent("business_products_parent"),
        Trademark("business_tradmarks"),
        Event("event_category");

        private final String label;

        CategoryType(final String text) {
            label = text;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * This column is not unique, so the same category id can sit in several rows, for example once
     * per linked foreign id. getCategories groups by id and type to collapse them.
     */
    @Column(name = "id", unique = false)
    private Long id = 0L;

    @Column(name = "type")
    private String type = "";

    @Column(name = "foreginId")
    private Long foreginId = 0L;

    @Column(name = "title")
    private String title = "";


    public BusinessCategory() {
    }

    /**
     * A missing key keeps the field default, which is 0 or an empty string.
     */
    public BusinessCategory(JSONObject jsonObject) {
        id = jsonObject.optLong("id", id);
        type = jsonObject.optString("type", type);
        foreginId = jsonObject.optLong("foreginId", foreginId);
        title = jsonObject.optString("title", title);
    }

    /**
     * Wraps the single foreign id in a one-element list and delegates to the list version.
     */
    public static List<BusinessCategory> getCategories(final CategoryType type, final Long id) {
        ArrayList<Long> foregenIds = new ArrayList<Long>() {{
            add(id);
        }};
        return getCategories(type, foregenIds);
    }

    public static List<BusinessCategory> getCategories(final CategoryType type, final ArrayList<Long> ids) {
        List<BusinessCategory> categories;

        // With no ids the query is skipped and an empty list is returned.
        if (ids.size() == 0) {
            categories = new ArrayList<>();
        } else {
            // Both where clauses must hold. The ids are joined into the IN list, so [3, 7] gives
            // "foreginId IN (3,7)". Grouping by id and type returns one row per category even when
            // it is linked to several of the ids.
            categories = new Select("*").from(BusinessCategory.class)
                    .where("type =  ?", type)
                    .where("foreginId IN (" + TextUtils.join(",", ids) + ")")
                    .groupBy("id, type")
                    .execute();

            // The null guard means callers always receive a list.
            if (categories == null) {
                categories = new ArrayList<>();
            }
        }

        return categories;
    }

    public static String prettyPrint(List<BusinessCategory> categories) {
        ArrayList<String> titles = new ArrayList<>();
        for (BusinessCategory category : categories) {
            titles.add(category.getTitle());
        }
        // Titles are joined with a newline plus bullet, and the first bullet is prepended below.
        // For example ["A", "B"] gives "• A\n• B", and an empty list gives "" with no bullet.
        String joined = TextUtils.join("\n" + "• ", titles);
        return joined.isEmpty() ? joined : "• " + joined;
    }

    public Long getForeginId() {
        return foreginId;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public Long id() {
        return id;
    }

    @Override
    public String toString() {
        return "BusinessCategory#" + id() + ", type: " + getType() + ", title: " + getTitle() + ", foregin id: " + getForeginId();
    }
}
