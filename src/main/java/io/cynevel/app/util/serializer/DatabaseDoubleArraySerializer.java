/*
 * ActiveAndroid type serializer that stores a Double array in a text column as a JSON array and
 * reads it back.
 */
package io.cynevel.app.util.serializer;

import com.activeandroid.serializer.TypeSerializer;

import org.json.JSONArray;
import org.json.JSONException;

public final class DatabaseDoubleArraySerializer extends TypeSerializer {

    @Override
    public Class<?> getDeserializedType() {
        return Double[].class;
    }

    @Override
    public Class<?> getSerializedType() {
        return String.class;
    }

    @Override
    public Double[] deserialize(Object data) {
        Double[] em;
        if (data == null) {
            em = null;
        } else {
            try {
                JSONArray jsonArr = new JSONArray((String) data);
                Double eventInfoArr[] = new Double[jsonArr.length()];
                // For stored text "[1.5,2.5]" this loop yields {1.5, 2.5}.
                for (int i = 0; i < jsonArr.length(); i++) {
                    eventInfoArr[i] = jsonArr.getDouble(i);
                }
                em = eventInfoArr;
            } catch (JSONException e) {
                e.printStackTrace();
                // Malformed text, or an element that cannot be read as a double, gives an empty
                // array rather than null, so a null column stays distinguishable from a bad one.
                em = new Double[0];
            }
        }

        return em;
    }

    @Override
    public String serialize(Object data) {
        String s;
        if (data == null) {
            s = null;
        } else {
            JSONArray jarr = new JSONArray();
            for (Double pos : (Double[]) data) {
                // Elements are appended in order, so index i reads back at index i.
                jarr.put(pos);
            }
            s = jarr.toString();
        }

        return s;
    }
}
