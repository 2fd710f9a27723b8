// Stand-in for the Estimote Android SDK (not served on a public registry): the scan-record parser repackaged
// in the SDK (Android 5's ScanRecord). It splits a BLE advertisement into its AD structures (length,
// type, data) and keeps the manufacturer-specific data by company id.
package com.estimote.sdk.repackaged.android_21;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ScanRecord {
    private static final int TYPE_MANUFACTURER_SPECIFIC_DATA = 0xFF;

    private final Map<Integer, byte[]> manufacturerData = new HashMap<>();

    /**
     * Parses the advertisement; a structure that runs past the end of the bytes ends the parse.
     */
    public static ScanRecord parseFromBytes(byte[] scanRecord) {
        ScanRecord record = new ScanRecord();
        int i = 0;
        // A null array gives an empty record here; Android's parseFromBytes returns null.
        while (scanRecord != null && i < scanRecord.length) {
            int length = scanRecord[i] & 0xFF;
            if (length == 0 || i + 1 + length > scanRecord.length) {
                // Parsed structures are kept; Android's parser keeps none on an overrun.
                break;
            }
            int type = scanRecord[i + 1] & 0xFF;
            byte[] data = Arrays.copyOfRange(scanRecord, i + 2, i + 1 + length);
            if (type == TYPE_MANUFACTURER_SPECIFIC_DATA && data.length >= 2) {
                int companyId = (data[0] & 0xFF) | ((data[1] & 0xFF) << 8);
                record.manufacturerData.put(companyId, Arrays.copyOfRange(data, 2, data.length));
            }
            i += length + 1;
        }
        return record;
    }

    /**
     * The manufacturer-specific data of the company (without the company id), or null.
     */
    public byte[] getManufacturerSpecificData(int companyId) {
        return manufacturerData.get(companyId);
    }
}
