/*
 * Holds the fields shared by social-network posts, each starting non-null with an empty default,
 * plus a Network enum whose toString gives the lowercase name used as a URL path segment.
 */
package io.cynevel.app.model.social;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class PostBase {

    public enum Network {
        Twitter("twitter"), Instagram("instagram");

        private final String value;

        Network(String name) {
            value   = name;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    public String id = "";
    public String image = "";
    public PostUser user = new PostUser(new JSONObject());
    public String url = "";
    public Date createdAt = new Date(0);
    public String text = "";
    public ArrayList<String> hashtags = new ArrayList<>();

    /**
     * SocialPost sets this to the page cursor from its response, the same value for every post on
     * that page.
     */
    public String paginationId = "";
}
