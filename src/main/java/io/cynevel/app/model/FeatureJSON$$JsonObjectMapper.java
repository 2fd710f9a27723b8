/*
 * Reads and writes FeatureJSON for LoganSquare with a Jackson streaming parser and generator, and
 * hands the nested properties object to the FeaturePropertiesJSON mapper. parse walks the fields
 * of one object, sets the two it knows and skips the rest. serialize writes only fields that are
 * not null.
 */
package io.cynevel.app.model;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;

public final class FeatureJSON$$JsonObjectMapper extends JsonMapper<FeatureJSON> {
  private static final JsonMapper<FeaturePropertiesJSON> PROPERTIES_JSON_MAPPER = LoganSquare.mapperFor(FeaturePropertiesJSON.class);

  @Override
  public FeatureJSON parse(JsonParser jsonParser) throws IOException {
    FeatureJSON instance = new FeatureJSON();
    // A fresh top-level parser has read no token yet, so it moves once. A nested call already sits
    // on START_OBJECT.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      // A value that is not an object, such as an array or a scalar, is skipped whole and yields
      // null.
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Moves from the field name to its value before parseField reads it.
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Jumps past any object or array parseField left unread, such as an unknown key's value, so
      // the loop reaches the next field name. On scalars and closed objects it does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(FeatureJSON instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("properties".equals(fieldName)) {
      instance.properties = PROPERTIES_JSON_MAPPER.parse(jsonParser);
    } else if ("type".equals(fieldName)) {
      instance.type = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(FeatureJSON object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With writeStartAndEnd false, the fields go into an object the caller has already opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    if (object.properties != null) {
      jsonGenerator.writeFieldName("properties");
      PROPERTIES_JSON_MAPPER.serialize(object.properties, jsonGenerator, true);
    }

    if (object.type != null) {
      jsonGenerator.writeStringField("type", object.type);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
