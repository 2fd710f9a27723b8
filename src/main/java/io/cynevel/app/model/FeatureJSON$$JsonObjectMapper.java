package io.cynevel.app.model;

import com.b.a.a.d_2;
import com.b.a.a.g;
import com.b.a.a.j;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;

/**
 * The properties mapper is looked up once and shared by every parse and serialize call.
 */
public final class FeatureJSON$$JsonObjectMapper extends JsonMapper<FeatureJSON> {
  private static final JsonMapper<FeaturePropertiesJSON> PROPERTIES_JSON_MAPPER = LoganSquare.mapperFor(FeaturePropertiesJSON.class);

  @Override
  public FeatureJSON parse(g jsonParser) throws IOException {
    FeatureJSON instance = new FeatureJSON();
    if (jsonParser.c() == null) {
      jsonParser.a();
    }
    // Input that is not a JSON object yields null instead of an empty instance.
    if (jsonParser.c() != j.START_OBJECT) {
      jsonParser.b();
      return null;
    }
    while (jsonParser.a() != j.END_OBJECT) {
      String fieldName = jsonParser.d();
      jsonParser.a();
      parseField(instance, fieldName, jsonParser);
      jsonParser.b();
    }
    return instance;
  }

  /**
   * Only "properties" and "type" are read. Every other field name is skipped.
   */
  @Override
  public void parseField(FeatureJSON instance, String fieldName, g jsonParser) throws IOException {
    if ("properties".equals(fieldName)) {
      instance.properties = PROPERTIES_JSON_MAPPER.parse(jsonParser);
    } else if ("type".equals(fieldName)) {
      instance.type = jsonParser.a((String) null);
    }
  }

  @Override
  public void serialize(FeatureJSON object, d_2 jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.c();
    }

    // Null fields are left out of the output instead of being written as JSON null.
    if (object.properties != null) {
      jsonGenerator.a("properties");
      PROPERTIES_JSON_MAPPER.serialize(object.properties, jsonGenerator, true);
    }

    if (object.type != null) {
      jsonGenerator.a("type", object.type);
    }
    if (writeStartAndEnd) {
      jsonGenerator.d();
    }
  }
}
