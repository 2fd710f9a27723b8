/*
 * Reads and writes FeaturePropertiesJSON token by token. parse loops over an object's fields, and
 * parseField fills bbox, building_level, centroid, feature_id, id and styling, passing styling to
 * the FeatureStylingJSON mapper. Each array is gathered into a list and then copied into a
 * Double[] of the same size. serialize writes the same keys back and leaves out null fields, but
 * id is written every time.
 */
package io.cynevel.app.model;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;
import java.util.ArrayList;

public final class FeaturePropertiesJSON$$JsonObjectMapper extends JsonMapper<FeaturePropertiesJSON> {
  private static final JsonMapper<FeatureStylingJSON> STYLING_JSON_MAPPER = LoganSquare.mapperFor(FeatureStylingJSON.class);

  @Override
  public FeaturePropertiesJSON parse(JsonParser jsonParser) throws IOException {
    FeaturePropertiesJSON instance = new FeaturePropertiesJSON();
    // Moves only when no token has been read yet, as in a top-level call.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      // A properties value that is not an object yields null, and FeatureModel.parse(FeatureJSON)
      // then cannot read it.
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips any object or array left unread, such as an unknown key's value, so the next loop
      // step lands on a field name.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(FeaturePropertiesJSON instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("bbox".equals(fieldName)) {
      // Anything other than an array, JSON null included, sets bbox to null. Null elements are
      // kept, so [1.0, null, 2.0] gives three entries with a null in the middle.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Double> collection1 = new ArrayList<Double>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          Double item1;
          if (jsonParser.getCurrentToken() == JsonToken.VALUE_NULL) {
            item1 = null;
          } else {
            // A numeric string is converted to its number; other values that cannot be read as a
            // number give 0.0.
            item1 = jsonParser.getValueAsDouble();
          }

          collection1.add(item1);
        }
        instance.bbox = new Double[collection1.size()];
        collection1.toArray(instance.bbox);
      } else {
        instance.bbox = null;
      }
    } else if ("building_level".equals(fieldName)) {
      instance.buildingLevel = jsonParser.getValueAsString(null);
    } else if ("centroid".equals(fieldName)) {
      // Read the same way as bbox. In FeatureModel, getCentroid uses it only when it has exactly
      // two entries, longitude first.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Double> collection2 = new ArrayList<Double>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          Double item2;
          if (jsonParser.getCurrentToken() == JsonToken.VALUE_NULL) {
            item2 = null;
          } else {
            item2 = jsonParser.getValueAsDouble();
          }

          collection2.add(item2);
        }
        instance.centroid = new Double[collection2.size()];
        collection2.toArray(instance.centroid);
      } else {
        instance.centroid = null;
      }
    } else if ("feature_id".equals(fieldName)) {
      instance.featureId = jsonParser.getValueAsString(null);
    } else if ("id".equals(fieldName)) {
      // A missing id leaves the int at 0, and a value that is not numeric also gives 0.
      instance.id = jsonParser.getValueAsInt();
    } else if ("styling".equals(fieldName)) {
      // A styling value that is not an object yields null, and FeatureModel.parse(FeatureJSON)
      // then fails on styling.type.
      instance.styling = STYLING_JSON_MAPPER.parse(jsonParser);
    }
  }

  @Override
  public void serialize(FeaturePropertiesJSON object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    Double[] lbbox = object.bbox;
    if (lbbox != null) {
      jsonGenerator.writeFieldName("bbox");
      jsonGenerator.writeStartArray();

      for (Double lbboxItem : lbbox) {
        // Null entries are dropped on write, so [1.0, null, 2.0] is written as [1.0, 2.0] and
        // comes back with one entry fewer.
        if (lbboxItem != null) {
          jsonGenerator.writeNumber(lbboxItem.doubleValue());
        }
      }

      jsonGenerator.writeEndArray();
    }

    if (object.buildingLevel != null) {
      jsonGenerator.writeStringField("building_level", object.buildingLevel);
    }

    Double[] lcentroid = object.centroid;
    if (lcentroid != null) {
      jsonGenerator.writeFieldName("centroid");
      jsonGenerator.writeStartArray();

      for (Double lcentroidItem : lcentroid) {
        if (lcentroidItem != null) {
          jsonGenerator.writeNumber(lcentroidItem.doubleValue());
        }
      }

      jsonGenerator.writeEndArray();
    }

    if (object.featureId != null) {
      jsonGenerator.writeStringField("feature_id", object.featureId);
    }

    // As an int, id has no null case, so it is written every time, as 0 when it was never set.
    jsonGenerator.writeNumberField("id", object.id);

    if (object.styling != null) {
      jsonGenerator.writeFieldName("styling");
      STYLING_JSON_MAPPER.serialize(object.styling, jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
