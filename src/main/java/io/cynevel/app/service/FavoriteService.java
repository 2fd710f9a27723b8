/*
 * Keeps favorites as FavoriteModel rows, keyed by favorite type and referenced item id and scoped
 * by venue and event ids. Removing a favorite is a soft delete: the row stays, with its deleted
 * flag set and modifiedAt stamped, so the list queries can still return it when fetchDeleted is
 * true. The public methods take a Favoritable, turn it into a type and id pair, and then query or
 * write through ActiveAndroid. The two join queries return the favorited events or businesses
 * themselves rather than the favorite rows.
 */
package io.cynevel.app.service;

import com.activeandroid.query.Select;

import io.cynevel.app.model.BusinessItem;
import io.cynevel.app.model.DatabaseModel;
import io.cynevel.app.model.FavoriteModel;
import io.cynevel.app.model.FavoriteModel.FavoriteType;
import io.cynevel.app.model.event.EventItem;

import java.util.Date;
import java.util.List;

public class FavoriteService {

    /**
     * Flags the matching row as deleted and stamps modifiedAt in milliseconds; does nothing when
     * no row is found.
     */
    private void markDeleted(FavoriteType type, long referenceId) {
        FavoriteModel favorite = FavoriteModel.get(type, referenceId);

        if (favorite != null) {
            favorite.deleted = true;
            favorite.modifiedAt = new Date().getTime();
            favorite.save();
        }
    }

    /**
     * Writes a new row on every call, without looking for an existing or deleted row for the same
     * item.
     */
    private void insertFavorite(Long venueId, Long eventId, FavoriteType type, long referenceId) {
        FavoriteModel fav = new FavoriteModel();
        fav.venueId = venueId;
        fav.eventId = eventId;
        fav.type = type.toString();
        fav.referenceId = referenceId;
        fav.modifiedAt = new Date().getTime();
        fav.deleted = false;
        fav.save();
    }

    /**
     * Looks only at referenceId, type and the deleted flag, so a live favorite under any venue or
     * event counts.
     */
    private boolean isFavorited(FavoriteType type, long referenceId) {
        FavoriteModel favorite = new Select().from(FavoriteModel.class)
                .where("referenceId = ?", referenceId)
                .where("type = ?", type.toString())
                .where("NOT deleted")
                .executeSingle();
        return favorite != null;
    }
    public List<FavoriteModel> getFavorites(Long venueId,Long eventId, boolean fetchDeleted) {
        // The deleted condition binds false and fetchDeleted. With fetchDeleted false, both sides
        // are false and only live rows match; with true, the clause accepts both values, so
        // soft-deleted rows come back too.
        return new Select("*")
                .from(FavoriteModel.class)
                .where("eventId = ?", eventId)
                .where("venueId = ?", venueId)
                .where("(deleted = ? OR deleted = ?)", false, fetchDeleted)
                .execute();
    }

    public void removeFavorite(Favoritable item) {
        markDeleted(item.getFavoriteType(), item.id());
    }

    public void addFavorite(Long venueId, Long eventId, Favoritable item) {
        insertFavorite(venueId, eventId, item.getFavoriteType(), item.id());
    }

    /**
     * True when any live favorite of any type exists for this venue and event pair.
     */
    public boolean hasFavorite(Long venueId, Long eventId) {
        FavoriteModel fav = new Select()
                .from(FavoriteModel.class)
                .where("eventId = ?", eventId)
                .where("venueId = ?", venueId)
                .where("NOT deleted")
                .executeSingle();

        return fav != null;
    }

    public List<EventItem> getFavoriteEvents(Long venueId, Long eventId, boolean fetchDeleted) {
        // Joins events to favorites of type Event on referenceId; the rows go through
        // DatabaseModel.load before they are returned, and no ordering is applied.
        List<EventItem> favorites = new Select("e.*")
                .from(EventItem.class)
                .as("e")
                .join(FavoriteModel.class).as("f")
                .on("f.referenceId = e.id")
                .where("f.type = ?", FavoriteType.Event.toString())
                .where("f.eventId = ?", eventId)
                .where("f.venueId = ?", venueId)
                .where("(f.deleted = ? OR f.deleted = ?)", false, fetchDeleted)
                .execute();
        DatabaseModel.load(favorites);
        return favorites;
    }

    public boolean isFavorite(Favoritable item) {
        return isFavorited(item.getFavoriteType(), item.id());
    }

    public List<BusinessItem> getFavoriteBusinesses(Long venueId, Long eventId, boolean fetchDeleted) {
        // Same join for businesses, ordered by name and returned without DatabaseModel.load.
        List<BusinessItem> favorites = new Select("b.*")
                .from(BusinessItem.class)
                .as("b")
                .join(FavoriteModel.class).as("f")
                .on("f.referenceId = b.id")
                .where("f.type = ?", FavoriteType.Business.toString())
                .where("f.eventId = ?", eventId)
                .where("f.venueId = ?", venueId)
                .where("(f.deleted = ? OR f.deleted = ?)", false, fetchDeleted)
                .orderBy("b.name")
                .execute();
        return favorites;
    }
}
