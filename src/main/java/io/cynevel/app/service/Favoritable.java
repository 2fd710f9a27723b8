/*
 * Contract for items that can be favorited, noted or returned by searches: identity, display text,
 * type keys and an intent that opens them.
 */
package io.cynevel.app.service;

import android.content.Context;
import android.content.Intent;

import io.cynevel.app.model.FavoriteModel;

public interface Favoritable {

    Intent getIntent(Context context);

    FavoriteModel.FavoriteType getFavoriteType();

    Long id();

    String getName();

    String getSubtitle(Context context);

    String getImage();

    int getReadableType();

    String getType();

    String getBranchType();
}
