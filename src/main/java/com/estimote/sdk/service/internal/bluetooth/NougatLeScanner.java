package com.estimote.sdk.service.internal.bluetooth;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.N)
public class NougatLeScanner extends LeScanner2 {

  protected boolean inBackground;
  protected boolean inAnyRegion;

  public NougatLeScanner(Context context, ScanPeriodData scanPeriod, ScanController.ScanListener callback) {
    super(context, scanPeriod, callback);
  }

  /**
   * The parent constructor calls this override while scanPeriod is still null, so the first call
   * always configures.
   */
  @Override public void configure(ScanPeriodData newPeriod, boolean inBackground, boolean isInAnyRegion) {
    //reconfigure (and restart the scan) only when a setting really changes
    if(scanPeriod == null || !scanPeriod.equals(newPeriod) || this.inBackground != inBackground || this.inAnyRegion != isInAnyRegion) {
      super.configure(newPeriod, inBackground, isInAnyRegion);
    }
    this.inBackground = inBackground;
    this.inAnyRegion = isInAnyRegion;
  }
}
