/*
 * Holds a feature's styling object; its type names the facility kind.
 */
package io.cynevel.app.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
class FeatureStylingJSON {

    @JsonField
    public String type;

}
