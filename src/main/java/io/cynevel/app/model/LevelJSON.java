/*
 * Holds a level's bounding box, feature list and type string, which LevelJSON$$JsonObjectMapper
 * reads and writes field by field.
 */
package io.cynevel.app.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;

@JsonObject
class LevelJSON {
    @JsonField
    public Double[] bbox;

    @JsonField
    public ArrayList<FeatureJSON> features;

    @JsonField
    public String type;
}
