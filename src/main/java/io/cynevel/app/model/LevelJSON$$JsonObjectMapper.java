/*
 * Reads and writes LevelJSON with Jackson's streaming parser and generator, for LoganSquare. parse
 * walks the fields of one object and hands each to parseField, which fills bbox as an array of
 * doubles, features by delegating each element to the FeatureJSON mapper, and type as a string.
 * serialize writes the same three keys and leaves out any that are null.
 */
package io.cynevel.app.model;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class LevelJSON$$JsonObjectMapper extends JsonMapper<LevelJSON> {
    /**
     * Looked up once when the class loads and reused for every feature.
     */
    private static final JsonMapper<FeatureJSON> FEATURE_JSON_MAPPER = LoganSquare.mapperFor(FeatureJSON.class);

    @Override
    public LevelJSON parse(JsonParser jsonParser) throws IOException {
        LevelJSON instance = new LevelJSON();
        // At the top level the parser has not advanced yet, while nested calls from a features
        // array arrive already on START_OBJECT.
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // Input that is not an object, such as a number or null, is skipped and yields null.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        // Each pass starts on a field name, steps to its value and parses it; skipChildren then
        // jumps past object or array values no branch consumed, so the loop resumes at the next
        // field.
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(LevelJSON instance, String fieldName, JsonParser jsonParser) throws IOException {
        // A non-array value sets bbox to null, and nulls inside the array are kept, so [1, null,
        // 2.5] becomes {1.0, null, 2.5}.
        if ("bbox".equals(fieldName)) {
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                List<Double> list = new ArrayList<Double>();
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    Double item;
                    if (jsonParser.getCurrentToken() == JsonToken.VALUE_NULL) {
                        item = null;
                    } else {
                        item = jsonParser.getValueAsDouble();
                    }
                    list.add(item);
                }
                Double[] value = new Double [list.size()];
                instance.bbox = list.toArray(value);
            } else {
                instance.bbox = null;
            }
        } else if ("features".equals(fieldName)) {
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                ArrayList<FeatureJSON> list = new ArrayList<FeatureJSON>();
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    // Each element is parsed from its own start token, and non-object elements
                    // come back as null entries in the list.
                    FeatureJSON item = FEATURE_JSON_MAPPER.parse(jsonParser);
                    list.add(item);
                }
                instance.features = list;
            } else {
                instance.features = null;
            }
        } else if ("type".equals(fieldName)) {
            // Non-scalar or null values give null.
            instance.type = jsonParser.getValueAsString(null);
        }
    }

    @Override
    public void serialize(LevelJSON object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        // With writeStartAndEnd false, the fields are written into an object the caller has
        // already opened.
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }

        Double[] lsbbox = object.bbox;
        if (lsbbox != null) {
            jsonGenerator.writeFieldName("bbox");
            jsonGenerator.writeStartArray();
            for (Double ls_element : lsbbox) {
                // Null elements are skipped, so {1.0, null, 2.5} is written as [1.0,2.5].
                if (ls_element != null) {
                    jsonGenerator.writeNumber(ls_element.doubleValue());
                }
            }
            jsonGenerator.writeEndArray();
        }

        List<FeatureJSON> lslevels = object.features;
        if (lslevels != null) {
            jsonGenerator.writeFieldName("features");
            jsonGenerator.writeStartArray();
            for (FeatureJSON ls_element : lslevels) {
                if (ls_element != null) {
                    // Passing true makes each feature write its own enclosing object.
                    FEATURE_JSON_MAPPER.serialize(ls_element, jsonGenerator, true);
                }
            }
            jsonGenerator.writeEndArray();
        }

        String strtype = object.type;
        if (strtype != null) jsonGenerator.writeStringField("type", object.type);

        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
