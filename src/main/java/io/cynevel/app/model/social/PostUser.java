/*
 * Reads a post author's image, name and "full_name" from JSON, keeping an empty string for any
 * missing key or when the object is null.
 */
package io.cynevel.app.model.social;

import org.json.JSONObject;

public class PostUser {

    public String image = "";
    public String name = "";
    public String fullName = "";

    public PostUser(JSONObject jsonObject) {

        if(jsonObject != null) {
            image = jsonObject.optString("image", image);
            name = jsonObject.optString("name", name);
            fullName = jsonObject.optString("full_name", fullName);
        }

    }
}
