/*
 * Carries a task's warm-up (tile cutting) settings, stored as JSON in the task's config column. It
 * names the cache datasource that receives tiles, the level range to cut, whether existing tiles
 * are kept, per-level style filters, and optional UTFGrid pick-tile settings. tileSource is
 * compared with SOURCE_SERVICE and SOURCE_LAYER, and sourceDataId goes with the layer source.
 * isAppend and pick start false and every other field starts null; nothing here validates the
 * values.
 */
package org.lanvitia.manager.service.vector.mvc.bean;

import java.util.List;

import org.lanvitia.manager.style.mvc.bean.LevelFilter;

/**
 * 预热（切片）配置，以 json 存于任务的 f_config
 */
public class CutConfig {

    /**
     * Values for tileSource: UTFGrid 拾取瓦片来源于服务或图层
     */
    public static final Integer SOURCE_SERVICE = 0;
    /**
     * tileSource is a nullable Integer, so an unset field matches neither constant; compare with
     * equals rather than ==.
     */
    public static final Integer SOURCE_LAYER = 1;

    /**
     * 缓存数据源id
     */
    private String cacheDatasourceId;
    /**
     * 预热级别 [开始, 结束]，追加预热时再加第二组 [开始, 结束]
     */
    private Integer[] cutLevel;
    /**
     * 是否追加预热（不删除已有瓦片）
     */
    private Boolean isAppend = false;
    /**
     * 各级别的样式过滤条件
     */
    private List<LevelFilter> styleFilters;
    /**
     * 是否生成拾取（UTFGrid）瓦片
     */
    private Boolean pick = false;
    /**
     * pickMode, pickLevel and tileSource have no defaults and stay null unless the JSON or a
     * setter supplies them.
     */
    private Integer pickMode;
    private Integer[] pickLevel;
    private Integer tileSource;
    /**
     * 图层来源时使用的数据服务id
     */
    private String sourceDataId;
    /**
     * 合并字段与面积字段
     */
    private String[] unionField;
    private String areaField;

    public String getCacheDatasourceId() {
        return cacheDatasourceId;
    }

    public void setCacheDatasourceId(String cacheDatasourceId) {
        this.cacheDatasourceId = cacheDatasourceId;
    }

    /**
     * Returns the stored array itself, so writing into it changes this config; per the field note,
     * [3, 12] means cut levels 3 to 12, and an append adds a second pair, giving four entries.
     */
    public Integer[] getCutLevel() {
        return cutLevel;
    }

    public void setCutLevel(Integer[] cutLevel) {
        this.cutLevel = cutLevel;
    }

    /**
     * Because the getter is named getIsAppend, bean-based JSON mapping sees the property as
     * isAppend, matching the field name.
     */
    public Boolean getIsAppend() {
        return isAppend;
    }

    public void setIsAppend(Boolean isAppend) {
        this.isAppend = isAppend;
    }

    public List<LevelFilter> getStyleFilters() {
        return styleFilters;
    }

    public void setStyleFilters(List<LevelFilter> styleFilters) {
        this.styleFilters = styleFilters;
    }

    /**
     * A JSON null or setPick(null) replaces the false default, so unboxing the result without a
     * null check can throw NullPointerException.
     */
    public Boolean getPick() {
        return pick;
    }

    public void setPick(Boolean pick) {
        this.pick = pick;
    }

    public Integer getPickMode() {
        return pickMode;
    }

    public void setPickMode(Integer pickMode) {
        this.pickMode = pickMode;
    }

    public Integer[] getPickLevel() {
        return pickLevel;
    }

    public void setPickLevel(Integer[] pickLevel) {
        this.pickLevel = pickLevel;
    }

    public Integer getTileSource() {
        return tileSource;
    }

    public void setTileSource(Integer tileSource) {
        this.tileSource = tileSource;
    }

    public String getSourceDataId() {
        return sourceDataId;
    }

    public void setSourceDataId(String sourceDataId) {
        this.sourceDataId = sourceDataId;
    }

    public String[] getUnionField() {
        return unionField;
    }

    public void setUnionField(String[] unionField) {
        this.unionField = unionField;
    }

    public String getAreaField() {
        return areaField;
    }

    public void setAreaField(String areaField) {
        this.areaField = areaField;
    }
}
