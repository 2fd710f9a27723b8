/*
 * Holds a feature's properties as LoganSquare reads them. Each field maps to the snake_case key in
 * its annotation, and the nested styling carries the facility type.
 */
package io.cynevel.app.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
class FeaturePropertiesJSON {
    @JsonField(name = "bbox")
    public Double[] bbox;

    @JsonField(name = "building_level")
    public String buildingLevel;

    @JsonField(name = "centroid")
    public Double[] centroid;

    @JsonField(name = "feature_id")
    public String featureId;

    @JsonField(name = "id")
    public int id;

    @JsonField(name = "styling")
    public FeatureStylingJSON styling;
}
