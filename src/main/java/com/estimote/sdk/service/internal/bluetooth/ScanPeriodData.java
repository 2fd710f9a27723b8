/*
 * Immutable pair of scan duration and wait duration in milliseconds. It compares by value and
 * implements Parcelable, so it can be written to and read from an Android Parcel.
 */
package com.estimote.sdk.service.internal.bluetooth;

import android.os.Parcel;
import android.os.Parcelable;

public final class ScanPeriodData implements Parcelable {
    public final long scanPeriodMillis;
    public final long waitTimeMillis;

    public ScanPeriodData(long scanPeriodMillis, long waitTimeMillis) {
        this.scanPeriodMillis = scanPeriodMillis;
        this.waitTimeMillis = waitTimeMillis;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so only another ScanPeriodData with equal scan and wait
        // times compares equal.
        if (o == null || getClass() != o.getClass()) return false;

        ScanPeriodData that = (ScanPeriodData) o;
        if (scanPeriodMillis != that.scanPeriodMillis) return false;
        if (waitTimeMillis != that.waitTimeMillis) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // XORs the high and low 32 bits of each long, then combines the two with the multiplier
        // 31. This agrees with equals, which compares the same two fields.
        int result = (int) (scanPeriodMillis ^ (scanPeriodMillis >>> 32));
        result = 31 * result + (int) (waitTimeMillis ^ (waitTimeMillis >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "ScanPeriodData{" +
                "scanPeriodMillis=" + scanPeriodMillis +
                ", waitTimeMillis=" + waitTimeMillis +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order must match the reads in createFromParcel: scan period first, then wait
        // time.
        parcel.writeLong(scanPeriodMillis);
        parcel.writeLong(waitTimeMillis);
    }

    public static final Creator<ScanPeriodData> CREATOR = new Creator<ScanPeriodData>() {
        @Override
        public ScanPeriodData createFromParcel(Parcel parcel) {
            final long scanPeriodMillis = parcel.readLong();
            final long waitMillis = parcel.readLong();
            return new ScanPeriodData(scanPeriodMillis, waitMillis);
        }

        @Override
        public ScanPeriodData[] newArray(int size) {
            return new ScanPeriodData[size];
        }
    };
}
