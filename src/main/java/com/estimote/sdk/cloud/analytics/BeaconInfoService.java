/*
 * Declares a Retrofit callback-style lookup of one beacon's info, where the MAC argument fills the
 * URL's MAC placeholder.
 */
package com.estimote.sdk.cloud.analytics;

import com.estimote.sdk.cloud.model.BeaconInfo;
import com.estimote.sdk.repackaged.retrofit_v1_9_0.retrofit.Callback;
import com.estimote.sdk.repackaged.retrofit_v1_9_0.retrofit.http.Path;

public interface BeaconInfoService
{
  public abstract void getBeaconInfo(@Path("MAC") String macAddress, Callback<BeaconInfo> callback);
}
