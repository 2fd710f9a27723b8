/*
 * Turns a type key and an id into an activity target and then into an Intent. resolve looks the
 * type up through LinkType.fromKey. For the client-view type, the id is itself a key into
 * LinkAction's table and the activity gets an empty argument; other types use the type's view
 * class and pass the id as the argument. If the type is unknown, no fields are set and toIntent
 * returns null.
 */
package io.cynevel.app.model.eventinfo;

import android.content.Context;
import android.content.Intent;

import io.cynevel.app.util.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class Link {

    /**
     * Stays null until resolve sets it, and toIntent depends on it.
     */
    private Class<? extends Object> actionClass;
    private String linkType;
    private String id;
    private String value;
    private int actionCode;

    public Link() {
    }

    public Link(LinkType type) {
        // A link built from only a type uses id 0.
        this(type, 0l);
    }

    public Link(LinkType type, Long id) {
        resolve(type.toString(), id.toString());
    }

    public Link(String type, String id) {
        resolve(type, id);
    }

    public Link(JSONObject json) {
        AppLog.info("Link", "New link: " + json);
        if (json == null) {
            AppLog.error("Link", "Missing data for link");
            // Null JSON is replaced by an empty object, so the optString lookups below do not
            // throw.
            json = new JSONObject();
        }
        resolve(json.optString("type"), json.optString("id"));
    }

    private void setValues(int action, Class<? extends Object> activity, String value) {
        AppLog.info("Link", "Link set values, action: " + activity + ", value: " + value);
        actionCode = action;
        actionClass = activity;
        this.value = value;
    }

    public Intent toIntent(Context context) {
        Intent intent = null;
        if (actionClass != null) {
            intent = new Intent(context, actionClass);
            // The target activity receives value under the extra key LINK_ARGUMENT.
            intent.putExtra("LINK_ARGUMENT", value);
        }
        return intent;
    }

    /**
     * Writes the type and id given to resolve; JSONObject.put with a null value removes the key,
     * so an unresolved link gives an empty object.
     */
    public JSONObject toJson() {
        JSONObject out = new JSONObject();
        try {
            out.put("type", linkType);
            out.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return out;
    }

    public void resolve(String type, String id) {

        LinkType linkType = LinkType.fromKey(type);
        if (linkType != null) {
            this.linkType = type;
            this.id = id;

            // For a client-view link the id names a LinkAction, and an unknown action leaves the
            // activity unset.
            if (linkType.equals(LinkType.ClientView)) {
                LinkAction action = LinkAction.fromType(id);
                if (action != null) {
                    setValues(action.getCode(), action.getActivity(), "");
                }

            } else if (linkType.getClass() != null) {
                // For other link types the id is passed on as the argument value.
                setValues(0, linkType.getViewClass(), id);
            }

        } else {
            AppLog.info("Link", "Failed to find link with type: " + type + ", id: " + id);
        }
    }

    //
    // Getters
    //
    public int getActionCode() {
        return actionCode;
    }

    public Class<? extends Object> getActionClass() {
        return actionClass;
    }

    public String getType() {
        return linkType;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "Link(type: " + getType() + ", value: " + getValue() + ", action: " + getActionClass() + ")";
    }
}
