package io.cynevel.app.model;

import com.b.a.a.d_2;
import com.b.a.a.g;
import com.b.a.a.j;
import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

public final class FeatureStylingJSON$$JsonObjectMapper extends JsonMapper<FeatureStylingJSON> {

  @Override
  public FeatureStylingJSON parse(g jsonParser) throws IOException {
    FeatureStylingJSON instance = new FeatureStylingJSON();
    if (jsonParser.c() == null) {
      jsonParser.a();
    }
    // Anything other than a JSON object yields null, which makes FeatureModel.parse throw
    // NullPointerException on styling.type.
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
   * Only "type" is read. Every other key is skipped.
   */
  @Override
  public void parseField(FeatureStylingJSON instance, String fieldName, g jsonParser) throws IOException {
    if ("type".equals(fieldName)) {
      instance.type = jsonParser.a((String) null);
    }
  }

  @Override
  public void serialize(FeatureStylingJSON object, d_2 jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.c();
    }

    // A null type is omitted rather than written as JSON null.
    if (object.type != null) {
      jsonGenerator.a("type", object.type);
    }
    if (writeStartAndEnd) {
      jsonGenerator.d();
    }
  }
}
