/*
 * Checks FavoriteService's soft delete and its per-event lists. Two businesses are favored with
 * the same first argument but different second arguments, and lists are requested only for 27057.
 */
package io.cynevel.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.cynevel.app.TFApplication;
import io.cynevel.app.model.BusinessItem;
import io.cynevel.app.model.FavoriteModel;

@RunWith(RobolectricTestRunner.class)
public class FavoriteServiceTest {

    @Test
    public void removingKeepsTheRowAsDeletedAndListsStayWithinTheirEvent() throws JSONException {
        FavoriteService favorites = ((TFApplication) RuntimeEnvironment.getApplication()).getFavoriteService();
        BusinessItem robots = new BusinessItem(new JSONObject("{\"id\":401,\"name\":\"Northwind Robotics\"}"));
        BusinessItem software = new BusinessItem(new JSONObject("{\"id\":402,\"name\":\"Bluefjord Software\"}"));
        favorites.addFavorite(1201L, 27057L, robots);
        favorites.addFavorite(1201L, 99L, software);
        assertTrue(favorites.isFavorite(robots));
        // Only the favorite stored with 27057 is listed, so the one stored with 99 is kept out.
        assertEquals(1, favorites.getFavorites(1201L, 27057L, false).size());

        // After removal, isFavorite and the default list both drop the item. Passing true as the
        // third argument still returns its row, flagged as deleted.
        favorites.removeFavorite(robots);
        assertFalse(favorites.isFavorite(robots));
        assertEquals(0, favorites.getFavorites(1201L, 27057L, false).size());
        List<FavoriteModel> withDeleted = favorites.getFavorites(1201L, 27057L, true);
        assertEquals(1, withDeleted.size());
        assertTrue(withDeleted.get(0).deleted);
    }
}
