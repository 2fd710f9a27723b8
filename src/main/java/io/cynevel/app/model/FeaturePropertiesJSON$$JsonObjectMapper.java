package io.cynevel.app.model;

import com.b.a.a.d_2;
import com.b.a.a.g;
import com.b.a.a.j;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The styling mapper is looked up once and shared by every parse and serialize call.
 */
public final class FeaturePropertiesJSON$$JsonObjectMapper extends JsonMapper<FeaturePropertiesJSON> {
  private static final JsonMapper<FeatureStylingJSON> STYLING_JSON_MAPPER = LoganSquare.mapperFor(FeatureStylingJSON.class);

  @Override
  public FeaturePropertiesJSON parse(g jsonParser) throws IOException {
    FeaturePropertiesJSON instance = new FeaturePropertiesJSON();
    if (jsonParser.c() == null) {
      jsonParser.a();
    }
    // Anything but a JSON object yields null.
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
   * Only the keys listed below are read. Any other key is ignored.
   */
  @Override
  public void parseField(FeaturePropertiesJSON instance, String fieldName, g jsonParser) throws IOException {
    if ("bbox".equals(fieldName)) {
      // Elements are read one by one. JSON null elements are kept as null entries, so [1.0, null]
      // gives a two-element array.
      if (jsonParser.c() == j.START_ARRAY) {
        ArrayList<Double> collection1 = new ArrayList<Double>();
        while (jsonParser.a() != j.END_ARRAY) {
          Double item1;
          if (jsonParser.c() == j.VALUE_NULL) {
            item1 = null;
          } else {
            item1 = jsonParser.o();
          }

          collection1.add(item1);
        }
        instance.bbox = new Double[collection1.size()];
        collection1.toArray(instance.bbox);
      } else {
        // A non-array value, including JSON null, sets bbox to null rather than to an empty array.
        instance.bbox = null;
      }
    } else if ("building_level".equals(fieldName)) {
      instance.buildingLevel = jsonParser.a((String) null);
    } else if ("centroid".equals(fieldName)) {
      if (jsonParser.c() == j.START_ARRAY) {
        ArrayList<Double> collection2 = new ArrayList<Double>();
        while (jsonParser.a() != j.END_ARRAY) {
          Double item2;
          if (jsonParser.c() == j.VALUE_NULL) {
            item2 = null;
          } else {
            item2 = jsonParser.o();
          }

          collection2.add(item2);
        }
        instance.centroid = new Double[collection2.size()];
        collection2.toArray(instance.centroid);
      } else {
        instance.centroid = null;
      }
    } else if ("feature_id".equals(fieldName)) {
      instance.featureId = jsonParser.a((String) null);
    } else if ("id".equals(fieldName)) {
      instance.id = jsonParser.m();
    } else if ("styling".equals(fieldName)) {
      instance.styling = STYLING_JSON_MAPPER.parse(jsonParser);
    }
  }

  @Override
  public void serialize(FeaturePropertiesJSON object, d_2 jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.c();
    }

    Double[] lbbox = object.bbox;
    if (lbbox != null) {
      jsonGenerator.a("bbox");
      jsonGenerator.a();

      for (Double lbboxItem : lbbox) {
        // Null entries are skipped on write, so [1.0, null, 2.0] is written as [1.0, 2.0] and
        // later positions shift.
        if (lbboxItem != null) {
          jsonGenerator.a(lbboxItem.doubleValue());
        }
      }

      jsonGenerator.b();
    }

    if (object.buildingLevel != null) {
      jsonGenerator.a("building_level", object.buildingLevel);
    }

    Double[] lcentroid = object.centroid;
    if (lcentroid != null) {
      jsonGenerator.a("centroid");
      jsonGenerator.a();

      for (Double lcentroidItem : lcentroid) {
        if (lcentroidItem != null) {
          jsonGenerator.a(lcentroidItem.doubleValue());
        }
      }

      jsonGenerator.b();
    }

    if (object.featureId != null) {
      jsonGenerator.a("feature_id", object.featureId);
    }

    // id is always written, and is 0 when the input never had one.
    jsonGenerator.a("id", object.id);

    if (object.styling != null) {
      jsonGenerator.a("styling");
      STYLING_JSON_MAPPER.serialize(object.styling, jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.d();
    }
  }
}
