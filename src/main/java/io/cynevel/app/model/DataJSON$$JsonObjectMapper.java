/*
 * LoganSquare mapper that reads and writes DataJSON, whose only field is the "data" object, as a
 * map of string keys to LevelJSON values. Each value is handed to the LevelJSON mapper. parse
 * walks the outer object key by key, passing each to parseField and skipping whatever that call
 * left unread, so unknown keys are ignored. Null values survive as null map entries in both
 * directions.
 */
package io.cynevel.app.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class DataJSON$$JsonObjectMapper extends JsonMapper<DataJSON> {
  private static final JsonMapper<LevelJSON> LEVEL_JSON_MAPPER = LoganSquare.mapperFor(LevelJSON.class);

  @Override
  public DataJSON parse(JsonParser jsonParser) throws IOException {
    DataJSON instance = new DataJSON();
    // A fresh parser has no current token yet, so it is advanced once to reach the opening brace.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Input that is not an object, such as an array, is skipped and yields null.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // After "data" is parsed the current token is its END_OBJECT, so this does nothing. For any
      // other key it skips that key's nested value.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(DataJSON instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("data".equals(fieldName)) {
      // A "data" value that is not an object, such as null or an array, sets levels to null. parse
      // then skips the unread value.
      if (jsonParser.getCurrentToken() == JsonToken.START_OBJECT) {
        HashMap<String, LevelJSON> map = new HashMap<String, LevelJSON>();
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
          String key = jsonParser.getText();
          jsonParser.nextToken();

          if (jsonParser.getCurrentToken() == JsonToken.VALUE_NULL) {
            map.put(key, null);
          } else {
            LevelJSON value = LEVEL_JSON_MAPPER.parse(jsonParser);
            map.put(key, value);
          }
        }
        instance.levels = map;
      } else {
        instance.levels = null;
      }
    }
  }

  @Override
  public void serialize(DataJSON object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    // When levels is null the "data" key is left out entirely rather than written as null.
    Map<String, LevelJSON> lmap = object.levels;
    if (lmap != null) {
      jsonGenerator.writeFieldName("data");
      jsonGenerator.writeStartObject();
      for (Map.Entry<String, LevelJSON> entry : lmap.entrySet()) {
        jsonGenerator.writeFieldName((entry.getKey()).toString());
        if (entry.getValue() != null) {
          LEVEL_JSON_MAPPER.serialize(entry.getValue(), jsonGenerator, true);
        } else {
          jsonGenerator.writeNull();
        }
      }
      jsonGenerator.writeEndObject();
    }

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
