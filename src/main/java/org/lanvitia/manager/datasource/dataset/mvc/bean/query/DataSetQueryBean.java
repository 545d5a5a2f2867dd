/*
 * Carries the filters of a dataset list request: the owning data source id, a keyword and paging.
 * Paging defaults to page index 0 with 10 rows when the request leaves it out.
 */
package org.lanvitia.manager.datasource.dataset.mvc.bean.query;

/**
 * 数据集列表查询条件
 */
public class DataSetQueryBean {

    private String dataSourceId;
    private String keyWord;
    private Integer pageIndex = 0;
    private Integer rows = 10;

    public DataSetQueryBean() {
    }

    /**
     * Fills only the data source id; keyword stays null and paging keeps its defaults.
     */
    public DataSetQueryBean(String dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public String getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(String dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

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
