/*
 * ActiveAndroid type serializer that stores an org.json JSONObject as its JSON text in a string
 * column.
 */
package io.cynevel.app.util.serializer;

import com.activeandroid.serializer.TypeSerializer;

import org.json.JSONException;
import org.json.JSONObject;

public final class DatabaseJSONObjectSerializer extends TypeSerializer {

    @Override
    public Class<?> getDeserializedType() {
        return JSONObject.class;
    }

    @Override
    public Class<?> getSerializedType() {
        return String.class;
    }

    @Override
    public JSONObject deserialize(Object data) {
        JSONObject jsonObj = null;
        if (data != null) {
            try {
                // Text that does not parse leaves the result null, the same as a null column.
                jsonObj = new JSONObject((String) data);
            } catch (JSONException e) {
                //ignored
            }
        }
        return jsonObj;
    }

    @Override
    public String serialize(Object data) {
        // toString gives compact JSON text that the constructor above parses back.
        return data == null ? null : data.toString();
    }
}
