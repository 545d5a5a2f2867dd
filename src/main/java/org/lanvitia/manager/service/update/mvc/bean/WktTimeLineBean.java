/*
 * Pairs a point in time with WKT geometry strings grouped under string keys. Both references are
 * stored exactly as passed, with no copying or null checks.
 */
package org.lanvitia.manager.service.update.mvc.bean;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

public class WktTimeLineBean {
    Timestamp time;
    Map<String, List<String>> wkt;

    public WktTimeLineBean(Timestamp time, Map<String, List<String>> wkt) {
        this.time = time;
        this.wkt = wkt;
    }

    public Timestamp getTime() {
        return time;
    }

    public void setTime(Timestamp time) {
        this.time = time;
    }

    public Map<String, List<String>> getWkt() {
        return wkt;
    }

    public void setWkt(Map<String, List<String>> wkt) {
        this.wkt = wkt;
    }
}
