/*
 * Reads and writes FeatureStylingJSON, whose only field is type, and skips every other key. When
 * the properties mapper calls it, the parser already sits on START_OBJECT, so the first-token step
 * does nothing.
 */
package io.cynevel.app.model;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

public final class FeatureStylingJSON$$JsonObjectMapper extends JsonMapper<FeatureStylingJSON> {

  @Override
  public FeatureStylingJSON parse(JsonParser jsonParser) throws IOException {
    FeatureStylingJSON instance = new FeatureStylingJSON();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A styling value that is not an object yields null.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(FeatureStylingJSON instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("type".equals(fieldName)) {
      // A string is kept and a number becomes its text, while JSON null or an object gives null.
      instance.type = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(FeatureStylingJSON object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    // A null type is left out, so {"type":null} is written back as {}.
    if (object.type != null) {
      jsonGenerator.writeStringField("type", object.type);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
