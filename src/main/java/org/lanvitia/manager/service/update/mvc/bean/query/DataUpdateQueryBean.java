/*
 * Query parameters for a data service's update list: the service id, a type that switches between
 * pending update records and the timeline, a node-status filter, the tile-time sort direction, a
 * brief-only flag and paging. The defaults are descending order, full detail, page 0 and 10 rows.
 */
package org.lanvitia.manager.service.update.mvc.bean.query;

/**
 * 数据服务更新列表查询条件
 */
public class DataUpdateQueryBean {

    /**
     * type 为此值时返回服务待更新的记录，否则返回更新时间轴
     */
    public static final Integer TYPE_UPDATE_INFO = 1;

    /**
     * 数据服务id
     */
    private String id;
    /**
     * Compare with TYPE_UPDATE_INFO.equals(type), which is false for null, so a missing type
     * selects the timeline.
     */
    private Integer type;
    /**
     * 时间轴节点状态
     */
    private Integer status;
    /**
     * 按瓦片时间排序：asc 或 desc
     */
    private String timeSort = "desc";
    /**
     * 是否只返回时间轴的简要信息
     */
    private Boolean simple = false;
    private Integer pageIndex = 0;
    private Integer rows = 10;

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

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getTimeSort() {
        return timeSort;
    }

    public void setTimeSort(String timeSort) {
        this.timeSort = timeSort;
    }

    public Boolean getSimple() {
        return simple;
    }

    public void setSimple(Boolean simple) {
        this.simple = simple;
    }

    public Integer getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(Integer pageIndex) {
        this.pageIndex = pageIndex;
    }

    public Integer getRows() {
        return rows;
    }

    public void setRows(Integer rows) {
        this.rows = rows;
    }
}
