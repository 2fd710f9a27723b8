/*
 * Each row links one business id to one zone id. BusinessItem creates these from "zoneIds", and
 * getZones joins them against the zone table.
 */
package io.cynevel.app.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(id = "_id", name = "business_zone_bind")
public class BusinessZoneBind extends DatabaseModel {

    @Column(name = "zoneId")
    public Long zoneId = 0L;

    @Column(name = "businessId")
    public Long businessId = 0L;

    public BusinessZoneBind() {
    }

    public BusinessZoneBind(Long businessId, Long zoneId) {
        this.businessId = businessId;
        this.zoneId = zoneId;
    }
}
