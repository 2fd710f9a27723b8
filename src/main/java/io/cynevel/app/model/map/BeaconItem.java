/*
 * Holds one indoor beacon parsed from JSON, with its identifiers, type and an IndoorPosition made
 * of coordinates plus building level.
 */
package io.cynevel.app.model.map;

import com.mapbox.mapboxsdk.geometry.LatLng;

import io.cynevel.app.service.indoor.IndoorPosition;

import org.json.JSONObject;

public class BeaconItem {

	public String id = "";
	public String type = "";
	public String uuid = "";
	public int minor = 0;
	public int major = 0;
	public String name = "";
	public String address = "";
	public String description = "";
	public String code = "";
	public String facilityType = "";
	public IndoorPosition position = new IndoorPosition(new LatLng(0,0), "");

	/**
	 * json must not be null. Missing string and int keys keep the field defaults; name, address,
	 * description and code are never read and stay empty.
	 */
	public BeaconItem(JSONObject json){
		this.id = json.optString("id", this.id);
		this.type = json.optString("type", this.type);
		// optDouble gives NaN for a missing "lat" or "lng", and the level defaults to an empty
		// string.
		this.position = new IndoorPosition(new LatLng(json.optDouble("lat"), json.optDouble("lng")), json.optString("buildingLevel"));
		this.uuid = json.optString("uuid", this.uuid);
		this.minor = json.optInt("minor", this.minor);
		this.major = json.optInt("major", this.major);
		this.facilityType = json.optString("facilityType", this.facilityType);
	}

	@Override
	public String toString(){
		return "BeaconItem#"+this.id+", type: "+this.type+", position: "+this.position+", uuid: "+this.uuid+", minor: "+this.minor+", major: "+this.major;
	}

}
