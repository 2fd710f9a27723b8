/*
 * Lets ActiveAndroid store String[] fields as text. The two type getters tell it which field type
 * this serializer handles and which column type it writes. serialize turns the array into JSON
 * text, and deserialize parses that text back one element at a time.
 */
package io.cynevel.app.util.serializer;

import com.activeandroid.serializer.TypeSerializer;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Stores a String[] in a String column as JSON text, e.g. {"a", "b"} becomes "[\"a\",\"b\"]".
 */
public final class DatabaseStringArraySerializer extends TypeSerializer {

    @Override
    public Class<?> getDeserializedType() {
        return String[].class;
    }

    @Override
    public Class<?> getSerializedType() {
        return String.class;
    }

    @Override
    public String[] deserialize(Object data) {
        String[] em;
        // A null column maps to a null array, and serialize maps null back to null.
        if (data == null) {
            em = null;
        } else {
            try {
                // The column value is cast to String, so it must hold text of the kind serialize
                // writes.
                JSONArray jsonArr = new JSONArray((String) data);
                String stringArr[] = new String[jsonArr.length()];
                for (int i = 0; i < jsonArr.length(); i++) {
                    // A null element makes getString throw, and the whole array is dropped.
                    stringArr[i] = jsonArr.getString(i);
                }
                em = stringArr;
            } catch (JSONException e) {
                e.printStackTrace();
                // Unparsable text gives an empty array rather than null, so bad data reads like an
                // empty list.
                em = new String[0];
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
            for (String pos : (String[]) data) {
                jarr.put(pos);
            }
            // An empty array is written as "[]" and reads back as an empty array, not null.
            s = jarr.toString();
        }

        return s;
    }
}
