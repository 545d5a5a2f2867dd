/*
 * One update record with an id, a time and a WKT geometry, kept as JSON in a timeline column; the
 * no-argument constructor and setters let a JSON library rebuild it.
 */
package org.lanvitia.manager.service.update.mvc.bean;

import java.sql.Timestamp;

/**
 * 地图服务更新信息中的一条更新记录（取自 tb_auto_update），以 json 存于时间轴的 f_update_info
 */
public class UpdateTimeNodeBean {

    /**
     * 更新记录id
     */
    private String id;
    /**
     * 更新时间
     */
    private Timestamp time;
    private String wkt;

    public UpdateTimeNodeBean() {
    }

    public UpdateTimeNodeBean(String id, Timestamp time, String wkt) {
        this.id = id;
        this.time = time;
        this.wkt = wkt;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * java.sql.Timestamp rather than Date, which keeps nanosecond precision from the database.
     */
    public Timestamp getTime() {
        return time;
    }

    public void setTime(Timestamp time) {
        this.time = time;
    }

    public String getWkt() {
        return wkt;
    }

    public void setWkt(String wkt) {
        this.wkt = wkt;
    }
}
