/*
 * Maps a Link field to a string column. serialize writes the JSON from Link.toJson, and
 * deserialize rebuilds the object through the Link(JSONObject) constructor.
 */
package io.cynevel.app.util.serializer;

import com.activeandroid.serializer.TypeSerializer;

import io.cynevel.app.model.eventinfo.Link;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Description:
 * Used to serialize a Link model into JSON for use in AA SQLite database
 *
 */
public class DatabaseLinkSerializer extends TypeSerializer {
    public DatabaseLinkSerializer() {
    }

    @Override
    public Class<?> getDeserializedType() {
        return Link.class;
    }

    @Override
    public Class<?> getSerializedType() {
        return String.class;
    }

    @Override
    public Link deserialize(Object data) {
        Link em;
        if (data == null) {
            em = null;
        } else {
            try {
                JSONObject jsonObj = new JSONObject((String) data);
                em = new Link(jsonObj);
            } catch (JSONException e) {
                e.printStackTrace();
                // Unparseable text yields an empty Link from the no-argument constructor, not
                // null; only a null column returns null.
                em = new Link();
            }
        }

        return em;
    }

    @Override
    public String serialize(Object data) {
        // A round trip holds only as far as toJson and Link(JSONObject) agree.
        return data == null ? null : ((Link)data).toJson().toString();
    }
}
