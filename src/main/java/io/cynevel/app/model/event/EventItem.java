/*
 * Models one event row stored through ActiveAndroid, filled from API JSON by parse and given
 * formatted display strings by onLoad. fetch loads one event by id and passes it to a
 * ResultCallback. fetchAll loads the app context's event list and resolves a promise with an
 * EventBatch of events, participants and their binds, without saving any of it. The display fields
 * are not columns and are filled only by onLoad. getReadableParticipants reads participants back
 * from the database by joining the bind table on this event's server id.
 */
package io.cynevel.app.model.event;

import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import io.cynevel.app.TFApplication;
import io.cynevel.app.model.DatabaseModel;
import io.cynevel.app.model.EventParticipant;
import io.cynevel.app.model.EventParticipantBind;
import io.cynevel.app.model.FavoriteModel;
import io.cynevel.app.service.Favoritable;
import io.cynevel.app.service.ResultCallback;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.util.AppUtils;
import io.cynevel.app.util.async.DeferredPromise;
import io.cynevel.app.util.async.Promise;
import io.cynevel.app.util.async.callback.DoneCallback;
import io.cynevel.app.util.async.callback.FailCallback;
import io.cynevel.app.util.http.HttpResponse;
import io.cynevel.app.util.http.ResponseCallback;
import io.cynevel.app.views.event.detail.EventViewActivity;
import io.cynevel.sdw.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(
        name = "event",
        id = "_id"
)
public class EventItem extends DatabaseModel implements DatabaseModel.Loadable, Favoritable {

    private static final String LOG_TAG = "EventItem";

    /**
     * Locale.getDefault() is read once, when the class initializes, so day and month names follow
     * the locale in effect at that moment.
     */
    private static final SimpleDateFormat formaterDay = new SimpleDateFormat("EEE", Locale.getDefault());
    private static final SimpleDateFormat formaterTime = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private static final SimpleDateFormat formaterDate = new SimpleDateFormat("EEE d MMM", Locale.getDefault());

    /**
     * Collects one fetchAll result; participants and binds are appended together, so binds.get(i)
     * always links participants.get(i) to the event it was listed under.
     */
    public static class EventBatch {
        public ArrayList<EventItem> items = new ArrayList<>();
        public ArrayList<EventParticipant> participants = new ArrayList<>();
        public ArrayList<EventParticipantBind> binds = new ArrayList<>();
    }

    /**
     * The server id, separate from the "_id" primary key declared on the table; inserting a row
     * whose id already exists replaces the old row.
     */
    @Column(name = "id", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    private Long id = 0L;
    @Column(name = "type")
    private String type = "";
    @Column(name = "zoneId")
    private Long zoneId = 0L;
    @Column(name = "locale")
    private String locale = "";
    @Column(name = "projectId")
    private String projectId = "";
    @Column(name = "startDate")
    private Date startDate = new Date(0);
    @Column(name = "endDate")
    private Date endDate = new Date(0);
    @Column(name = "prioritize")
    private Integer prioritize = 0;

    @Column(name = "seminarId")
    private String seminarId = "";
    @Column(name = "location")
    private String location = "";

    @Column(name = "priceInfo")
    private String priceInfo = "";
    @Column(name = "programType")
    private String programType = "";
    @Column(name = "description")
    private String description = "";

    @Column(name = "title")
    private String title = "";
    /**
     * Holds category titles only, produced by convertCategoriesToOld and parseStringArray.
     */
    @Column(name = "categories")
    private String[] categories = new String[0];
    @Column(name = "imageUrl")
    private String imageUrl = "";
    @Column(name = "mentimeter")
    private String mentimeter = "";

    private String timeString = "";
    private String dateString = "";
    private long unix = 0;
    private String time = "";
    private String day = "";

    public EventItem() {
        super();
    }

    public EventItem(JSONObject data) {
        this(data, true);
    }

    /**
     * onLoad runs only when parse returned true (id > 0) and load is true; otherwise the display
     * fields keep their empty defaults.
     */
    public EventItem(JSONObject data, boolean load) {
        super();

        if(parse(data) && load) {
            onLoad();
        }
    }

    // Reduces category objects to their titles.
    private JSONArray convertCategoriesToOld(JSONArray categories) {
        JSONArray output = new JSONArray();

        // A null array yields an empty result.
        if(categories != null) {
            for (int i = 0; i < categories.length(); i++) {
                // An element that is not an object or has no "title" is printed and skipped, so
                // [{"title":"AI"}, 5] becomes ["AI"].
                try {
                    JSONObject item = categories.getJSONObject(i);
                    output.put(item.get("title"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return output;
    }

    public static void fetch(long eventId, final ResultCallback<EventItem> callback) {

        String url = "{http}/events/" + eventId + "?locale={locale}";
        TFApplication.apiClient.getAsync(url,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(HttpResponse response) {
                        try {
                            JSONObject json = response.getJson();
                            // The response must hold data.events; only the first element is used.
                            JSONArray elements = json.getJSONObject("data").getJSONArray("events");

                            if (elements.length() > 0) {
                                JSONObject item = elements.getJSONObject(0);

                                // The item is delivered even if its id parsed as 0, in which case
                                // parse returned false and onLoad did not run.
                                callback.onSuccess(new EventItem(item));
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached on an empty events array and on any JSON error above.
                        callback.onError(new Error("No items found"));
                    }

                    @Override
                    public void onError(HttpResponse response) {
                        callback.onError(response.getError());
                    }
                });
    }

    public static Promise fetchAll() {
        final DeferredPromise deferred = new DeferredPromise();
        TFApplication.apiClient.get("{http}/app_contexts/{eventId}/events?locale={locale}&new=true").addCallbacks(new DoneCallback<HttpResponse>() {
            @Override
            public void onDone(HttpResponse response) {
                try {
                    EventBatch batch = new EventBatch();

                    JSONArray elements = response.getJson().getJSONArray("data");

                    for (int i = 0; i < elements.length(); i++) {
                        JSONObject item = elements.getJSONObject(i);

                        // The no-arg constructor plus parse skips onLoad, so batch items have
                        // empty display fields.
                        EventItem eventItem = new EventItem();
                        // Events with id <= 0 are dropped together with their participants.
                        if(eventItem.parse(item)) {
                            batch.items.add(eventItem);

                            JSONArray participants = item.optJSONArray("participants");
                            if (participants != null){
                                for(int p = 0; p < participants.length(); p++) {
                                    JSONObject participantData = participants.getJSONObject(p);

                                    EventParticipant participant = new EventParticipant(participantData);
                                    // Participants with id <= 0 are skipped; one participant
                                    // listed under two events is added twice, with one bind each.
                                    if(participant.id() > 0) {
                                        batch.participants.add(participant);
                                        batch.binds.add(new EventParticipantBind(eventItem, participant));
                                    }
                                }
                            }
                        }
                    }
                    // Resolves even when no events were found, with an empty batch.
                    deferred.resolve(batch);
                } catch (JSONException e) {
                    e.printStackTrace();
                    deferred.reject(new Error("Couldn't find any data"));
                }
            }
        }, new FailCallback() {
            @Override
            public void onFail(Object result) {
                // Assumes the failure value is an HttpResponse; any other type would throw
                // ClassCastException on the cast.
                fail((HttpResponse)result);
            }

            public void fail(HttpResponse response) {
                deferred.reject(response.getError());
            }
        });
        return deferred.getPromise();
    }

    private String[] parseStringArray(JSONArray array) {
        // A null array maps to an empty array rather than null.
        if(array == null) {
            return new String[0];
        }

        String[] output = new String[array.length()];
        for(int i = 0; i < array.length(); i++) {
            try {
                // If getString throws, the slot at that index stays null and the array keeps its
                // full length.
                output[i] = array.getString(i);
            } catch (JSONException e) {
                AppLog.error("EventActivity", "Couldn't parse string array: " + e.getMessage());
            }
        }
        return output;
    }

    @Override
    public String getBranchType() {
        // Returns "seminar" for every event, whatever its type field holds.
        return "seminar";
    }

    public Intent getCalenderIntent() {
        // Opens the calendar app's insert screen prefilled with the event; begin and end times are
        // epoch milliseconds from startDate and endDate.
        Intent calendarEvent = new Intent(Intent.ACTION_INSERT);
        calendarEvent.setType("vnd.android.cursor.item/event");
        calendarEvent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
        calendarEvent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startDate.getTime());
        calendarEvent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endDate.getTime());
        calendarEvent.putExtra(CalendarContract.Events.TITLE, title);
        calendarEvent.putExtra(CalendarContract.Events.DESCRIPTION, description);
        return calendarEvent;
    }

    public String[] getCategories() {
        return categories;
    }

    public String getDateString() {
        return dateString;
    }

    public String getDay() {
        return day;
    }

    public String getDescription() {
        return description;
    }

    public Date getEndDate() {
        return endDate;
    }

    @Override
    public FavoriteModel.FavoriteType getFavoriteType() {
        return FavoriteModel.FavoriteType.Event;
    }

    @Override
    public String getImage() {
        return imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public Intent getIntent(Context ctx) {
        Intent intent = new Intent(ctx, EventViewActivity.class);
        // Passes the server id, not the "_id" row key.
        intent.putExtra("io.cynevel.intent.event.id", id());
        return intent;
    }

    public String getLocale() {
        return locale;
    }

    public String getLocation() {
        // Returns an empty string regardless of the stored location value.
        return "";
    }

    public String getMentimeter() {
        return mentimeter;
    }

    @Override
    public String getName() {
        return title;
    }

    public String getPriceInfo() {
        return priceInfo;
    }

    public Integer getPrioritize() {
        return prioritize;
    }

    public String getProgramType() {
        return programType;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getReadableParticipants() {
        // Only rows already saved in the database are found, so participants from a fetchAll batch
        // show up only once that batch's participants and binds are stored.
        List<EventParticipant> items = new Select("b.*")
                .from(EventParticipant.class).as("b")
                .join(EventParticipantBind.class).as("p")
                .on("p.participantId = b.id")
                .where("p.eventId = ?", this.id)
                .execute();

        ArrayList<String> names = new ArrayList<>();
        for(EventParticipant item : items) {
            names.add(item.getFullname());
        }

        // Names are comma-joined in query order, for example "Ann Lee, Bo Kim"; with no matches
        // the result is an empty string.
        return TextUtils.join(", ", names);
    }

    @Override
    public int getReadableType() {
        int output = R.string.item_type_event;
        // "seminar" and "lunch" get their own labels; any other type falls back to the generic
        // event label.
        switch(this.type) {
            case "seminar":
                output = R.string.item_type_seminar;
                break;
            case "lunch":
                output = R.string.item_type_lunch;
                break;
        }
        return output;
    }

    public String getSeminarId() {
        return seminarId;
    }

    public Date getStartDate() {
        return startDate;
    }

    @Override
    public String getSubtitle(Context ctx) {
        // Runs the participant database query on every call.
        return getReadableParticipants();
    }

    public String getTime() {
        return time;
    }

    public String getTimeString() {
        return timeString;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String getType() {
        return type;
    }

    public long getUnix() {
        return unix;
    }

    public Long getZoneId() {
        return zoneId;
    }

    @Override
    public Long id() {
        return id;
    }

    @Override
    public void onLoad() {
        // day is not cleared with the others, so when a date is null it keeps the value from the
        // previous run.
        timeString = "";
        dateString = "";
        unix = 0;
        time = "";

        if(startDate == null || endDate == null) {
            return;
        }

        // Start 09:00 and end 10:30 give "09:00 - 10:30".
        timeString = formaterTime.format(startDate) + " - " + formaterTime.format(endDate);

        dateString = formaterDate.format(startDate);
        if(!dateString.equals("")) {
            // Some locales give lowercase names; for example "lun. 3 mars" becomes "Lun. 3 mars".
            dateString = dateString.substring(0, 1).toUpperCase() + dateString.substring(1);
        }

        time = formaterTime.format(startDate);
        // Milliseconds since the epoch, taken from Date.getTime().
        unix = startDate.getTime();

        day = formaterDay.format(startDate);
        if(!day.equals("")) {
            day = day.substring(0, 1).toUpperCase() + day.substring(1);
        }
    }

    public boolean parse(JSONObject item) {
        // All fields are left untouched for null input.
        if(item == null) {
            AppLog.info(LOG_TAG, "JSON cannot be null");
            return false;
        }

        // id and zoneId fall back to 0 when absent, while most string fields below keep their
        // current value when their key is missing.
        this.id = item.optLong("id", 0);
        this.type = item.optString("type", this.type);
        this.zoneId = item.optLong("zoneId", 0);
        this.title = item.optString("title", this.title);
        this.locale = item.optString("locale", this.locale);
        this.projectId = item.optString("projectId", this.projectId);

        // Both dates are always replaced, using an empty string when the key is missing.
        this.startDate = AppUtils.parseIso(item.optString("startDate"));
        this.endDate = AppUtils.parseIso(item.optString("endDate"));

        this.prioritize = item.optInt("prioritize", this.prioritize);

        this.seminarId = item.optString("seminarId", this.seminarId);
        this.location = item.optString("location", this.location);

        this.imageUrl = item.optString("imageUrl", this.imageUrl);
        this.mentimeter = item.optString("mentimeter", this.mentimeter);

        this.priceInfo = item.optString("priceInfo", this.priceInfo);
        this.programType = item.optString("programType", this.programType);
        this.description = item.optString("description", this.description);

        // categories is always replaced; when the key is missing it becomes an empty array.
        JSONArray categories = convertCategoriesToOld(item.optJSONArray("categories"));
        this.categories = parseStringArray(categories);

        // Every field is assigned before this check, so an instance that returns false still
        // carries the parsed values.
        return id > 0;
    }

}
