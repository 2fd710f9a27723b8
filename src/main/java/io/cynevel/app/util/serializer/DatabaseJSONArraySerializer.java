/*
 * ActiveAndroid type serializer that stores an org.json JSONArray as its JSON text in a string
 * column.
 */
package io.cynevel.app.util.serializer;

import com.activeandroid.serializer.TypeSerializer;

import org.json.JSONArray;
import org.json.JSONException;

public final class DatabaseJSONArraySerializer extends TypeSerializer {

    @Override
    public Class<?> getDeserializedType() {
        return JSONArray.class;
    }

    @Override
    public Class<?> getSerializedType() {
        return String.class;
    }

    @Override
    public JSONArray deserialize(Object data) {
        JSONArray jsonArr = null;
        if (data != null) {
            try {
                // Text that does not parse leaves the result null, the same as a null column.
                jsonArr = new JSONArray((String) data);
            } catch (JSONException e) {
                //ignored
            }
        }
        return jsonArr;
    }

    @Override
    public String serialize(Object data) {
        // toString gives compact JSON text that the constructor above parses back.
        return data == null ? null : data.toString();
    }
}
