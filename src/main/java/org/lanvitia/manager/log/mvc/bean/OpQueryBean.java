/*
 * Filters for the operation log list: keyword, a time window in epoch milliseconds, source and
 * operation type codes, sorting and paging. With no input, results are sorted by startTime
 * descending, with page index 0 and 10 rows.
 */
package org.lanvitia.manager.log.mvc.bean;

/**
 * 操作日志查询条件
 */
public class OpQueryBean {

    private String keyword;
    /**
     * 开始、结束时间（毫秒）
     */
    private Long startTime;
    /**
     * Both bounds are Long millisecond values, while OperateLog keeps Date. new Date(endTime)
     * converts one, and either bound may be null.
     */
    private Long endTime;
    /**
     * 操作来源与操作类型，见 OpTypeEnum
     */
    private Integer sourceType;
    private Integer operateType;
    /**
     * "startTime" is the OperateLog property name, not its column f_start_time.
     */
    private String sortField = "startTime";
    /**
     * Takes the direction as text, "desc" by default; nothing here checks it against "asc" or
     * "desc".
     */
    private String sortType = "desc";
    private Integer pageIndex = 0;
    private Integer rows = 10;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public Integer getSourceType() {
        return sourceType;
    }

    public void setSourceType(Integer sourceType) {
        this.sourceType = sourceType;
    }

    public Integer getOperateType() {
        return operateType;
    }

    public void setOperateType(Integer operateType) {
        this.operateType = operateType;
    }

    public String getSortField() {
        return sortField;
    }

    public void setSortField(String sortField) {
        this.sortField = sortField;
    }

    public String getSortType() {
        return sortType;
    }

    public void setSortType(String sortType) {
        this.sortType = sortType;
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
