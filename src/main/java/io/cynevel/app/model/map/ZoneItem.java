/*
 * Stores map zones as ActiveAndroid rows and loads them from the API. fetchAll requests the zone
 * list, runs parse on each entry and resolves a promise with the valid ones without saving them;
 * get reads one stored row by its server id, and getIds collects those ids.
 */
package io.cynevel.app.model.map;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import io.cynevel.app.TFApplication;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.util.async.DeferredPromise;
import io.cynevel.app.util.async.Promise;
import io.cynevel.app.util.async.callback.DoneCallback;
import io.cynevel.app.util.async.callback.FailCallback;
import io.cynevel.app.util.http.HttpResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "zone", id = "_id")
public class ZoneItem extends Model {

	private static final String LOG_TAG = "ZoneItem";
	/**
	 * The server id is a unique column separate from the "_id" primary key, so saving a zone whose
	 * id is already stored replaces that row.
	 */
	@Column(name = "id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
	private Long id = 0L;
	@Column(name = "type")
	private String type = "";
	@Column(name = "name")
	private String name = "";
	@Column(name = "featureId")
	private Long featureId = 0L;

	/**
	 * ActiveAndroid needs this constructor to build rows read from the table.
	 */
	public ZoneItem() {
		//no-op
	}

	public ZoneItem(JSONObject jsonObject) {
		// The parse result is dropped, so an object without a positive id still yields an
		// instance.
		parse(jsonObject);
	}

	public static Promise<ArrayList<ZoneItem>, Error, Object> fetchAll() {
		final DeferredPromise<ArrayList<ZoneItem>, Error, Object> deferred = new DeferredPromise<>();
		String url = "{http}/app_contexts/{eventId}/zones?locale={locale}";
		TFApplication.apiClient.get(url).addCallbacks(new DoneCallback<HttpResponse>() {
			@Override
			public void onDone(HttpResponse result) {
				try {
					ArrayList<ZoneItem> zoneItemList = new ArrayList();
					JSONObject res = result.getJson();
					JSONObject data = res.getJSONObject("data");
					JSONArray itemArr = data.getJSONArray("zones");
					for (int i = 0; i < itemArr.length(); i++) {
						JSONObject obj = itemArr.getJSONObject(i);
						ZoneItem zoneItem = new ZoneItem();
						// Entries without a positive id are skipped; for three zones with ids 4, 0
						// and 9 the list holds 4 and 9.
						if (zoneItem.parse(obj)) {
							zoneItemList.add(zoneItem);
						}
					}
					deferred.resolve(zoneItemList);
				} catch (JSONException e) {
					// A missing "data" or "zones" key or a non-object entry fails the whole batch.
					e.printStackTrace();
					deferred.reject(new Error("Couldn't find any data"));
				}
			}
		}, new FailCallback<HttpResponse>() {
			@Override
			public void onFail(HttpResponse result) {
				Error error = result.getError();
				deferred.reject(error);
			}
		});
		return deferred.getPromise();
	}

	public static ZoneItem get(Long id) {
		// Matches the "id" column, not the "_id" key.
		return new Select().from(ZoneItem.class).where("id = ?", id).executeSingle();
	}

	public static Long[] getIds(List<ZoneItem> items) {
		ArrayList<Long> ids = new ArrayList<Long>();
		// A null list gives an empty array; otherwise the order follows the input.
		if (items != null) {
			for (ZoneItem item : items) {
				ids.add(item.id);
			}
		}
		return ids.toArray(new Long[ids.size()]);
	}

	private boolean parse(JSONObject jsonObject) {
		boolean success = false;
		if (jsonObject != null) {
			AppLog.info(LOG_TAG, "zone parsed: " + jsonObject);
			// A missing id reads as 0 and so fails the check below, while other missing keys keep
			// the current values; fields are written even when parsing fails.
			id = jsonObject.optLong("id", 0);
			type = jsonObject.optString("type", this.type);
			name = jsonObject.optString("name", this.name);
			featureId = jsonObject.optLong("featureId", this.featureId);
			if (id > 0) {
				success = true;
			}
		}
		return success;
	}

	public Long getFeatureId() {
		return featureId;
	}

	public String getName() {
		return name;
	}
	public String getType() {
		return type;
	}

	public Long id() {
		return id;
	}

	@Override
	public String toString() {
		return "Zone#" + id() + ", type: " + getType() + ", name: " + getName();
	}

}
