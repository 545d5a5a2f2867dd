/*
 * Collects the filters and paging for listing service abilities: the owning service id, a keyword,
 * a build task status code, and a page index with page size.
 */
package org.lanvitia.manager.service.data.mvc.bean.query;

/**
 * 服务能力查询条件
 */
public class ServiceAbilityQueryBean {

    /**
     * 服务id
     */
    private String id;
    private String keyWord;
    /**
     * 构建任务状态
     */
    private Integer status;
    /**
     * Page 0 of 10 rows applies only when no setter runs; an explicit null replaces these defaults
     * with null.
     */
    private Integer pageIndex = 0;
    private Integer rows = 10;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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
