/*
 * ActiveAndroid type serializer that stores an EventInfo array as a JSON array of objects in a
 * text column. Each element is written with toJson and read back through the EventInfo(JSONObject)
 * constructor.
 */
package io.cynevel.app.util.serializer;

import com.activeandroid.serializer.TypeSerializer;

import io.cynevel.app.model.eventinfo.EventInfo;

import org.json.JSONArray;
import org.json.JSONException;

public class DatabaseTileArraySerializer extends TypeSerializer {
    public DatabaseTileArraySerializer() {
    }

    @Override
    public Class<?> getDeserializedType() {
        return EventInfo[].class;
    }

    @Override
    public Class<?> getSerializedType() {
        return String.class;
    }

    @Override
    public EventInfo[] deserialize(Object data) {
        EventInfo em[];
        if (data == null) {
            em = null;
        } else {
            try {
                JSONArray jsonArr = new JSONArray((String) data);
                // The result has one slot per array element, filled in order.
                EventInfo eventInfoArr[] = new EventInfo[jsonArr.length()];
                for (int i = 0; i < jsonArr.length(); i++) {
                    // getJSONObject throws if an element is not an object, and that discards the
                    // whole array.
                    eventInfoArr[i] = new EventInfo(jsonArr.getJSONObject(i));
                }
                em = eventInfoArr;
            } catch (JSONException e) {
                e.printStackTrace();
                // Malformed input gives an empty array, while a null column gives null.
                em = new EventInfo[0];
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
            for (EventInfo pos : (EventInfo[]) data) {
                jarr.put(pos.toJson());
            }
            s = jarr.toString();
        }

        return s;
    }
}
