/*
 * Collects the optional filters and paging for a data service list request; every filter is a
 * nullable string, list or wrapper, so an unset field can be told apart from a real value, and
 * only the paging fields have defaults.
 */
package org.lanvitia.manager.service.data.mvc.bean.query;

import java.util.List;

/**
 * 数据服务查询条件
 */
public class DataServiceQueryBean {

    /**
     * 逗号分隔的服务id
     */
    private String ids;
    private String geometryType;
    private String keyWord;
    private String groupId;
    /**
     * A grid id as stored on TbDataServiceEntity, where "-1" marks the built-in pyramid.
     */
    private String gridId;
    /**
     * Boxed so that no unit filter is null; the entity stores grid units as the GridUnitEnum codes
     * 0 for meters and 1 for degrees.
     */
    private Integer gridUnit;
    private String userId;
    /**
     * 按名称匹配的服务名
     */
    private List<String> names;
    /**
     * The defaults give page 0 with 10 rows when the request omits them; a setter call with null
     * replaces a default with null, so they are not guaranteed.
     */
    private Integer pageIndex = 0;
    private Integer rows = 10;

    public String getIds() {
        return ids;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }

    public String getGeometryType() {
        return geometryType;
    }

    public void setGeometryType(String geometryType) {
        this.geometryType = geometryType;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGridId() {
        return gridId;
    }

    public void setGridId(String gridId) {
        this.gridId = gridId;
    }

    public Integer getGridUnit() {
        return gridUnit;
    }

    public void setGridUnit(Integer gridUnit) {
        this.gridUnit = gridUnit;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public List<String> getNames() {
        return names;
    }

    public void setNames(List<String> names) {
        this.names = names;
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
