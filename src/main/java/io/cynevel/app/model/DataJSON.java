/*
 * Holds the response "data" object as LevelJSON values keyed by string.
 */
package io.cynevel.app.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.HashMap;

@JsonObject
class DataJSON {
    @JsonField(name = "data")
    public HashMap<String, LevelJSON> levels;
}
