/*
 * Filter and paging parameters for the task list: keyword, status, service type, a start-time
 * floor, and a sort field with its direction. It only holds values.
 */
package org.lanvitia.manager.service.task.mvc.bean;

/**
 * 任务查询条件
 */
public class TaskQueryBean {

    /**
     * Value of sortType for ascending order; any other value sorts descending.
     */
    public static final String SORT_ASC = "asc";

    private String keyWord;
    private Integer status;
    private Integer serviceType;
    /**
     * 开始时间（毫秒），只查此时间之后开始的任务
     */
    private Long startTime;
    private String sortField;
    private String sortType;
    /**
     * With neither set, the caller gets page 0 with 10 rows; the setters accept null, which
     * replaces these defaults.
     */
    private Integer pageIndex = 0;
    private Integer rows = 10;

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getServiceType() {
        return serviceType;
    }

    public void setServiceType(Integer serviceType) {
        this.serviceType = serviceType;
    }

    /**
     * Epoch milliseconds kept as a Long rather than a Date.
     */
    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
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
