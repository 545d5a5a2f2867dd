/*
 * Carries the parameters of one request to save a map-service update. The type chooses how the
 * range is given: manual (1) means an update XML, and push (2) means the JSON described on the
 * push constant, together with the per-layer last times in layerTimeStamp. The time field holds
 * the tile time of the update. A deferred value puts the update on a schedule instead of running
 * it at once.
 */
package org.lanvitia.manager.service.update.mvc.bean.query;

/**
 * 保存更新任务的参数
 */
public class SaveUpdateBean {

    /**
     * 手动更新：更新范围为 xml
     */
    public static final Integer TYPE_MANUAL_UPDATE = 1;
    /**
     * 服务推送更新：更新范围为 wkt 的 json 数组
     */
    public static final Integer TYPE_PUSH_UPDATE = 2;

    /**
     * 服务id
     */
    private String id;
    /**
     * Defaults to TYPE_MANUAL_UPDATE, so a request that never sets a type is read as an XML
     * update.
     */
    private Integer type = TYPE_MANUAL_UPDATE;
    private String xml;
    /**
     * Used only with TYPE_PUSH_UPDATE; a manual update carries its range in xml instead.
     */
    private String wkt;
    /**
     * 瓦片时间（毫秒）
     */
    private Long time;
    /**
     * 延迟更新时间，为空时立即更新
     */
    private String deferred;
    /**
     * 推送更新时各图层的上次更新时间 json
     */
    private String layerTimeStamp;
    /**
     * 地图服务更新信息
     */
    private String updateInfo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getXml() {
        return xml;
    }

    public void setXml(String xml) {
        this.xml = xml;
    }

    public String getWkt() {
        return wkt;
    }

    public void setWkt(String wkt) {
        this.wkt = wkt;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public String getDeferred() {
        return deferred;
    }

    public void setDeferred(String deferred) {
        this.deferred = deferred;
    }

    public String getLayerTimeStamp() {
        return layerTimeStamp;
    }

    public void setLayerTimeStamp(String layerTimeStamp) {
        this.layerTimeStamp = layerTimeStamp;
    }

    public String getUpdateInfo() {
        return updateInfo;
    }

    public void setUpdateInfo(String updateInfo) {
        this.updateInfo = updateInfo;
    }
}
