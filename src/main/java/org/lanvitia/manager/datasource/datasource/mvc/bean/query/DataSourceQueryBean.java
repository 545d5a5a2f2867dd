/*
 * Carries the filters of a data source list request: type codes, keyword, owner user id, source
 * and paging. Paging defaults to page index 0 with 10 rows.
 */
package org.lanvitia.manager.datasource.datasource.mvc.bean.query;

/**
 * 数据源列表查询条件
 */
public class DataSourceQueryBean {

    /**
     * 数据源类型编码，逗号分隔，见 DataSourceType
     */
    private String types;
    private String keyWord;
    private String userid;
    private Integer source;
    /**
     * An explicit null passed to a paging setter replaces these defaults.
     */
    private Integer pageIndex = 0;
    private Integer rows = 10;

    /**
     * Returns the raw comma-separated string, for example "1,3" for two codes; it is neither split
     * nor checked here.
     */
    public String getTypes() {
        return types;
    }

    public void setTypes(String types) {
        this.types = types;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public Integer getSource() {
        return source;
    }

    public void setSource(Integer source) {
        this.source = source;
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
