/*
 * Collects distance samples for one configured beacon and keeps their running mean, which
 * BY_DISTANCE uses to order entries nearest first. Each new sample replaces the stored raw beacon
 * and recomputes the average over all stored samples.
 */
package io.cynevel.app.service.indoor;

import com.estimote.sdk.Beacon;

import io.cynevel.app.model.map.BeaconItem;

import java.util.ArrayList;
import java.util.Comparator;

public class BeaconEntry {

    public static final Comparator<BeaconEntry> BY_DISTANCE = new Comparator<BeaconEntry>() {
        private int compareDistance(BeaconEntry obj, BeaconEntry t1) {
            // The difference is rounded before comparing, so 1.2 against 1.6 gives round(-0.4) = 0
            // and the two count as equal, while 1.2 against 1.8 gives -1.
            int diff = (int) Math.round(obj.getAverageDistance() - t1.getAverageDistance());
            return diff < 0 ? -1 : diff > 0 ? 1 : 0;
        }

        @Override
        public int compare(BeaconEntry o1, BeaconEntry o2) {
            return compareDistance(o1, o2);
        }
    };
    private Beacon beacon;
    private final ArrayList<Double> distances;
    private double averageDistance;
    private final BeaconItem item;

    public BeaconEntry(BeaconItem beaconItem) {
        this.item = beaconItem;
        distances = new ArrayList<Double>();
    }

    public double getAverageDistance() {
        return averageDistance;
    }

    public void addBeacon(Beacon beacon) {
        // Stops collecting after 200 samples
        if (distances.size() < 200) {
            this.beacon = beacon;
            distances.add(com.estimote.sdk.Utils.computeAccuracy(beacon));
            // Recomputed from scratch over the whole list on each sample rather than updated
            // incrementally.
            averageDistance = 0;
            for (Double distance : distances) {
                averageDistance += distance;
            }
            averageDistance = averageDistance / distances.size();
        }
    }

    public String getLabel() {
        // Returns an empty string when the entry was built without an item.
        return item != null ? item.id : "";
    }

    public BeaconItem getItem() {
        return item;
    }
}
