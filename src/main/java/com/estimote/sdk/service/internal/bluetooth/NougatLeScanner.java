package com.estimote.sdk.service.internal.bluetooth;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.N)
public class NougatLeScanner extends LeScanner2 {

  protected boolean batchMode;
  protected boolean inAnyRegion;

  public NougatLeScanner(Context context, ScanPeriodData scanPeriod, ScanController.ScanListener callback) {
    super(context, scanPeriod, callback);
  }

  /**
   * The parent constructor calls this override while scanPeriod is still null, so the first call
   * always configures. The second argument reaches the parent as its inBackground flag.
   */
  @Override public void configure(ScanPeriodData newPeriod, boolean batchMode, boolean isInAnyRegion) {
    //reconfigure (and restart the scan) only when a setting really changes
    if(scanPeriod == null || !scanPeriod.equals(newPeriod) || this.batchMode != batchMode || this.inAnyRegion != isInAnyRegion) {
      super.configure(newPeriod, batchMode, isInAnyRegion);
    }
    this.batchMode = batchMode;
    this.inAnyRegion = isInAnyRegion;
  }
}
