/*
 * Holds one event entry's display data (title, image URL, flags, weight) and its Link, built empty
 * or from a JSON object and written back by toJson under the same keys the JSON constructor reads.
 * Instances sort by ascending weight through compareTo, and createIntent hands navigation to the
 * Link.
 */
package io.cynevel.app.model.eventinfo;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class EventInfo implements Comparable {

	private String title;
	private String imageUrl;
	private Link link;
	private boolean showTitle;
	private boolean advert;
	private int weight;
	private int sortOrder;
	private boolean fat;

	public EventInfo() {
		fat = false;
		link = new Link();
		title = "";
		imageUrl = "";
		advert = false;
		weight = 0;
		showTitle = false;
		sortOrder = 0;
	}

	/**
	 * Fields get the same defaults as the no-arg constructor first, so a null object yields an
	 * empty entry. A missing "title" or "imageUrl" reads as "" and a missing "weight" as 0.
	 */
	public EventInfo(JSONObject jsonObject){
		title = "";
		imageUrl = "";
		advert = false;
		weight = 0;
		fat = false;
		showTitle = false;
		sortOrder = 0;
		link = new Link();
		if(jsonObject != null){
			this.title = jsonObject.optString("title");
			this.imageUrl =jsonObject.optString("imageUrl");
			this.weight = jsonObject.optInt("weight");
			this.showTitle = jsonObject.optBoolean("showTitle", false);
			this.advert = jsonObject.optBoolean("advert", false);
			this.link = new Link(jsonObject.optJSONObject("link"));
			try{
				// getBoolean throws when "fat" is absent or not a boolean, which leaves it false.
				this.fat = jsonObject.getBoolean("fat");
			} catch(JSONException e){
				// "fat" is optional; keep the default
			}

		}
	}

	/**
	 * Compares rather than subtracts, so extreme weights cannot overflow; weight 3 against 5 gives
	 * -1.
	 */
	public int compareWeight(EventInfo o){
		return weight > o.weight ? 1 : (weight < o.weight ? -1 : 0);
	}

	public Intent createIntent(Context c){
		return link.toIntent(c);
	}

	public Link getLink(){
		return this.link;
	}

	public EventInfo setLink(Link l){
		this.link = l;
		return this;
	}

	public EventInfo setTitle(String title){
		this.title = title;
		return this;
	}

	public EventInfo setShowTitle(boolean showTitle){
		this.showTitle = showTitle;
		return this;
	}

	public EventInfo setImageUrl(String imageUrl){
		this.imageUrl = imageUrl;
		return this;
	}

	public String getTitle(){
		return title;
	}

	public String getImageUrl(){
		return imageUrl;
	}

	@Override
	public int compareTo(Object o) {
		// Throws ClassCastException for anything but an EventInfo.
		return compareWeight((EventInfo) o);
	}

	public boolean isAdvert(){ return this.advert; }

	public boolean isFat(){
		return this.fat;
	}

	public boolean isShowTitle() {
		return showTitle;
	}

	public JSONObject toJson() {

		JSONObject json = new JSONObject();
		try {
			json.put("title", title);
			json.put("imageUrl", imageUrl);
			json.put("weight", weight);
			json.put("showTitle", showTitle);
			json.put("advert", advert);
			json.put("fat", fat);
			json.put("link", link.toJson());
		} catch (JSONException e) {
			// On a put failure the partly filled object is still returned.
			e.printStackTrace();
		}
		return json;
	}
}
