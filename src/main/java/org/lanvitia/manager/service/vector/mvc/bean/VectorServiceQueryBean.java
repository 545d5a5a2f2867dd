/*
 * Paging search criteria for map services: an optional keyword, a page index defaulting to 0 and a
 * row count defaulting to 10.
 */
package org.lanvitia.manager.service.vector.mvc.bean;

/**
 * 地图服务查询条件
 */
public class VectorServiceQueryBean {

    private String keyWord;
    /**
     * Boxed, so a request that sends null here replaces the default with null.
     */
    private Integer pageIndex = 0;
    private Integer rows = 10;

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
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
