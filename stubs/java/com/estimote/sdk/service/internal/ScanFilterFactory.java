// Stand-in for the Estimote Android SDK (not served on a public registry): hardware scan filters: one per
// ranged region, matching Apple's iBeacon advertisements (and the region's UUID when it has one).
package com.estimote.sdk.service.internal;

import android.annotation.TargetApi;
import android.bluetooth.le.ScanFilter;
import android.os.Build;

import com.estimote.sdk.Region;
import com.estimote.sdk.service.internal.filter.SignalState;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScanFilterFactory {
    public static final int APPLE_COMPANY_ID = 0x004C;

    public static Collection<ScanFilter> createFilters(SignalState state) {
        List<ScanFilter> filters = new ArrayList<>();
        if (state.regions != null) {
            for (Region region : state.regions) {
                ByteBuffer data = ByteBuffer.allocate(18);
                ByteBuffer mask = ByteBuffer.allocate(18);
                data.put((byte) 0x02).put((byte) 0x15);
                mask.put((byte) 0xFF).put((byte) 0xFF);
                if (region.getProximityUUID() != null) {
                    data.putLong(region.getProximityUUID().getMostSignificantBits()).putLong(region.getProximityUUID().getLeastSignificantBits());
                    mask.putLong(-1L).putLong(-1L);
                }
                filters.add(new ScanFilter.Builder().setManufacturerData(APPLE_COMPANY_ID, data.array(), mask.array()).build());
            }
        }
        return filters;
    }
}
