/*
 * Holds one map feature as LoganSquare reads it: a type string and its properties.
 */
package io.cynevel.app.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
class FeatureJSON {

    @JsonField
    public String type;

    @JsonField
    public FeaturePropertiesJSON properties;

}
