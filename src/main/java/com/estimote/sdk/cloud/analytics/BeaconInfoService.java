package com.estimote.sdk.cloud.analytics;

import com.estimote.sdk.cloud.model.BeaconInfo;
import com.estimote.sdk.repackaged.e.a.a_2;
import com.estimote.sdk.repackaged.e.a.d.m;

public interface BeaconInfoService
{
  /**
   * Looks up cloud details of one beacon by its MAC address.
   */
  public abstract void getBeaconInfo(@m(a="MAC") String macAddress, a_2<BeaconInfo> callback);
}
